package com.tbruyelle.rxpermissions3;

/** Stand-in for RxPermissions' Permission: one permission's answer. */
public class Permission {
    public final String name;
    public final boolean granted;
    /** False after a denial with "don't ask again": only the settings page can grant it then. */
    public final boolean shouldShowRequestPermissionRationale;

    public Permission(String name, boolean granted, boolean shouldShowRequestPermissionRationale) {
        this.name = name;
        this.granted = granted;
        this.shouldShowRequestPermissionRationale = shouldShowRequestPermissionRationale;
    }

    @Override
    public String toString() {
        return "Permission{name='" + name + "', granted=" + granted
                + ", shouldShowRequestPermissionRationale=" + shouldShowRequestPermissionRationale + '}';
    }
}
