/*
 * Hook for reacting to an add-button press.
 */
package no.garteto.dashboard;

public interface AddNewCallback {
	public void onAddButtonPressed();
}
