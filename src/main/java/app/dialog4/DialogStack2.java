package app.dialog4;

import S6.p_2;

import T6.I_2;
import T6.j_2;
import T6.s_2;

import android.os.Bundle;

import e7.D_2;
import e7.e_2;
import e7.q_2;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * Stack of open dialog frames, kept in a mutable list. Every change republishes the list to
 * framesState, so collectors of getFrames see the new stack.
 */
public final class DialogStack2 implements DialogStack {
    public static final Companion companion = new Companion(null);
    public static final int $stable = 8;

    private final List frames = new ArrayList<>();
    private final q_2 framesState = e7.F_2.a(null);
    private final D_2 framesFlow = e_2.a(framesState);

    @Override
    public DialogFrame show(Integer id, Bundle args, Object source, S6.a_2 dismissable, S6.a_2 onDismissRequest, p_2 content) {
        s_2.f(dismissable, "dismissable");
        s_2.f(content, "content");
        // A frame with a given id may be on the stack only once
        if (id != null) {
            Iterable iterable = this.frames;
            if (!(iterable instanceof Collection) || !((Collection) iterable).isEmpty()) {
                Iterator iterator = iterable.iterator();
                while (iterator.hasNext()) {
                    if (s_2.a(((DialogFrame) iterator.next()).getId(), id)) {
                        return null;
                    }
                }
            }
        }
        // frameRef is filled in after construction so the default dismiss lambda can reach its own
        // frame. popFrame does nothing while it is still null.
        I_2 frameRef = new I_2();
        DialogStack2 dialogStack2 = this;
        // Without its own handler, a dismiss request removes the frame itself
        DialogFrame frame = new DialogFrame(id, args, dismissable, onDismissRequest == null ? () -> popFrame(frameRef, dialogStack2) : onDismissRequest, content, source);
        frameRef.a = frame;
        this.frames.add(frame);
        this.framesState.setValue(G6.u_2.Z(this.frames));
        return frame;
    }

    @Override
    public void dismiss(final DialogFrame frame) {
        s_2.f(frame, "frame");
        if (G6.u_2.E(this.frames, given -> matchesFrame(frame, (DialogFrame) given))) {
            this.framesState.setValue(G6.u_2.Z(this.frames));
        }
    }

    private static final F6.F_2 popFrame(I_2 frameRef, DialogStack2 dialogStack2) {
        DialogFrame dialogFrame = (DialogFrame) frameRef.a;
        if (dialogFrame != null) {
            dialogStack2.dismiss(dialogFrame);
        }
        return F6.F_2.a;
    }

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
    public D_2 getFrames() {
        return this.framesFlow;
    }

    @Override
    public void saveState(Bundle out) {
        s_2.f(out, "out");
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
                    args.putInt("arg_dialog_id", intValue);
                    arrayList.add(args);
                }
            }
        }
        if (!arrayList.isEmpty()) {
            out.putParcelableArrayList("act_base.dialog_stack", arrayList);
        }
    }

    @Override
    public void restoreState(Bundle saved, DialogOpener opener) {
        s_2.f(saved, "saved");
        s_2.f(opener, "opener");
        ArrayList<Bundle> parcelableArrayList = saved.getParcelableArrayList("act_base.dialog_stack");
        if (parcelableArrayList == null) {
            return;
        }
        for (Bundle bundle : parcelableArrayList) {
            int i = bundle.getInt("arg_dialog_id", 0);
            if (i != 0) {
                opener.open(i, bundle);
            }
        }
    }

    /**
     * Identity comparison; see dismiss.
     */
    private static final boolean matchesFrame(DialogFrame frame, DialogFrame it) {
        s_2.f(it, "it");
        return it == frame;
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(j_2 defaultConstructorMarker) {
            this();
        }
    }
}
