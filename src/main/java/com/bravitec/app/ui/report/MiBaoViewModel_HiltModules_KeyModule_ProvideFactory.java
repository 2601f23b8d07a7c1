/*
 * Wraps KeyModule.provide in a Boolean Factory, and create() hands out one shared, stateless
 * instance kept in a lazily loaded holder.
 */
package com.bravitec.app.ui.report;

import dagger.internal.Factory;

public final class MiBaoViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static MiBaoViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return MiBaoViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    /**
     * The holder class delays building this instance until create() is first called.
     */
    private static final MiBaoViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new MiBaoViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
