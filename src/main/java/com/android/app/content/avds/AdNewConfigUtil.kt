package com.android.app.content.avds

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationManager
import androidx.core.content.ContextCompat

/**
 * The coarse location that ad requests carry, read from the system's last known one.
 */
object AdNewConfigUtil {

    var location: Location? = null
        private set

    /**
     * Returns the kept location, read again when refresh is set or none is kept; null without the
     * location permission or a known location.
     */
    fun getLocationInfo(context: Context, refresh: Boolean): Location? {
        if ((refresh || location == null) && ContextCompat.checkSelfPermission(context,
                Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            val manager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
            location = manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER) ?: location
        }
        return location
    }
}
