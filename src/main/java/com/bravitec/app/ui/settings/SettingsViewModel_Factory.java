/*
 * Builds SettingsViewModel instances from eight dependencies: keychain service, local database,
 * shared preferences, the PocketBase API client, sync manager, model config sync, quota manager
 * and usage tracker. The constructor only stores one Provider for each of them, and nothing is
 * resolved until get(). get() pulls every value and passes them to newInstance, which calls the
 * view model constructor. create is the static way to build the factory, and newInstance builds
 * the view model from services the caller already holds.
 */
package com.bravitec.app.ui.settings;

import android.content.SharedPreferences;

import com.bravitec.app.data.local.AppDatabase;
import com.bravitec.app.data.remote.PocketBaseApi;
import com.bravitec.app.service.ai.ModelConfigSync;
import com.bravitec.app.service.billing.QuotaManager;
import com.bravitec.app.service.billing.UsageTracker;
import com.bravitec.app.service.security.KeychainService;
import com.bravitec.app.service.sync.SyncManager;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class SettingsViewModel_Factory implements Factory<SettingsViewModel> {
  private final Provider<KeychainService> keychainServiceProvider;

  private final Provider<AppDatabase> dbProvider;

  private final Provider<SharedPreferences> prefsProvider;

  private final Provider<PocketBaseApi> pbApiProvider;

  private final Provider<SyncManager> syncManagerProvider;

  private final Provider<ModelConfigSync> modelConfigSyncProvider;

  private final Provider<QuotaManager> quotaManagerProvider;

  private final Provider<UsageTracker> usageTrackerProvider;

  /**
   * Every provider has its own element type, and generic Provider types don't convert to one
   * another. A swapped argument here or in create therefore fails to compile rather than passing
   * the wrong service.
   */
  public SettingsViewModel_Factory(Provider<KeychainService> keychainServiceProvider,
      Provider<AppDatabase> dbProvider, Provider<SharedPreferences> prefsProvider,
      Provider<PocketBaseApi> pbApiProvider, Provider<SyncManager> syncManagerProvider,
      Provider<ModelConfigSync> modelConfigSyncProvider,
      Provider<QuotaManager> quotaManagerProvider, Provider<UsageTracker> usageTrackerProvider) {
    this.keychainServiceProvider = keychainServiceProvider;
    this.dbProvider = dbProvider;
    this.prefsProvider = prefsProvider;
    this.pbApiProvider = pbApiProvider;
    this.syncManagerProvider = syncManagerProvider;
    this.modelConfigSyncProvider = modelConfigSyncProvider;
    this.quotaManagerProvider = quotaManagerProvider;
    this.usageTrackerProvider = usageTrackerProvider;
  }

  @Override
  public SettingsViewModel get() {
    // The providers are resolved left to right on each call, as Java evaluates arguments in order.
    // If one throws, the later providers are never queried and no view model is built.
    return newInstance(keychainServiceProvider.get(), dbProvider.get(), prefsProvider.get(), pbApiProvider.get(), syncManagerProvider.get(), modelConfigSyncProvider.get(), quotaManagerProvider.get(), usageTrackerProvider.get());
  }

  public static SettingsViewModel_Factory create(
      Provider<KeychainService> keychainServiceProvider, Provider<AppDatabase> dbProvider,
      Provider<SharedPreferences> prefsProvider, Provider<PocketBaseApi> pbApiProvider,
      Provider<SyncManager> syncManagerProvider,
      Provider<ModelConfigSync> modelConfigSyncProvider,
      Provider<QuotaManager> quotaManagerProvider,
      Provider<UsageTracker> usageTrackerProvider) {
    // Passes the providers on in the same order the constructor declares them.
    return new SettingsViewModel_Factory(keychainServiceProvider, dbProvider, prefsProvider, pbApiProvider, syncManagerProvider, modelConfigSyncProvider, quotaManagerProvider, usageTrackerProvider);
  }

  public static SettingsViewModel newInstance(KeychainService keychainService, AppDatabase db,
      SharedPreferences prefs, PocketBaseApi pbApi, SyncManager syncManager,
      ModelConfigSync modelConfigSync, QuotaManager quotaManager, UsageTracker usageTracker) {
    // Forwards each argument unchanged, in the order the SettingsViewModel constructor takes them.
    return new SettingsViewModel(keychainService, db, prefs, pbApi, syncManager, modelConfigSync, quotaManager, usageTracker);
  }
}
