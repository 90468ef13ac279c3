package app.savedstate;

import android.os.Bundle;

import androidx.lifecycle.l_2;
import androidx.savedstate.Recreator;
import androidx.savedstate.a_2;

import T6.j_2;
import T6.s_2;

/**
 * Binds a saved-state registry to its owner's lifecycle.
 */
public final class SavedStateRestorer {

    private final SavedStateOwner owner;

    private final a_2 savedStateRegistry;

    private boolean restored;

    /**
     * Static factory instance. The static create method delegates to it.
     */
    public static final Factory factory = new Factory(null);

    // The marker argument is ignored
    public SavedStateRestorer(SavedStateOwner owner, j_2 marker) {
        this(owner);
    }

    // 构造函数为私有
    private SavedStateRestorer(SavedStateOwner owner) {
        this.owner = owner;
        this.savedStateRegistry = new a_2();
    }

    // 通过伴生对象的方式创建实例
    public static final class Factory {
        // The marker argument is ignored
        public Factory(j_2 marker) {
            this();
        }

        private Factory() {}

        public SavedStateRestorer create(SavedStateOwner owner) {
            s_2.f(owner, "owner");
            return new SavedStateRestorer(owner);
        }
    }

    public static final SavedStateRestorer create(SavedStateOwner owner) {
        return factory.create(owner);
    }

    public final a_2 getSavedStateRegistry() {
        return this.savedStateRegistry;
    }

    /**
     * Allowed only while the lifecycle is INITIALIZED; any other state throws. Setting restored
     * stops performRestore from attaching a second time.
     */
    public final void attachToLifecycle() {
        l_2 lifecycle = this.owner.getLifecycle();
        if (lifecycle.b() != l_2.b_2.INITIALIZED) {
            throw new IllegalStateException("Restarter must be created only during owner's initialization stage");
        } else {
            lifecycle.a(new Recreator(this.owner));
            this.savedStateRegistry.e(lifecycle);
            this.restored = true;
        }
    }

    /**
     * Because attaching comes first, a call made without a prior attachToLifecycle must also
     * happen during INITIALIZED, or it throws.
     */
    public final void performRestore(Bundle savedState) {
        if (!this.restored) {
            this.attachToLifecycle();
        }

        l_2 lifecycle = this.owner.getLifecycle();
        if (lifecycle.b().g(l_2.b_2.STARTED)) {
            // The message carries the current lifecycle state.
            throw new IllegalStateException(("performRestore cannot be called when owner is " + lifecycle.b()).toString());
        } else {
            this.savedStateRegistry.f(savedState);
        }
    }

    /**
     * Writes the registry state into the caller's bundle. It does not require the lifecycle to be
     * attached.
     */
    public final void performSave(Bundle outBundle) {
        s_2.f(outBundle, "outBundle");
        this.savedStateRegistry.g(outBundle);
    }
}
