package ua.com.dornetra.odrex.data.notifications;

/** Either sets the number of unread notifications or, with persistentStatus true, marks all read. */
public class NotificationUpdateRequest {

    private Long unreadCount;
    private Boolean persistentStatus;

    public NotificationUpdateRequest(Long unreadCount) {
        this.unreadCount = unreadCount;
    }

    public NotificationUpdateRequest(Boolean persistentStatus) {
        this.persistentStatus = persistentStatus;
    }
}
