/*
 * Builds TaskViewModel instances from one TaskService provider. get() resolves the service on each
 * call and passes it to newInstance, which calls the view model constructor. create wraps a
 * provider in a new factory.
 */
package com.bravitec.app.ui.task;

import com.bravitec.app.service.task.TaskService;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class TaskViewModel_Factory implements Factory<TaskViewModel> {
  private final Provider<TaskService> taskServiceProvider;

  public TaskViewModel_Factory(Provider<TaskService> taskServiceProvider) {
    this.taskServiceProvider = taskServiceProvider;
  }

  @Override
  public TaskViewModel get() {
    // Queries the provider on every call, so each call yields a new view model.
    return newInstance(taskServiceProvider.get());
  }

  public static TaskViewModel_Factory create(Provider<TaskService> taskServiceProvider) {
    return new TaskViewModel_Factory(taskServiceProvider);
  }

  public static TaskViewModel newInstance(TaskService taskService) {
    return new TaskViewModel(taskService);
  }
}
