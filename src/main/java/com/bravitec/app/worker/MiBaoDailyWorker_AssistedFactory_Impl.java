/*
 * Implements the MiBaoDailyWorker assisted factory: create(context, params) forwards to
 * MiBaoDailyWorker_Factory, which adds the injected AppDatabase. Both static methods build one
 * implementation and wrap it in an InstanceFactory, so the returned provider always yields that
 * same object.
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
public final class MiBaoDailyWorker_AssistedFactory_Impl implements MiBaoDailyWorker_AssistedFactory {
  private final MiBaoDailyWorker_Factory delegateFactory;

  MiBaoDailyWorker_AssistedFactory_Impl(MiBaoDailyWorker_Factory delegateFactory) {
    this.delegateFactory = delegateFactory;
  }

  @Override
  public MiBaoDailyWorker create(Context context, WorkerParameters params) {
    // Only the run-time arguments pass through here; the database comes from the delegate's
    // provider.
    return delegateFactory.get(context, params);
  }

  public static Provider<MiBaoDailyWorker_AssistedFactory> create(
      MiBaoDailyWorker_Factory delegateFactory) {
    return InstanceFactory.create(new MiBaoDailyWorker_AssistedFactory_Impl(delegateFactory));
  }

  public static dagger.internal.Provider<MiBaoDailyWorker_AssistedFactory> createFactoryProvider(
      MiBaoDailyWorker_Factory delegateFactory) {
    return InstanceFactory.create(new MiBaoDailyWorker_AssistedFactory_Impl(delegateFactory));
  }
}
