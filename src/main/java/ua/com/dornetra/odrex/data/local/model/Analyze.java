/*
 * ORMLite row of the analyzes table. Its id is supplied rather than generated, so createOrUpdate
 * matches on it. compareTo orders by date and throws NullPointerException when either date is
 * null.
 */
package ua.com.dornetra.odrex.data.local.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.Date;

/** Natural order: oldest first. */
@DatabaseTable(tableName = "analyzes")
public class Analyze implements Comparable<Analyze>, Serializable {

    @DatabaseField(id = true)
    private long id;
    @DatabaseField
    private String title;
    @DatabaseField
    private Date date;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    /**
     * The result follows Date.compareTo, so an earlier analyze compared with a later one gives a
     * negative number.
     */
    @Override
    public int compareTo(Analyze other) {
        return date.compareTo(other.date);
    }
}
