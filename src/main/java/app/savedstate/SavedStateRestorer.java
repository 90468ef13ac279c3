/*
 * Drives a SavedStateRegistry for one SavedStateOwner. attachToLifecycle must run while the
 * owner's lifecycle is still INITIALIZED; it adds a Recreator observer and attaches the registry
 * to that lifecycle. performRestore attaches on demand, then restores from a Bundle, which is
 * allowed only before the lifecycle reaches STARTED. performSave writes the registry's state into
 * a Bundle. Instances come from the static create method through Factory.
 */
package app.savedstate;

import android.os.Bundle;

import androidx.lifecycle.Lifecycle;
import androidx.savedstate.Recreator;
import androidx.savedstate.SavedStateRegistry;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class SavedStateRestorer {

    private final SavedStateOwner owner;

    private final SavedStateRegistry savedStateRegistry;

    /**
     * Set once attachToLifecycle succeeds; performRestore reads it so that attaching happens first
     * when it has not yet been done.
     */
    private boolean restored;

    /**
     * Shared instance used by the static create method.
     */
    public static final Factory factory = new Factory(null);

    // The marker argument is ignored
    public SavedStateRestorer(SavedStateOwner owner, DefaultConstructorMarker marker) {
        this(owner);
    }

    // 构造函数为私有
    private SavedStateRestorer(SavedStateOwner owner) {
        this.owner = owner;
        this.savedStateRegistry = new SavedStateRegistry();
    }

    // 通过伴生对象的方式创建实例
    public static final class Factory {
        // The marker argument is ignored
        public Factory(DefaultConstructorMarker marker) {
            this();
        }

        private Factory() {}

        public SavedStateRestorer create(SavedStateOwner owner) {
            Intrinsics.checkNotNullParameter(owner, "owner");
            return new SavedStateRestorer(owner);
        }
    }

    public static final SavedStateRestorer create(SavedStateOwner owner) {
        return factory.create(owner);
    }

    public final SavedStateRegistry getSavedStateRegistry() {
        return this.savedStateRegistry;
    }

    public final void attachToLifecycle() {
        Lifecycle lifecycle = this.owner.getLifecycle();
        // Any state other than INITIALIZED, even CREATED, throws before an observer is added.
        if (lifecycle.getCurrentState() != Lifecycle.State.INITIALIZED) {
            throw new IllegalStateException("Restarter must be created only during owner's initialization stage");
        } else {
            lifecycle.addObserver(new Recreator(this.owner));
            this.savedStateRegistry.performAttach$savedstate_release(lifecycle);
            this.restored = true;
        }
    }

    public final void performRestore(Bundle savedState) {
        if (!this.restored) {
            this.attachToLifecycle();
        }

        Lifecycle lifecycle = this.owner.getLifecycle();
        // Restoring is allowed in INITIALIZED or CREATED; STARTED or RESUMED throws with the
        // current state in the message.
        if (lifecycle.getCurrentState().isAtLeast(Lifecycle.State.STARTED)) {
            throw new IllegalStateException(("performRestore cannot be called when owner is " + lifecycle.getCurrentState()).toString());
        } else {
            this.savedStateRegistry.performRestore$savedstate_release(savedState);
        }
    }

    public final void performSave(Bundle outBundle) {
        // outBundle must be non-null, because the registry writes its saved state into it.
        Intrinsics.checkNotNullParameter(outBundle, "outBundle");
        this.savedStateRegistry.performSave(outBundle);
    }
}
