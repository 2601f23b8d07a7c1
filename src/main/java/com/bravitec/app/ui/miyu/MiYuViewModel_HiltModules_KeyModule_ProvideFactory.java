/*
 * Exposes KeyModule.provide as a Boolean Factory, and every create() call returns one shared,
 * stateless instance held in a lazily loaded class.
 */
package com.bravitec.app.ui.miyu;

import dagger.internal.Factory;

public final class MiYuViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static MiYuViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return MiYuViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    /**
     * Sits in a nested class so the instance is built only when create() first touches
     * InstanceHolder.
     */
    private static final MiYuViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new MiYuViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
