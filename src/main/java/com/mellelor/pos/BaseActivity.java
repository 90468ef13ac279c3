package com.mellelor.pos;

import di.BaseActivity_GeneratedInjector;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import androidx.activity.contextaware.OnContextAvailableListener;
import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProvider;

/**
 * Injection runs once, from a context-available listener, so injected fields are set during
 * super.onCreate, before any subclass code after that call.
 */
abstract class BaseActivity extends AppCompatActivity implements C6.b_2 {
    private final Object componentLock = new Object();
    private volatile dagger.hilt.android.internal.managers.a_2 generatedComponentManager;
    private dagger.hilt.android.internal.managers.f_2 componentManager;
    private boolean injected = false;

    BaseActivity() {
        // Registered in the constructor so the listener exists before the context-available event
        // fires.
        this.registerInjectionListener();
    }

    private void registerInjectionListener() {
        this.addOnContextAvailableListener(new OnContextAvailableListener() {
            @Override
            public void onContextAvailable(Context context) {
                BaseActivity.this.inject();
            }
        });
    }

    private void injectViewModelExtras() {
        Application application = this.getApplication();
        // When the application does not implement C6.b_2, componentManager stays null and
        // onDestroy skips its cleanup.
        if (application instanceof C6.b_2) {
            this.componentManager = this.getComponentManager().c();
            if (this.componentManager.b()) {
                this.componentManager.c(this.getDefaultViewModelCreationExtras());
            }
        }

    }

    /**
     * Double-checked locking: the volatile field publishes the instance to other threads, and the
     * lock ensures it is created at most once.
     */
    public final dagger.hilt.android.internal.managers.a_2 getComponentManager() {
        if (this.generatedComponentManager == null) {
            synchronized(this.componentLock) {
                if (this.generatedComponentManager == null) {
                    this.generatedComponentManager = this.createComponentManager();
                }
            }
        }

        return this.generatedComponentManager;
    }

    protected dagger.hilt.android.internal.managers.a_2 createComponentManager() {
        return new dagger.hilt.android.internal.managers.a_2(this);
    }

    protected void inject() {
        // The flag keeps injection to a single run even if inject() is called again; the cast
        // below fails for any subclass that is not a PosActivity.
        if (!this.injected) {
            this.injected = true;
            ((BaseActivity_GeneratedInjector)this.a()).onAction((PosActivity) C6.d_2.a(this));
        }
    }

    @Override
    public final Object a() {
        return this.getComponentManager().a();
    }

    @Override
    public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
        return A6.a_2.a(this, super.getDefaultViewModelProviderFactory());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after super.onCreate, so injection has already happened.
        this.injectViewModelExtras();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (this.componentManager != null) {
            this.componentManager.a();
        }

    }
}
