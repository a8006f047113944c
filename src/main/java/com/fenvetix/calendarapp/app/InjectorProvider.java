package com.fenvetix.calendarapp.app;

import com.google.inject.Injector;

/**
 * Provides access to the dependency injector.
 */
public interface InjectorProvider {
    /**
     * Returns the application's Guice injector.
     */
    Injector getInjector();
}
