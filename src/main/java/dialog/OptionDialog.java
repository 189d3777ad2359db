package dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.KeyEvent;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.app.manager.AITD;
import com.mibelor.multiaid.R;

import java.util.ArrayList;

/**
 * A dialog that lists options, one row each (the checked one in bold), with a close button.
 */
public class OptionDialog extends Dialog {

    /** Told which option was picked, or that the dialog was closed or backed out of. */
    public interface Listener {
        void onKeyBack();

        void onItemClicked(AITD.Option option);

        void onCloseClicked();
    }

    private final ArrayList<AITD.Option> options;
    private Listener listener;

    public OptionDialog(Context context, ArrayList<AITD.Option> options) {
        super(context);
        this.options = options;
    }

    public OptionDialog setListener(Listener listener) {
        this.listener = listener;
        return this;
    }

    @Override
    public void show() {
        Context context = getContext();
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, pad);
        for (AITD.Option option : options) {
            TextView row = new TextView(context);
            row.setText(option.getTitle());
            row.setPadding(0, pad / 2, 0, pad / 2);
            row.setTypeface(null, option.isChecked() ? android.graphics.Typeface.BOLD : android.graphics.Typeface.NORMAL);
            row.setOnClickListener(v -> {
                dismiss();
                if (listener != null) {
                    listener.onItemClicked(option);
                }
            });
            root.addView(row);
        }
        TextView close = new TextView(context);
        close.setText(R.string.dialog_cancel);
        close.setGravity(Gravity.END);
        close.setPadding(0, pad / 2, 0, 0);
        close.setOnClickListener(v -> {
            dismiss();
            if (listener != null) {
                listener.onCloseClicked();
            }
        });
        root.addView(close);
        setContentView(root);
        setOnKeyListener((dialog, keyCode, event) -> {
            if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP && listener != null) {
                listener.onKeyBack();
            }
            return false;
        });
        super.show();
    }
}
