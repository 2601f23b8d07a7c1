/*
 * Assisted factory type for SyncWorker, taking Context and WorkerParameters.
 */
package com.bravitec.app.worker;

import androidx.hilt.work.WorkerAssistedFactory;

import dagger.assisted.AssistedFactory;

@AssistedFactory
public interface SyncWorker_AssistedFactory extends WorkerAssistedFactory<SyncWorker> {
}
