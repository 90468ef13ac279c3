/*
 * Hooks Hilt dependency injection into the activity lifecycle. The constructor registers a
 * context-available listener that runs inject() once. inject() obtains the generated component
 * from a lazily created ActivityComponentManager and passes the activity to its onAction. onCreate
 * then stores the saved-state holder and gives it default view-model creation extras when it is
 * invalid, and onDestroy clears that holder. The default view-model factory is wrapped by Hilt's
 * DefaultViewModelFactories.
 */
package com.mellelor.pos;

import printer2.BaseFragment;

import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.managers.ActivityComponentManager;
import dagger.hilt.android.internal.managers.SavedStateHandleHolder;
import dagger.hilt.internal.GeneratedComponentManager;
import dagger.hilt.internal.UnsafeCasts;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import androidx.activity.contextaware.OnContextAvailableListener;
import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProvider;

abstract class BaseActivity extends AppCompatActivity implements GeneratedComponentManager {
    /**
     * Guards only the one-time creation of the component manager in getComponentManager().
     */
    private final Object componentLock = new Object();
    /**
     * Volatile so the unlocked first null check in getComponentManager() sees a fully constructed
     * manager written by another thread.
     */
    private volatile ActivityComponentManager generatedComponentManager;
    private SavedStateHandleHolder componentManager;
    /**
     * Set before the injection call, so a second context-available callback cannot inject twice.
     */
    private boolean injected = false;

    BaseActivity() {
        this.registerInjectionListener();
    }

    private void registerInjectionListener() {
        // The listener fires when the activity's context becomes available during creation, so
        // injection happens before subclasses use injected members in onCreate.
        this.addOnContextAvailableListener(new OnContextAvailableListener() {
            @Override
            public void onContextAvailable(Context context) {
                BaseActivity.this.inject();
            }
        });
    }

    private void injectViewModelExtras() {
        Application application = this.getApplication();
        // When the application does not implement GeneratedComponentManager, componentManager stays null and
        // onDestroy skips its cleanup.
        if (application instanceof GeneratedComponentManager) {
            this.componentManager = this.getComponentManager().getSavedStateHandleHolder();
            // Extras are supplied only while the holder is invalid, so a holder that is already
            // set up keeps its existing extras.
            if (this.componentManager.isInvalid()) {
                this.componentManager.setExtras(this.getDefaultViewModelCreationExtras());
            }
        }

    }

    public final ActivityComponentManager getComponentManager() {
        if (this.generatedComponentManager == null) {
            synchronized(this.componentLock) {
                // The second check inside the lock stops two threads that both saw null from
                // creating two managers.
                if (this.generatedComponentManager == null) {
                    this.generatedComponentManager = this.createComponentManager();
                }
            }
        }

        return this.generatedComponentManager;
    }

    /**
     * Protected so subclasses can supply a different manager; it is called at most once per
     * activity, under the lock.
     */
    protected ActivityComponentManager createComponentManager() {
        return new ActivityComponentManager(this);
    }

    protected void inject() {
        if (!this.injected) {
            this.injected = true;
            ((BaseFragment)this.generatedComponent()).onAction((BaseDialogActivity) UnsafeCasts.unsafeCast(this));
        }
    }

    @Override
    public final Object generatedComponent() {
        return this.getComponentManager().generatedComponent();
    }

    @Override
    public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
        // Keeps the framework's default factory as the fallback that Hilt's factory wraps.
        return DefaultViewModelFactories.getActivityFactory(this, super.getDefaultViewModelProviderFactory());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after super.onCreate so the default view-model creation extras are available.
        this.injectViewModelExtras();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (this.componentManager != null) {
            this.componentManager.clear();
        }

    }
}
