/*
 * Supplies ChatViewModel objects to Dagger from fourteen providers, one for each constructor
 * dependency. The constructor stores the providers unchanged and queries none of them. Each get()
 * call asks every provider for an instance and passes the results, in the same order, to
 * newInstance, which calls the ChatViewModel constructor. Dependency creation is therefore
 * deferred until a view model is requested, and it happens again on every request.
 */
package com.bravitec.app.ui.chat;

import com.bravitec.app.service.ai.IntentRouter;
import com.bravitec.app.service.ai.ModelConfigSync;
import com.bravitec.app.service.ai.OpenAICompatibleClient;
import com.bravitec.app.service.ai.agents.ChatAgent;
import com.bravitec.app.service.ai.agents.ExpenseAgent;
import com.bravitec.app.service.ai.agents.ImageAgent;
import com.bravitec.app.service.ai.agents.PolishAgent;
import com.bravitec.app.service.ai.agents.TodoAgent;
import com.bravitec.app.service.billing.QuotaManager;
import com.bravitec.app.service.billing.UsageTracker;
import com.bravitec.app.service.chat.ChatSyncManager;
import com.bravitec.app.service.finance.FinanceService;
import com.bravitec.app.service.speech.SpeechRecognizerService;
import com.bravitec.app.service.todo.TodoService;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ChatViewModel_Factory implements Factory<ChatViewModel> {
  /**
   * Each field holds one provider for the life of the factory; the fields are final and set only
   * in the constructor, so one factory always resolves its dependencies through the same
   * providers.
   */
  private final Provider<ChatAgent> chatAgentProvider;

  private final Provider<PolishAgent> polishAgentProvider;

  private final Provider<TodoAgent> todoAgentProvider;

  private final Provider<ExpenseAgent> expenseAgentProvider;

  private final Provider<ChatSyncManager> chatSyncProvider;

  private final Provider<SpeechRecognizerService> speechServiceProvider;

  private final Provider<TodoService> todoServiceProvider;

  private final Provider<FinanceService> financeServiceProvider;

  private final Provider<QuotaManager> quotaManagerProvider;

  private final Provider<UsageTracker> usageTrackerProvider;

  private final Provider<ModelConfigSync> modelSyncProvider;

  private final Provider<IntentRouter> intentRouterProvider;

  private final Provider<ImageAgent> imageAgentProvider;

  private final Provider<OpenAICompatibleClient> aiClientProvider;

  /**
   * The parameter order here, in create, in get and in newInstance must match the ChatViewModel
   * constructor, so adding or removing a dependency means editing all four in step.
   */
  public ChatViewModel_Factory(Provider<ChatAgent> chatAgentProvider,
      Provider<PolishAgent> polishAgentProvider, Provider<TodoAgent> todoAgentProvider,
      Provider<ExpenseAgent> expenseAgentProvider, Provider<ChatSyncManager> chatSyncProvider,
      Provider<SpeechRecognizerService> speechServiceProvider, Provider<TodoService> todoServiceProvider,
      Provider<FinanceService> financeServiceProvider, Provider<QuotaManager> quotaManagerProvider,
      Provider<UsageTracker> usageTrackerProvider, Provider<ModelConfigSync> modelSyncProvider,
      Provider<IntentRouter> intentRouterProvider, Provider<ImageAgent> imageAgentProvider,
      Provider<OpenAICompatibleClient> aiClientProvider) {
    this.chatAgentProvider = chatAgentProvider;
    this.polishAgentProvider = polishAgentProvider;
    this.todoAgentProvider = todoAgentProvider;
    this.expenseAgentProvider = expenseAgentProvider;
    this.chatSyncProvider = chatSyncProvider;
    this.speechServiceProvider = speechServiceProvider;
    this.todoServiceProvider = todoServiceProvider;
    this.financeServiceProvider = financeServiceProvider;
    this.quotaManagerProvider = quotaManagerProvider;
    this.usageTrackerProvider = usageTrackerProvider;
    this.modelSyncProvider = modelSyncProvider;
    this.intentRouterProvider = intentRouterProvider;
    this.imageAgentProvider = imageAgentProvider;
    this.aiClientProvider = aiClientProvider;
  }

  @Override
  public ChatViewModel get() {
    // Providers are queried left to right, from the chat agent to the AI client, on every call, so
    // each call builds a new ChatViewModel. Whether the dependencies themselves are shared depends
    // on how each provider is bound. If any provider throws, the exception propagates and no view
    // model is built.
    return newInstance(chatAgentProvider.get(), polishAgentProvider.get(), todoAgentProvider.get(), expenseAgentProvider.get(), chatSyncProvider.get(), speechServiceProvider.get(), todoServiceProvider.get(), financeServiceProvider.get(), quotaManagerProvider.get(), usageTrackerProvider.get(), modelSyncProvider.get(), intentRouterProvider.get(), imageAgentProvider.get(), aiClientProvider.get());
  }

  /**
   * Static counterpart to the constructor; like it, this queries none of the providers.
   */
  public static ChatViewModel_Factory create(Provider<ChatAgent> chatAgentProvider,
      Provider<PolishAgent> polishAgentProvider, Provider<TodoAgent> todoAgentProvider,
      Provider<ExpenseAgent> expenseAgentProvider, Provider<ChatSyncManager> chatSyncProvider,
      Provider<SpeechRecognizerService> speechServiceProvider, Provider<TodoService> todoServiceProvider,
      Provider<FinanceService> financeServiceProvider, Provider<QuotaManager> quotaManagerProvider,
      Provider<UsageTracker> usageTrackerProvider, Provider<ModelConfigSync> modelSyncProvider,
      Provider<IntentRouter> intentRouterProvider, Provider<ImageAgent> imageAgentProvider,
      Provider<OpenAICompatibleClient> aiClientProvider) {
    return new ChatViewModel_Factory(chatAgentProvider, polishAgentProvider, todoAgentProvider, expenseAgentProvider, chatSyncProvider, speechServiceProvider, todoServiceProvider, financeServiceProvider, quotaManagerProvider, usageTrackerProvider, modelSyncProvider, intentRouterProvider, imageAgentProvider, aiClientProvider);
  }

  /**
   * Builds a ChatViewModel straight from ready instances, bypassing the providers; get() routes
   * through here, so construction happens in one place.
   */
  public static ChatViewModel newInstance(ChatAgent chatAgent, PolishAgent polishAgent,
      TodoAgent todoAgent, ExpenseAgent expenseAgent, ChatSyncManager chatSync,
      SpeechRecognizerService speechService, TodoService todoService, FinanceService financeService,
      QuotaManager quotaManager, UsageTracker usageTracker, ModelConfigSync modelSync,
      IntentRouter intentRouter, ImageAgent imageAgent, OpenAICompatibleClient aiClient) {
    return new ChatViewModel(chatAgent, polishAgent, todoAgent, expenseAgent, chatSync, speechService, todoService, financeService, quotaManager, usageTracker, modelSync, intentRouter, imageAgent, aiClient);
  }
}
