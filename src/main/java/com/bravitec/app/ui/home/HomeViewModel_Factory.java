/*
 * Builds HomeViewModel instances for Dagger from four providers: a skin manager, a health service,
 * an AI client and an insight engine. Each get call asks every provider for a value and passes the
 * four results to newInstance, which calls the constructor directly. create is a static wrapper
 * around the factory's own constructor.
 */
package com.bravitec.app.ui.home;

import com.bravitec.app.service.ai.OpenAICompatibleClient;
import com.bravitec.app.service.health.HealthService;
import com.bravitec.app.service.insight.InsightEngine;
import com.bravitec.app.service.skin.SkinManager;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class HomeViewModel_Factory implements Factory<HomeViewModel> {
  private final Provider<SkinManager> skinManagerProvider;

  private final Provider<HealthService> healthServiceProvider;

  private final Provider<OpenAICompatibleClient> aiClientProvider;

  private final Provider<InsightEngine> insightEngineProvider;

  /**
   * The constructor only stores the providers and resolves nothing. A missing or failing
   * dependency therefore shows up when a HomeViewModel is requested, not when the factory is
   * built.
   */
  public HomeViewModel_Factory(Provider<SkinManager> skinManagerProvider,
      Provider<HealthService> healthServiceProvider,
      Provider<OpenAICompatibleClient> aiClientProvider,
      Provider<InsightEngine> insightEngineProvider) {
    this.skinManagerProvider = skinManagerProvider;
    this.healthServiceProvider = healthServiceProvider;
    this.aiClientProvider = aiClientProvider;
    this.insightEngineProvider = insightEngineProvider;
  }

  @Override
  public HomeViewModel get() {
    // Arguments follow HomeViewModel's constructor order. Because all four types differ, a
    // mismatch fails to compile rather than silently swapping dependencies.
    return newInstance(skinManagerProvider.get(), healthServiceProvider.get(), aiClientProvider.get(), insightEngineProvider.get());
  }

  public static HomeViewModel_Factory create(Provider<SkinManager> skinManagerProvider,
      Provider<HealthService> healthServiceProvider,
      Provider<OpenAICompatibleClient> aiClientProvider,
      Provider<InsightEngine> insightEngineProvider) {
    return new HomeViewModel_Factory(skinManagerProvider, healthServiceProvider, aiClientProvider, insightEngineProvider);
  }

  public static HomeViewModel newInstance(SkinManager skinManager, HealthService healthService,
      OpenAICompatibleClient aiClient, InsightEngine insightEngine) {
    return new HomeViewModel(skinManager, healthService, aiClient, insightEngine);
  }
}
