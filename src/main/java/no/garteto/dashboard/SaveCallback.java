/*
 * TaskDetailActivity calls onSave when its save menu item is chosen.
 */
package no.garteto.dashboard;

public interface SaveCallback {
	public void onSave();
}
