package com.veltato.pet.owner;

/**
 * Permission groups of the app, handed to RxPermissions with the spread operator. android.Manifest is
 * written in full because this package has its own Manifest class.
 */
public class PermissionConfig {

    public static final String[] LOCATION_PERMISSION = {
            android.Manifest.permission.ACCESS_FINE_LOCATION,
            android.Manifest.permission.ACCESS_COARSE_LOCATION
    };

    /**
     * The update check stores the downloaded package on external storage.
     */
    public static final String[] PERMISSION_CHECKUPDATE = {
            android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
            android.Manifest.permission.READ_EXTERNAL_STORAGE
    };

    public static final String[] PERMISSIONS_LOCATION_CHECKUPDATE = {
            android.Manifest.permission.ACCESS_FINE_LOCATION,
            android.Manifest.permission.ACCESS_COARSE_LOCATION,
            android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
            android.Manifest.permission.READ_EXTERNAL_STORAGE
    };
}
