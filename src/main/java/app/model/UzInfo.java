/*
 * Holds nine fields (mxik, name, description, internalCode, label, usePackage, createdAt, updateAt
 * and a UzPackage), with equals, hashCode and toString over all of them. The bitmask constructor
 * supplies defaults for omitted arguments. Both the no-argument constructor and fromJson pass 511
 * to default all nine. fromJson starts from that all-default object and overwrites each field from
 * the JSON, passing the nested "package" object to UzPackage.fromJson.
 */
package app.model;

import java.io.Serializable;

import org.json.JSONObject;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class UzInfo implements Serializable {
    private String mxik;
    private String name;
    private String description;
    private String internalCode;
    private int label;
    private int usePackage;
    private long createdAt;
    /**
     * Boxed, so it is the one field the main constructor accepts as null; equals and hashCode both
     * allow for that.
     */
    private Long updateAt;
    private UzPackage uzPackage;

    public UzInfo() {
        // 511 is 2^9 - 1, with bits 1 through 256 all set, so every argument here is replaced:
        // four "" strings, zeros, updateAt 0L and a fresh default UzPackage.
        this(null, null, null, null, 0, 0, 0L, null, null, 511, null);
    }

    /**
     * Throws on null for the four strings and for uzPackage; updateAt is not checked.
     */
    public UzInfo(String mxik, String name, String description, String internalCode, int label, int usePackage, long createdAt, Long updateAt, UzPackage uzPackage) {
        Intrinsics.checkNotNullParameter(mxik, "mxik");
        Intrinsics.checkNotNullParameter(name, "name");
        Intrinsics.checkNotNullParameter(description, "description");
        Intrinsics.checkNotNullParameter(internalCode, "internalCode");
        Intrinsics.checkNotNullParameter(uzPackage, "uzPackage");

        this.mxik = mxik;
        this.name = name;
        this.description = description;
        this.internalCode = internalCode;
        this.label = label;
        this.usePackage = usePackage;
        this.createdAt = createdAt;
        this.updateAt = updateAt;
        this.uzPackage = uzPackage;
    }

    // Each set bit of defaults replaces the matching argument with its default value.
    public UzInfo(
            String mxik, String name, String description, String internalCode, int label,
            int usePackage, long createdAt, Long updateAt, UzPackage uzPackage,
            int defaults, DefaultConstructorMarker marker) {
        // Replacement happens before the main constructor's null checks, so null may be passed for
        // any defaulted argument. For example, defaults 3 sets mxik and name to "" and keeps the
        // other arguments as passed.
        this(
                (defaults & 1) != 0 ? "" : mxik,
                (defaults & 2) != 0 ? "" : name,
                (defaults & 4) != 0 ? "" : description,
                (defaults & 8) != 0 ? "" : internalCode,
                (defaults & 16) != 0 ? 0 : label,
                (defaults & 32) != 0 ? 0 : usePackage,
                (defaults & 64) != 0 ? 0L : createdAt,
                (defaults & 128) != 0 ? Long.valueOf(0L) : updateAt,
                (defaults & 256) != 0 ? new UzPackage(0, null, null, null, null, null, 63, null) : uzPackage);
    }

    /**
     * Does not read this object's fields; it builds and returns a new instance, so a null argument
     * yields the all-default UzInfo.
     */
    public final UzInfo fromJson(JSONObject jsonObject) {
        UzInfo uzInfo = new UzInfo(null, null, null, null, 0, 0, 0L, null, null, 511, null);

        if (jsonObject != null) {
            uzInfo.mxik = jsonObject.optString("mxik", "");
            uzInfo.name = jsonObject.optString("name", "");
            uzInfo.description = jsonObject.optString("description", "");
            uzInfo.internalCode = jsonObject.optString("internalCode", "");
            uzInfo.label = jsonObject.optInt("label", 0);
            uzInfo.usePackage = jsonObject.optInt("usePackage", 0);
            uzInfo.createdAt = jsonObject.optLong("createdAt", 0);
            // optLong returns a primitive that is boxed here, so after parsing updateAt is not
            // null; a missing key gives 0.
            uzInfo.updateAt = jsonObject.optLong("updateAt", 0);

            // Without a "package" object the default UzPackage stays. Otherwise that freshly made
            // package is filled in place, so no other UzInfo's package is touched.
            final JSONObject jo = jsonObject.optJSONObject("package");
            if (jo != null) {
                uzInfo.uzPackage = uzInfo.uzPackage.fromJson(jo);
            }
        }

        return uzInfo;
    }

    public final int getLabel() {
        return this.label;
    }

    public final String getMxik() {
        return this.mxik;
    }

    public final UzPackage getUzPackage() {
        return this.uzPackage;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof UzInfo)) return false;
        UzInfo uzInfo = (UzInfo) other;
        if (!Intrinsics.areEqual(this.mxik, uzInfo.mxik)) return false;
        if (!Intrinsics.areEqual(this.name, uzInfo.name)) return false;
        if (!Intrinsics.areEqual(this.description, uzInfo.description)) return false;
        if (!Intrinsics.areEqual(this.internalCode, uzInfo.internalCode)) return false;
        if (this.label != uzInfo.label) return false;
        if (this.usePackage != uzInfo.usePackage) return false;
        if (this.createdAt != uzInfo.createdAt) return false;
        if (!Intrinsics.areEqual(this.updateAt, uzInfo.updateAt)) return false;
        return Intrinsics.areEqual(this.uzPackage, uzInfo.uzPackage);
    }

    @Override
    public int hashCode() {
        int result = this.mxik.hashCode();
        result = (result * 31) + this.name.hashCode();
        result = (result * 31) + this.description.hashCode();
        result = (result * 31) + this.internalCode.hashCode();
        result = (result * 31) + Integer.hashCode(this.label);
        result = (result * 31) + Integer.hashCode(this.usePackage);
        result = (result * 31) + Long.hashCode(this.createdAt);
        // A null updateAt contributes 0, matching equals, which treats two nulls as equal.
        result = (result * 31) + (this.updateAt == null ? 0 : this.updateAt.hashCode());
        result = (result * 31) + this.uzPackage.hashCode();
        return result;
    }

    @Override
    public String toString() {
        return "UzInfo(mxik=" + this.mxik + ", name=" + this.name + ", description=" + this.description + ", internalCode=" + this.internalCode + ", label=" + this.label + ", usePackage=" + this.usePackage + ", createdAt=" + this.createdAt + ", updateAt=" + this.updateAt + ", uzPackage=" + this.uzPackage + ")";
    }
}
