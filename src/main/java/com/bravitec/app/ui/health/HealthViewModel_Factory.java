/*
 * Builds HealthViewModel instances for Dagger. The factory keeps a HealthService provider, and
 * each get call takes a service from it and passes it to newInstance, which calls the constructor
 * directly.
 */
package com.bravitec.app.ui.health;

import com.bravitec.app.service.health.HealthService;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class HealthViewModel_Factory implements Factory<HealthViewModel> {
  private final Provider<HealthService> healthProvider;

  public HealthViewModel_Factory(Provider<HealthService> healthProvider) {
    this.healthProvider = healthProvider;
  }

  @Override
  public HealthViewModel get() {
    // The provider is asked again on every call, so whether two view models share one
    // HealthService depends only on how that provider is scoped.
    return newInstance(healthProvider.get());
  }

  public static HealthViewModel_Factory create(Provider<HealthService> healthProvider) {
    return new HealthViewModel_Factory(healthProvider);
  }

  public static HealthViewModel newInstance(HealthService health) {
    return new HealthViewModel(health);
  }
}
