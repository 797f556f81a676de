package app.ui;

import androidx.fragment.app.Fragment;

/**
 * Overview screen; it has no content. Only its name is used, as a tag in LogTags.
 */
public class OverviewFragment extends Fragment {
}
