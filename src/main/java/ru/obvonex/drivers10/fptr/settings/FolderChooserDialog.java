/*
 * Runs the system folder picker from a retained DialogFragment and hands the chosen folder back to
 * the host activity. Builder.show copies its settings into a new instance and shows it. The first
 * onStart launches the document-tree picker, and pickerLaunched, saved in the instance state,
 * stops a relaunch after re-creation. onActivityResult takes persistable read and write access on
 * a chosen folder, calls exactly one FolderCallback method and dismisses the dialog. getNativePath
 * is a separate helper that turns a tree URI into a storage path string.
 */
package ru.obvonex.drivers10.fptr.settings;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.DocumentsContract;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

public class FolderChooserDialog extends DialogFragment {
	/**
	 * The host activity must implement this, because onAttach rejects any other host. Each
	 * matching picker result makes exactly one of these calls, just before the dialog dismisses
	 * itself.
	 */
	public interface FolderCallback {
		void onFolderSelection(@NonNull FolderChooserDialog dialog, @NonNull Uri folder);

		void onFolderChooserDismissed(@NonNull FolderChooserDialog dialog);
	}

	/**
	 * The values set here reach the dialog only when show copies them, so changing the builder
	 * after show does not affect a dialog already shown.
	 */
	public static class Builder {
		private final Context context;

		private String initialPath;
		private int chooseResId;
		private int cancelResId;
		private String tag;
		private FragmentManager fragmentManager;

		public Builder(@NonNull Context context) {
			this.context = context;
		}

		public Builder cancelButton(int res) {
			cancelResId = res;
			return this;
		}

		public Builder chooseButton(int res) {
			chooseResId = res;
			return this;
		}

		public Builder initialPath(String initialPath) {
			this.initialPath = initialPath;
			return this;
		}

		@NonNull
		public FolderChooserDialog show(@NonNull FragmentManager fragmentManager) {
			final FolderChooserDialog dialog = new FolderChooserDialog();
			dialog.initialPath = initialPath;
			dialog.chooseResId = chooseResId;
			dialog.cancelResId = cancelResId;
			dialog.tag = tag;
			// The settings live in plain fields rather than in fragment arguments, so keeping the
			// instance across configuration changes is what preserves them.
			dialog.setRetainInstance(true);
			dialog.show(fragmentManager, tag);
			return dialog;
		}

		public Builder tag(@Nullable String tag) {
			this.tag = tag;
			return this;
		}
	}

	// Maps a document tree URI to a file system path; returns null for non-content URIs
	public static String getNativePath(@NonNull Context context, @NonNull Uri uri) {
		String scheme = uri.getScheme();
		if (!"content".equalsIgnoreCase(scheme)) return null;
		// Only the text between the first and second colon is used. For example, tree id
		// "primary:Download/Work" becomes the external storage directory plus "/Download/Work",
		// and "1A2B-3C4D:Music" becomes "/storage/1A2B-3C4D/Music".
		String[] split = DocumentsContract.getTreeDocumentId(uri).split(":");
		String segment0 = split[0];
		// An id with no colon, such as "primary", gives an empty second segment, so the returned
		// path ends with "/".
		String segment1 = (split.length > 1) ? split[1] : "";
		if ("primary".equalsIgnoreCase(segment0)) {
			return Environment.getExternalStorageDirectory() + "/" + segment1;
		} else if ("home".equalsIgnoreCase(segment0)) {
			return Environment.getExternalStorageDirectory() + "/Documents/" + segment1;
		}
		return "/storage/" + segment0 + "/" + segment1;
	}

	/**
	 * onActivityResult uses this to pick out the result of this picker launch from any other
	 * result the fragment receives.
	 */
	private static final int REQUEST_CODE = 12345;

	private String initialPath;
	private int chooseResId;
	private int cancelResId;
	private String tag;
	private FolderCallback callback;

	// set once the picker has been started; kept across re-creation so it is launched only once
	private boolean pickerLaunched;

	/**
	 * These are the platform OK and Cancel strings. Builder.show overwrites them with its own
	 * values, which are 0 if never set.
	 */
	public FolderChooserDialog() {
		chooseResId = android.R.string.ok;
		cancelResId = android.R.string.cancel;
		pickerLaunched = false;
	}

	public boolean launchFolderPicker() {
		// startActivityForResult needs the fragment to be attached to a host, so a detached dialog
		// reports false and launches nothing.
		if (!isAdded()) {
			return false;
		}
		Intent folderPicker = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
		folderPicker.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
				| Intent.FLAG_GRANT_PREFIX_URI_PERMISSION);
		startActivityForResult(folderPicker, REQUEST_CODE);
		return true;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A result for another request neither reaches the callback nor dismisses the dialog.
		if (requestCode != REQUEST_CODE) return;

		if (resultCode == Activity.RESULT_OK && data != null) {
			Uri folderUri = data.getData();
			// Taking the grant as persistable keeps access to the chosen tree after the app
			// restarts, not only for this session.
			requireActivity().getContentResolver()
					.takePersistableUriPermission(folderUri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
			if (callback != null) {
				callback.onFolderSelection(FolderChooserDialog.this, folderUri);
			}
		} else {
			if (callback != null) {
				callback.onFolderChooserDismissed(FolderChooserDialog.this);
			}
		}

		// The dialog has nothing left to do after either outcome, so it closes here.
		dismiss();
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// Because of this check, callback is never null once the fragment is attached.
		if (!(context instanceof FolderCallback)) {
			throw new RuntimeException("Host activity must implement FolderCallback");
		}
		callback = (FolderCallback) context;
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			// Restoring the flag stops onStart from opening a second picker after the activity is
			// re-created while the first picker is still open.
			pickerLaunched = savedInstanceState.getBoolean("pickerLaunched", false);
		}
	}

	@Override
	public void onSaveInstanceState(@NonNull Bundle out) {
		super.onSaveInstanceState(out);
		out.putBoolean("pickerLaunched", pickerLaunched);
	}

	@Override
	public void onStart() {
		super.onStart();
		// onStart runs on every return to the foreground. The flag is set before the launch, so
		// the picker opens only once for each dialog.
		if (!pickerLaunched && isAdded()) {
			pickerLaunched = true;
			launchFolderPicker();
		}
	}
}
