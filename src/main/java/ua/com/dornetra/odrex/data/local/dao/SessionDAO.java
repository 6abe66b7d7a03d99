/*
 * Deletes one Session row, matched by its id, through the raw Dao, so SQLException reaches the
 * caller as a checked exception.
 */
package ua.com.dornetra.odrex.data.local.dao;

import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;

import ua.com.dornetra.odrex.data.local.model.Session;

public class SessionDAO {

    private final Dao<Session, Long> dao;

    public SessionDAO(Dao<Session, Long> dao) {
        this.dao = dao;
    }

    public void delete(Session session) throws SQLException {
        dao.delete(session);
    }
}
