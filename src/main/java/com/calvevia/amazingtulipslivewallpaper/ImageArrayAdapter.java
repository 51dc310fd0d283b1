package com.calvevia.amazingtulipslivewallpaper;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RadioButton;

/**
 * Shows the image of each list entry, the entry without image as its text, and marks the chosen row
 */
public class ImageArrayAdapter extends ArrayAdapter<CharSequence> {
	private int layout;
	private int[] resourceIds;
	private int selectedIndex;

	public ImageArrayAdapter(Context context, int layout, CharSequence[] entries, int[] resourceIds, int selectedIndex) {
		super(context, layout, entries);
		this.layout = layout;
		this.resourceIds = resourceIds;
		this.selectedIndex = selectedIndex;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Reuses the recycled row when the list passes one; the layout must hold views with the
		// ids image and check.
		View row = convertView != null ? convertView : LayoutInflater.from(getContext()).inflate(layout, parent, false);
		ImageView image = (ImageView) row.findViewById(R.id.image);
		RadioButton check = (RadioButton) row.findViewById(R.id.check);
		// Id 0 stands for the entry with no image, which shows its text instead
		image.setVisibility(resourceIds[position] == 0 ? View.GONE : View.VISIBLE);
		// Sets the picture only for a real id, since resource id 0 names no drawable.
		if (resourceIds[position] != 0)
			image.setImageResource(resourceIds[position]);
		// Clears the label on image rows, because a recycled row may still carry a text entry's
		// label.
		check.setText(resourceIds[position] == 0 ? getItem(position) : "");
		// Only the row at selectedIndex is checked; an index outside the list, such as -1, leaves
		// every row unchecked.
		check.setChecked(position == selectedIndex);
		return row;
	}
}
