/*
 * Exposes KeyModule.provide() as a Dagger Factory of Boolean. get() boxes the constant result, and
 * create() returns one shared instance kept in a lazily loaded holder class.
 */
package com.bravitec.app.ui.todo;

import dagger.internal.Factory;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava",
    "cast",
    "deprecation"
})
public final class TodoViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static TodoViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return TodoViewModel_HiltModules.KeyModule.provide();
  }

  // JVM class initialization builds the holder's instance once, and only when create() first
  // touches it.
  private static final class InstanceHolder {
    private static final TodoViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new TodoViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
