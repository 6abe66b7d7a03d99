/*
 * A title and text pair, read through getters only; nothing in this class assigns them.
 */
package ua.com.dornetra.odrex.data.remote.model;

public class ServicePreparingInfoModel {

    private String title;
    private String text;

    public String getTitle() {
        return title;
    }

    public String getText() {
        return text;
    }
}
