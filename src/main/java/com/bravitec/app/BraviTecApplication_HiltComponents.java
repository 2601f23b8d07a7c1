/*
 * Declares the Dagger component hierarchy used by Hilt: SingletonC at the root, ActivityRetainedC
 * and ServiceC under it, ActivityC and ViewModelC under ActivityRetainedC, ViewC and FragmentC
 * under ActivityC, and ViewWithFragmentC under FragmentC. A parent learns of each child only
 * through the matching *CBuilderModule in its modules list. That module's @Binds method maps the
 * child's Builder onto the Hilt builder interface that framework managers request. The managers
 * reach those builders through the entry-point interfaces the parents implement, so moving a
 * builder module changes where a child is created and which bindings it inherits.
 */
package com.bravitec.app;

import androidx.hilt.work.HiltWrapper_WorkerFactoryModule;

import com.bravitec.app.di.DatabaseModule;
import com.bravitec.app.di.ServiceModule;
import com.bravitec.app.ui.MainActivity_GeneratedInjector;
import com.bravitec.app.ui.chat.ChatViewModel_HiltModules;
import com.bravitec.app.ui.finance.FinanceViewModel_HiltModules;
import com.bravitec.app.ui.health.HealthViewModel_HiltModules;
import com.bravitec.app.ui.home.HomeViewModel_HiltModules;
import com.bravitec.app.ui.honey.HoneyViewModel_HiltModules;
import com.bravitec.app.ui.meeting.MeetingViewModel_HiltModules;
import com.bravitec.app.ui.miyu.MiYuViewModel_HiltModules;
import com.bravitec.app.ui.report.MiBaoViewModel_HiltModules;
import com.bravitec.app.ui.settings.SettingsViewModel_HiltModules;
import com.bravitec.app.ui.task.TaskViewModel_HiltModules;
import com.bravitec.app.ui.todo.TodoViewModel_HiltModules;
import com.bravitec.app.ui.voice.VoiceNoteViewModel_HiltModules;
import com.bravitec.app.worker.AnniversaryReminderWorker_HiltModule;
import com.bravitec.app.worker.InsightWorker_HiltModule;
import com.bravitec.app.worker.MiBaoDailyWorker_HiltModule;
import com.bravitec.app.worker.ScheduledTaskWorker_HiltModule;
import com.bravitec.app.worker.SyncWorker_HiltModule;

import dagger.Binds;
import dagger.Component;
import dagger.Subcomponent;
import dagger.hilt.android.components.ActivityComponent;
import dagger.hilt.android.components.ActivityRetainedComponent;
import dagger.hilt.android.components.FragmentComponent;
import dagger.hilt.android.components.ServiceComponent;
import dagger.hilt.android.components.ViewComponent;
import dagger.hilt.android.components.ViewModelComponent;
import dagger.hilt.android.components.ViewWithFragmentComponent;
import dagger.hilt.android.flags.FragmentGetContextFix;
import dagger.hilt.android.flags.HiltWrapper_FragmentGetContextFix_FragmentGetContextFixModule;
import dagger.hilt.android.internal.builders.ActivityComponentBuilder;
import dagger.hilt.android.internal.builders.ActivityRetainedComponentBuilder;
import dagger.hilt.android.internal.builders.FragmentComponentBuilder;
import dagger.hilt.android.internal.builders.ServiceComponentBuilder;
import dagger.hilt.android.internal.builders.ViewComponentBuilder;
import dagger.hilt.android.internal.builders.ViewModelComponentBuilder;
import dagger.hilt.android.internal.builders.ViewWithFragmentComponentBuilder;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.lifecycle.HiltViewModelFactory;
import dagger.hilt.android.internal.lifecycle.HiltWrapper_DefaultViewModelFactories_ActivityModule;
import dagger.hilt.android.internal.lifecycle.HiltWrapper_HiltViewModelFactory_ActivityCreatorEntryPoint;
import dagger.hilt.android.internal.lifecycle.HiltWrapper_HiltViewModelFactory_ViewModelModule;
import dagger.hilt.android.internal.managers.ActivityComponentManager;
import dagger.hilt.android.internal.managers.FragmentComponentManager;
import dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedComponentBuilderEntryPoint;
import dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedLifecycleEntryPoint;
import dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_LifecycleModule;
import dagger.hilt.android.internal.managers.HiltWrapper_SavedStateHandleModule;
import dagger.hilt.android.internal.managers.ServiceComponentManager;
import dagger.hilt.android.internal.managers.ViewComponentManager;
import dagger.hilt.android.internal.modules.ApplicationContextModule;
import dagger.hilt.android.internal.modules.HiltWrapper_ActivityModule;
import dagger.hilt.android.scopes.ActivityRetainedScoped;
import dagger.hilt.android.scopes.ActivityScoped;
import dagger.hilt.android.scopes.FragmentScoped;
import dagger.hilt.android.scopes.ServiceScoped;
import dagger.hilt.android.scopes.ViewModelScoped;
import dagger.hilt.android.scopes.ViewScoped;
import dagger.hilt.components.SingletonComponent;
import dagger.hilt.internal.GeneratedComponent;

import javax.inject.Singleton;

public final class BraviTecApplication_HiltComponents {
  /**
   * Private constructor: the class only groups the nested component and module declarations and is
   * never instantiated.
   */
  private BraviTecApplication_HiltComponents() {
  }

  @Component(
      modules = {
          DatabaseModule.class,
          ServiceModule.class,
          ApplicationContextModule.class,
          AnniversaryReminderWorker_HiltModule.class,
          InsightWorker_HiltModule.class,
          MiBaoDailyWorker_HiltModule.class,
          ScheduledTaskWorker_HiltModule.class,
          SyncWorker_HiltModule.class,
          HiltWrapper_FragmentGetContextFix_FragmentGetContextFixModule.class,
          HiltWrapper_WorkerFactoryModule.class,
          ActivityRetainedCBuilderModule.class,
          ServiceCBuilderModule.class
      }
  )
  @Singleton
  public abstract static class SingletonC implements BraviTecApplication_GeneratedInjector,
      FragmentGetContextFix.FragmentGetContextFixEntryPoint, ServiceComponentManager.ServiceComponentBuilderEntryPoint,
      HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedComponentBuilderEntryPoint,
      SingletonComponent, GeneratedComponent {
  }

  @Subcomponent
  @ServiceScoped
  public abstract static class ServiceC implements ServiceComponent, GeneratedComponent {
    /**
     * Dagger generates the implementation; ServiceCBuilderModule binds it to
     * ServiceComponentBuilder for the service component manager.
     */
    @Subcomponent.Builder
    interface Builder extends ServiceComponentBuilder {
    }
  }

  /**
   * Outlives an activity's configuration changes and parents both ActivityC and ViewModelC. The
   * twelve KeyModules here name the same view models whose BindsModules sit in ViewModelC, so keep
   * the two lists in step when adding or removing a view model. The lifecycle and SavedStateHandle
   * modules supply state that every ViewModelC built under this component inherits.
   */
  @Subcomponent(
      modules = {
          ViewModelCBuilderModule.class,
          ActivityCBuilderModule.class,
          HiltWrapper_ActivityRetainedComponentManager_LifecycleModule.class,
          HiltWrapper_SavedStateHandleModule.class,
          ChatViewModel_HiltModules.KeyModule.class,
          FinanceViewModel_HiltModules.KeyModule.class,
          HealthViewModel_HiltModules.KeyModule.class,
          HomeViewModel_HiltModules.KeyModule.class,
          HoneyViewModel_HiltModules.KeyModule.class,
          MeetingViewModel_HiltModules.KeyModule.class,
          MiBaoViewModel_HiltModules.KeyModule.class,
          MiYuViewModel_HiltModules.KeyModule.class,
          SettingsViewModel_HiltModules.KeyModule.class,
          TaskViewModel_HiltModules.KeyModule.class,
          TodoViewModel_HiltModules.KeyModule.class,
          VoiceNoteViewModel_HiltModules.KeyModule.class
      }
  )
  @ActivityRetainedScoped
  public abstract static class ActivityRetainedC implements ActivityRetainedComponent,
      ActivityComponentManager.ActivityComponentBuilderEntryPoint,
      HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedLifecycleEntryPoint,
      GeneratedComponent {
    // Bound to ActivityRetainedComponentBuilder by ActivityRetainedCBuilderModule, which
    // SingletonC installs.
    @Subcomponent.Builder
    interface Builder extends ActivityRetainedComponentBuilder {
    }
  }

  /**
   * Per-activity component under ActivityRetainedC. It injects MainActivity through
   * MainActivity_GeneratedInjector and, via the default view-model-factory module and its entry
   * points, supplies the factory the activity uses to create its view models. Its builder modules
   * make it the parent of both ViewC and FragmentC.
   */
  @Subcomponent(
      modules = {
          ViewCBuilderModule.class,
          FragmentCBuilderModule.class,
          HiltWrapper_DefaultViewModelFactories_ActivityModule.class,
          HiltWrapper_ActivityModule.class
      }
  )
  @ActivityScoped
  public abstract static class ActivityC implements ActivityComponent,
      DefaultViewModelFactories.ActivityEntryPoint,
      HiltWrapper_HiltViewModelFactory_ActivityCreatorEntryPoint,
      FragmentComponentManager.FragmentComponentBuilderEntryPoint,
      ViewComponentManager.ViewComponentBuilderEntryPoint, GeneratedComponent,
      MainActivity_GeneratedInjector {
    // Created through ActivityComponentBuilder, bound by ActivityCBuilderModule inside
    // ActivityRetainedC.
    @Subcomponent.Builder
    interface Builder extends ActivityComponentBuilder {
    }
  }

  @Subcomponent(
      modules = {
          ChatViewModel_HiltModules.BindsModule.class,
          FinanceViewModel_HiltModules.BindsModule.class,
          HealthViewModel_HiltModules.BindsModule.class,
          HiltWrapper_HiltViewModelFactory_ViewModelModule.class,
          HomeViewModel_HiltModules.BindsModule.class,
          HoneyViewModel_HiltModules.BindsModule.class,
          MeetingViewModel_HiltModules.BindsModule.class,
          MiBaoViewModel_HiltModules.BindsModule.class,
          MiYuViewModel_HiltModules.BindsModule.class,
          SettingsViewModel_HiltModules.BindsModule.class,
          TaskViewModel_HiltModules.BindsModule.class,
          TodoViewModel_HiltModules.BindsModule.class,
          VoiceNoteViewModel_HiltModules.BindsModule.class
      }
  )
  @ViewModelScoped
  public abstract static class ViewModelC implements ViewModelComponent,
      HiltViewModelFactory.ViewModelFactoriesEntryPoint, GeneratedComponent {
    // ViewModelCBuilderModule, installed in ActivityRetainedC, binds this builder to
    // ViewModelComponentBuilder.
    @Subcomponent.Builder
    interface Builder extends ViewModelComponentBuilder {
    }
  }

  /**
   * Component for views attached directly to an activity; it has no modules and is a child only of
   * ActivityC.
   */
  @Subcomponent
  @ViewScoped
  public abstract static class ViewC implements ViewComponent, GeneratedComponent {
    /**
     * Bound to ViewComponentBuilder by ViewCBuilderModule in ActivityC.
     */
    @Subcomponent.Builder
    interface Builder extends ViewComponentBuilder {
    }
  }

  /**
   * Per-fragment component under ActivityC; its only module makes it the parent of
   * ViewWithFragmentC, and FragmentEntryPoint gives fragments their default view-model factory.
   */
  @Subcomponent(
      modules = ViewWithFragmentCBuilderModule.class
  )
  @FragmentScoped
  public abstract static class FragmentC implements FragmentComponent,
      DefaultViewModelFactories.FragmentEntryPoint,
      ViewComponentManager.ViewWithFragmentComponentBuilderEntryPoint, GeneratedComponent {
    /**
     * Bound to FragmentComponentBuilder by FragmentCBuilderModule in ActivityC.
     */
    @Subcomponent.Builder
    interface Builder extends FragmentComponentBuilder {
    }
  }

  @Subcomponent
  @ViewScoped
  public abstract static class ViewWithFragmentC implements ViewWithFragmentComponent,
      GeneratedComponent {
    /**
     * Bound to ViewWithFragmentComponentBuilder by ViewWithFragmentCBuilderModule in FragmentC.
     */
    @Subcomponent.Builder
    interface Builder extends ViewWithFragmentComponentBuilder {
    }
  }

  /**
   * Each module of this form declares its subcomponent as a child of whichever component lists the
   * module; installed in SingletonC, this one makes ServiceC a child of the root.
   */
  @dagger.Module(
      subcomponents = ServiceC.class
  )
  interface ServiceCBuilderModule {
    @Binds
    ServiceComponentBuilder bind(ServiceC.Builder builder);
  }

  /**
   * Installed in SingletonC, making ActivityRetainedC a direct child of the root component.
   */
  @dagger.Module(
      subcomponents = ActivityRetainedC.class
  )
  interface ActivityRetainedCBuilderModule {
    @Binds
    ActivityRetainedComponentBuilder bind(
        ActivityRetainedC.Builder builder);
  }

  /**
   * Installed in ActivityRetainedC, so each ActivityC inherits retained-scope bindings.
   */
  @dagger.Module(
      subcomponents = ActivityC.class
  )
  interface ActivityCBuilderModule {
    @Binds
    ActivityComponentBuilder bind(ActivityC.Builder builder);
  }

  /**
   * Also installed in ActivityRetainedC, which is why view models see retained-scope bindings but
   * not activity-scope ones.
   */
  @dagger.Module(
      subcomponents = ViewModelC.class
  )
  interface ViewModelCBuilderModule {
    @Binds
    ViewModelComponentBuilder bind(ViewModelC.Builder builder);
  }

  /**
   * Installed in ActivityC, making ViewC a child of the activity component.
   */
  @dagger.Module(
      subcomponents = ViewC.class
  )
  interface ViewCBuilderModule {
    @Binds
    ViewComponentBuilder bind(ViewC.Builder builder);
  }

  /**
   * Installed in ActivityC alongside ViewCBuilderModule, so fragments and activity-level views
   * share one parent.
   */
  @dagger.Module(
      subcomponents = FragmentC.class
  )
  interface FragmentCBuilderModule {
    @Binds
    FragmentComponentBuilder bind(FragmentC.Builder builder);
  }

  /**
   * Installed only in FragmentC, so ViewWithFragmentC exists only under a fragment.
   */
  @dagger.Module(
      subcomponents = ViewWithFragmentC.class
  )
  interface ViewWithFragmentCBuilderModule {
    @Binds
    ViewWithFragmentComponentBuilder bind(ViewWithFragmentC.Builder builder);
  }
}
