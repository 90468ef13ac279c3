package app.dialog3;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.text.InputType;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.mellelor.pos.R;
import com.mellelor.pos.lib.LibScaleUsbService;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import printer2.Money;
import printer2.ScaleDevice;
import scale.ScaleManager;

/**
 * The weight (or quantity) of a cart line, which MainFragment asks for as R.id.dialog_weight, or its
 * price (R.id.dialog_ext): the title, the line's product id and position, its value and digits come
 * in the arguments. For a weighed product (arg_dialog_is_weight) the chosen scale's reading fills
 * the field while the dialog is open: CAS and VAGAR through LibScaleUsbService (asked with ENQ; its
 * text up to the weight's "k"), MASSA_K through ScaleDevice.readScaleValue and the SUNMI S2 through
 * ScaleManager (both in grams). Without a scale the weight is typed. OK reports the arguments with
 * the entered value under arg_dialog_ext.
 */
public class WeightDialog extends HandlerDialogFragment {

    private static final long POLL_MILLIS = 500;
    /** The number that ends the text read before the weight's "k". */
    private static final Pattern WEIGHT = Pattern.compile("(\\d+(?:[.,]\\d+)?)\\s*$");

    private final Handler handler = new Handler(Looper.getMainLooper(), this::onScaleMessage);
    private final Runnable poll = this::poll;
    private EditText input;
    private int digits;
    private String scaleType = "";
    private LibScaleUsbService service;
    private boolean bound;
    private String received = "";
    private volatile boolean reading;

    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            service = ((LibScaleUsbService.LocalBinder) binder).getService();
            service.setHandler(handler);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            service = null;
        }
    };

    public static WeightDialog newInstance(Bundle args) {
        WeightDialog dialog = new WeightDialog();
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = requireArguments();
        digits = args.getInt("arg_dialog_digit", 3);
        if (args.getBoolean("arg_dialog_is_weight", false)) {
            scaleType = ScaleDevice.getSavedDeviceType();
        }
        input = new EditText(requireContext());
        input.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        input.setText(args.getString("arg_dialog_ext", ""));
        input.setSelectAllOnFocus(true);
        return new AlertDialog.Builder(requireContext())
                .setTitle(args.getString("arg_dialog_title", ""))
                .setView(input)
                .setPositiveButton(R.string.ok, (dialog, which) -> onOk())
                .setNegativeButton(R.string.cancel, null)
                .create();
    }

    @Override
    public void onStart() {
        super.onStart();
        Context context = requireContext();
        switch (scaleType) {
            case "CAS":
            case "VAGAR":
                bound = context.bindService(new Intent(context, LibScaleUsbService.class), connection, Context.BIND_AUTO_CREATE);
                break;
            case "SUNMI_S2":
                ScaleManager.getInstance(context).connect(new ScaleManager.ScaleListener() {
                    @Override
                    public void onConnected() {
                    }

                    @Override
                    public void onDisconnected() {
                    }
                });
                break;
            case "MASSA_K":
                break;
            default:
                return;
        }
        handler.post(poll);
    }

    @Override
    public void onStop() {
        handler.removeCallbacks(poll);
        if (bound) {
            requireContext().unbindService(connection);
            bound = false;
            service = null;
        }
        super.onStop();
    }

    /** Asks the scale for its weight, again every half second while the dialog is shown. */
    private void poll() {
        switch (scaleType) {
            case "CAS":
            case "VAGAR":
                if (service != null) {
                    service.write(LibScaleUsbService.enqByte);
                }
                break;
            case "MASSA_K":
                readMassaK();
                break;
            case "SUNMI_S2":
                int grams = ScaleManager.getInstance(requireContext()).getWeight();
                if (grams >= 0) {
                    show(grams / 1000.0);
                }
                break;
        }
        handler.postDelayed(poll, POLL_MILLIS);
    }

    /**
     * LibScaleUsbService's text (message 3): a byte a message, as four characters, or for VAGAR the
     * text since the last "k". A weight is read once its "k" has come.
     */
    private boolean onScaleMessage(Message msg) {
        if (msg.what == 3 && msg.obj instanceof String) {
            String text = ((String) msg.obj).replace("\0", "");
            received += text;
            if (text.endsWith("k")) {
                Matcher matcher = WEIGHT.matcher(received.substring(0, received.length() - 1));
                if (matcher.find()) {
                    show(Money.parse(matcher.group(1), 0));
                }
                received = "";
            }
        }
        return true;
    }

    /** One MASSA_K reading of the saved scale, off the main thread. */
    private void readMassaK() {
        UsbManager manager = (UsbManager) requireContext().getSystemService(Context.USB_SERVICE);
        UsbDevice device = ScaleDevice.findSavedScale(manager);
        if (reading || device == null || !manager.hasPermission(device)) {
            return;
        }
        reading = true;
        new Thread(() -> {
            ScaleDevice.ScaleConnection scale = ScaleDevice.findScaleEndpoints(device);
            UsbDeviceConnection usb = scale != null ? manager.openDevice(device) : null;
            if (usb != null) {
                if (ScaleDevice.claimScaleInterface(usb, scale, true)) {
                    short grams = ScaleDevice.readScaleValue(usb, scale, 200);
                    handler.post(() -> show(grams / 1000.0));
                }
                usb.close();
            }
            reading = false;
        }).start();
    }

    private void show(double weight) {
        if (input != null) {
            input.setText(Money.format(weight, digits, true));
        }
    }

    private void onOk() {
        Bundle result = new Bundle(requireArguments());
        result.putString("arg_dialog_ext", input.getText().toString());
        notifyResult(R.id.dialog_result_ok, result);
    }
}
