package no.garteto.dashboard.views;

import android.text.method.DigitsKeyListener;

/**
 * Key listener that accepts digits and one '.', with no sign.
 */
public class DecimalInputFilter extends DigitsKeyListener {

	public DecimalInputFilter() {
		super(false, true);
	}
}
