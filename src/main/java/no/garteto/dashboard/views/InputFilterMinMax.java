package no.garteto.dashboard.views;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * Rejects an edit whose resulting text is a number outside min..max, or no number at all. Empty
 * text and a partial number such as "7." are let through.
 */
public class InputFilterMinMax implements InputFilter {

	private double mMin;
	private double mMax;

	public InputFilterMinMax(double min, double max) {
		this.mMin = min;
		this.mMax = max;
	}

	@Override
	public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
		String result = dest.subSequence(0, dstart).toString()
				+ source.subSequence(start, end)
				+ dest.subSequence(dend, dest.length());
		if (result.length() == 0) {
			return null;
		}
		try {
			double value = Double.parseDouble(result);
			if (value >= mMin && value <= mMax) {
				return null;
			}
		} catch (NumberFormatException e) {
			// Not a number, rejected below.
		}
		return "";
	}
}
