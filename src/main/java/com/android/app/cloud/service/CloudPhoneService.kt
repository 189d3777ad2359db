package com.android.app.cloud.service

import android.app.Service
import android.content.Intent
import android.os.IBinder
import android.util.Log
import com.mibelor.multiaid.util.log.LogUtil

class CloudPhoneService : Service() {
    val logTag: String = "CloudPhoneService"
    /**
     * Returning null means clients cannot bind; this service is only started.
     */
    override fun onBind(intent: Intent?): IBinder? {
        Log.d(logTag, "onBind: ")
        return null
    }

    override fun onCreate() {
        super.onCreate()
        Log.d(logTag, "onCreate: ")
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        Log.d(logTag, "onStartCommand: ${intent?.action}, flags = $flags, startId = $startId")
        // Check hasExtra first so a start without the extra leaves the logging setting unchanged
        // instead of resetting it to false.
        if (intent != null && intent.hasExtra("logEnable")) {
            LogUtil.logEnabled = intent.getBooleanExtra("logEnable", false)
            Log.d(logTag, "onStartCommand: logEnable = ${LogUtil.logEnabled}")
        }
        return super.onStartCommand(intent, flags, startId)
    }
}
