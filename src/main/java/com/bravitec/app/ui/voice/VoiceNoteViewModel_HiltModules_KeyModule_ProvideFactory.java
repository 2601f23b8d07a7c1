/*
 * Wraps VoiceNoteViewModel_HiltModules.KeyModule.provide() as a Dagger Factory of Boolean. get()
 * boxes the constant result, and create() hands back a single shared instance.
 */
package com.bravitec.app.ui.voice;

import dagger.internal.Factory;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava",
    "cast",
    "deprecation"
})
public final class VoiceNoteViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static VoiceNoteViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return VoiceNoteViewModel_HiltModules.KeyModule.provide();
  }

  // The holder class is initialized on first access, so the shared factory is built once, and only
  // when create() is called.
  private static final class InstanceHolder {
    private static final VoiceNoteViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new VoiceNoteViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
