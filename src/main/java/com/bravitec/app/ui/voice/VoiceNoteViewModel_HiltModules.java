/*
 * Registers VoiceNoteViewModel with Hilt's ViewModel lookup. BindsModule puts the instance into
 * the ViewModel map under the VoiceNoteViewModel class key, and KeyModule puts that same key into
 * the key set.
 */
package com.bravitec.app.ui.voice;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class VoiceNoteViewModel_HiltModules {
  private VoiceNoteViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(VoiceNoteViewModel.class)
    @HiltViewModelMap
    public abstract ViewModel binds(VoiceNoteViewModel viewModel);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(VoiceNoteViewModel.class)
    @HiltViewModelMap.KeySet
    public static boolean provide() {
      // The boolean is constant; the set entry is defined by its key alone.
      return true;
    }
  }
}
