/*
 * Hook that AddNewTaskFragmentActivity calls when its accept menu item is pressed.
 */
package no.garteto.dashboard;

public interface AcceptCallback {
	public void onAcceptButtonPressed();
}
