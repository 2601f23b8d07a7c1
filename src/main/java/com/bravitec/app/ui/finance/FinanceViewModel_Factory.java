/*
 * Produces FinanceViewModel objects for Dagger from a FinanceService provider; get() fetches the
 * service on each call and passes it to newInstance, so every call yields a new view model.
 */
package com.bravitec.app.ui.finance;

import com.bravitec.app.service.finance.FinanceService;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class FinanceViewModel_Factory implements Factory<FinanceViewModel> {
  private final Provider<FinanceService> financeServiceProvider;

  public FinanceViewModel_Factory(Provider<FinanceService> financeServiceProvider) {
    this.financeServiceProvider = financeServiceProvider;
  }

  @Override
  public FinanceViewModel get() {
    return newInstance(financeServiceProvider.get());
  }

  /**
   * Builds the factory without touching the provider; the service is first requested when get()
   * runs.
   */
  public static FinanceViewModel_Factory create(Provider<FinanceService> financeServiceProvider) {
    return new FinanceViewModel_Factory(financeServiceProvider);
  }

  public static FinanceViewModel newInstance(FinanceService financeService) {
    return new FinanceViewModel(financeService);
  }
}
