package ru.obvonex.drivers10.fptr.settings;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

/**
 * Stand-in for the ATOL fiscal register driver's connection settings screen (vendor SDK, not
 * served by any registry). It is started with the driver settings (a JSON text) under
 * "DEVICE_SETTINGS", shows them for editing and, on save, returns the edited text under the same
 * key with RESULT_OK. ChooseFolderClick is the host call of OptionItemArrayAdapter: it opens the
 * folder chooser and writes the chosen folder's path into the view that asked for it.
 */
public class SettingsActivity extends AppCompatActivity implements FolderChooserDialog.FolderCallback {

    private static final String DEVICE_SETTINGS = "DEVICE_SETTINGS";

    private EditText settingsEdit;
    private View folderTarget;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        settingsEdit = new EditText(this);
        String settings = getIntent().getStringExtra(DEVICE_SETTINGS);
        settingsEdit.setText(settings != null ? settings : "{}");
        Button save = new Button(this);
        save.setText(android.R.string.ok);
        save.setOnClickListener(v -> {
            Intent data = new Intent();
            data.putExtra(DEVICE_SETTINGS, settingsEdit.getText().toString());
            setResult(RESULT_OK, data);
            finish();
        });
        layout.addView(settingsEdit);
        layout.addView(save);
        setContentView(layout);
    }

    public void ChooseFolderClick(View view) {
        folderTarget = view;
        new FolderChooserDialog.Builder(this).show(getSupportFragmentManager());
    }

    @Override
    public void onFolderSelection(@NonNull FolderChooserDialog dialog, @NonNull Uri folder) {
        String path = FolderChooserDialog.getNativePath(this, folder);
        if (folderTarget instanceof TextView && path != null)
            ((TextView) folderTarget).setText(path);
    }

    @Override
    public void onFolderChooserDismissed(@NonNull FolderChooserDialog dialog) {
        folderTarget = null;
    }
}
