/*
 * Supplies the app's dependency component and runs its one-time setup at process start. A
 * component manager is built when the object is constructed, with a supplier that assembles the
 * AppComponents root from this application. generatedComponent delegates to that manager, and
 * onCreate runs injectIfNecessary before the platform's own onCreate.
 */
package com.mellelor.pos.lib;

import android.app.Application;

import dagger.hilt.internal.GeneratedComponentManager;
import dagger.hilt.internal.UnsafeCasts;

import dagger.hilt.android.internal.managers.ApplicationComponentManager;
import dagger.hilt.android.internal.managers.ComponentSupplier;

import dagger.hilt.android.internal.modules.ApplicationContextModule;

import printer2.AppInitializer;

abstract class AppBase extends Application implements GeneratedComponentManager {
    // Boolean flag to ensure Hilt is injected exactly once.
    private boolean injected = false;
    private final ApplicationComponentManager componentManager =
            new ApplicationComponentManager(
                    new ComponentSupplier() {
                        @Override
                        public Object get() {
                            return AppComponents.builder()
                                    .applicationContextModule(new ApplicationContextModule(AppBase.this))
                                    .build();
                        }
                    });

    @Override
    public final Object generatedComponent() {
        return getComponentManager().generatedComponent();
    }

    public final ApplicationComponentManager getComponentManager() {
        return componentManager;
    }

    /**
     * The flag is set before initialize runs, so a repeated or re-entrant call does nothing. The
     * casts need the component to be an AppInitializer and this object to be a LibApp; otherwise
     * they throw ClassCastException.
     */
    protected void injectIfNecessary() {
        if (!injected) {
            injected = true;
            ((AppInitializer) generatedComponent())
                    .initialize((LibApp) UnsafeCasts.unsafeCast(this));
        }
    }

    @Override
    public void onCreate() {
        injectIfNecessary();
        super.onCreate();
    }
}
