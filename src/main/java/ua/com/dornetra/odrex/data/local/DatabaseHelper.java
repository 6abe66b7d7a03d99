/*
 * Opens the app's SQLite database through ORMLite, creating a table for each class in TABLES. Each
 * DAO wrapper is built the first time it is asked for and then reused. Any version change runs
 * onUpgrade, which drops every table and recreates them, so all cached rows are discarded. Each
 * SQLException from setup is rethrown as IllegalStateException.
 */
package ua.com.dornetra.odrex.data.local;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

import ua.com.dornetra.odrex.data.local.dao.AnalyzeDAO;
import ua.com.dornetra.odrex.data.local.dao.SessionDAO;
import ua.com.dornetra.odrex.data.local.dao.VisitDAO;
import ua.com.dornetra.odrex.data.local.model.Analyze;
import ua.com.dornetra.odrex.data.local.model.Session;
import ua.com.dornetra.odrex.data.local.model.Visit;

/** The local cache of visits, analyzes and sessions. */
public class DatabaseHelper extends OrmLiteSqliteOpenHelper {

    /**
     * onCreate runs only when the database file is first created. A class added here therefore
     * gets its table on existing installs only after the version passed to super is raised.
     */
    private static final Class<?>[] TABLES = {Visit.class, Analyze.class, Session.class};

    private VisitDAO visitDAO;
    private AnalyzeDAO analyzeDAO;
    private SessionDAO sessionDAO;

    public DatabaseHelper(Context context) {
        super(context, "odrex.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        try {
            for (Class<?> table : TABLES) TableUtils.createTable(connectionSource, table);
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        try {
            // The flag true makes dropTable ignore errors, such as a table that does not exist
            // yet.
            for (Class<?> table : TABLES) TableUtils.dropTable(connectionSource, table, true);
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
        onCreate(database, connectionSource);
    }

    /**
     * The Long key type matches the long id field of Visit, Analyze and Session.
     */
    private <T> Dao<T, Long> dao(Class<T> table) {
        try {
            return getDao(table);
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Synchronized so that two threads cannot each build a wrapper. The first one built is kept
     * for the helper's lifetime, and the other two getters work the same way.
     */
    public synchronized VisitDAO getVisitDAO() {
        if (visitDAO == null) visitDAO = new VisitDAO(dao(Visit.class));
        return visitDAO;
    }

    public synchronized AnalyzeDAO getAnalyzeDAO() {
        if (analyzeDAO == null) analyzeDAO = new AnalyzeDAO(dao(Analyze.class));
        return analyzeDAO;
    }

    public synchronized SessionDAO getSessionDAO() {
        if (sessionDAO == null) sessionDAO = new SessionDAO(dao(Session.class));
        return sessionDAO;
    }
}
