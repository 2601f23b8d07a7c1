/*
 * Adds MeetingViewModel to Hilt's ViewModel maps. BindsModule binds the injected MeetingViewModel
 * under its lazy class key, and KeyModule enters the same key into the key set.
 */
package com.bravitec.app.ui.meeting;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class MeetingViewModel_HiltModules {
  private MeetingViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(MeetingViewModel.class)
    @HiltViewModelMap
    public abstract ViewModel binds(MeetingViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(MeetingViewModel.class)
    @HiltViewModelMap.KeySet
    public static boolean provide() {
      // The value is constant; the entry exists for its key.
      return true;
    }
  }
}
