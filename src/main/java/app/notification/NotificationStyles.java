/*
 * Creates a new DecoratedCustomViewStyle for custom-view notifications through a static helper.
 */
package app.notification;

import android.app.Notification;

public abstract class NotificationStyles {
    public static Notification.DecoratedCustomViewStyle newDecoratedCustomViewStyle() {
        return new Notification.DecoratedCustomViewStyle();
    }
}
