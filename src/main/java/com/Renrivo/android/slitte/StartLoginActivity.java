package com.Renrivo.android.slitte;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Login start: starts the Intent passed in "EXTRA_ACTION_INTENT" (the login screen) and finishes.
 */
public class StartLoginActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent next = getIntent().getParcelableExtra("EXTRA_ACTION_INTENT");
        if (next != null) {
            startActivity(next);
        }
        finish();
    }
}
