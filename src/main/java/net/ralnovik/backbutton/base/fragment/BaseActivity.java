package net.ralnovik.backbutton.base.fragment;

import androidx.fragment.app.FragmentActivity;

/**
 * Base of the app's screens, so that they can host fragments and dialogs.
 */
public class BaseActivity extends FragmentActivity {
}
