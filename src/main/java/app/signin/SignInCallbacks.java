package app.signin;

import android.os.IInterface;

/**
 * Callbacks invoked from ISignInService.
 */
public interface SignInCallbacks extends IInterface {
    /**
     * The stub routes transaction code 8 here.
     */
    void onResponse(AuthResponse response);
}
