/*
 * Registers FinanceViewModel with Hilt through two modules: one binds it into the ViewModel map
 * keyed by its class, and the other adds that class to the key set.
 */
package com.bravitec.app.ui.finance;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class FinanceViewModel_HiltModules {
  /**
   * The private constructor blocks instantiation; the class only groups the two nested modules.
   */
  private FinanceViewModel_HiltModules() {
  }

  @dagger.Module
  public static abstract class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(FinanceViewModel.class)
    @HiltViewModelMap
    public abstract ViewModel binds(FinanceViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    /**
     * Always returns true, because what counts is that an entry exists under the FinanceViewModel
     * class key.
     */
    @Provides
    @IntoMap
    @LazyClassKey(FinanceViewModel.class)
    @HiltViewModelMap.KeySet
    public static boolean provide() {
      return true;
    }
  }
}
