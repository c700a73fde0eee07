/*
 * A borderless dialog that offers to link a baby profile, with one button whose label and action
 * depend on data from setData. Clicking it either opens a HaloBabyLinkDialog with the stored list
 * and registration id, or starts NorleRaLaunchActivity with the id, and then cancels itself.
 */
package com.util;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.syvalia.R;
import com.jalbebex.norlera.dashboard.NorleRaLaunchActivity;
import com.jalbebex.framework.norlera.babyprofile.model.local.BabyProfileData;

import java.util.List;

public class BabyLinkBenefitsDialog extends Dialog {
    private String mRegId;
    private List<BabyProfileData> mBabyProfileDataList;
    private Button linkNowButton;
    /**
     * Picks both the button label and the click branch; it stays false until setData runs.
     */
    private boolean babyProfileExists;

    public BabyLinkBenefitsDialog(Context context) {
        super(context);

    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A ColorDrawable of 0 is fully transparent, so only the layout's own background shows.
        getWindow().setBackgroundDrawable(new ColorDrawable(0));
        setContentView(R.layout.baby_link_benefits_layout);

        linkNowButton = (Button) findViewById(R.id.link_now_button);
        linkNowButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if(babyProfileExists){
                    HaloBabyLinkDialog finishDialog = new HaloBabyLinkDialog(
                            BabyLinkBenefitsDialog.this.getContext());
                    finishDialog.show();
                    finishDialog.setData(mBabyProfileDataList, mRegId);

                } else{
                    Intent localIntent = new Intent(
                            BabyLinkBenefitsDialog.this.getContext(),
                            NorleRaLaunchActivity.class);
                    // This branch passes only the registration id; the profile list is not sent.
                    localIntent.putExtra("go_to_screen", 10);
                    localIntent.putExtra("reg_id", mRegId);

                    BabyLinkBenefitsDialog.this.getContext().startActivity(
                            localIntent);
                }
                // Runs after either branch, so this dialog always closes on click; cancel also
                // fires any cancel listener.
                BabyLinkBenefitsDialog.this.cancel();

            }
        });
    }

    /**
     * linkNowButton is assigned only in onCreate, so call this after show(), or it will throw a
     * NullPointerException.
     */
    public void setData(List<BabyProfileData> mBabyProfileDataList, String mRegId,boolean babyProfileExists) {
        this.mRegId = mRegId;
        this.mBabyProfileDataList = mBabyProfileDataList;
        this.babyProfileExists=babyProfileExists;
        if(this.babyProfileExists){
            linkNowButton.setText(R.string.link_now);
        }
        else {
            linkNowButton.setText(R.string.add_profile);
        }

    }


}
