/*
 * Adapts a list of IconifiedText entries to list rows, each row a single TextView with the entry's
 * icon drawn at its left edge.
 */
package com.veldavan.prayers.filechooser.iconifiedlist;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of the file browser: each entry's text beside its icon.
 */
public class IconifiedTextListAdapter extends BaseAdapter {
	private Context context;
	private List<IconifiedText> items = new ArrayList<IconifiedText>();

	public IconifiedTextListAdapter(Context context) {
		this.context = context;
	}

	public void setListItems(List<IconifiedText> items) {
		// The given list is held as it is, not copied, and getCount and getView read it on each
		// call.
		this.items = items;
	}

	public int getCount() {
		return items.size();
	}

	public Object getItem(int position) {
		return items.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled view is reused only when it is a TextView; every property is set again below,
		// so nothing of the earlier entry stays.
		TextView row = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
		IconifiedText item = items.get(position);
		row.setText(item.getText());
		row.setGravity(Gravity.CENTER_VERTICAL);
		row.setPadding(8, 8, 8, 8);
		row.setCompoundDrawablePadding(8);
		row.setCompoundDrawablesWithIntrinsicBounds(item.getIcon(), null, null, null);
		return row;
	}
}
