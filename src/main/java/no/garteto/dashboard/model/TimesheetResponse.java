/*
 * Carries the outcome of a timesheet request: a success flag, the list of Timesheets and five
 * double totals for invoiced target, invoiced, invoiceable, registered and missing hours, each 0
 * until set. Hour types and absence types are kept in static lists instead, so they outlive any
 * one response and all instances share them.
 */
package no.garteto.dashboard.model;

import java.util.ArrayList;
import java.util.List;

public class TimesheetResponse {
    /**
     * Both lists start empty, not null; a setter replaces the shared reference, so after a list is
     * set from one response, every instance's getter returns it.
     */
    private static List<HourType> sHourTypes = new ArrayList<HourType>();
    private static List<AbsenceType> sAbsenceTypes = new ArrayList<AbsenceType>();

    /**
     * Boxed Boolean, null until setIsSuccessed runs, so unboxing it earlier throws
     * NullPointerException.
     */
    private Boolean mIsSuccessed;
    private List<Timesheet> mTimesheets;
    private double mInvoicedTarget;
    private double mInvoiced;
    private double mInvoiceable;
    private double mRegistered;
    private double mMissing;

    public Boolean getIsSuccessed() {
        return mIsSuccessed;
    }

    public void setIsSuccessed(Boolean isSuccessed) {
        mIsSuccessed = isSuccessed;
    }

    public List<Timesheet> getTimesheets() {
        return mTimesheets;
    }

    public void setTimesheets(List<Timesheet> timesheets) {
        mTimesheets = timesheets;
    }

    public static List<HourType> getHourTypes() {
        return sHourTypes;
    }

    public static void setHourTypes(List<HourType> hourTypes) {
        sHourTypes = hourTypes;
    }

    public static List<AbsenceType> getAbsenceTypes() {
        return sAbsenceTypes;
    }

    public static void setAbsenceTypes(List<AbsenceType> absenceTypes) {
        sAbsenceTypes = absenceTypes;
    }

    public double getInvoicedTarget() {
        return mInvoicedTarget;
    }

    public void setInvoicedTarget(double invoicedTarget) {
        mInvoicedTarget = invoicedTarget;
    }

    public double getInvoiced() {
        return mInvoiced;
    }

    public void setInvoiced(double invoice) {
        mInvoiced = invoice;
    }

    public double getInvoiceable() {
        return mInvoiceable;
    }

    public void setInvoiceable(double invoiceable) {
        mInvoiceable = invoiceable;
    }

    public double getRegistered() {
        return mRegistered;
    }

    public void setRegistered(double hours) {
        mRegistered = hours;
    }

    public double getMissing() {
        return mMissing;
    }

    public void setMissing(double missing) {
        mMissing = missing;
    }
}
