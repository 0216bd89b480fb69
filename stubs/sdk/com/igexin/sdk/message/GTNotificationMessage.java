/*
 * Stand-in for the Getui push SDK's GTNotificationMessage (com.igexin.sdk.message.GTNotificationMessage):
 * a notification shown or clicked (see GTIntentService). The app reads nothing from it.
 */
package com.igexin.sdk.message;

public class GTNotificationMessage {
}
