/*
 * Registers MiYuViewModel with Hilt's view model multibindings under its class key. BindsModule
 * adds the view model itself to the ViewModel map, and KeyModule adds a marker entry for the same
 * class to the key set.
 */
package com.bravitec.app.ui.miyu;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class MiYuViewModel_HiltModules {
  private MiYuViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(MiYuViewModel.class)
    @HiltViewModelMap
    public abstract ViewModel binds(MiYuViewModel viewModel);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(MiYuViewModel.class)
    @HiltViewModelMap.KeySet
    public static boolean provide() {
      // Only the presence of this entry matters, so the value is a constant true.
      return true;
    }
  }
}
