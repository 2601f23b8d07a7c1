/*
 * Makes HoneyViewModel known to Hilt's ViewModel maps through two modules that share the lazy
 * class key HoneyViewModel.class. BindsModule supplies the instance binding, and KeyModule
 * supplies the key-set entry.
 */
package com.bravitec.app.ui.honey;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class HoneyViewModel_HiltModules {
  private HoneyViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(HoneyViewModel.class)
    @HiltViewModelMap
    public abstract ViewModel binds(HoneyViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(HoneyViewModel.class)
    @HiltViewModelMap.KeySet
    public static boolean provide() {
      // Returns a fixed true because only the map key matters, not the value.
      return true;
    }
  }
}
