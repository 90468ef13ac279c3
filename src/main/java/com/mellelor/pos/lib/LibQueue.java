package com.mellelor.pos.lib;

import printer2.AppSession;

/**
 * The queue of orders that still wait to be sent to the server (AppSession's unsent orders).
 */
public final class LibQueue {

    private LibQueue() {
    }

    /** The position of the order to be sent next: 0 while any waits, -1 when the queue is empty. */
    public static int getActiveIndex() {
        return AppSession.hasNosendOrders() ? 0 : -1;
    }
}
