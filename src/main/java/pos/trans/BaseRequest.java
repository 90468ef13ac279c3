/*
 * Common base for requests. It holds the caller's identity and an extra Bundle, and toBundle
 * writes these together with the subclass's command type under fixed keys. Subclasses supply
 * getCommandType and isSync, and each shown override calls super.toBundle before adding its own
 * keys.
 */
package pos.trans;

import android.os.Bundle;

import java.io.Serializable;

public abstract class BaseRequest implements Serializable {
    private String appId;
    private String appPackage;
    private String appName;
    private Bundle requestExtraBundle;

    /**
     * Package-private, so only classes in this package can extend it.
     */
    BaseRequest() {
    }

    public String getAppName() {
        return appName;
    }
    public String getAppPackage() {
        return appPackage;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public void setAppPackage(String appPackage) {
        this.appPackage = appPackage;
    }

    public abstract boolean isSync();

    abstract int getCommandType();

    /**
     * 将请求参数封装到bundle
     *
     * @return bundle
     */
    public Bundle toBundle(Bundle bundle) {
        // Writes into the Bundle passed in and returns that same object, so a subclass can keep
        // adding keys to it.
        bundle.putInt("command_type", getCommandType());
        bundle.putString("app_id", appId);
        bundle.putString("app_package", appPackage);
        bundle.putBundle("request_extra_bundle", requestExtraBundle);
        return bundle;
    }


    @Override
    public String toString() {
        return appId;
    }
}
