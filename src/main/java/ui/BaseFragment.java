package ui;

import androidx.fragment.app.Fragment;

/**
 * Base of the tab fragments (mine, VIP).
 */
public class BaseFragment extends Fragment {
}
