/*
 * Checks and requests Android runtime permissions for the activity passed in as a context. Codes
 * holds manifest permission names, Result holds request codes, and PermissionHelperMethods
 * compares each permission's grant state on API 23 and later. When a permission is missing,
 * checkPermission and checkMultiplePermissions open the system dialog and return false. The caller
 * then learns the outcome later, through the activity's permission result callback with the
 * request code that was used. checkMultiplePermissionsNoneDialog only reports the state and never
 * asks.
 */
package com.talveza.apps.torrentsearchformovies.Helper

import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.support.v4.app.ActivityCompat
import android.support.v4.content.ContextCompat

internal class PermissionHelper {

    /**
     * Aliases for manifest permission strings that callers pass into the check methods; these are
     * permission names, not request codes.
     */
    internal object Codes{
        val CALL_PHONE = android.Manifest.permission.CALL_PHONE
        val CAMERA = android.Manifest.permission.CAMERA
        val ACCESS_FINE_LOCATION = android.Manifest.permission.ACCESS_FINE_LOCATION
        val WRITE_CONTACTS = android.Manifest.permission.WRITE_CONTACTS
        val READ_CONTACTS = android.Manifest.permission.READ_CONTACTS
        val WRITE_EXTERNAL_STORAGE = android.Manifest.permission.WRITE_EXTERNAL_STORAGE
        val READ_EXTERNAL_STORAGE = android.Manifest.permission.READ_EXTERNAL_STORAGE
        val SET_WALLPAPER = android.Manifest.permission.SET_WALLPAPER
    }

    /**
     * Request codes passed to requestPermissions and echoed back in the result callback, so
     * distinct values let the callback tell which request finished; checkMultiplePermissions
     * always uses MULTIPLE.
     */
    internal object Result{
        val PHONE_CALL = 1
        val CAMERA = 2
        val ACCESS_FINE_LOCATION = 3
        val WRITE_CONTACTS = 4
        val READ_CONTACTS = 5
        val READ_EXTERNAL_STORAGE = 6
        val WRITE_EXTERNAL_STORAGE = 7
        val MULTIPLE = 8
    }

    internal object PermissionHelperMethods{
        /**
         * Returns true at once when the permission is granted; otherwise it starts a request for
         * that single permission with permissionRequestCode and returns false, so the caller must
         * wait for the callback before acting. The context must be an Activity, or the cast throws
         * ClassCastException.
         */
        fun checkPermission(context: Context, permission: String, permissionRequestCode: Int): Boolean{
            // Below API 23 permissions are granted at install time, so there is nothing to request
            // at runtime.
            if (Build.VERSION.SDK_INT >= 23) {
                if (ContextCompat.checkSelfPermission(
                        context,
                        permission
                    ) != PackageManager.PERMISSION_GRANTED
                ) {
                    // Permission is not granted
                    ActivityCompat.requestPermissions(
                        context as Activity,
                        arrayOf(permission),
                        permissionRequestCode
                    )

                    return false
                }
                return true
            }

            return true
        }

        /**
         * Reports whether every permission in the array is already granted, without showing any
         * dialog; on API 23 and later an empty array yields true.
         */
        fun checkMultiplePermissionsNoneDialog(context: Context, permissions: Array<String>): Boolean{
            if (Build.VERSION.SDK_INT >= 23) {
                val listPermissionsNeeded = ArrayList<String>()
                for(permission in permissions){
                    if (ContextCompat.checkSelfPermission(context, permission)!= PackageManager.PERMISSION_GRANTED){
                        listPermissionsNeeded.add(permission)
                    }
                }

                if (!listPermissionsNeeded.isEmpty()) {
                    return false
                }
                return true
            }
            return false
        }

        fun checkMultiplePermissions(context: Context, permissions: Array<String>): Boolean{
            if (Build.VERSION.SDK_INT >= 23) {
                val listPermissionsNeeded = ArrayList<String>()
                for(permission in permissions){
                    if (ContextCompat.checkSelfPermission(context, permission)!= PackageManager.PERMISSION_GRANTED){
                        listPermissionsNeeded.add(permission)
                    }
                }

                // Only the missing permissions are requested: with CAMERA granted and
                // READ_CONTACTS denied, the dialog asks for READ_CONTACTS alone, under
                // Result.MULTIPLE.
                if (!listPermissionsNeeded.isEmpty()) {
                    ActivityCompat.requestPermissions(
                        context as Activity,
                        listPermissionsNeeded.toTypedArray(),
                        Result.MULTIPLE
                    )
                    return false
                }
                return true
            }
            return true
        }
    }
}
