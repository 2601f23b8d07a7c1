package com.bravitec.app.ui.todo;

import com.bravitec.app.service.todo.TodoService;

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
public final class TodoViewModel_Factory implements Factory<TodoViewModel> {
  private final Provider<TodoService> todoServiceProvider;

  public TodoViewModel_Factory(Provider<TodoService> todoServiceProvider) {
    this.todoServiceProvider = todoServiceProvider;
  }

  @Override
  public TodoViewModel get() {
    // The service is fetched when get() runs, not when the factory is built, so each ViewModel
    // receives whatever the provider returns at that moment.
    return newInstance(todoServiceProvider.get());
  }

  public static TodoViewModel_Factory create(Provider<TodoService> todoServiceProvider) {
    return new TodoViewModel_Factory(todoServiceProvider);
  }

  public static TodoViewModel newInstance(TodoService todoService) {
    return new TodoViewModel(todoService);
  }
}
