/*
 * Holds one row for a timesheet list: a header flag, a date, an Hour and a registered-hours total
 * that starts at 0.
 */
package no.garteto.dashboard.model;

import java.util.Date;

public class TimesheetListViewEntry implements Comparable<TimesheetListViewEntry> {
    /**
     * Boxed Boolean that is null until set, so unboxing getIsSectionHeader in a condition before
     * setIsSectionHeader runs throws NullPointerException.
     */
    private Boolean mIsSectionHeader;
    private Date mDate;
    private Hour mHour;
    private double mRegisteredHours = 0;

    public Boolean getIsSectionHeader() {
        return mIsSectionHeader;
    }

    public void setIsSectionHeader(Boolean isSection) {
        mIsSectionHeader = isSection;
    }

    public Date getDate() {
        return mDate;
    }

    public void setDate(Date date) {
        mDate = date;
    }

    public Hour getHour() {
        return mHour;
    }

    public void setHour(Hour hour) {
        mHour = hour;
    }

    public double getRegisteredHours() {
        return mRegisteredHours;
    }

    public void setRegisteredHours(double hours) {
        mRegisteredHours = hours;
    }

    @Override
    public int compareTo(TimesheetListViewEntry another) {
        return 0;
    }
    
}
