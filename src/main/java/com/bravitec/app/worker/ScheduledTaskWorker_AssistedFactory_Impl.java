/*
 * Implements the ScheduledTaskWorker assisted factory by forwarding create(context, params) to
 * ScheduledTaskWorker_Factory, which supplies the injected AppDatabase. The static methods wrap a
 * single new implementation in an InstanceFactory whose provider always returns that object. One
 * method types the result as javax.inject.Provider and the other as dagger.internal.Provider.
 */
package com.bravitec.app.worker;

import android.content.Context;

import androidx.work.WorkerParameters;

import dagger.internal.InstanceFactory;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava",
    "cast",
    "deprecation"
})
public final class ScheduledTaskWorker_AssistedFactory_Impl implements ScheduledTaskWorker_AssistedFactory {
  private final ScheduledTaskWorker_Factory delegateFactory;

  ScheduledTaskWorker_AssistedFactory_Impl(ScheduledTaskWorker_Factory delegateFactory) {
    this.delegateFactory = delegateFactory;
  }

  @Override
  public ScheduledTaskWorker create(Context context, WorkerParameters params) {
    // A new worker is built on each call; only the delegate is shared between calls.
    return delegateFactory.get(context, params);
  }

  public static Provider<ScheduledTaskWorker_AssistedFactory> create(
      ScheduledTaskWorker_Factory delegateFactory) {
    return InstanceFactory.create(new ScheduledTaskWorker_AssistedFactory_Impl(delegateFactory));
  }

  public static dagger.internal.Provider<ScheduledTaskWorker_AssistedFactory> createFactoryProvider(
      ScheduledTaskWorker_Factory delegateFactory) {
    return InstanceFactory.create(new ScheduledTaskWorker_AssistedFactory_Impl(delegateFactory));
  }
}
