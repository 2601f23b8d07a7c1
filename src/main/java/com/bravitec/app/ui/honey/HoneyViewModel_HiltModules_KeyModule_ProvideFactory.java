/*
 * Wraps HoneyViewModel_HiltModules.KeyModule.provide as a Factory<Boolean>. get and the static
 * provide forward to it, and create returns a single shared instance.
 */
package com.bravitec.app.ui.honey;

import dagger.internal.Factory;

public final class HoneyViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static HoneyViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return HoneyViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    /**
     * The nested holder defers creating INSTANCE until create first touches it, and the JVM's
     * class initialization keeps that single.
     */
    private static final HoneyViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new HoneyViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
