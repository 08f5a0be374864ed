package com.eltarix.support.util.permission;

import android.content.Intent;

import java.util.ArrayList;

/**
 * PermissionActivity's outcome as its broadcast carries it: the permissions still denied (none when
 * all were granted).
 */
public class PermissionDelegate {
    private ArrayList<String> deniedPermissions = new ArrayList<>();

    public void setDeniedPermissions(ArrayList<String> deniedPermissions) {
        this.deniedPermissions = deniedPermissions;
    }

    public void writeTo(Intent intent) {
        intent.putExtra("granted", deniedPermissions.isEmpty());
        intent.putStringArrayListExtra("denied_permissions", deniedPermissions);
    }
}
