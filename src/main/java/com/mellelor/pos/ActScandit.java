/*
 * Shows a camera preview that scans for barcodes with a Google Vision BarcodeDetector, whose
 * MultiProcessor is built from an OverlayProcessorFactory that is given this activity as the
 * BarcodeListener. On a scanned barcode, the activity notifies the user, stores the raw value in
 * the app's shared preferences under a key taken from the launch extras, and finishes. onCreate
 * removes that key first, so the stored value can only come from a scan made after launch. The
 * camera starts in onResume, stops in onPause and is released in onDestroy. Camera facing and
 * focus mode are read from and saved to LibUtils, so every rebuilt scanner reuses them.
 */
package com.mellelor.pos;

import app.camera.barcode.BarcodeScanner;
import app.dialog3.BaseBottomSheetDialog;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.mellelor.pos.camera.CameraSourcePreview;
import com.mellelor.pos.camera.GraphicOverlay;
import com.mellelor.pos.camera.OverlayProcessorFactory;
import com.mellelor.pos.lib.LibApp;
import com.mellelor.pos.lib.LibUtils;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.io.IOException;
import java.util.ArrayList;

import com.google.android.gms.common.GoogleApiAvailability;

import printer2.SoundPlayer;

import scanner.BarcodeListener;
import app.printer.parcel.BarcodeResult;
import com.google.android.gms.vision.MultiProcessor;
import com.google.android.gms.vision.barcode.BarcodeDetector;

/**
 * Activity - окно сканирования штрих-кодов
 */
public class ActScandit extends BaseDialogActivity implements BarcodeListener {

    /**
     * признак - сработало сканирование или еще нет.
     * после сканирования останавливаем все действия
     */
    protected boolean detected;

    /**
     * имеет доступ к камере мобильного устройства. позволяет запустить сканирование в этом окошке
     */
    protected CameraSourcePreview cameraPreview;

    /**
     * это уровень привязки изображений к экрану
     */
    private GraphicOverlay graphicOverlay;

    /**
     * собственно поток, через который идет сканирование
     */
    private BarcodeScanner barcodeScanner;

    /**
     * вибрация при распознавании штрих-кода
     */
    private Vibrator vibrator;

    /**
     * кнопка - включение-выключение фонарика
     */
    private ImageButton torchButton;

    /**
     * кнопка выбора камеры - фронтальной или задней
     */
    private ImageButton cameraButton;

    /**
     * кнопка выбора режима фокусировки
     */
    private ImageButton focusButton;

    /**
     * ключ для получения результата
     */
    private String barcodeExtraKey = "arg_barcode";

    /**
     * Opens the bottom sheet that lists the focus modes this camera supports.
     */
    private void onFocusButtonClick(View view) {
        showFocusModeDialog();
    }

    /**
     * The tag holds the mode string that showFocusModeDialog set on the row. The mode is saved
     * first, so scanners rebuilt later in startBarcodeScanner also use it, and then it is applied
     * to the current scanner.
     */
    private void onFocusModeSelected(BottomSheetDialog dialog, View view) {
        String focusMode = String.valueOf(view.getTag());
        LibUtils.setScanFocusMode(focusMode);
        if (barcodeScanner != null) {
            barcodeScanner.setFocusMode(focusMode);
        }
        dialog.dismiss();
    }

    /**
     * Only on tablets is the sheet window resized to BaseBottomSheetDialog.getDialogWidth; on
     * phones the default layout is kept.
     */
    private static void onFocusSheetShown(BottomSheetDialog dialog, DialogInterface dialogInterface) {
        if (LibUtils.isTablet()) {
            Window d = dialog.getWindow();
            if (d != null) {
                d.setLayout(BaseBottomSheetDialog.getDialogWidth(dialog), ViewGroup.LayoutParams.MATCH_PARENT);
            }
        }
    }

    /**
     * находим все views на экране
     */
    private void bindViews() {
        // detected is reset here, so the first scan of this screen will vibrate and beep.
        detected = false;
        vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);

        cameraPreview = findViewById(R.id.preview);
        graphicOverlay = findViewById(R.id.graphicOverlay);

        torchButton = findViewById(R.id.torchButton);
        torchButton.setOnClickListener(this::onTorchButtonClick);

        cameraButton = findViewById(R.id.cameraButton);
        cameraButton.setOnClickListener(this::onCameraButtonClick);

        focusButton = findViewById(R.id.focusButton);
        focusButton.setOnClickListener(this::onFocusButtonClick);

        // The scanner is built only when camera permission is already granted; no permission
        // request is made here. Without a scanner, the torch, camera and focus handlers all return
        // early.
        if (hasCameraPermission()) {
            startBarcodeScanner();
        }
    }

    /**
     * The list of supported modes comes from the scanner, so there is nothing to show without one.
     */
    private void showFocusModeDialog() {
        if (barcodeScanner == null) {
            return;
        }

        final BottomSheetDialog dialog = new BottomSheetDialog(this);
        final View.OnClickListener clickListener = view -> onFocusModeSelected(dialog, view);

        // Each row is shown only for a supported mode, and the mode currently saved is marked with
        // the tertiary icon on the right.
        final ArrayList<String> supportedModes = barcodeScanner.getSupportedFocusModes();
        final Resources res = getResources();
        final View view = getLayoutInflater().inflate(R.layout.dialog_focus_main, null, false);

        TextView autoFocus = view.findViewById(R.id.focusAuto);
        // The single auto row takes the first supported mode among auto, continuous-picture and
        // continuous-video, in that order. For example, a camera that supports only
        // continuous-picture and continuous-video gets the tag "continuous-picture".
        if (supportedModes.contains("auto")) {
            autoFocus.setVisibility(View.VISIBLE);
            autoFocus.setOnClickListener(clickListener);
            autoFocus.setTag("auto");

            if (LibUtils.getScanFocusMode().equals("auto")) {
                autoFocus.setCompoundDrawablesWithIntrinsicBounds(null, null, LibUtils.getTertiaryIcon(), null);
            }
        } else if (supportedModes.contains("continuous-picture")) {
            autoFocus.setVisibility(View.VISIBLE);
            autoFocus.setOnClickListener(clickListener);
            autoFocus.setTag("continuous-picture");

            if (LibUtils.getScanFocusMode().equals("continuous-picture")) {
                autoFocus.setCompoundDrawablesWithIntrinsicBounds(null, null, LibUtils.getTertiaryIcon(), null);
            }
        } else if (supportedModes.contains("continuous-video")) {
            autoFocus.setVisibility(View.VISIBLE);
            autoFocus.setOnClickListener(clickListener);
            autoFocus.setTag("continuous-video");

            if (LibUtils.getScanFocusMode().equals("continuous-video")) {
                autoFocus.setCompoundDrawablesWithIntrinsicBounds(null, null, LibUtils.getTertiaryIcon(), null);
            }
        } else {
            // The row is hidden when none of the three modes is supported.
            autoFocus.setVisibility(View.GONE);
        }

        TextView macroFocus = view.findViewById(R.id.focusMacro);
        if (supportedModes.contains("macro")) {
            macroFocus.setVisibility(View.VISIBLE);
            macroFocus.setOnClickListener(clickListener);
            macroFocus.setTag("macro");

            if (LibUtils.getScanFocusMode().equals("macro")) {
                macroFocus.setCompoundDrawablesWithIntrinsicBounds(null, null, LibUtils.getTertiaryIcon(), null);
            }
        } else {
            macroFocus.setVisibility(View.GONE);
        }

        TextView infinityFocus = view.findViewById(R.id.focusInfinite);
        if (supportedModes.contains("infinity")) {
            infinityFocus.setVisibility(View.VISIBLE);
            infinityFocus.setOnClickListener(clickListener);
            infinityFocus.setTag("infinity");

            if (LibUtils.getScanFocusMode().equals("infinity")) {
                infinityFocus.setCompoundDrawablesWithIntrinsicBounds(null, null, LibUtils.getTertiaryIcon(), null);
            }
        } else {
            infinityFocus.setVisibility(View.GONE);
        }

        TextView fixedFocus = view.findViewById(R.id.focusFixed);
        if (supportedModes.contains("fixed")) {
            fixedFocus.setVisibility(View.VISIBLE);
            fixedFocus.setOnClickListener(clickListener);
            fixedFocus.setTag("fixed");

            if (LibUtils.getScanFocusMode().equals("fixed")) {
                fixedFocus.setCompoundDrawablesWithIntrinsicBounds(null, null, LibUtils.getTertiaryIcon(), null);
            }
        } else {
            fixedFocus.setVisibility(View.GONE);
        }

        TextView edofFocus = view.findViewById(R.id.focusEdof);
        if (supportedModes.contains("edof")) {
            edofFocus.setVisibility(View.VISIBLE);
            edofFocus.setOnClickListener(clickListener);
            edofFocus.setTag("edof");

            if (LibUtils.getScanFocusMode().equals("edof")) {
                edofFocus.setCompoundDrawablesWithIntrinsicBounds(null, null, LibUtils.getTertiaryIcon(), null);
            }
        } else {
            edofFocus.setVisibility(View.GONE);
        }

        dialog.setContentView(view);

        // The parent of view exists only after setContentView. Setting the peek height to the full
        // screen height makes the sheet show all its rows at once.
        BottomSheetBehavior.from((View) view.getParent()).setHideable(true);
        BottomSheetBehavior.from((View) view.getParent()).setPeekHeight(res.getDisplayMetrics().heightPixels);

        dialog.setOnShowListener(d -> onFocusSheetShown(dialog, d));
        // The sheet container is made transparent, so only the inflated layout's own background is
        // visible.
        dialog.getWindow().findViewById(R.id.design_bottom_sheet).setBackgroundResource(android.R.color.transparent);
        dialog.show();
    }

    /**
     * The same icon is set whatever camera is in use.
     */
    private void updateCameraIcon() {
        cameraButton.setImageResource(R.drawable.btn_camera_reverse);
    }

    private void updateTorchIcon() {
        if (barcodeScanner == null) {
            return;
        }

        // A null or empty mode counts as "off". Both "on" and "torch" show the lit icon, and any
        // other value shows the off icon.
        String mode = barcodeScanner.getTorchMode();
        if (TextUtils.isEmpty(mode)) {
            mode = "off";
        }

        switch (mode) {
            case "on":
            case "torch":
                torchButton.setImageResource(R.drawable.btn_flash_on);
                break;

            case "off":
            default:
                torchButton.setImageResource(R.drawable.btn_flash_off);
                break;
        }
    }

    /**
     * инициализируем сканирование
     */
    private void startBarcodeScanner() {
        // A barcode detector is created; its processor receives the detection results
        // through the overlay factory.
        Context context = getApplicationContext();
        BarcodeDetector barcodeDetector = new BarcodeDetector.Builder(context).build();
        OverlayProcessorFactory barcodeFactory = new OverlayProcessorFactory(graphicOverlay, this);

        barcodeDetector.setProcessor(
                new MultiProcessor.Builder(barcodeFactory).build());


        // When the detector is not operational, the code only logs and checks storage; the scanner
        // is still built below.
        if (!barcodeDetector.isOperational()) {
            Log.w("ActScandit", "Detector dependencies are not yet available.");

            // Check for low storage.
            IntentFilter lowstorageFilter = new IntentFilter(Intent.ACTION_DEVICE_STORAGE_LOW);
            // With a null receiver, registerReceiver returns the current sticky low-storage
            // broadcast, if there is one, so a non-null result means the low-storage state is in
            // effect. On API 26 and above, the overload that takes a flags argument is used.
            boolean hasLowStorage = Build.VERSION.SDK_INT >= 26 ? registerReceiver(null, lowstorageFilter, android.content.Context.RECEIVER_EXPORTED) != null : registerReceiver(null, lowstorageFilter) != null;
            if (hasLowStorage) {
                LibUtils.showToastText(this, "R.string.low_storage_error", Toast.LENGTH_LONG);
                Log.w("ActScandit", "R.string.low_storage_error");
            }
        }

        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // in case the device does not return the size of the screen, we assume a common size
        int height = 1024;
        int width = 768;

        // Real screen metrics replace the 1024x768 fallback whenever they are available.
        if (metrics != null) {
            height = metrics.heightPixels;
            width = metrics.widthPixels;
        }

        // The previous scanner is released before it is replaced; this matters when switching
        // cameras rebuilds the scanner.
        if (barcodeScanner != null) {
            barcodeScanner.release();
        }

        // Size is passed height first, then width. The torch always starts "off", while facing and
        // focus mode come from the saved settings.
        barcodeScanner = new BarcodeScanner.Builder(getApplicationContext(), barcodeDetector)
                .setScanFacing(LibUtils.getScanFacing())
                .setSize(height, width)
                .setFocusMode(LibUtils.getScanFocusMode())
                .setTorchMode("off")
                .setFormat("barcode")
                .setFps(30.0f)
                .build();

        // Once the camera is running, both icons are refreshed, unless the scanner field has been
        // cleared by then.
        barcodeScanner.setStateListener(new BarcodeScanner.StateListener() {
            @Override
            public void onStarted() {
                if (barcodeScanner != null) {
                    updateCameraIcon();
                    updateTorchIcon();
                }
            }

            @Override
            public void onStopped() {

            }
        });
    }

    /**
     * Toggles between "torch" and "off"; any other current mode, including "on", switches to
     * "torch". The preview is then restarted and the icon updated.
     */
    private void onTorchButtonClick(View view) {
        if (barcodeScanner == null) {
            return;
        }

        if (TextUtils.equals(barcodeScanner.getTorchMode(), "torch")) {
            barcodeScanner.setTorchMode("off");
        } else {
            barcodeScanner.setTorchMode("torch");
        }
        startCameraSource();
        updateTorchIcon();
    }

    /**
     * событие на кнопку сменить камеру задняя/передняя
     */
    private void onCameraButtonClick(View view) {
        if (barcodeScanner == null) {
            return;
        }

        // Facing is a builder setting, so the new facing is saved and the whole scanner is rebuilt
        // before the preview restarts. Without camera permission, nothing changes.
        if (barcodeScanner.getCameraFacing() == Camera.CameraInfo.CAMERA_FACING_BACK) {
            if (hasCameraPermission()) {
                LibUtils.setScanFacing(Camera.CameraInfo.CAMERA_FACING_FRONT);
                startBarcodeScanner();
                startCameraSource();
            }
        } else {
            if (hasCameraPermission()) {
                LibUtils.setScanFacing(Camera.CameraInfo.CAMERA_FACING_BACK);
                startBarcodeScanner();
                startCameraSource();
            }
        }
    }

    /**
     * Starts or restarts the camera source, if it exists.
     */
    protected void startCameraSource() {
        // проверяем доступность сервисов, при ошибке показываем диалог
        int code = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(
                getApplicationContext());
        // A result of 0 means Play Services are available. Any other code shows the Play Services
        // error dialog with request code 9001, but starting the preview is still attempted.
        if (code != 0) {
            GoogleApiAvailability.getInstance().getErrorDialog(this, code, 9001).show();
        }

        if (barcodeScanner != null) {
            try {
                cameraPreview.start(barcodeScanner, graphicOverlay);
            } catch (IOException e) {
                Log.e("ActScandit", "Unable to start camera source.", e);
                barcodeScanner.release();
                barcodeScanner = null;
            }
        }
    }

    /**
     * оповещение после найденного штрих-кода
     */
    protected void notifyScanned() {
        // Vibrates for 100 ms only when the VIBRATE permission is granted; the sound plays in
        // either case.
        if (hasVibratePermission()) {
            vibrator.vibrate(100L);
        }
        SoundPlayer.playWarningSound(getApplicationContext());
    }

    /**
     * событие распознавания нового штрих-кода
     *
     * @param barcode результат - распознанный штрих-код
     */
    @Override
    public void onBarcodeScanned(BarcodeResult barcode) {
        // detected limits the vibration and sound to the first callback. Later callbacks still
        // overwrite the stored value and call finish again.
        if (!detected) {
            notifyScanned();
        }

        SharedPreferences prefs = LibApp.getPreferences();
        StringBuilder barcodeResult = new StringBuilder();
        // Copies the raw value character by character into a new String.
        for(int i = 0; i < barcode.rawValue.length(); i++) {
            barcodeResult.append(barcode.rawValue.charAt(i));
        }
        // The result goes into shared preferences rather than a result Intent, so the caller reads
        // barcodeExtraKey after this screen closes.
        if (prefs != null) {
            prefs.edit().putString(barcodeExtraKey, barcodeResult.toString()).apply();
        }

        finish();
        detected = true;
    }

    /**
     * заглушка
     */
    @Override
    public void onBarcodesUpdated(BarcodeResult barcode) {
        /// nothing to do
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The window flags and the no-title feature are set before setContentView, which
        // requestWindowFeature requires.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.activity_scandit);

        // The preference key comes from saved state or from the launch extra "arg_barcode_key",
        // with "arg_barcode" as the default.
        Bundle bundle = savedInstanceState != null ? savedInstanceState : getIntent().getExtras();
        if (bundle != null) {
            barcodeExtraKey = bundle.getString("arg_barcode_key", "arg_barcode");
        }
        bindViews();

        // Any value left from an earlier scan is removed, so an empty key after this screen closes
        // means nothing was scanned.
        SharedPreferences pp = LibApp.getPreferences();
        if (pp != null) {
            pp.edit().remove(barcodeExtraKey).apply();
        }
    }

    /**
     * останавливаем превью камеры
     */
    @Override
    protected void onPause() {
        super.onPause();
        // The preview is stopped here and started again in onResume.
        if (cameraPreview != null) {
            cameraPreview.stop();
        }
    }

    /**
     * Restarts the camera.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Without camera permission the preview is not started, and the screen shows no camera.
        if (hasCameraPermission()) {
            startCameraSource();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The field is cleared after release, so handlers that run later see no scanner.
        if (barcodeScanner != null) {
            barcodeScanner.release();
            barcodeScanner = null;
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The key is saved so that after recreation the scan is written to the same key the caller
        // expects.
        outState.putString("arg_barcode_key", barcodeExtraKey);
        super.onSaveInstanceState(outState);
    }

    /**
     * ЕСТЬ ЛИ РАЗРЕШЕНИЕ НА ИСПОЛЬЗОВАНИЕ КАМЕРЫ
     *
     * @return true/false
     */
    protected boolean hasCameraPermission() {
        return ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * ЕСТЬ ЛИ РАЗРЕШЕНИЕ НА ИСПОЛЬЗОВАНИЕ ВИБРАЦИИ
     *
     * @return true/false
     */
    protected boolean hasVibratePermission() {
        return ContextCompat.checkSelfPermission(this, Manifest.permission.VIBRATE)
                == PackageManager.PERMISSION_GRANTED;
    }
}
