/*
 * Injection hook for the application; SingletonC implements it to fill a BraviTecApplication's
 * members.
 */
package com.bravitec.app;

public interface BraviTecApplication_GeneratedInjector {
  void injectBraviTecApplication(BraviTecApplication braviTecApplication);
}
