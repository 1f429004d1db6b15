package com.ralvalor.hotsand.Notifications;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Gives each posted notification its own id.
 */
public class NotificationID {

    private static final AtomicInteger id = new AtomicInteger(0);

    /**
     * Ids start at 1 and rise by one per call, even across threads.
     */
    public static int getID() {
        return id.incrementAndGet();
    }
}
