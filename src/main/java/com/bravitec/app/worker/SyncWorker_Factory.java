/*
 * Builds SyncWorker from the run-time Context and WorkerParameters plus a SyncManager and a
 * ModelConfigSync taken from two stored providers. create() only keeps the providers. get()
 * resolves both on each call and passes all four values to newInstance, which calls the
 * constructor in that order.
 */
package com.bravitec.app.worker;

import android.content.Context;

import androidx.work.WorkerParameters;

import com.bravitec.app.service.ai.ModelConfigSync;
import com.bravitec.app.service.sync.SyncManager;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava",
    "cast",
    "deprecation"
})
public final class SyncWorker_Factory {
  private final Provider<SyncManager> syncManagerProvider;

  private final Provider<ModelConfigSync> modelConfigSyncProvider;

  public SyncWorker_Factory(Provider<SyncManager> syncManagerProvider,
      Provider<ModelConfigSync> modelConfigSyncProvider) {
    this.syncManagerProvider = syncManagerProvider;
    this.modelConfigSyncProvider = modelConfigSyncProvider;
  }

  public SyncWorker get(Context context, WorkerParameters params) {
    // The sync manager is resolved before the model config sync, and both are fetched from their
    // providers for every worker built.
    return newInstance(context, params, syncManagerProvider.get(), modelConfigSyncProvider.get());
  }

  public static SyncWorker_Factory create(Provider<SyncManager> syncManagerProvider,
      Provider<ModelConfigSync> modelConfigSyncProvider) {
    return new SyncWorker_Factory(syncManagerProvider, modelConfigSyncProvider);
  }

  public static SyncWorker newInstance(Context context, WorkerParameters params,
      SyncManager syncManager, ModelConfigSync modelConfigSync) {
    return new SyncWorker(context, params, syncManager, modelConfigSync);
  }
}
