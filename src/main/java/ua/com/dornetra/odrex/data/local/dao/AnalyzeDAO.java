/*
 * Wraps the Analyze Dao in a RuntimeExceptionDao, so SQL errors come out unchecked.
 */
package ua.com.dornetra.odrex.data.local.dao;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.RuntimeExceptionDao;

import java.util.ArrayList;

import ua.com.dornetra.odrex.data.local.model.Analyze;

public class AnalyzeDAO {

    private final RuntimeExceptionDao<Analyze, Long> dao;

    public AnalyzeDAO(Dao<Analyze, Long> dao) {
        this.dao = new RuntimeExceptionDao<>(dao);
    }

    /**
     * The delete and the writes run as separate statements with no transaction. If two items share
     * an id, only the later one is kept.
     */
    public void replaceAll(ArrayList<Analyze> analyzes) {
        deleteAll();
        for (Analyze analyze : analyzes) dao.createOrUpdate(analyze);
    }

    public void deleteAll() {
        ArrayList<Analyze> all = new ArrayList<>(dao.queryForAll());
        if (!all.isEmpty()) dao.delete(all);
    }

    public int size() {
        return (int) dao.countOf();
    }
}
