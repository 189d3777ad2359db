/*
 * Shows the cloud translate screen with the token stored for the launcher's uid and whether that
 * uid has a saved session, then waits on the screen's listener. When onStart fires, it copies the
 * chosen address, video mode and proxy flag into the inherited handler fields and the other
 * switches into the launcher config, then calls next(). onClose only logs, so closing the screen
 * does not advance past this handler.
 */
package app.launch;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.android.app.cloud.zmcaplayer.launch.CloudTranslateActivity;

import java.util.Map;

import launcher.CloudLauncher;
import session.CloudSessionStore;
import translate.CloudTranslateDialog;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class CustomDialogLaunchHandler extends LaunchHandler {
    private static final String TAG = "LaunchHandlerCustomDialog";

    public CustomDialogLaunchHandler(Context context, CloudLauncher cloudLauncher) {
        super(context, cloudLauncher);
    }

    @Override
    public void run() {
        // The token and the session flag are both looked up by the launcher's uid, once, before
        // the screen opens.
        String currentToken = CloudSessionStore.getInstance().getToken(cloudLauncher.getUid());
        boolean isSessionSaved = CloudSessionStore.getInstance().hasSession(cloudLauncher.getUid());
        CloudTranslateActivity.Companion.show(context, currentToken, isSessionSaved, new CloudTranslateDialog.CloudTranslateListener() {

            @Override
            public void onStart(@NotNull String ip, boolean isVideoMode, boolean remoteNetProxyClose, boolean machineBackClickClose,
                    @Nullable Map<String, Integer> ipListMap, boolean control,
                    boolean screenshot, boolean recordScreen, boolean webRTCMode) {
                Log.d(TAG, "onStart: " + ip + " isVideoMode: " + isVideoMode
                        + " remoteNetProxyClose: " + remoteNetProxyClose
                        + ", backExit = " + machineBackClickClose
                        + ", ipListMap: " + ipListMap
                        + ", launchPhone: " + control
                        + ", screenshot = " + screenshot
                        + ", recordVideo = " + recordScreen
                        + ", isVideoWebRTC = " + webRTCMode
                );

                if (!TextUtils.isEmpty(ip) && ip.contains(":")/*validate ip*/) {
                    address = ip;
                }
                // Video mode is on if either flag is set, so webRTCMode true with isVideoMode
                // false still gives true.
                videoMode = isVideoMode || webRTCMode; // 优先 WebRTC 模式
                // The listener reports the proxy as closed, while the handler keeps the opposite
                // sense.
                remoteNetProxyOpen = !remoteNetProxyClose;

                cloudLauncher.getConfig().setBackExit(machineBackClickClose);
                cloudLauncher.getConfig().setIpListMap(ipListMap);
                cloudLauncher.getConfig().setLaunchPhone(control);
                cloudLauncher.getConfig().setScreenshot(screenshot);
                cloudLauncher.getConfig().setRecordVideo(recordScreen);
                cloudLauncher.getConfig().setVideoWebRTC(webRTCMode);
                // next() runs only after every field and config value above is written, so
                // whatever runs after it sees the new values.
                next();
            }

            @Override
            public void onClose() {
                // No next() here, so closing the screen ends this launch path.
                Log.d(TAG, "onClose: ");
            }
        });
    }
}
