/*
 * Binder interface for reading typed flag values by key, each with a default and an integer scope,
 * plus an init call that takes a Google Play services object wrapper.
 */
package app.events;

import android.os.IInterface;

public interface FlagProvider extends IInterface {

    public boolean getBooleanFlagValue(String key, boolean defaultValue, int scope);

    public int getIntFlagValue(String key, int defaultValue, int scope);

    public long getLongFlagValue(String key, long defaultValue, int scope);

    public String getStringFlagValue(String key, String defaultValue, int scope);

    public void init(com.google.android.gms.dynamic.IObjectWrapper handle);
}
