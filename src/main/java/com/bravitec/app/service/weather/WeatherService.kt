package com.bravitec.app.service.weather

import android.content.Context
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import okhttp3.OkHttpClient

/** Only the constructor that WeatherService_Factory calls; nothing in the app uses it yet. */
class WeatherService @Inject constructor(
    @ApplicationContext private val context: Context,
    private val httpClient: OkHttpClient,
)
