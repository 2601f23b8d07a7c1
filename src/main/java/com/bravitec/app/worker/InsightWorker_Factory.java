/*
 * Builds InsightWorker from the run-time Context and WorkerParameters plus an InsightEngine taken
 * from the stored provider. get() resolves the engine on each call and passes all three values to
 * newInstance, which calls the constructor.
 */
package com.bravitec.app.worker;

import android.content.Context;

import androidx.work.WorkerParameters;

import com.bravitec.app.service.insight.InsightEngine;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava",
    "cast",
    "deprecation"
})
public final class InsightWorker_Factory {
  private final Provider<InsightEngine> insightEngineProvider;

  public InsightWorker_Factory(Provider<InsightEngine> insightEngineProvider) {
    this.insightEngineProvider = insightEngineProvider;
  }

  public InsightWorker get(Context context, WorkerParameters params) {
    return newInstance(context, params, insightEngineProvider.get());
  }

  public static InsightWorker_Factory create(Provider<InsightEngine> insightEngineProvider) {
    return new InsightWorker_Factory(insightEngineProvider);
  }

  // The argument order must match InsightWorker's constructor: context, params, then the engine.
  public static InsightWorker newInstance(Context context, WorkerParameters params,
      InsightEngine insightEngine) {
    return new InsightWorker(context, params, insightEngine);
  }
}
