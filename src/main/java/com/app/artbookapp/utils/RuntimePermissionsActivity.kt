/*
 * Base activity that asks for a set of runtime permissions and calls the subclass's
 * onPermissionsGranted with the request code once all of them are granted, either at once when
 * they already are or from the system dialog's result. A subclass calls requestAppPermissions only
 * after onCreate, because the request-code map is created there.
 */
package com.app.artbookapp.utils

import android.content.pm.PackageManager
import android.os.Bundle
import android.util.Log
import android.util.SparseIntArray

import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

abstract class RuntimePermissionsActivity : AppCompatActivity() {
    companion object {
        private val TAG = RuntimePermissionsActivity::class.java.simpleName
    }

    abstract fun onPermissionsGranted(requestCode: Int)

    private var mErrorString: SparseIntArray? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mErrorString = SparseIntArray()
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Sums the results: PERMISSION_GRANTED is 0 and PERMISSION_DENIED is -1, so the sum is 0
        // only when every permission was granted, e.g. [0, -1] sums to -1. An empty array means
        // the dialog was cancelled, and nothing is called then.
        val permissionCheck = grantResults.sum()

        /*
         * if permissions result is not cancelled
         * that is user has actively responded to the permission dialog
         * notify the same
         */if (grantResults.isNotEmpty() && permissionCheck == PackageManager.PERMISSION_GRANTED) {
            onPermissionsGranted(requestCode)
        }
    }

    fun requestAppPermissions(
        requestedPermissions: Array<String>,
        stringId: Int, requestCode: Int
    ) {
        mErrorString!!.put(requestCode, stringId)
        var permissionCheck = PackageManager.PERMISSION_GRANTED
        val shouldShowRequestPermissionRationale = false
        for (permission in requestedPermissions) {
            // Same summing rule: any missing permission makes the total negative, which triggers
            // the system request.
            permissionCheck =
                permissionCheck + ContextCompat.checkSelfPermission(this, permission)
            Log.e(TAG, "requestedPermissions--"+requestedPermissions)
            Log.e(TAG, "shouldShowRequestPermissionRationale--"+shouldShowRequestPermissionRationale)
        }

        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, requestedPermissions, requestCode)
        } else { /* permission(s) already granted */
            onPermissionsGranted(requestCode)
        }
    }
}
