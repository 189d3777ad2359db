package translate;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.Map;

/**
 * The cloud part's dialogs: a plain dialog over one of its layouts, and the answer of the player's
 * address screen.
 */
public class CloudTranslateDialog {

    public interface CloudTranslateListener {
        void onStart(@NotNull String ip, boolean isVideoMode, boolean remoteNetProxyClose, boolean machineBackClickClose,
                     @Nullable Map<String, Integer> ipListMap, boolean control,
                     boolean screenshot, boolean recordScreen, boolean webRTCMode);

        void onClose();
    }

    public static Dialog createDialog(Context context, int layoutRes) {
        Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(layoutRes);
        return dialog;
    }
}
