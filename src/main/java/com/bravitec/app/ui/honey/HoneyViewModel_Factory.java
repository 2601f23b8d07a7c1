/*
 * Builds HoneyViewModel instances for Dagger from providers of a meeting-note DAO, a note DAO and
 * an AI client. Each get resolves all three providers and passes the results to newInstance, which
 * calls the constructor directly. create is a static wrapper around the constructor.
 */
package com.bravitec.app.ui.honey;

import com.bravitec.app.data.local.dao.MeetingNoteDao;
import com.bravitec.app.data.local.dao.NoteDao;
import com.bravitec.app.service.ai.OpenAICompatibleClient;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class HoneyViewModel_Factory implements Factory<HoneyViewModel> {
  private final Provider<MeetingNoteDao> meetingNoteDaoProvider;

  private final Provider<NoteDao> noteDaoProvider;

  private final Provider<OpenAICompatibleClient> aiClientProvider;

  /**
   * Only the providers are stored here, and they are resolved on every get. Each HoneyViewModel
   * therefore receives whatever instances the providers hand out at that moment.
   */
  public HoneyViewModel_Factory(Provider<MeetingNoteDao> meetingNoteDaoProvider,
      Provider<NoteDao> noteDaoProvider, Provider<OpenAICompatibleClient> aiClientProvider) {
    this.meetingNoteDaoProvider = meetingNoteDaoProvider;
    this.noteDaoProvider = noteDaoProvider;
    this.aiClientProvider = aiClientProvider;
  }

  @Override
  public HoneyViewModel get() {
    // The providers are resolved left to right. If one throws, the later ones are never asked and
    // no view model is built.
    return newInstance(meetingNoteDaoProvider.get(), noteDaoProvider.get(), aiClientProvider.get());
  }

  public static HoneyViewModel_Factory create(Provider<MeetingNoteDao> meetingNoteDaoProvider,
      Provider<NoteDao> noteDaoProvider, Provider<OpenAICompatibleClient> aiClientProvider) {
    return new HoneyViewModel_Factory(meetingNoteDaoProvider, noteDaoProvider, aiClientProvider);
  }

  public static HoneyViewModel newInstance(MeetingNoteDao meetingNoteDao, NoteDao noteDao,
      OpenAICompatibleClient aiClient) {
    return new HoneyViewModel(meetingNoteDao, noteDao, aiClient);
  }
}
