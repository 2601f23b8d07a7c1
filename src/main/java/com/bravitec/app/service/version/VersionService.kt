package com.bravitec.app.service.version

import javax.inject.Inject
import okhttp3.OkHttpClient

/** Only the constructor that VersionService_Factory calls; nothing in the app uses it yet. */
class VersionService @Inject constructor(
    private val httpClient: OkHttpClient,
)
