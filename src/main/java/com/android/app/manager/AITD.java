package com.android.app.manager;

import android.content.Context;
import android.text.TextUtils;

import com.mibelor.multiaid.R;

import java.util.ArrayList;

import cloud.CloudUtil;
import dialog.OptionDialog;

/**
 * The install-type dialog shown the first time a clone is launched: in the engine (0), as an
 * independent copy (1), or, for WeChat's first clone while the cloud phone is available, on the cloud
 * phone (2). Closing it answers -1.
 */
public class AITD {

    /** Told the chosen install type. */
    public interface TypeListener {
        void onTypeChosen(int type);
    }

    /** One choice of a list dialog. */
    public static class Option {
        private final String title;
        private final String description;
        private final int id;
        private final boolean checked;

        public Option(String title, String description, int id, boolean checked) {
            this.title = title;
            this.description = description;
            this.id = id;
            this.checked = checked;
        }

        public String getTitle() {
            return title;
        }

        public String getDescription() {
            return description;
        }

        public int getId() {
            return id;
        }

        public boolean isChecked() {
            return checked;
        }
    }

    public static void showInstallTypeDialog(Context context, int uid, String pkg, TypeListener listener) {
        ArrayList<Option> options = new ArrayList<>();
        options.add(new Option(context.getString(R.string.install_type_inner), null, 0, true));
        options.add(new Option(context.getString(R.string.install_type_alone), null, 1, false));
        if (uid == 0 && TextUtils.equals(pkg, "com.tencent.mm") && CloudUtil.isCloudEnabled(context)) {
            options.add(new Option(context.getString(R.string.install_type_cloud), null, 2, false));
        }
        new OptionDialog(context, options).setListener(new OptionDialog.Listener() {
            @Override
            public void onKeyBack() {
                listener.onTypeChosen(-1);
            }

            @Override
            public void onItemClicked(Option option) {
                listener.onTypeChosen(option.getId());
            }

            @Override
            public void onCloseClicked() {
                listener.onTypeChosen(-1);
            }
        }).show();
    }
}
