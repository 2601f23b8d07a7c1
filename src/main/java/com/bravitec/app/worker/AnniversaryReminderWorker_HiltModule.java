/*
 * Adds the AnniversaryReminderWorker assisted factory to a Dagger string-keyed map of worker
 * factories, under the worker's fully qualified class name.
 */
package com.bravitec.app.worker;

import androidx.hilt.work.WorkerAssistedFactory;
import androidx.work.ListenableWorker;

import dagger.Binds;
import dagger.multibindings.IntoMap;
import dagger.multibindings.StringKey;

@dagger.Module
public interface AnniversaryReminderWorker_HiltModule {
  @Binds
  @IntoMap
  @StringKey("com.bravitec.app.worker.AnniversaryReminderWorker")
  WorkerAssistedFactory<? extends ListenableWorker> bind(AnniversaryReminderWorker_AssistedFactory factory);
}
