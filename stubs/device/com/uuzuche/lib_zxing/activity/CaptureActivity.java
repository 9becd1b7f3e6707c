package com.uuzuche.lib_zxing.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

/**
 * Stand-in for the camera scan screen of the zxing library (not served; this host has no camera).
 * The code is typed: OK returns result_type 1 with result_string, or result_type 2 when no code
 * was read.
 */
public class CaptureActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        final EditText code = new EditText(this);
        Button ok = new Button(this);
        ok.setText("确定");
        layout.addView(code);
        layout.addView(ok);
        setContentView(layout);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = code.getText().toString().trim();
                Bundle bundle = new Bundle();
                bundle.putInt("result_type", text.isEmpty() ? 2 : 1);
                bundle.putString("result_string", text);
                setResult(RESULT_OK, new Intent().putExtras(bundle));
                finish();
            }
        });
    }
}
