package com.bravitec.app.ui;

/**
 * Lets the Hilt component inject fields of a MainActivity instance.
 */
public interface MainActivity_GeneratedInjector {
  void injectMainActivity(MainActivity mainActivity);
}
