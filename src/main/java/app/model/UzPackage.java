/*
 * Holds a code and five strings for a package entry, with equals, hashCode and toString over all
 * six fields. fromJson writes into the object it is called on and returns that same object, so the
 * instance changes in place instead of a new one being made.
 */
package app.model;

import java.io.Serializable;

import org.json.JSONObject;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class UzPackage implements Serializable {
    private int code;
    private String mxikCode;
    private String nameUz;
    private String packageType;
    private String nameRu;
    private String nameLat;

    /**
     * Throws on null for any of the five strings, so none is null once built, and hashCode relies
     * on that.
     */
    public UzPackage(int code, String mxikCode, String nameUz, String packageType, String nameRu, String nameLat) {
        Intrinsics.checkNotNullParameter(mxikCode, "mxikCode");
        Intrinsics.checkNotNullParameter(nameUz, "nameUz");
        Intrinsics.checkNotNullParameter(packageType, "packageType");
        Intrinsics.checkNotNullParameter(nameRu, "nameRu");
        Intrinsics.checkNotNullParameter(nameLat, "nameLat");

        this.code = code;
        this.mxikCode = mxikCode;
        this.nameUz = nameUz;
        this.packageType = packageType;
        this.nameRu = nameRu;
        this.nameLat = nameLat;
    }

    // Each set bit of defaults replaces the matching argument with its default value.
    public UzPackage(int code, String mxikCode, String nameUz, String packageType, String nameRu, String nameLat, int defaults, DefaultConstructorMarker marker) {
        // Bits 1 through 32 map to the six arguments in order. 63 sets all six, giving code 0 and
        // five "" strings, while 2 replaces only mxikCode.
        this(
                (defaults & 1) != 0 ? 0 : code,
                (defaults & 2) != 0 ? "" : mxikCode,
                (defaults & 4) != 0 ? "" : nameUz,
                (defaults & 8) != 0 ? "" : packageType,
                (defaults & 16) != 0 ? "" : nameRu,
                (defaults & 32) != 0 ? "" : nameLat
        );
    }

    /**
     * Missing keys reset fields to 0 and "", discarding earlier values; for example, {"code":7}
     * sets code 7 and clears all five strings.
     */
    public final UzPackage fromJson(JSONObject jo) {
        Intrinsics.checkNotNullParameter(jo, "jo");
        code = jo.optInt("code", 0);
        mxikCode = jo.optString("mxikCode", "");
        nameUz = jo.optString("nameUz", "");
        packageType = jo.optString("packageType", "");
        nameRu = jo.optString("nameRu", "");
        nameLat = jo.optString("nameLat", "");
        // Returning this lets callers assign the result back, but every holder of this instance
        // sees the new values, and its hashCode changes even while it sits in a hash-based
        // collection.
        return this;
    }

    public final int getCode() {
        return this.code;
    }

    public final String getPackageType() {
        return this.packageType;
    }

    public final String getNameLat() {
        return this.nameLat;
    }

    public final String getNameRu() {
        return this.nameRu;
    }

    public final String getNameUz() {
        return this.nameUz;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof UzPackage)) return false;
        UzPackage uzPackage = (UzPackage) other;
        if (this.code != uzPackage.code) return false;
        if (!Intrinsics.areEqual(this.mxikCode, uzPackage.mxikCode)) return false;
        if (!Intrinsics.areEqual(this.nameUz, uzPackage.nameUz)) return false;
        if (!Intrinsics.areEqual(this.packageType, uzPackage.packageType)) return false;
        if (!Intrinsics.areEqual(this.nameRu, uzPackage.nameRu)) return false;
        return Intrinsics.areEqual(this.nameLat, uzPackage.nameLat);
    }

    @Override
    public int hashCode() {
        // Combines the six fields with the result*31 + next scheme; a field added to equals must
        // also be added here, so that equal objects keep equal hashes.
        int result = Integer.hashCode(this.code);
        result = (result * 31) + this.mxikCode.hashCode();
        result = (result * 31) + this.nameUz.hashCode();
        result = (result * 31) + this.packageType.hashCode();
        result = (result * 31) + this.nameRu.hashCode();
        result = (result * 31) + this.nameLat.hashCode();
        return result;
    }

    @Override
    public String toString() {
        return "UzPackage(code=" + code + ", mxikCode=" + mxikCode + ", nameUz=" + nameUz + ", packageType=" + packageType + ", nameRu=" + nameRu + ", nameLat=" + nameLat + ")";
    }
}
