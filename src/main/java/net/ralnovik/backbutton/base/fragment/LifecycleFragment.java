/*
 * Declares a Fragment whose pause and resume overrides only call the superclass.
 */
package net.ralnovik.backbutton.base.fragment;

import androidx.fragment.app.Fragment;

public class LifecycleFragment extends Fragment {
    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
