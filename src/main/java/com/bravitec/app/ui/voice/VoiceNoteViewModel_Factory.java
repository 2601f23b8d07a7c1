/*
 * Builds VoiceNoteViewModel instances for Dagger from three providers: a Context, a
 * SpeechRecognizerService and an OpenAICompatibleClient. create() only stores the providers. Each
 * get() resolves all three and passes them through newInstance to the constructor in that fixed
 * order.
 */
package com.bravitec.app.ui.voice;

import android.content.Context;

import com.bravitec.app.service.ai.OpenAICompatibleClient;
import com.bravitec.app.service.speech.SpeechRecognizerService;

import dagger.internal.Factory;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava",
    "cast",
    "deprecation"
})
public final class VoiceNoteViewModel_Factory implements Factory<VoiceNoteViewModel> {
  private final Provider<Context> contextProvider;

  private final Provider<SpeechRecognizerService> speechServiceProvider;

  private final Provider<OpenAICompatibleClient> aiClientProvider;

  public VoiceNoteViewModel_Factory(Provider<Context> contextProvider,
      Provider<SpeechRecognizerService> speechServiceProvider,
      Provider<OpenAICompatibleClient> aiClientProvider) {
    this.contextProvider = contextProvider;
    this.speechServiceProvider = speechServiceProvider;
    this.aiClientProvider = aiClientProvider;
  }

  @Override
  public VoiceNoteViewModel get() {
    // The providers are resolved left to right on every call, so the objects each ViewModel
    // receives depend on how those providers are scoped.
    return newInstance(contextProvider.get(), speechServiceProvider.get(), aiClientProvider.get());
  }

  public static VoiceNoteViewModel_Factory create(Provider<Context> contextProvider,
      Provider<SpeechRecognizerService> speechServiceProvider,
      Provider<OpenAICompatibleClient> aiClientProvider) {
    return new VoiceNoteViewModel_Factory(contextProvider, speechServiceProvider, aiClientProvider);
  }

  // Static path that skips the providers, for callers that already hold the three dependencies;
  // the argument order must match the constructor.
  public static VoiceNoteViewModel newInstance(Context context,
      SpeechRecognizerService speechService, OpenAICompatibleClient aiClient) {
    return new VoiceNoteViewModel(context, speechService, aiClient);
  }
}
