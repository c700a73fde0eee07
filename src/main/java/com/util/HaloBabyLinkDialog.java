/*
 * Shows a borderless pop-up listing up to three baby profiles and links the tapped one to a
 * device. The caller shows the dialog first, which builds the rows in onCreate. It then passes the
 * profile list and the device registration id to setData, which fills the row names and hides
 * unused rows. A row tap picks the profile at the same list position and sends it as a device
 * attribute update. Success closes the dialog a second later; failure leaves it open with an error
 * message.
 */
package com.util;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.syvalia.R;
import com.jalbebex.HubbleApplication;
import com.jalbebex.SecureConfig;
import com.jalbebex.framework.norlera.babyprofile.model.local.BabyProfileData;
import com.jalbebex.framework.networkinterface.device.DeviceManager;
import com.jalbebex.framework.service.cloudclient.device.pojo.request.DeviceAttribute;
import com.jalbebex.framework.service.cloudclient.device.pojo.response.DeviceAttributeDetails;
import com.jalbebex.registration.PublicDefine;

import java.util.List;

public class HaloBabyLinkDialog extends Dialog implements View.OnClickListener {

    private LinearLayout mBaby1LL;
    private LinearLayout mBaby2LL;
    private LinearLayout mBaby3LL;

    private TextView mBabyName1;
    private TextView mBabyName2;
    private TextView mBabyName3;

    private RelativeLayout mRootView;
    private Button mCancelButton;


    /**
     * App-wide config; it supplies the portal token sent with each link request.
     */
    private SecureConfig settings;
    private List<BabyProfileData> mBabyProfileDataList;
    private static final String TAG = "HaloBabyLinkDialog";
    /**
     * Registration id of the device to link, set by setData and read when the request is built and
     * logged.
     */
    private String mRegId;

    public HaloBabyLinkDialog(Context context) {
        super(context);
        settings = HubbleApplication.AppConfig;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A fully transparent window background, so only the layout's own shapes show around the
        // content.
        this.getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));
        setContentView(R.layout.baby_link_profile_layout);
        mRootView = (RelativeLayout) findViewById(R.id.root_view);
        mBaby1LL = (LinearLayout) findViewById(R.id.baby1);
        mBaby2LL = (LinearLayout) findViewById(R.id.baby2);
        mBaby3LL = (LinearLayout) findViewById(R.id.baby3);
        mBabyName1 = (TextView) findViewById(R.id.baby1_name);
        mBabyName2 = (TextView) findViewById(R.id.baby2_name);
        mBabyName3 = (TextView) findViewById(R.id.baby3_name);

        mBaby1LL.setOnClickListener(this);
        mBaby2LL.setOnClickListener(this);
        mBaby3LL.setOnClickListener(this);

        mCancelButton = (Button) findViewById(R.id.cancel_btn);
        // Cancel only closes the dialog when it is on screen, so a tap after it has already closed
        // does nothing.
        mCancelButton.setOnClickListener(view -> {

            if (isShowing())
                cancel();


        });


    }

    /**
     * Needs the views found in onCreate, so call it only after the dialog has been shown. A null
     * list cancels the dialog at once. Only sizes 1, 2 and 3 change the rows: with 2 profiles the
     * first two names are set and the third row is hidden. Any other size leaves all three rows as
     * laid out.
     */
    public void setData(final List<BabyProfileData> babyProfileDataList, final String mRegId) {
        if (babyProfileDataList == null) {
            cancel();
            return;
        }
        this.mRegId = mRegId;
        mBabyProfileDataList = babyProfileDataList;
        if (babyProfileDataList.size() == 1) {
            mBabyName1.setText(babyProfileDataList.get(0).getName());
            mBaby2LL.setVisibility(View.GONE);
            mBaby3LL.setVisibility(View.GONE);
        } else if (babyProfileDataList.size() == 2) {
            mBabyName1.setText(babyProfileDataList.get(0).getName());
            mBabyName2.setText(babyProfileDataList.get(1).getName());
            mBaby3LL.setVisibility(View.GONE);
        } else if (babyProfileDataList.size() == 3) {
            mBabyName1.setText(babyProfileDataList.get(0).getName());
            mBabyName2.setText(babyProfileDataList.get(1).getName());
            mBabyName3.setText(babyProfileDataList.get(2).getName());
        }
    }

    /**
     * The tapped row picks the profile at the same index (the second row sends element 1), so the
     * list order must match the order setData used for the names.
     */
    @Override
    public void onClick(final View view) {
        switch (view.getId()) {

            case R.id.baby1:
                linkBabyProfile(mBabyProfileDataList.get(0));
                break;
            case R.id.baby2:
                linkBabyProfile(mBabyProfileDataList.get(1));
                break;
            case R.id.baby3:
                linkBabyProfile(mBabyProfileDataList.get(2));
                break;
        }
    }

    /**
     * Builds one attribute update keyed babyProfileId, with the profile's id as text, for the
     * stored registration id. It carries the saved portal token, or null if none is stored.
     */
    @SuppressLint("LongLogTag")
    private void linkBabyProfile(BabyProfileData babyProfileData) {
        DeviceAttribute deviceAttributes = new DeviceAttribute(settings.getString("string_PortalToken", null)
                , mRegId, "babyProfileId", babyProfileData.getBabyProfileId().toString());

        DeviceManager.getInstance(getContext()).updateDeviceAttribute(deviceAttributes,
                new Response.Listener<DeviceAttributeDetails>() {
                    @Override
                    public void onResponse(DeviceAttributeDetails response) {

                        Log.d(TAG, "baby profile:" + babyProfileData.getName() + " linked to " + mRegId);
                        PublicDefine.showSnackBar(getContext(), mRootView, getContext().getString(R.string.success), null ,null);
                        Handler handler = new Handler();
                        final int delay = 1000; // 1000 milliseconds == 1 second
                        // The success message stays visible for 1000 ms before the dialog cancels
                        // itself.
                        handler.postDelayed(new Runnable() {
                            public void run() {
                                cancel();
                            }
                        }, delay);
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.d(TAG, "baby profile linking failed");
                        // On failure the dialog stays open, so the user can pick again or cancel.
                        // The extra true flag is the only difference from the success snack bar
                        // call.
                        PublicDefine.showSnackBar(getContext(), true,  mRootView, getContext().getString(R.string.baby_link_failed), null, null);
                    }
                });
    }
}
