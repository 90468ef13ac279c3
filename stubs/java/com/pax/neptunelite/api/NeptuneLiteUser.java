package com.pax.neptunelite.api;

import android.content.Context;

import com.pax.dal.IDAL;

/**
 * Stand-in for the PAX terminal service's NeptuneLiteUser (vendor SDK, not served by any
 * registry), through which com/mellelor/pos/lib/LibApp.java fetches the device access layer. It
 * hands out one IDAL for the process, made on the first request.
 */
public class NeptuneLiteUser {

    private static NeptuneLiteUser instance;

    private IDAL dal;

    private NeptuneLiteUser() {
    }

    public static synchronized NeptuneLiteUser getInstance() {
        if (instance == null)
            instance = new NeptuneLiteUser();
        return instance;
    }

    public synchronized IDAL getDal(Context context) {
        if (dal == null)
            dal = new IDAL() {
            };
        return dal;
    }
}
