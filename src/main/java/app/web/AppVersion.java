/*
 * Immutable value made of three strings (a label, a package name and a version), with equality and
 * hashing over all three.
 */
package app.web;

import kotlin.jvm.internal.Intrinsics;

import web.WebViewError;

public final class AppVersion implements WebViewError {
    public final String label;

    public final String packageName;

    public final String version;

    public AppVersion(String label, String packageName, String version) {
        this.label = label;
        this.packageName = packageName;
        this.version = version;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof AppVersion)) return false;
        AppVersion that = (AppVersion) other;
        if (!Intrinsics.areEqual(this.label, that.label)) return false;
        if (!Intrinsics.areEqual(this.packageName, that.packageName)) return false;
        if (!Intrinsics.areEqual(this.version, that.version)) return false;
        return true;
    }

    @Override
    public final int hashCode() {
        // hashCode calls each field's hashCode directly, so it needs all three fields non-null,
        // while equals handles nulls through areEqual. For "a", "b", "c" the hash goes 97, then
        // 31*97+98 = 3105, then 31*3105+99 = 96354.
        int hash = label.hashCode();
        hash = 31 * hash + packageName.hashCode();
        hash = 31 * hash + version.hashCode();
        return hash;
    }

    @Override
    public final String toString() {
        return "Old(label=" + label + ", packageName=" + packageName + ", version=" + version + ")";
    }
}
