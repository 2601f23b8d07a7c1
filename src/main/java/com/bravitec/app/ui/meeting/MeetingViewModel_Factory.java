package com.bravitec.app.ui.meeting;

import android.content.Context;

import com.bravitec.app.data.local.dao.MeetingNoteDao;
import com.bravitec.app.service.ai.OpenAICompatibleClient;
import com.bravitec.app.service.speech.SpeechRecognizerService;
import com.bravitec.app.service.todo.TodoService;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class MeetingViewModel_Factory implements Factory<MeetingViewModel> {
  private final Provider<Context> contextProvider;

  private final Provider<SpeechRecognizerService> speechServiceProvider;

  private final Provider<OpenAICompatibleClient> aiClientProvider;

  private final Provider<MeetingNoteDao> meetingNoteDaoProvider;

  private final Provider<TodoService> todoServiceProvider;

  /**
   * Storing providers rather than values defers resolution. The factory can be built before any of
   * the five dependencies exist, and each get sees their binding at that moment.
   */
  public MeetingViewModel_Factory(Provider<Context> contextProvider,
      Provider<SpeechRecognizerService> speechServiceProvider,
      Provider<OpenAICompatibleClient> aiClientProvider,
      Provider<MeetingNoteDao> meetingNoteDaoProvider, Provider<TodoService> todoServiceProvider) {
    this.contextProvider = contextProvider;
    this.speechServiceProvider = speechServiceProvider;
    this.aiClientProvider = aiClientProvider;
    this.meetingNoteDaoProvider = meetingNoteDaoProvider;
    this.todoServiceProvider = todoServiceProvider;
  }

  @Override
  public MeetingViewModel get() {
    // Resolution runs in parameter order. If one provider throws, the later ones are never asked
    // and no MeetingViewModel is built.
    return newInstance(contextProvider.get(), speechServiceProvider.get(), aiClientProvider.get(), meetingNoteDaoProvider.get(), todoServiceProvider.get());
  }

  public static MeetingViewModel_Factory create(Provider<Context> contextProvider,
      Provider<SpeechRecognizerService> speechServiceProvider,
      Provider<OpenAICompatibleClient> aiClientProvider,
      Provider<MeetingNoteDao> meetingNoteDaoProvider, Provider<TodoService> todoServiceProvider) {
    return new MeetingViewModel_Factory(contextProvider, speechServiceProvider, aiClientProvider, meetingNoteDaoProvider, todoServiceProvider);
  }

  public static MeetingViewModel newInstance(Context context, SpeechRecognizerService speechService,
      OpenAICompatibleClient aiClient, MeetingNoteDao meetingNoteDao, TodoService todoService) {
    // The five arguments must match MeetingViewModel's constructor order; since all their types
    // differ, a mismatch is a compile error.
    return new MeetingViewModel(context, speechService, aiClient, meetingNoteDao, todoService);
  }
}
