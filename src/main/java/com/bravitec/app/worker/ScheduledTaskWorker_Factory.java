/*
 * Builds ScheduledTaskWorker by joining the run-time Context and WorkerParameters with an
 * AppDatabase resolved from the stored provider on every get() call. It then calls the constructor
 * through newInstance.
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
public final class ScheduledTaskWorker_Factory {
  private final Provider<AppDatabase> dbProvider;

  public ScheduledTaskWorker_Factory(Provider<AppDatabase> dbProvider) {
    this.dbProvider = dbProvider;
  }

  public ScheduledTaskWorker get(Context context, WorkerParameters params) {
    return newInstance(context, params, dbProvider.get());
  }

  public static ScheduledTaskWorker_Factory create(Provider<AppDatabase> dbProvider) {
    return new ScheduledTaskWorker_Factory(dbProvider);
  }

  // Static path without providers; the argument order follows the constructor: context, params,
  // then the database.
  public static ScheduledTaskWorker newInstance(Context context, WorkerParameters params,
      AppDatabase db) {
    return new ScheduledTaskWorker(context, params, db);
  }
}
