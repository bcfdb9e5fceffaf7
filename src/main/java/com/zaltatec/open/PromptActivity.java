/*
 * Shows a single prompt with the failure's dialogtype, mergeErrType and message, and finishes when
 * the OK view is tapped. The layout and view ids are looked up by name at run time, so the
 * resources lebian_prompt, lebian_prompt_message and lebian_prompt_ok must exist in the app's
 * package.
 */
package com.zaltatec.open;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

/**
 * Tells the user which integration check failed (com.zaltatec.open.action.startPromptActivity):
 * the error text that BaseService puts in errContent or errMsg.
 */
public class PromptActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getResources().getIdentifier("lebian_prompt", "layout", getPackageName()));
        String message = getIntent().getStringExtra("errContent");
        // errContent wins, and errMsg is read only when errContent is absent.
        if (message == null) {
            message = getIntent().getStringExtra("errMsg");
        }
        TextView text = findViewById(getResources().getIdentifier("lebian_prompt_message", "id", getPackageName()));
        // A missing int extra shows as 0. For example, dialogtype 3 with no mergeErrType and the
        // message " x " gives "dialogtype=3 mergeErrType=0: x".
        text.setText("dialogtype=" + getIntent().getIntExtra("dialogtype", 0)
                + " mergeErrType=" + getIntent().getIntExtra("mergeErrType", 0) + (message == null ? "" : ": " + message.trim()));
        findViewById(getResources().getIdentifier("lebian_prompt_ok", "id", getPackageName()))
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
    }
}
