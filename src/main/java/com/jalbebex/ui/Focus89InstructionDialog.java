/*
 * Shows the SD card setup instructions as a full-width dialog with no title that cannot be
 * cancelled. The "got it" view is the only way out: clicking it dismisses the dialog and then
 * notifies the optional HandleListener.
 */
package com.jalbebex.ui;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.syvalia.R;

public class Focus89InstructionDialog extends Dialog implements OnClickListener {


    public interface HandleListener {
        void onGotIt();
    }

    private TextView mGotItIv;
    private HandleListener mHandleListener;

    public Focus89InstructionDialog(Activity context, HandleListener handleListener) {
        super(context);
        this.mHandleListener = handleListener;
    }

    /*
     * onCreate(Bundle)
     * @see android.app.Dialog#onCreate(android.os.Bundle)
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, or the window rejects the feature request.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.focus89_sdcard_setup_instruction);
        mGotItIv = (TextView) findViewById(R.id.focus89_got_it_tv);
        mGotItIv.setOnClickListener(this);
        // Back presses and touches outside the dialog do not dismiss it, which leaves the "got it"
        // view as the only exit.
        setCancelable(false);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Set in onStart because the window's layout is applied after onCreate: full width, height
        // wrapped to the content.
        if (getWindow() != null)
            getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.focus89_got_it_tv:
                // Dismisses before the callback; a null listener just closes the dialog.
                dismiss();
                if(mHandleListener != null)
                    mHandleListener.onGotIt();
                break;
        }
    }
}
