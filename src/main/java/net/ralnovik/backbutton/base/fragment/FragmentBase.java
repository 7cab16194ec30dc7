/*
 * Declares an empty DialogFragment subclass adding no behavior.
 */
package net.ralnovik.backbutton.base.fragment;

public class FragmentBase extends androidx.fragment.app.DialogFragment {
}
