package support;

import android.content.Context;

/**
 * A task that closes a dialog when run; subclasses say which dialog in dismiss().
 */
public abstract class DialogDismissTask implements Runnable {

    public final Context context;

    public DialogDismissTask(Context context) {
        this.context = context;
    }

    public abstract void dismiss();

    @Override
    public void run() {
        dismiss();
    }
}
