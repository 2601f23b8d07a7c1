/*
 * Registers MiBaoViewModel with Hilt's view model multibindings under its class key. BindsModule
 * adds the view model instance to the ViewModel map, and KeyModule adds a marker for the same
 * class to the key set.
 */
package com.bravitec.app.ui.report;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class MiBaoViewModel_HiltModules {
  private MiBaoViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(MiBaoViewModel.class)
    @HiltViewModelMap
    public abstract ViewModel binds(MiBaoViewModel viewModel);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(MiBaoViewModel.class)
    @HiltViewModelMap.KeySet
    public static boolean provide() {
      // The value is a constant marker, and the class key is what records the entry.
      return true;
    }
  }
}
