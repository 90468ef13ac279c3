/*
 * Installs a card-app package whose bind intent resolves to an in-process ZposCardService that is
 * reached only through Binder transactions. It then runs ZposOperations' initialisation and, once
 * that has answered, a 150.0 sale against it, waiting up to 20 seconds for each callback. Finally
 * it checks that both succeeded, the sale's reference number and the sale entry the card app
 * recorded.
 */
package com.mellelor.pos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import pos.zpos.OperationResult;
import pos.zpos.ZposOperations;
import zposcard.ZposCardService;

/** A card payment through the ZPOS card app over IPC: the terminal initialised, then a sale approved with its reference. */
@RunWith(RobolectricTestRunner.class)
public class ZposPaymentTest {

    @Test
    public void saleApprovedByTheCardApp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // no ZPOS log service on this device
        shadowOf(app).declareActionUnbindable("com.veldenia.zpos.loger.ACTION_BIND");
        // The card package is installed with its application info so the shadow package manager
        // reports the card app as present; the bind intent below is addressed to this same package
        // name.
        PackageInfo card = new PackageInfo();
        card.packageName = "com.veldenia.zpos.card.test";
        card.applicationInfo = new ApplicationInfo();
        card.applicationInfo.packageName = card.packageName;
        card.applicationInfo.processName = card.packageName;
        shadowOf(app.getPackageManager()).installPackage(card);
        // Building the service through Robolectric's lifecycle runs its onCreate before onBind
        // hands out the binder.
        ZposCardService cardApp = Robolectric.buildService(ZposCardService.class).create().get();
        Intent bind = new Intent(card.packageName + ".ACTION_BIND").setPackage(card.packageName);
        IBinder cardBinder = cardApp.onBind(bind);
        // the card app runs in its own process: its binder is reached by transactions, messages as parcels
        IBinder remote = new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
                // Forwarding through transact, rather than returning cardBinder itself, makes
                // every call marshal through parcels. This plain Binder never attaches an
                // interface, so queryLocalInterface on it gives null and the caller cannot reach
                // the service object directly.
                return cardBinder.transact(code, data, reply, flags);
            }
        };
        // From here on, a bindService with an intent equal to bind connects to remote under this
        // component name.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName(card.packageName, ZposCardService.class.getName()), remote);

        // The callbacks write into an array because a lambda can capture only effectively final
        // locals; slot 0 takes the initialisation result, slot 1 the sale.
        OperationResult[] results = new OperationResult[2];
        ZposOperations.startBasicOperation(app, result -> results[0] = result);
        assertTrue(Screen.waitFor(() -> results[0] != null, 20000));
        // The sale starts only after the first callback has arrived, so the two operations never
        // overlap.
        ZposOperations.startAmountOperation(app, 150.0, result -> results[1] = result);
        assertTrue(Screen.waitFor(() -> results[1] != null, 20000));

        // Each result's toString is passed as the assertion message, so a failing operation prints
        // its details.
        assertTrue(results[0].toString(), results[0].isSuccess());
        assertTrue(results[1].toString(), results[1].isSuccess());
        assertEquals("000000000001", results[1].getRrn());
        // The card app's own log holds the sale as its second entry, carrying the same reference
        // that the caller received.
        assertEquals("MerchandisePurchase 150.0 -> 0 000000000001", cardApp.getOperations().get(1));
    }
}
