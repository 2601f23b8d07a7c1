/*
 * Builds MiBaoDailyWorker from the run-time Context and WorkerParameters plus an AppDatabase
 * pulled from the stored provider at each get() call. newInstance performs the constructor call
 * and can be used directly when the database is already at hand.
 */
package com.bravitec.app.worker;

import android.content.Context;

import androidx.work.WorkerParameters;

import com.bravitec.app.data.local.AppDatabase;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava",
    "cast",
    "deprecation"
})
public final class MiBaoDailyWorker_Factory {
  private final Provider<AppDatabase> dbProvider;

  public MiBaoDailyWorker_Factory(Provider<AppDatabase> dbProvider) {
    this.dbProvider = dbProvider;
  }

  public MiBaoDailyWorker get(Context context, WorkerParameters params) {
    return newInstance(context, params, dbProvider.get());
  }

  // Only stores the provider; nothing is resolved until get() is called.
  public static MiBaoDailyWorker_Factory create(Provider<AppDatabase> dbProvider) {
    return new MiBaoDailyWorker_Factory(dbProvider);
  }

  public static MiBaoDailyWorker newInstance(Context context, WorkerParameters params,
      AppDatabase db) {
    return new MiBaoDailyWorker(context, params, db);
  }
}
