/*
 * Abstract activity base that adds nothing beyond BaseViewActivity's edge-to-edge setup.
 */
package com.jalbebex.activity;

import android.os.Bundle;

public abstract class HubbleStartActivity extends BaseViewActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
