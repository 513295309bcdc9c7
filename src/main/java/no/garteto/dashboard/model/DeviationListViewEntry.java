/*
 * Describes one row of a deviation list: either a section header with a title or a row holding a
 * Deviation, told apart by the header flag.
 */
package no.garteto.dashboard.model;

public class DeviationListViewEntry implements Comparable<DeviationListViewEntry> {

	private boolean mIsSectionHeader;
	private String mHeaderTitle;
	private Deviation mDeviation;
	
	/**
	 * Starts as a non-header row with no title and no deviation; the setters don't touch each
	 * other, so callers set the flag and its matching payload together.
	 */
	public DeviationListViewEntry() {
		this.mIsSectionHeader = false;
		this.mHeaderTitle = null;
		this.mDeviation = null;
	}

	public boolean isSectionHeader() {
		return mIsSectionHeader;
	}

	public void setIsSectionHeader(boolean mIsSectionHeader) {
		this.mIsSectionHeader = mIsSectionHeader;
	}

	public String getHeaderTitle() {
		return mHeaderTitle;
	}

	public void setHeaderTitle(String mHeaderTitle) {
		this.mHeaderTitle = mHeaderTitle;
	}

	public Deviation getDeviation() {
		return mDeviation;
	}

	public void setDeviation(Deviation mDeviation) {
		this.mDeviation = mDeviation;
	}

	@Override
	public int compareTo(DeviationListViewEntry entry) {
		return 0;
	}

}
