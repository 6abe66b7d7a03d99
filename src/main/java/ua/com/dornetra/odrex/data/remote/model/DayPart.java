package ua.com.dornetra.odrex.data.remote.model;

import java.util.ArrayList;

import ua.com.dornetra.odrex.data.local.model.Session;

/** The sessions of a day shown under one doctor filter entry. */
public class DayPart {

    private final String doctorName;
    private final ArrayList<Session> sessions;

    public DayPart(String doctorName, ArrayList<Session> sessions) {
        this.doctorName = doctorName;
        this.sessions = sessions;
    }

    public String getDoctorName() {
        return doctorName;
    }

    public ArrayList<Session> getSessions() {
        return sessions;
    }
}
