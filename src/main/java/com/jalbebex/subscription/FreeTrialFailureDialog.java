/*
 * A plain dialog for a failed free trial. It uses a transparent, untitled window with the failure
 * layout, and its OK text closes it.
 */
package com.jalbebex.subscription;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.syvalia.R;

public class FreeTrialFailureDialog extends Dialog {
    private Context mContext;

    private TextView mOk;

    public FreeTrialFailureDialog(Context context) {
        super(context);
        mContext = context;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, which is why this call comes
        // first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setContentView(R.layout.free_trial_failure_layout);

        mOk = (TextView) findViewById(R.id.free_trial_failure_ok);
        mOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The click closes the dialog only if it is still showing.
                if (isShowing()) {
                    dismiss();
                }
            }
        });
    }
}
