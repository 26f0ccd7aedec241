/*
 * Relays incoming intents to MainActivity carrying only their data URI, so extras and action are
 * dropped. It finishes right after each one, so it never stays on the back stack.
 */
package xyz.alvomex.wuster;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class IntentHandlerActivity extends AppCompatActivity {
    public final void forwardIntent(Intent intent) {
        if (intent == null) return;
        Intent forward = new Intent(this,MainActivity.class);
        forward.setData(intent.getData());
        startActivity(forward);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        forwardIntent(getIntent());
        finish();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent in step with the newest intent.
        setIntent(intent);
        forwardIntent(intent);
        finish();
    }
}
