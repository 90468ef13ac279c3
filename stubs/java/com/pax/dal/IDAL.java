package com.pax.dal;

/**
 * Stand-in for the PAX payment terminal's device access layer, IDAL (vendor SDK, not served by any
 * registry). com/mellelor/pos/lib/LibApp.java only fetches and keeps it; none of its members is
 * called, so it has none.
 */
public interface IDAL {
}
