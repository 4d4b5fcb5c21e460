// Stand-in for the barcode scanner plug-in's camera activity (no camera here): it shows the default
// text it was given, when asked to show its UI, and reads no code.
package com.c4mprod.ezcodescanner.camera;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class CameraActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getIntent().getBooleanExtra("show_ui", false)) {
            TextView text = new TextView(this);
            text.setText(getIntent().getStringExtra("default_text"));
            setContentView(text);
        }
    }
}
