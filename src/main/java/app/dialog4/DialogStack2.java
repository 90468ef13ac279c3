/*
 * Besides the push and pop shown below, this pairs a save step with a restore step. The method
 * named restoreState writes the argument bundles of frames that have an id into an outgoing
 * Bundle. The method named setResultListener reads that list back and asks an opener to reopen
 * each id. A frame id may appear only once, but frames without an id are never limited. The list
 * is a plain ArrayList with no locking.
 */
package app.dialog4;

import kotlin.jvm.functions.Function2;

import kotlin.jvm.internal.Ref;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import android.os.Bundle;

import kotlinx.coroutines.flow.FlowKt;
import kotlinx.coroutines.flow.MutableStateFlow;
import kotlinx.coroutines.flow.StateFlow;
import kotlinx.coroutines.flow.StateFlowKt;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * Stack of open dialog frames, kept in a mutable list. Every change republishes the top frame
 * (null when the stack is empty) to framesState, so collectors of getFrames see the frame to
 * render.
 */
public final class DialogStack2 implements DialogStack {
    public static final Companion companion = new Companion(null);
    public static final int $stable = 8;

    /**
     * Insertion order is stack order, and the last element is the frame published as current.
     */
    private final List frames = new ArrayList<>();
    /**
     * Starts null, meaning there is no frame to draw.
     */
    private final MutableStateFlow framesState = StateFlowKt.MutableStateFlow(null);
    private final StateFlow framesFlow = FlowKt.asStateFlow(framesState);

    /**
     * Returns null and changes nothing when the id is already on the stack. A null id skips that
     * check.
     */
    @Override
    public DialogFrame show(Integer id, Bundle args, Object source, kotlin.jvm.functions.Function0 dismissable, kotlin.jvm.functions.Function0 onDismissRequest, Function2 content) {
        Intrinsics.checkNotNullParameter(dismissable, "dismissable");
        Intrinsics.checkNotNullParameter(content, "content");
        // A frame with a given id may be on the stack only once
        if (id != null) {
            Iterable iterable = this.frames;
            // The instanceof and isEmpty test only skips iteration for an empty list. The outcome
            // is the same either way.
            if (!(iterable instanceof Collection) || !((Collection) iterable).isEmpty()) {
                Iterator iterator = iterable.iterator();
                while (iterator.hasNext()) {
                    if (Intrinsics.areEqual(((DialogFrame) iterator.next()).getId(), id)) {
                        return null;
                    }
                }
            }
        }
        // The default dismiss lambda needs the frame it belongs to before that frame exists. It
        // reads the frame through this holder, which is filled right after construction.
        Ref.ObjectRef frameRef = new Ref.ObjectRef();
        DialogStack2 dialogStack2 = this;
        // Without its own handler, a dismiss request removes the frame itself
        DialogFrame frame = new DialogFrame(id, args, dismissable, onDismissRequest == null ? () -> popFrame(frameRef, dialogStack2) : onDismissRequest, content, source);
        frameRef.element = frame;
        this.frames.add(frame);
        // Here lastOrNull is always the frame just added.
        this.framesState.setValue(kotlin.collections.CollectionsKt.lastOrNull(this.frames));
        return frame;
    }

    /**
     * Removes by identity, not equals, so an equal but distinct frame stays. State is republished
     * only when something was actually removed.
     */
    @Override
    public void dismiss(final DialogFrame frame) {
        Intrinsics.checkNotNullParameter(frame, "frame");
        if (kotlin.collections.CollectionsKt.removeAll(this.frames, given -> matchesFrame(frame, (DialogFrame) given))) {
            this.framesState.setValue(kotlin.collections.CollectionsKt.lastOrNull(this.frames));
        }
    }

    /**
     * Dismisses the frame captured in frameRef. If that frame is already gone, dismiss finds
     * nothing and changes nothing.
     */
    private static final kotlin.Unit popFrame(Ref.ObjectRef frameRef, DialogStack2 dialogStack2) {
        DialogFrame dialogFrame = (DialogFrame) frameRef.element;
        if (dialogFrame != null) {
            dialogStack2.dismiss(dialogFrame);
        }
        return kotlin.Unit.INSTANCE;
    }

    /**
     * Returns the source of the first frame whose id equals frameId. It returns null when no frame
     * matches or when that frame's source is null.
     */
    @Override
    public Object getFrameValue(int frameId) {
        Iterator it = this.frames.iterator();
        Object next;
        while (true) {
            if (!it.hasNext()) {
                next = null;
                break;
            }
            next = it.next();
            Integer id = ((DialogFrame) next).getId();
            if (id != null && id.intValue() == frameId) {
                break;
            }
        }
        DialogFrame dialogFrame = (DialogFrame) next;
        if (dialogFrame != null) {
            return dialogFrame.getSource();
        }
        return null;
    }

    @Override
    public StateFlow getFrames() {
        return this.framesFlow;
    }

    @Override
    public void restoreState(Bundle out) {
        Intrinsics.checkNotNullParameter(out, "out");
        ArrayList arrayList = new ArrayList<>();
        Iterator it = this.frames.iterator();
        while (it.hasNext()) {
            DialogFrame dialogFrame = (DialogFrame) it.next();
            Integer id = dialogFrame.getId();
            // Only frames with an id and arguments can be reopened later
            if (id != null) {
                int intValue = id.intValue();
                Bundle args = dialogFrame.getArgs();
                if (args != null) {
                    // The id is written into the frame's own args bundle, so the live bundle is
                    // changed in place as well as saved.
                    args.putInt("arg_dialog_id", intValue);
                    arrayList.add(args);
                }
            }
        }
        // An empty result leaves out untouched, so an absent key means there is nothing to reopen.
        if (!arrayList.isEmpty()) {
            out.putParcelableArrayList("act_base.dialog_stack", arrayList);
        }
    }

    /**
     * Reads the list saved under act_base.dialog_stack and hands each bundle, with its id, to
     * opener in saved order, oldest first.
     */
    @Override
    public void setResultListener(Bundle saved, ResultListener opener) {
        Intrinsics.checkNotNullParameter(saved, "saved");
        Intrinsics.checkNotNullParameter(opener, "opener");
        ArrayList<Bundle> parcelableArrayList = saved.getParcelableArrayList("act_base.dialog_stack");
        if (parcelableArrayList == null) {
            return;
        }
        for (Bundle bundle : parcelableArrayList) {
            int i = bundle.getInt("arg_dialog_id", 0);
            // Bundles without an id, or with id 0, are skipped, so 0 can never be reopened.
            if (i != 0) {
                opener.onResult(i, bundle);
            }
        }
    }

    private static final boolean matchesFrame(DialogFrame frame, DialogFrame it) {
        Intrinsics.checkNotNullParameter(it, "it");
        return it == frame;
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }
    }
}
