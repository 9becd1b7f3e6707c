package com.landicorp.android.scan.scanDecoder;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import java.util.Map;

/**
 * Stand-in for the LANDI APOS A8's built-in scanner, a device this host lacks. startScanDecode
 * opens a plain scan screen for request code 1001, where the code is typed: OK hands it to the
 * ResultCallback and returns RESULT_OK; back returns RESULT_CANCELED.
 */
public class ScanDecoder {
    private static ResultCallback callback;

    public interface ResultCallback {
        void onResult(String result);

        void onCancel();

        void onTimeout();
    }

    public ScanDecoder(Context context) {
    }

    public int Create(int cameraId, ResultCallback resultCallback) {
        callback = resultCallback;
        return 0;
    }

    public int startScanDecode(Activity activity, Map<String, String> params) {
        activity.startActivityForResult(new Intent(activity, ScanScreen.class), 1001);
        return 0;
    }

    public void Destroy() {
        callback = null;
    }

    /** The plain scan screen: a field for the code and an OK button. */
    public static class ScanScreen extends Activity {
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
            ok.setOnClickListener(new android.view.View.OnClickListener() {
                @Override
                public void onClick(android.view.View v) {
                    if (callback != null) {
                        callback.onResult(code.getText().toString().trim());
                    }
                    setResult(RESULT_OK);
                    finish();
                }
            });
        }
    }
}
