/*
 * Shows a confirmation dialog whose button asks DeviceManager to update one camera attribute,
 * sending the strings babyProfileId and not_available, and then reports the outcome in a snackbar.
 * setData must supply the API key and camera registration id before the button is tapped, because
 * the request is built from those two fields. On success the dialog cancels itself one second
 * later; on failure it stays open so the user can try again.
 */
package com.util;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Window;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.syvalia.R;
import com.jalbebex.framework.networkinterface.device.DeviceManager;
import com.jalbebex.framework.service.cloudclient.device.pojo.request.DeviceAttribute;
import com.jalbebex.framework.service.cloudclient.device.pojo.response.DeviceAttributeDetails;
import com.jalbebex.registration.PublicDefine;

public class UnlinkBabyDialog extends Dialog {

    private ConstraintLayout rootView;
    private String apiKey;
    private String regID;
    private static final String TAG = UnlinkBabyDialog.class.getSimpleName();

    public UnlinkBabyDialog(@NonNull Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The no-title feature must be requested before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setContentView(R.layout.baby_unlink_layout);
        rootView = findViewById(R.id.root_view);
        findViewById(R.id.unlink_now_button).setOnClickListener(view -> {
            // apiKey and regID are read when the button is tapped, so a setData call made after
            // onCreate still takes effect.
            DeviceAttribute deviceAttribute = new DeviceAttribute(apiKey, regID, "babyProfileId", "not_available");
            DeviceManager.getInstance(getContext()).updateDeviceAttribute(deviceAttribute, new Response.Listener<DeviceAttributeDetails>() {
                @Override
                public void onResponse(DeviceAttributeDetails deviceAttributeDetails) {
                    Log.d(TAG, "unlink profile successful for camera:" + regID);
                    PublicDefine.showSnackBar(getContext(), rootView, getContext().getString(R.string.success), null, null);
                    // Handler() binds to the looper of the thread running this callback. The 1000
                    // ms delay keeps the success snackbar visible before cancel() closes the
                    // dialog.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            cancel();
                        }
                    }, 1000);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    Log.d(TAG, "baby profile linking failed");
                    PublicDefine.showSnackBar(getContext(), true, rootView, getContext().getString(R.string.failed), null, null);
                }
            });
        });
    }

    /**
     * This only stores the two values; nothing is sent until the unlink button is tapped.
     */
    public void setData(String apiKey, String cameraRegId) {
        this.apiKey = apiKey;
        this.regID = cameraRegId;
    }
}
