/*
 * Builds a titled notice dialog with a single OK item under the action_ok id. Its body is inflated
 * from the dialog_notice layout and passed through hideViews before use.
 */
package app.dialogs;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.mellelor.pos.R;

import app.dialog4.BaseDialog;

import kotlin.jvm.internal.Intrinsics;

import ui.ButtonWithId;

public final class NoticeDialog extends BaseDialog {

    public NoticeDialog(Context context, Bundle bundle) {
        super();
        Intrinsics.checkNotNullParameter(context, "context");

        setId(R.id.action_notice);
        // A null bundle is replaced with an empty one, so the args set here are never null.
        setArgs(bundle != null ? bundle : new Bundle());

        setTitle(context.getString(R.string.notice));

        View customView = LayoutInflater.from(context).inflate(R.layout.dialog_notice, null, false);
        Intrinsics.checkNotNull(customView);
        hideViews(customView);
        setView(customView);

        getItems().add(new ButtonWithId(
                context.getString(R.string.action_ok),
                R.id.action_ok,
                null,
                false,
                null,
                28,
                null
        ));
    }
}
