/*
 * Base for dialog activities that run full screen in sticky immersive mode. onCreate sets the
 * immersive system UI flags and the fullscreen window flag before the superclass's onCreate runs.
 * Whenever the window regains focus, a hide is scheduled 100 ms later. That hide posts the action
 * bar hide and reapplies the immersive flags 300 ms after posting. All of these steps go through
 * the one Handler field.
 */
package app.products.panel;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;

import androidx.appcompat.app.ActionBar;

import com.mellelor.pos.BaseDialogActivity;

public abstract class FullscreenActivity extends BaseDialogActivity {

    private final Handler handler = new Handler();

    @SuppressLint("InlinedApi")
    private final Runnable immersiveRunnable = new Runnable() {
        @SuppressLint("InlinedApi")
        @Override
        public void run() {
            int flags = View.SYSTEM_UI_FLAG_LOW_PROFILE
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
            getWindow().getDecorView().setSystemUiVisibility(flags);
        }
    };

    private final Runnable hideActionBarRunnable = new Runnable() {
        @Override
        public void run() {
            ActionBar actionBar = FullscreenActivity.this.getSupportActionBar();
            if (actionBar != null) {
                actionBar.hide();
            }
        }
    };

    private final Runnable hideUiRunnable = new Runnable() {
        @Override
        public void run() {
            hideSystemUi();
        }
    };

    private void scheduleHide(int delay) {
        // Removing the pending hide first means repeated focus changes leave only one hide queued,
        // running delay ms after the latest call.
        handler.removeCallbacks(hideUiRunnable);
        handler.postDelayed(hideUiRunnable, delay);
    }

    private void hideSystemUi() {
        handler.removeCallbacks(hideActionBarRunnable);
        handler.post(hideActionBarRunnable);
        // The immersive flags are reapplied 300 ms after the action bar hide is posted.
        handler.postDelayed(immersiveRunnable, 300);
    }

    @SuppressLint("InlinedApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The flags are set before super.onCreate, so they are already in place when the
        // superclass's onCreate runs.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        if(hasFocus) {
            scheduleHide(100);
        }
    }
}
