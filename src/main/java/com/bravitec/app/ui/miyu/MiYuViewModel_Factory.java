/*
 * Builds MiYuViewModel instances for the dependency graph. The constructor stores one Provider for
 * each of the vault, mood and anniversary services. get() pulls a value from each provider and
 * passes them to newInstance, which calls the view model constructor. create is the static way to
 * wire the providers in, and newInstance builds the view model directly from services that are
 * already resolved.
 */
package com.bravitec.app.ui.miyu;

import com.bravitec.app.service.anniversary.AnniversaryService;
import com.bravitec.app.service.mood.MoodService;
import com.bravitec.app.service.vault.VaultService;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class MiYuViewModel_Factory implements Factory<MiYuViewModel> {
  private final Provider<VaultService> vaultServiceProvider;

  private final Provider<MoodService> moodServiceProvider;

  private final Provider<AnniversaryService> anniversaryServiceProvider;

  public MiYuViewModel_Factory(Provider<VaultService> vaultServiceProvider,
      Provider<MoodService> moodServiceProvider,
      Provider<AnniversaryService> anniversaryServiceProvider) {
    this.vaultServiceProvider = vaultServiceProvider;
    this.moodServiceProvider = moodServiceProvider;
    this.anniversaryServiceProvider = anniversaryServiceProvider;
  }

  @Override
  public MiYuViewModel get() {
    // Every call asks all three providers again, in constructor argument order, and builds a new
    // view model rather than returning a cached one.
    return newInstance(vaultServiceProvider.get(), moodServiceProvider.get(), anniversaryServiceProvider.get());
  }

  public static MiYuViewModel_Factory create(Provider<VaultService> vaultServiceProvider,
      Provider<MoodService> moodServiceProvider,
      Provider<AnniversaryService> anniversaryServiceProvider) {
    return new MiYuViewModel_Factory(vaultServiceProvider, moodServiceProvider, anniversaryServiceProvider);
  }

  public static MiYuViewModel newInstance(VaultService vaultService, MoodService moodService,
      AnniversaryService anniversaryService) {
    return new MiYuViewModel(vaultService, moodService, anniversaryService);
  }
}
