/*
 * Implements the AnniversaryReminderWorker assisted factory by forwarding each create(context,
 * params) call to AnniversaryReminderWorker_Factory, which supplies the injected database. The two
 * static methods wrap one new implementation in an InstanceFactory, so the provider they return
 * always yields that same object.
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
public final class AnniversaryReminderWorker_AssistedFactory_Impl implements AnniversaryReminderWorker_AssistedFactory {
  private final AnniversaryReminderWorker_Factory delegateFactory;

  AnniversaryReminderWorker_AssistedFactory_Impl(AnniversaryReminderWorker_Factory delegateFactory) {
    this.delegateFactory = delegateFactory;
  }

  @Override
  public AnniversaryReminderWorker create(Context context, WorkerParameters params) {
    // The context and parameters come from the caller; the delegate adds the injected dependency.
    return delegateFactory.get(context, params);
  }

  public static Provider<AnniversaryReminderWorker_AssistedFactory> create(
      AnniversaryReminderWorker_Factory delegateFactory) {
    return InstanceFactory.create(new AnniversaryReminderWorker_AssistedFactory_Impl(delegateFactory));
  }

  // Same result as create, but typed as dagger.internal.Provider rather than
  // javax.inject.Provider.
  public static dagger.internal.Provider<AnniversaryReminderWorker_AssistedFactory> createFactoryProvider(
      AnniversaryReminderWorker_Factory delegateFactory) {
    return InstanceFactory.create(new AnniversaryReminderWorker_AssistedFactory_Impl(delegateFactory));
  }
}
