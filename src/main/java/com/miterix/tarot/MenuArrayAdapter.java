/*
 * Adapter for the navigation drawer list that pairs each menu title with the icon at the same
 * index.
 */
package com.miterix.tarot;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

public class MenuArrayAdapter extends ArrayAdapter<String>{
	private final Context context;
	private int resource;
	private final String[] values;
	private int[] imgResIds;
	
	public MenuArrayAdapter(Context context, int resource, String[] values, int[] imgResIds) {
		super(context, resource, values);
		this.context = context;
		this.resource = resource;
		this.values = values;
		this.imgResIds = imgResIds;
	}	

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflates a fresh row on every call without reusing convertView; the layout must contain
		// item_title and item_icon.
		View rowView = inflater.inflate(resource, parent, false);
		TextView textView = (TextView) rowView.findViewById(R.id.item_title);
		ImageView imageView = (ImageView) rowView.findViewById(R.id.item_icon);
		textView.setText(values[position]);
		// imgResIds must be at least as long as values, or a position past its end throws
		// ArrayIndexOutOfBoundsException.
		imageView.setImageResource(imgResIds[position]);

		return rowView;
	}
	
}
