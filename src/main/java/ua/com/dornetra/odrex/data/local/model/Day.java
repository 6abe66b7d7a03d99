/*
 * Equality and hash use only the date and the clinic id, so two Days for the same date and clinic
 * match whatever their sessions hold. Parcelling writes the whole object graph, clinic and
 * sessions included, so both of those classes must be Serializable.
 */
package ua.com.dornetra.odrex.data.local.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.Objects;

import ua.com.dornetra.odrex.utils.DateUtils;

/** The sessions of one date (midnight) at one clinic. It is parcelled through its Serializable form. */
public class Day implements Parcelable, Serializable {

    private Date date;
    private Clinic clinic;
    private ArrayList<Session> sessions;

    public static final Creator<Day> CREATOR = new Creator<Day>() {
        @Override
        public Day createFromParcel(Parcel in) {
            // readSerializable returns a new copy, not the instance that was written.
            return (Day) in.readSerializable();
        }

        @Override
        public Day[] newArray(int size) {
            return new Day[size];
        }
    };

    public Date getDate() {
        return date;
    }

    public boolean isToday() {
        // Date.equals compares exact milliseconds, so a date even one millisecond off, or a null
        // date, gives false.
        return DateUtils.getTodayDate().equals(date);
    }

    public Clinic getClinic() {
        return clinic;
    }

    public ArrayList<Session> getSessions() {
        return sessions;
    }

    /**
     * A missing clinic counts as id 0, so a Day with no clinic equals one whose clinic has id 0.
     */
    private long clinicId() {
        return clinic == null ? 0 : clinic.getId();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Day && Objects.equals(date, ((Day) o).date) && clinicId() == ((Day) o).clinicId();
    }

    @Override
    public int hashCode() {
        return Objects.hash(date, clinicId());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeSerializable(this);
    }
}
