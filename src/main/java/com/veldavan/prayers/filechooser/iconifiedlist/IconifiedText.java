package com.veldavan.prayers.filechooser.iconifiedlist;

import android.graphics.drawable.Drawable;

/**
 * A file browser entry: its text and icon. Entries sort by text, so ".." comes before the
 * "/name" entries.
 */
public class IconifiedText implements Comparable<IconifiedText> {
	private String text;
	private Drawable icon;

	public IconifiedText(String text, Drawable icon) {
		this.text = text;
		this.icon = icon;
	}

	public String getText() {
		return text;
	}

	public Drawable getIcon() {
		return icon;
	}

	@Override
	public int compareTo(IconifiedText other) {
		// Plain String order, case-sensitive: '.' sorts before '/', so ".." precedes "/name". A
		// null text throws.
		return text.compareTo(other.text);
	}
}
