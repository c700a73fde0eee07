/*
 * Screen that shows the sleep score explanation layout under a toolbar titled with the sleep score
 * string. Only the toolbar back button gets the click listener, and any click finishes the
 * activity, returning to the caller.
 */
package com.jalbebex.norlera.sleep;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvalia.R;
import com.jalbebex.activity.HubbleStartActivity;

public class SleepScoreInfoActivity extends HubbleStartActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sleep_score_info);
        setActionBar(getString(R.string.sleep_score));
    }

    private void setActionBar(String titleText) {
        TextView title = (TextView) findViewById(R.id.tv_toolbar_title);
        title.setText(titleText);
        ImageView backButton = (ImageView) findViewById(R.id.tv_toolbar_back);
        backButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            default:
                finish();
                break;
        }
    }
}
