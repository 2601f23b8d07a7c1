/*
 * Supplies WeatherService objects to Dagger: get() draws a Context and an OkHttpClient from the
 * two providers fixed at construction and forwards them to newInstance, which calls the
 * WeatherService constructor.
 */
package com.bravitec.app.service.weather;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

public final class WeatherService_Factory implements Factory<WeatherService> {
  private final Provider<Context> contextProvider;

  private final Provider<OkHttpClient> httpClientProvider;

  public WeatherService_Factory(Provider<Context> contextProvider,
      Provider<OkHttpClient> httpClientProvider) {
    this.contextProvider = contextProvider;
    this.httpClientProvider = httpClientProvider;
  }

  @Override
  public WeatherService get() {
    // The Context is fetched before the client, matching the constructor's parameter order, and
    // each call returns a new WeatherService.
    return newInstance(contextProvider.get(), httpClientProvider.get());
  }

  public static WeatherService_Factory create(Provider<Context> contextProvider,
      Provider<OkHttpClient> httpClientProvider) {
    return new WeatherService_Factory(contextProvider, httpClientProvider);
  }

  public static WeatherService newInstance(Context context, OkHttpClient httpClient) {
    return new WeatherService(context, httpClient);
  }
}
