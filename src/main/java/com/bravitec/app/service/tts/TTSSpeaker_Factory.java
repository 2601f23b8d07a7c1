/*
 * Builds TTSSpeaker objects for Dagger from a Context provider: each get() call asks the provider
 * for a Context and passes it to a new TTSSpeaker through newInstance, so construction stays in
 * one place.
 */
package com.bravitec.app.service.tts;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class TTSSpeaker_Factory implements Factory<TTSSpeaker> {
  private final Provider<Context> contextProvider;

  public TTSSpeaker_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public TTSSpeaker get() {
    return newInstance(contextProvider.get());
  }

  public static TTSSpeaker_Factory create(Provider<Context> contextProvider) {
    return new TTSSpeaker_Factory(contextProvider);
  }

  public static TTSSpeaker newInstance(Context context) {
    return new TTSSpeaker(context);
  }
}
