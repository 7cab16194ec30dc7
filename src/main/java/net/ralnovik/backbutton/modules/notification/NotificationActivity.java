/*
 * Activity that closes itself as soon as it is created, so it never shows anything.
 */
package net.ralnovik.backbutton.modules.notification;

import android.app.Activity;
import android.os.Bundle;

public class NotificationActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
