package com.bravitec.app.service.tts

import android.content.Context
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject

/** Only the constructor that TTSSpeaker_Factory calls; nothing in the app uses it yet. */
class TTSSpeaker @Inject constructor(
    @ApplicationContext private val context: Context,
)
