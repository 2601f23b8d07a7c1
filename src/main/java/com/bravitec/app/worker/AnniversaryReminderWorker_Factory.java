/*
 * Builds AnniversaryReminderWorker by combining the run-time Context and WorkerParameters with an
 * AppDatabase drawn from the stored provider. get() resolves the database on each call and defers
 * to newInstance, which invokes the three-argument constructor.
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
public final class AnniversaryReminderWorker_Factory {
  private final Provider<AppDatabase> dbProvider;

  public AnniversaryReminderWorker_Factory(Provider<AppDatabase> dbProvider) {
    this.dbProvider = dbProvider;
  }

  public AnniversaryReminderWorker get(Context context, WorkerParameters params) {
    // The database is looked up on each call; this factory does not cache it.
    return newInstance(context, params, dbProvider.get());
  }

  public static AnniversaryReminderWorker_Factory create(Provider<AppDatabase> dbProvider) {
    return new AnniversaryReminderWorker_Factory(dbProvider);
  }

  public static AnniversaryReminderWorker newInstance(Context context, WorkerParameters params,
      AppDatabase db) {
    return new AnniversaryReminderWorker(context, params, db);
  }
}
