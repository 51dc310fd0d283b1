/*
 * Builds a ListPreference of images by reflecting over the drawable resource fields and keeping
 * those whose names contain a chosen postfix. The first choice is a "dynamic" item with value "-1"
 * and no image; each matched drawable follows with a blank label, its resource id, and its match
 * index as value. The postfix is "landscape" or "portrait" if a matching "ground" drawable exists,
 * else "background". The picker dialog uses an ImageArrayAdapter over the labels and ids, marking
 * the entry whose value is stored.
 */
package com.calvevia.amazingtulipslivewallpaper;

import android.app.AlertDialog;
import android.content.Context;
import android.content.res.TypedArray;
import android.preference.ListPreference;
import android.util.AttributeSet;
import android.widget.ListAdapter;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * This class is used to get the list of a type of graphics and show them in a ListView on what
 * the user can choose 
 */
public class BackgroundListPreference extends ListPreference {
	/**
	 * Parallel to entries: slot 0 holds 0 for the dynamic item, then drawable ids in field order.
	 */
	private int[] resourceIds = null;
	private List<String> entries = null;
	private List<String> values = null;
	private String postfix = null;

	public BackgroundListPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.BackgroundListPreference);

		ArrayList<Integer> imageIDs = new ArrayList<Integer>();
		entries = new ArrayList<String>();
		values = new ArrayList<String>();

		Field[] ID_Fields=R.drawable.class.getFields();

		imageIDs.add(0);
		entries.add(context.getResources().getString(R.string.galleryDynamic));
		values.add(String.valueOf(-1));
		int count = 0;
		postfix = "background";
		for(int i = 0; i< ID_Fields.length; i++){
			// The first field with "ground" plus an orientation word decides, e.g. a name
			// containing "landscape" and "background" picks "landscape".
			if(ID_Fields[i].getName().contains("landscape") && ID_Fields[i].getName().contains("ground")){
				postfix = "landscape";
				break;
			}else if(ID_Fields[i].getName().contains("portrait") && ID_Fields[i].getName().contains("ground")){
				postfix = "portrait";
				break;
			}
		}

		for(int i = 0; i< ID_Fields.length; i++){
			try{
				if(ID_Fields[i].getName().contains(postfix)){
					// getInt runs before any list is extended, so a field that throws adds nothing
					// and the three lists stay aligned.
					imageIDs.add(ID_Fields[i].getInt(null));
					entries.add(" ");
					// Values count matches from zero, so three matches give "-1", "0", "1", "2".
					values.add(String.valueOf(count));
					count++;
				}
			}catch (Exception e) {}
		}
		setEntries(entries.toArray(new CharSequence[entries.size()]));
		setEntryValues(values.toArray(new CharSequence[values.size()]));

		// Unbox the Integer objects
		resourceIds = new int[imageIDs.size()];
		for(int i=0; i<resourceIds.length; i++){
			resourceIds[i] = imageIDs.get(i);
		}
		typedArray.recycle();
	}

	@Override
	protected void onSetInitialValue(boolean restoreValue, Object defaultValue) {
		// The values are rebuilt here; the labels stay those of the constructor's entries.
		values = new ArrayList<String>();
		values.add(String.valueOf(-1));
		int count = 0;
		Field[] ID_Fields=R.drawable.class.getFields();
		for(int i = 0; i< ID_Fields.length; i++){
			try{
				if(ID_Fields[i].getName().contains(postfix)){
					values.add(String.valueOf(count));
					count++;
				}
			}catch (Exception e) {}
		}
		setEntries(entries.toArray(new CharSequence[entries.size()]));
		setEntryValues(values.toArray(new CharSequence[values.size()]));

		// The values must be rebuilt before this call so the stored value is restored against
		// them.
		super.onSetInitialValue(restoreValue, defaultValue);
	}

	@Override
	protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {

		// Falls back to "1" when nothing is stored; with the values above that is index 2, and
		// findIndexOfValue returns -1 for an unknown value.
		String defaultValue = getSharedPreferences().getString(getKey(), "1");
		int index = findIndexOfValue(defaultValue);
		ListAdapter adapter = new ImageArrayAdapter(
				getContext(), R.layout.listitem,
				entries.toArray(new CharSequence[entries.size()]),
				resourceIds, index);
		builder.setAdapter(adapter, this);

		super.onPrepareDialogBuilder(builder);            
	}        
}
