/*
 * Displays a check image that arrives as a Base64 string, and lets the user save it to the
 * MediaStore gallery as JPEG or share it as a file. onCreate decodes the string into imageBytes,
 * shows it, and builds imageFile under the app's pictures or cache directory. shareImage writes
 * that file when needed, while saveImageToGallery and onDestroy delete it. Both actions need the
 * write-storage permission with request code 107. A permission-rationale dialog result returns
 * through onDialogResult, which requests the permissions again. checkData and timestamp survive
 * recreation through onSaveInstanceState, so the file name stays the same.
 */
package com.mellelor.pos;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;

import app.log.AppLogger;
import app.dialogs.NoticeDialog;
import codec.Base64Codec;
import com.mellelor.pos.lib.LibUtils;
import app.listener.DialogListener;
import printer2.DateUtils;
import printer2.PermissionHelper;

public class ActAmanCheckImage extends BaseDialogActivity
implements DialogListener {
    /**
     * These keys serve both as launching intent extras and as saved-state keys, so onCreate reads
     * either source the same way.
     */
    public static final String KEY_CHECK = "com.mellelor.pos.ActAmanCheckImage.KEY_CHECK";
    public static final String KEY_TIMESTAMP = "com.mellelor.pos.ActAmanCheckImage.KEY_TIMESTAMP";
    private String checkData;
    private byte[] imageBytes;
    private File imageDirectory;
    private File imageFile;
    /**
     * -1 marks "not set yet"; onCreate replaces it with the current time, so it never reaches a
     * file name.
     */
    private long timestamp = -1L;

    private void shareImage() {
        // When ensurePermissions returns false, nothing is shared on this call.
        if (!PermissionHelper.ensurePermissions(this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, 107)) {
            return;
        }
        // The file is written only if absent, so repeated shares reuse the same bytes on disk.
        if (!this.imageFile.exists()) {
            LibUtils.writeBytesToFile(this.imageFile, this.imageBytes);
        }
        Uri uri = Build.VERSION.SDK_INT >= 24 ? FileProvider.getUriForFile(this, this.getApplicationContext().getPackageName() + ".provider", this.imageFile) : Uri.fromFile(this.imageFile);
        Intent intent = new Intent("android.intent.action.SEND");
        intent.setType("image/*");
        intent.putExtra("android.intent.extra.EMAIL", new String[]{""});
        String emptyText = "";
        intent.putExtra("android.intent.extra.SUBJECT", emptyText);
        intent.putExtra("android.intent.extra.TEXT", emptyText);
        intent.putExtra("android.intent.extra.STREAM", uri);
        intent.addFlags(268435459);
        this.startActivity(Intent.createChooser(intent, this.getString(R.string.title_open_image)));
    }

    private void onSaveClicked(View view) {
        this.saveImageToGallery();
    }

    private boolean onMenuItemClicked(MenuItem item) {
        if (item.getItemId() == R.id.action_share_image) {
            this.shareImage();
            return true;
        }
        return false;
    }

    private void onNavigationClicked(View view) {
        this.setResult(-1);
        this.finish();
    }

    private void deleteImageFile() {
        File file = this.imageFile;
        // The null check covers onDestroy after onCreate finished early on empty check data,
        // before imageFile was assigned.
        if (file != null && file.exists() && !file.delete()) {
            Log.e("ActAmanCheckImage", "!file.delete(): " + file.getAbsolutePath());
        }
    }

    /**
     * Prefers the app-specific external Pictures directory and falls back to the cache directory
     * when that is null or throws, then appends an "aman" subfolder. A failed mkdir is only
     * logged, so the returned File may not exist.
     */
    private File getImageDirectory() {
        String string2 = this.getCacheDir().getPath();
        try {
            File file = this.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
            if (file != null) {
                string2 = file.getPath();
            }
        }
        catch (Exception exception) {
            exception.printStackTrace();
        }
        File file = new File(string2 + File.separator + "aman");
        if (!(file.exists() || file.mkdir())) {
            Log.e("ActAmanCheckImage", "Директория не создалась: " + file.getAbsolutePath());
        }
        return file;
    }

    private void saveImageToGallery() {
        Uri uri2;
        if (!PermissionHelper.ensurePermissions(this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, 107)) {
            return;
        }
        // The cached share file is removed first, so after a gallery save only the MediaStore copy
        // remains.
        this.deleteImageFile();
        ContentResolver contentResolver = this.getContentResolver();
        ContentValues contentValues = new ContentValues();
        // The display name has no extension; with timestamp 42 it becomes "check42".
        contentValues.put("_display_name", "check" + this.timestamp);
        contentValues.put("mime_type", "image/jpeg");
        Uri uri = MediaStore.Images.Media.getContentUri("external");
        // API 29 and later write to the "external_primary" volume; earlier levels use "external".
        if (Build.VERSION.SDK_INT >= 29) {
            uri = MediaStore.Images.Media.getContentUri("external_primary");
        }
        // If the insert fails, the save stops without any message.
        if ((uri2 = contentResolver.insert(uri, contentValues)) == null) {
            return;
        }
        byte[] byArray = this.imageBytes;
        // The decoded bytes are re-encoded as JPEG at quality 90, which matches the mime_type
        // stored in the row, whatever format the source had.
        Bitmap bitmap = BitmapFactory.decodeByteArray(byArray, 0, byArray.length);
        OutputStream outputStream = null;
        try {
            outputStream = contentResolver.openOutputStream(uri2);
            Bitmap.CompressFormat compressFormat = Bitmap.CompressFormat.JPEG;
            bitmap.compress(compressFormat, 90, outputStream);
        }
        catch (FileNotFoundException fileNotFoundException) {
            fileNotFoundException.printStackTrace();
            bitmap.recycle();
            contentResolver.delete(uri2, null, null);
            return;
        }
        finally {
            if (outputStream != null) {
                try {
                    outputStream.close();
                }
                catch (IOException iOException) {
                    iOException.printStackTrace();
                }
            }
        }
        bitmap.recycle();
        // Only after a successful write is a viewer chooser opened for the new URI and a toast
        // shown with its location.
        Intent intent = new Intent("android.intent.action.VIEW");
        intent.setDataAndType(uri2, "image/*");
        intent.addFlags(268435459);
        this.startActivity(Intent.createChooser(intent, this.getString(R.string.title_open_image)));
        LibUtils.showToastText(this, "Сохранено в: " + uri2, 1);
    }

    private void setupToolbar() {
        Toolbar toolbar = (Toolbar)this.findViewById(R.id.toolbar);
        toolbar.inflateMenu(R.menu.menu_check_image);
        toolbar.setOnMenuItemClickListener(item -> this.onMenuItemClicked(item));
        toolbar.setNavigationOnClickListener(view -> this.onNavigationClicked(view));
    }

    @Override
    public void onDialogDismiss(int n2, int n3, Bundle bundle) {
    }

    @Override
    public void onDialogResult(int n2, int n3, Bundle array) {
        String[] stringArray;
        if (n2 != R.id.dialog_permission_rationale) {
            return;
        }
        String string2 = "arg_permissions";
        // Only an OK result whose bundle carries a non-null "arg_permissions" array re-requests
        // permissions; the request code defaults to 0 when it is absent.
        if (n3 == R.id.dialog_result_ok && array != null && array.containsKey(string2) && (stringArray = array.getStringArray(string2)) != null) {
            String string3 = "arg_request_code";
            ActivityCompat.requestPermissions(this, stringArray, array.getInt(string3, 0));
        }
    }

    @Override
    public void openDialog(int n2, Bundle bundle) {
        if (bundle == null) {
            bundle = new Bundle();
        }
        // The dialog id is stored in the bundle before the id check, so the dialog can report it
        // back in onDialogResult.
        bundle.putInt("arg_dialog_id", n2);
        if (n2 != R.id.dialog_permission_rationale) {
            AppLogger.logError("default: " + n2);
            return;
        }
        this.processItem(new NoticeDialog(this, bundle));
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        this.setContentView(R.layout.act_aman_check_image);
        this.setupToolbar();
        // Saved state takes precedence over the intent extras; both use the same keys.
        if (bundle == null) {
            bundle = this.getIntent().getExtras();
        }
        if (bundle != null) {
            this.checkData = bundle.getString(KEY_CHECK, "");
            // The default applies only when the key is missing; if there is no bundle at all,
            // timestamp stays -1 and is filled in below.
            this.timestamp = bundle.getLong(KEY_TIMESTAMP, DateUtils.getNowMillis());
        }
        // Missing or empty check data ends the activity before imageBytes and imageFile are set.
        if (TextUtils.isEmpty(this.checkData)) {
            Log.e("ActAmanCheckImage", "TextUtils.isEmpty(check)");
            this.finish();
            return;
        }
        if (this.timestamp == -1L) {
            this.timestamp = DateUtils.getNowMillis();
        }
        ImageView imageView = (ImageView)this.findViewById(R.id.check_image);
        this.findViewById(R.id.btn_save_image).setOnClickListener(view -> this.onSaveClicked(view));
        byte[] byArray = Base64Codec.decode(this.checkData);
        this.imageBytes = byArray;
        imageView.setImageBitmap(BitmapFactory.decodeByteArray(byArray, 0, byArray.length));
        this.imageDirectory = this.getImageDirectory();
        // The share file keeps a .png name even though the gallery copy is written as JPEG.
        this.imageFile = new File(this.imageDirectory, "check" + this.timestamp + ".png");
        // The result is ignored here because shareImage and saveImageToGallery each check the
        // permission again.
        PermissionHelper.ensurePermissions(this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, 107);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        this.deleteImageFile();
    }

    @Override
    protected void onSaveInstanceState(Bundle bundle) {
        bundle.putString(KEY_CHECK, this.checkData);
        bundle.putLong(KEY_TIMESTAMP, this.timestamp);
        super.onSaveInstanceState(bundle);
    }
}
