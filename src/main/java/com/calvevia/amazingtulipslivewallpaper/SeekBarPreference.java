/*
 * Lets the user pick an int with a seek bar in a dialog and persists it. The bar's range comes
 * from android:max, read once in the constructor. The value field is filled by onSetInitialValue,
 * loaded into a new bar each time the dialog opens, and written back only when the dialog closes
 * with OK.
 */
package com.calvevia.amazingtulipslivewallpaper;

import android.content.Context;
import android.content.res.TypedArray;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.SeekBar;

/**
 * A dialog preference with a seek bar that stores an int, from 0 to android:max
 */
public class SeekBarPreference extends DialogPreference {
	private SeekBar seekBar;
	private int max;
	private int value;

	public SeekBarPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Read from the android attribute namespace; without android:max the bar runs from 0 to
		// 100.
		max = attrs.getAttributeIntValue("http://schemas.android.com/apk/res/android", "max", 100);
	}

	@Override
	protected View onCreateDialogView() {
		// A new bar is built on each opening, so it starts at the stored value and not where a
		// cancelled opening left it.
		seekBar = new SeekBar(getContext());
		seekBar.setMax(max);
		seekBar.setProgress(value);
		return seekBar;
	}

	@Override
	protected void onDialogClosed(boolean positiveResult) {
		// A change listener that returns false keeps the old value.
		if (positiveResult && callChangeListener(seekBar.getProgress()))
			setValue(seekBar.getProgress());
	}

	@Override
	protected Object onGetDefaultValue(TypedArray a, int index) {
		return a.getInt(index, 0);
	}

	@Override
	protected void onSetInitialValue(boolean restoreValue, Object defaultValue) {
		// Restoring falls back to the field's current value, 0 before any set; otherwise the XML
		// default is stored.
		setValue(restoreValue ? getPersistedInt(value) : (Integer) defaultValue);
	}

	/**
	 * Stores the value as an int
	 */
	public void setValue(int value) {
		this.value = value;
		persistInt(value);
	}
}
