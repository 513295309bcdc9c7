/*
 * Pairs a step value with a Document; two steps are equal when their documents' identifiers are
 * equal, which NavigationStack relies on to skip duplicates, while hashCode is taken from the step
 * value.
 */
package no.garteto.dashboard.adapter;

import no.np.dashboardhandbook.models.Document;

public class NavigationStep {

	private String		mStep;
	private Document	mTag;

	public NavigationStep(String step, Document tag) {
		mStep = step;
		mTag = tag;
	}

	public String getStepValue() {
		return mStep;
	}

	public void setTag(Document obj) {
		mTag = obj;
	}

	public Document getTag() {
		return mTag;
	}

	@Override
	public int hashCode() {
		return mStep.hashCode();
	}

	@Override
	public boolean equals(Object ns) {
		NavigationStep d = (NavigationStep) ns;
		return d.getTag().getIdentifier().equals(this.mTag.getIdentifier());
	}

}
