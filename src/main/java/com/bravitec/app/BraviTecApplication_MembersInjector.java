/*
 * Injects BraviTecApplication's worker factory: injectMembers asks the provider for a value on
 * each call and passes it to the static setter, which assigns the field directly.
 */
package com.bravitec.app;

import androidx.hilt.work.HiltWorkerFactory;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Sets BraviTecApplication.workerFactory, which must stay non-private and visible to this package.
 */
public final class BraviTecApplication_MembersInjector implements MembersInjector<BraviTecApplication> {
  private final Provider<HiltWorkerFactory> workerFactoryProvider;

  public BraviTecApplication_MembersInjector(Provider<HiltWorkerFactory> workerFactoryProvider) {
    this.workerFactoryProvider = workerFactoryProvider;
  }

  /**
   * Static factory equivalent to the constructor; the provider is held, not resolved, until
   * injectMembers runs.
   */
  public static MembersInjector<BraviTecApplication> create(
      Provider<HiltWorkerFactory> workerFactoryProvider) {
    return new BraviTecApplication_MembersInjector(workerFactoryProvider);
  }

  @Override
  public void injectMembers(BraviTecApplication instance) {
    injectWorkerFactory(instance, workerFactoryProvider.get());
  }

  /**
   * Static, so it works without an injector instance when the caller already holds a resolved
   * factory.
   */
  public static void injectWorkerFactory(BraviTecApplication instance, HiltWorkerFactory workerFactory) {
    instance.workerFactory = workerFactory;
  }
}
