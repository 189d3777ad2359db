package ui;

import android.view.View;

import androidx.fragment.app.Fragment;

import com.android.app.util.resource.ResourceUtil;

/**
 * Base of the tab fragments (mine, VIP).
 */
public class BaseFragment extends Fragment {

    /** The page is laid out behind the status bar: its content starts below it. */
    public void applyStatusBarHeight(View view) {
        if (view != null) {
            view.setPadding(view.getPaddingLeft(), view.getPaddingTop() + ResourceUtil.getStatusBarHeight(view.getContext()),
                    view.getPaddingRight(), view.getPaddingBottom());
        }
    }
}
