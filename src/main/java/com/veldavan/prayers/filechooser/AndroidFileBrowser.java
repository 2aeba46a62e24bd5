/*
 * Lists one directory at a time as a ListView, starting at external storage. It shows
 * subdirectories and files whose names end in mp3, with a ".." entry above them unless the listing
 * is at the filesystem root. A click rebuilds the entry's path and passes it to browseTo. browseTo
 * lists a directory and, for either a directory or a file, tells the registered listener the
 * absolute path and whether it is a directory.
 */
package com.veldavan.prayers.filechooser;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.veldavan.prayers.R;
import com.veldavan.prayers.filechooser.iconifiedlist.IconifiedText;
import com.veldavan.prayers.filechooser.iconifiedlist.IconifiedTextListAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Browse a directory
 */
public class AndroidFileBrowser extends ListView implements AdapterView.OnItemClickListener {

	/**
	 * Rebuilt on every fill; onItemClick reads the text at the clicked position from this list to
	 * rebuild the path.
	 */
	private List<IconifiedText>   directoryEntries= new ArrayList<IconifiedText>();
	/**
	 * Browsing begins at the card, the external storage directory.
	 */
	private File currentDirectory= Environment.getExternalStorageDirectory();
	private OnFileSelectedListner onFileSelectedListner;
	
	/**
	 * When a file is selected
	 */
	public interface OnFileSelectedListner{
		void onFileSelected(String fileName, boolean isDirectory);
	}
	
	protected static final int              SUB_ACTIVITY_REQUEST_CODE    = 1337;
	
	public AndroidFileBrowser(Context context, AttributeSet attr) {
		super(context, attr);
		// Runs before any listener can be registered, so this first listing is reported to no one.
		browseToRoot();
		setSelection(0);
		this.setOnItemClickListener(this);
	}
	
	
	public void setOnFileSelectedListner(OnFileSelectedListner onFileSelectedListner) {
		this.onFileSelectedListner = onFileSelectedListner;
	}


	
	private void   browseToRoot() {
		browseTo(Environment.getExternalStorageDirectory());
	}
	
	
	private void   upOneLevel() {
		// At the root getParent is null and the call does nothing.
		if(this.currentDirectory.getParent() != null)
			this.browseTo(this.currentDirectory.getParentFile());
	}
	
	private static final String        UPLEVEL                      = "..";
	
	/**
	 * Open a directory
	 */
	private void   browseTo(final File aDirectory){
		boolean isDirectory=false;
		// Only a directory changes currentDirectory and the list; a file leaves the current
		// listing in place and is only reported.
		if (aDirectory.isDirectory()){
			this.currentDirectory = aDirectory;
			this.fill(aDirectory.listFiles());
			isDirectory=true;
		}
		if(this.onFileSelectedListner!=null){
			this.onFileSelectedListner.onFileSelected(aDirectory.getAbsolutePath(),isDirectory);
		}
		
	}
	
	
	/**
	 * Fill the listview with directory content
	 * @param files
	 */
	private void   fill(File[] files) {
		this.directoryEntries.clear();
		
		// Add ".." == "up one level"
		if(this.currentDirectory.getParent() != null)
			this.directoryEntries.add(new IconifiedText(
					UPLEVEL, getResources().getDrawable(R.drawable.uponelevel)));
		
		Drawable currentIcon = null;
		
		if(files != null) {
			for(File currentFile : files){
				if (currentFile.isDirectory()){
					currentIcon = getResources().getDrawable(R.drawable.folder);
				} else {
					String fileName = currentFile.getName();
					// The suffix check ignores case, so "AZAN.MP3" is shown; all other
					// non-directory files are skipped.
					if(!fileName.toLowerCase().endsWith("mp3")) {
						continue;
					}
					currentIcon = getResources().getDrawable(R.drawable.text);
				}
				
				// Entries hold the path after the current directory, including the leading
				// separator. In /mnt/sdcard, /mnt/sdcard/azan.mp3 becomes "/azan.mp3", which
				// onItemClick appends back to the directory path.
				int currentPathStringLength = this.currentDirectory.getAbsolutePath().length();
				this.directoryEntries.add(new IconifiedText(
						currentFile.getAbsolutePath().substring(currentPathStringLength), currentIcon));
			}
		}
		
		Collections.sort(this.directoryEntries);
		
		IconifiedTextListAdapter itla = new IconifiedTextListAdapter(this.getContext());
		itla.setListItems(this.directoryEntries);
		this.setAdapter(itla);
	}
	
	/**
	 * Select a file
	 */
	@Override
	public void   onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
		
		File clickedFile = null;

		// The ".." entry is matched by its text, so the up-level case is checked before any path
		// is built.
		if(this.directoryEntries.get(position).getText().equals(UPLEVEL))
			this.upOneLevel();
		else {
			clickedFile = new File(this.currentDirectory.getAbsolutePath() +
					this.directoryEntries.get(position).getText());
			if(clickedFile != null)
				this.browseTo(clickedFile);
		}

	}

}
