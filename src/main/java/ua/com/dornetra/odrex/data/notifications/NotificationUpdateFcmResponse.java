/*
 * Body type of the fcm call; with no fields, Gson reads nothing from the reply.
 */
package ua.com.dornetra.odrex.data.notifications;

public class NotificationUpdateFcmResponse {
}
