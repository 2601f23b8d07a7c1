/*
 * Registers TaskViewModel with Hilt's view model multibindings under its class key. BindsModule
 * adds the view model instance to the ViewModel map, and KeyModule adds a marker for the same
 * class to the key set.
 */
package com.bravitec.app.ui.task;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class TaskViewModel_HiltModules {
  private TaskViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(TaskViewModel.class)
    @HiltViewModelMap
    public abstract ViewModel binds(TaskViewModel viewModel);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(TaskViewModel.class)
    @HiltViewModelMap.KeySet
    public static boolean provide() {
      // The constant true is just a presence marker, and the class key carries the meaning.
      return true;
    }
  }
}
