/*
 * Hosts the directory browser and listens to it. When the browser reports a directory, the header
 * text shows its absolute path. When it reports a file, the path is shown in a toast, stored in
 * the owning settings dialog's fileName field, and the dialog closes.
 */
package com.veldavan.prayers.filechooser;

import android.app.Dialog;
import android.widget.TextView;
import android.widget.Toast;

import com.veldavan.prayers.AzanSettingsDialog;
import com.veldavan.prayers.R;

public class FileChooseDialog extends Dialog implements AndroidFileBrowser.OnFileSelectedListner {

	AndroidFileBrowser browser;
	private AzanSettingsDialog azanSettingsDialog;
	
	public FileChooseDialog(AzanSettingsDialog azanSettingsDialog) {
		super(azanSettingsDialog.getContext());
		this.azanSettingsDialog=azanSettingsDialog;
		this.setTitle("Choose azan file");
		this.setContentView(R.layout.file_chooser);
		browser=(AndroidFileBrowser) this.findViewById(R.id.fileBrowser);
		// Registered after the layout is inflated, so the browser's initial listing does not
		// update the header text.
		browser.setOnFileSelectedListner(this);
	}
	

	@Override
	public void onFileSelected(String fileName, boolean isDirectory) {
		if(isDirectory){
			((TextView)this.findViewById(R.id.fileBrowserText)).setText(fileName);
		} else {
			Toast.makeText(this.getContext(), fileName, Toast.LENGTH_LONG).show();
			azanSettingsDialog.fileName=fileName;
			dismiss();
		}
	}

}
