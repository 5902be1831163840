/*
 * Replacement for the colour-picker preference (no registry serves it): a Preference, usable from
 * preferences XML, whose click opens a list of colours; the chosen colour is stored as an int
 * under the preference's key after the change listener accepts it.
 */
package net.margaritov.preference.colorpicker;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.preference.Preference;
import android.util.AttributeSet;

public class ColorPickerPreference extends Preference {

	static final String[] NAMES = { "Black", "White", "Red", "Green", "Blue", "Yellow", "Cyan", "Magenta", "Gray" };
	static final int[] COLORS = { Color.BLACK, Color.WHITE, Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW,
			Color.CYAN, Color.MAGENTA, Color.GRAY };

	public ColorPickerPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** Stores the colour when the change listener accepts it. */
	public void setValue(int color) {
		if (callChangeListener(color)) {
			persistInt(color);
			notifyChanged();
		}
	}

	@Override
	protected void onClick() {
		new AlertDialog.Builder(getContext()).setTitle(getTitle())
				.setItems(NAMES, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						setValue(COLORS[which]);
					}
				}).show();
	}
}
