/*
 * Gson fills this reply of the notifications endpoint: data holds the notifications, each with an
 * id, title, text, a date parsed with NetworkModule.DATE_FORMAT and a read flag. There are no
 * setters, so values come only from parsing.
 */
package ua.com.dornetra.odrex.data.notifications;

import java.util.Date;
import java.util.List;

public class NotificationDataResponse {

    private List<Notification> data;

    public List<Notification> getData() {
        return data;
    }

    public static class Notification {
        private long id;
        private String title;
        private String text;
        private Date date;
        private boolean read;

        public long getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        public String getText() {
            return text;
        }

        public Date getDate() {
            return date;
        }

        public boolean isRead() {
            return read;
        }
    }
}
