/*
 * Builds a ListPreference of overlay images by reflecting over the drawable resource fields whose
 * names contain "overlay". The first choice is a "no overlay" item without an image; each matched
 * drawable follows with a blank label and its resource id. onSetInitialValue rebuilds the values
 * as "-1" then match indexes from zero before the stored value is restored. The picker dialog uses
 * an ImageArrayAdapter over the labels and ids, marking the entry whose value is stored.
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

class OverlayListPreference extends ListPreference {
    /**
     * Parallel to entries: slot 0 holds 0 for the no-overlay item, then drawable ids in field
     * order.
     */
    private int[] resourceIds = null;
    private List<String> entries = null;
    private List<String> values = null;

    public OverlayListPreference(Context context, AttributeSet attrs) {
	    super(context, attrs);
	    TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.BackgroundListPreference);

		ArrayList<Integer> imageIDs = new ArrayList<Integer>();
		entries = new ArrayList<String>();
		values = new ArrayList<String>();

		Field[] ID_Fields=R.drawable.class.getFields();
		
		imageIDs.add(0);
		entries.add(context.getResources().getString(R.string.noOverlay));
		values.add(String.valueOf(0));
		
		int count = 0;
		for(int i = 0; i< ID_Fields.length; i++){
			
			try{
				// A substring match, so "overlay" anywhere in the field name counts.
				if(ID_Fields[i].getName().contains("overlay")){
					// getInt runs before the lists are extended, so a field that throws adds
					// nothing and they stay aligned.
					imageIDs.add(ID_Fields[i].getInt(null));
					entries.add(" ");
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
		// With three overlay drawables the values become "-1", "0", "1", "2", one per entry.
		values = new ArrayList<String>();
		values.add(String.valueOf(-1));
		int count = 0;
		Field[] ID_Fields=R.drawable.class.getFields();
		for(int i = 0; i< ID_Fields.length; i++){
			try{
				if(ID_Fields[i].getName().contains("overlay")){
					values.add(String.valueOf(count));
					count++;
				}
			}catch (Exception e) {}
		}
		setEntries(entries.toArray(new CharSequence[entries.size()]));
		setEntryValues(values.toArray(new CharSequence[values.size()]));
		
		// The rebuilt values must be set before this call so the stored value is restored against
		// them.
		super.onSetInitialValue(restoreValue, defaultValue);
	}
	
	@Override
	protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
		
		// Falls back to "1" when nothing is stored, which is index 2 with the values above; an
		// unknown value gives index -1.
		String defaultValue = getSharedPreferences().getString(getKey(), "1");
		int index = findIndexOfValue(defaultValue);
		ListAdapter adapter = new ImageArrayAdapter(
				getContext(), R.layout.listitem,
				entries.toArray(new CharSequence[entries.size()]),
				resourceIds, index);
	    // The adapter supplies rows with the blank labels and images, and this preference handles
	    // the clicks.
	    builder.setAdapter(adapter, this);
	    
	    super.onPrepareDialogBuilder(builder);            
    }        
}
