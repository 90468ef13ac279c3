/*
 * Packs the MicroUA host search into a DialogRequest for the caller to show; no scan starts until
 * the renderer composes HostFetchDialog, and the login and password captured here are sent to each
 * host found.
 */
package microua;

import android.app.Activity;
import android.os.Bundle;

import androidx.compose.runtime.Composer;

import com.mellelor.pos.R;

import app.dialog4.DialogContentRenderer;
import app.dialog4.DialogRequest;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

/**
 * The dialog that finds the MicroUA register's host in the local network (HostFetchDialog);
 * the host picked there goes to onHost.
 */
public abstract class HostFetcher {

    public static DialogRequest fetch(Activity activity, String login, String password,
                                      Function1<? super String, Unit> onHost) {
        return new DialogRequest(R.id.micro_ua_host_fetch, new Bundle(), true,
                new DialogContentRenderer() {
                    @Override
                    public void render(Function0 onDismiss, Composer composer, int changed) {
                        // The dialog's onDismiss is passed on unchanged, and composer with a
                        // changed mask of 0 are the trailing arguments a composable takes when
                        // called from Java.
                        HostFetchDialogKt.HostFetchDialog(login, password,
                                host -> onHost.invoke(host), onDismiss, composer, 0);
                    }
                });
    }
}
