package f6;

import androidx.fragment.app.Fragment;

import t7.ProgressHandler;

/**
 * The progress handler of a fragment page.
 */
public class FragmentIdleHandler implements ProgressHandler {
    public final Fragment fragment;

    public FragmentIdleHandler(Fragment fragment) {
        this.fragment = fragment;
    }
}
