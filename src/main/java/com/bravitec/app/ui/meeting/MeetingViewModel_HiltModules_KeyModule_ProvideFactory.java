/*
 * Adapts MeetingViewModel_HiltModules.KeyModule.provide to Dagger's Factory<Boolean>. The instance
 * get and the static provide both return its constant true.
 */
package com.bravitec.app.ui.meeting;

import dagger.internal.Factory;

public final class MeetingViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static MeetingViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return MeetingViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    /**
     * Kept in a nested class so the single instance is built on the first create call, with JVM
     * class initialization handling thread safety.
     */
    private static final MeetingViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new MeetingViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
