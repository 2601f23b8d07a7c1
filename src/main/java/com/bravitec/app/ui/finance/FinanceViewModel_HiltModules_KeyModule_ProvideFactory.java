package com.bravitec.app.ui.finance;

import dagger.internal.Factory;

/**
 * Exposes the FinanceViewModel key-set entry as a Factory<Boolean>; create() hands out one shared
 * instance, and get() boxes the module's true value.
 */
public final class FinanceViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static FinanceViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return FinanceViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * Holder idiom: INSTANCE is built when this class is first loaded, on the first create() call,
   * with the JVM's class initialisation guarding against races.
   */
  private static final class InstanceHolder {
    private static final FinanceViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new FinanceViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
