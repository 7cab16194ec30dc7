package net.ralnovik.backbutton.base.fragment;

import androidx.fragment.app.Fragment;

/**
 * These overrides only forward to super and add nothing.
 */
public class LifecycleFragment extends Fragment {
    @Override
    public void t0() {
        super.t0();
    }

    @Override
    public void y0() {
        super.y0();
    }
}
