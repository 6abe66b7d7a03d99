/*
 * A list of analyses, each an id and a title, with getters only; getList gives null while the list
 * is unset.
 */
package ua.com.dornetra.odrex.data.analyses;

import java.util.ArrayList;

public class AnalysesListResponse {

    private ArrayList<Data> list;

    public ArrayList<Data> getList() {
        return list;
    }

    public static class Data {
        private long id;
        private String title;

        public long getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }
    }
}
