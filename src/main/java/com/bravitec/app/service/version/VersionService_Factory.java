/*
 * Creates VersionService objects for Dagger by pulling an OkHttpClient from the stored provider on
 * each get() and handing it to newInstance.
 */
package com.bravitec.app.service.version;

import dagger.internal.Factory;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

public final class VersionService_Factory implements Factory<VersionService> {
  private final Provider<OkHttpClient> httpClientProvider;

  public VersionService_Factory(Provider<OkHttpClient> httpClientProvider) {
    this.httpClientProvider = httpClientProvider;
  }

  @Override
  public VersionService get() {
    return newInstance(httpClientProvider.get());
  }

  /**
   * Wraps a provider in a factory; the provider is not queried until get() runs.
   */
  public static VersionService_Factory create(Provider<OkHttpClient> httpClientProvider) {
    return new VersionService_Factory(httpClientProvider);
  }

  public static VersionService newInstance(OkHttpClient httpClient) {
    return new VersionService(httpClient);
  }
}
