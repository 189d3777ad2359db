/*
 * Handles a tap on an app entry by building a key from its package name and uid and looking up a
 * package under that key. If no package is found it opens the mirror producer screen; otherwise it
 * opens the installed view and then launches the key with the uid.
 */
package app.launch2

import android.content.Context
import com.android.app.alone.producer.Producer
import com.android.app.mirror.ui.MirrorProducerActivity
import com.mibelor.multiaid.feedback.AloneLauncher
import com.mibelor.multiaid.feedback.AppInfo
import com.mibelor.multiaid.util.log.LogUtil
import apps.AppPackageUtil

object ProducerHelper {
    fun handleItemClick(context: Context, appInfo: AppInfo) {
        val key = Producer.getAlonePkgName(appInfo.packageName, appInfo.uid)
        val producerPackageInfo = AppPackageUtil.getPackageInfo(context, key)
        LogUtil.log("ProducerHelper", "onItemClick: localPackageInfo=$producerPackageInfo, $key")
        if (producerPackageInfo == null) {
            MirrorProducerActivity.navigator.startActivity(context, appInfo.packageName, false, appInfo.uid)
        } else {
            MirrorProducerActivity.navigator.startInstalled(context, appInfo.packageName, appInfo.uid)
            AloneLauncher.launch(key, appInfo.uid)
        }
    }
}
