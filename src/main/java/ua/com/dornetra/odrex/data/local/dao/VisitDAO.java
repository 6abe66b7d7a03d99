/*
 * Keeps visits in one table, split by the scheduled column and, within each part, by kind, where a
 * null specializationName marks a diagnostic. Most calls go through a RuntimeExceptionDao, while
 * delete uses the raw Dao and so throws SQLException.
 */
package ua.com.dornetra.odrex.data.local.dao;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.RuntimeExceptionDao;

import java.sql.SQLException;
import java.util.ArrayList;

import ua.com.dornetra.odrex.data.local.model.Visit;

/** Past and scheduled visits; each replace swaps the past or scheduled set of one kind ("diagnostic" or not). */
public class VisitDAO {

    private final RuntimeExceptionDao<Visit, Long> dao;
    private final Dao<Visit, Long> checked;

    public VisitDAO(Dao<Visit, Long> dao) {
        this.dao = new RuntimeExceptionDao<>(dao);
        this.checked = dao;
    }

    private ArrayList<Visit> get(boolean scheduled) {
        return new ArrayList<>(dao.queryForEq("scheduled", scheduled));
    }

    private void replace(boolean scheduled, String visitType, ArrayList<Visit> visits) {
        for (Visit old : get(scheduled)) {
            // For example, replacePast("diagnostic", list) deletes past rows with a null
            // specializationName. Any other visitType, null included, deletes past rows that have
            // a specializationName.
            if ((old.getSpecializationName() == null) == "diagnostic".equals(visitType)) dao.delete(old);
        }
        // Rows are written as given, matched by id, and their own scheduled and specializationName
        // values decide which set later reads find them in.
        for (Visit visit : visits) dao.createOrUpdate(visit);
    }

    public void replacePast(String visitType, ArrayList<Visit> visits) {
        replace(false, visitType, visits);
    }

    public ArrayList<Visit> getPast() {
        return get(false);
    }

    public long getPastCount() {
        // Loads the whole set just to count it.
        return get(false).size();
    }

    public void replaceScheduled(String visitType, ArrayList<Visit> visits) {
        replace(true, visitType, visits);
    }

    public ArrayList<Visit> getScheduled() {
        return get(true);
    }

    public long getScheduledCount() {
        return get(true).size();
    }

    public void deleteAll() {
        ArrayList<Visit> all = new ArrayList<>(dao.queryForAll());
        if (!all.isEmpty()) dao.delete(all);
    }

    public void delete(Visit visit) throws SQLException {
        checked.delete(visit);
    }
}
