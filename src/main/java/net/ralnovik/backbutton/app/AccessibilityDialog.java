/*
 * Shows the accessibility prompt as a fragment dialog whose OK leads straight to the system
 * accessibility settings.
 */
package net.ralnovik.backbutton.app;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;

import net.ralnovik.backbutton.R;
import net.ralnovik.backbutton.base.fragment.FragmentBase;

/**
 * Asks the user to turn on the accessibility service; OK opens its settings.
 */
public class AccessibilityDialog extends FragmentBase {
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getContext())
                .setMessage(R.string.setup_accessibility_message)
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Opens the general settings list, where the user still has to find and
                        // turn on this app's service.
                        startActivity(new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS));
                    }
                })
                .create();
    }
}
