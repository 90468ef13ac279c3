/*
 * Serializable bean that holds four strings about an application: checksum, info, name and
 * version. Each one is set and read through plain accessors, with no checks and no derived values.
 */
package com.veldenia.zposextlib.ipc;

import java.io.Serializable;

public class AppInfo implements Serializable {
	/**
	 * A fixed serialVersionUID stops Java serialization from deriving one from the class shape, so
	 * adding fields does not by itself make older serialized forms fail the version check.
	 */
	private static final long serialVersionUID = 1L;
	private String applicationChecksum;
    private String applicationInfo;
    private String applicationName;
    private String applicationVersion;

    public String getApplicationChecksum() {
        return applicationChecksum;
    }

    public String getApplicationInfo() {
        return applicationInfo;
    }

    public String getApplicationName() {
        return applicationName;
    }

    public String getApplicationVersion() {
        return applicationVersion;
    }

    public void setApplicationChecksum(String applicationChecksum) {
        this.applicationChecksum = applicationChecksum;
    }

    public void setApplicationInfo(String applicationInfo) {
        this.applicationInfo = applicationInfo;
    }

    public void setApplicationName(String applicationName) {
        this.applicationName = applicationName;
    }

    public void setApplicationVersion(String applicationVersion) {
        this.applicationVersion = applicationVersion;
    }
}
