/*
 * Groups Android permission names into arrays by feature, so a screen can ask for all of a
 * feature's permissions in one request.
 */
package com.fennovel.basesevice.comm;

import android.Manifest;

/**
 * Permission groups requested together (spread into RxPermissions.request).
 */
public class BasePermissionConfig {

    /**
     * The camera group also includes read and write storage, so one request grants all three.
     */
    public static final String[] PERMISSIONS_ALBUM_CAMERA = {
            Manifest.permission.CAMERA,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};

    public static final String[] LOCATION_PERMISSION = {
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION};

    public static final String[] WRITE_EXTERNAL_STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};

    public static final String[] CALL_PHONE = {Manifest.permission.CALL_PHONE};
}
