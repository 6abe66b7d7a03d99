/*
 * Holds a list of entries, each with an id, a title and a date, exposed through getters only.
 * Nothing in these classes assigns the fields, and `getData()` may return null.
 */
package ua.com.dornetra.odrex.data.remote.model;

import java.util.Date;
import java.util.List;

public class AnalyzeResponse {

    private List<Data> data;

    public List<Data> getData() {
        return data;
    }

    public static class Data {
        private long id;
        private String title;
        private Date date;

        public long getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        public Date getDate() {
            return date;
        }
    }
}
