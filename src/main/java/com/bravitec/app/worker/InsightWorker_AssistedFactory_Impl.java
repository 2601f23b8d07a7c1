/*
 * Implements the InsightWorker assisted factory by passing each create(context, params) call to
 * InsightWorker_Factory, which adds the injected InsightEngine. The static methods wrap one new
 * implementation in an InstanceFactory that always returns that object.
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
public final class InsightWorker_AssistedFactory_Impl implements InsightWorker_AssistedFactory {
  private final InsightWorker_Factory delegateFactory;

  InsightWorker_AssistedFactory_Impl(InsightWorker_Factory delegateFactory) {
    this.delegateFactory = delegateFactory;
  }

  @Override
  public InsightWorker create(Context context, WorkerParameters params) {
    return delegateFactory.get(context, params);
  }

  public static Provider<InsightWorker_AssistedFactory> create(InsightWorker_Factory delegateFactory) {
    return InstanceFactory.create(new InsightWorker_AssistedFactory_Impl(delegateFactory));
  }

  // Returns the same kind of wrapper as create, typed as dagger.internal.Provider for callers that
  // use that interface.
  public static dagger.internal.Provider<InsightWorker_AssistedFactory> createFactoryProvider(
      InsightWorker_Factory delegateFactory) {
    return InstanceFactory.create(new InsightWorker_AssistedFactory_Impl(delegateFactory));
  }
}
