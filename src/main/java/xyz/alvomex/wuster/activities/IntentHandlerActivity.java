/*
 * Acts as a trampoline: on creation and on each new intent it launches MainActivity and finishes
 * at once, so it never stays on screen.
 */
package xyz.alvomex.wuster.activities;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Forwards incoming intents into MainActivity with the original URI preserved.
 */
public class IntentHandlerActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        forwardToMain(getIntent());
        finish();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        forwardToMain(intent);
        finish();
    }

    public final void forwardToMain(Intent incomingIntent) {
        if (incomingIntent == null) {
            return;
        }
        Intent mainIntent = new Intent(this, MainActivity.class);
        // Only the data URI is copied; extras and flags of the incoming intent are not carried
        // over.
        mainIntent.setData(incomingIntent.getData());
        startActivity(mainIntent);
    }
}
