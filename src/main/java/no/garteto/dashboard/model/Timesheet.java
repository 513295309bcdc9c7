/*
 * Pairs one date with a list of Hour entries; both stay null until set, and the list reference is
 * stored and returned as given, not copied.
 */
package no.garteto.dashboard.model;

import java.util.Date;
import java.util.List;

public class Timesheet implements Comparable<Timesheet> {
    private Date mDate;
    private List<Hour> mHours;

    public Date getDate() {
        return mDate;
    }

    public void setDate(Date date) {
        mDate = date;
    }

    public List<Hour> getHours() {
        return mHours;
    }

    public void setHours(List<Hour> hours) {
        mHours = hours;
    }

    @Override
    public int compareTo(Timesheet another) {
        return 0;
    }

}
