package com.mibelor.multiaid.feedback;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * A horizontal progress dialog for a download. With showProgress false the bar moves but the
 * numbers beside it stay hidden.
 */
public class DownloadProgressDialog extends ProgressDialog {

    public DownloadProgressDialog(Context context) {
        super(context);
    }

    public static class ProgressDialogBuilder {
        private String message;
        private int max = 100;
        private int progress;
        private boolean showProgress = true;
        private boolean cancelable;

        public ProgressDialogBuilder setMessage(String message) {
            this.message = message;
            return this;
        }

        public ProgressDialogBuilder setMax(int max) {
            this.max = max;
            return this;
        }

        public ProgressDialogBuilder setProgress(int progress) {
            this.progress = progress;
            return this;
        }

        public ProgressDialogBuilder setShowProgress(boolean showProgress) {
            this.showProgress = showProgress;
            return this;
        }

        public ProgressDialogBuilder cancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public DownloadProgressDialog build(Context context) {
            DownloadProgressDialog dialog = new DownloadProgressDialog(context);
            dialog.setProgressStyle(STYLE_HORIZONTAL);
            dialog.setMessage(message);
            dialog.setMax(max);
            dialog.setProgress(progress);
            dialog.setCancelable(cancelable);
            if (!showProgress) {
                dialog.setProgressNumberFormat(null);
                dialog.setProgressPercentFormat(null);
            }
            return dialog;
        }
    }
}
