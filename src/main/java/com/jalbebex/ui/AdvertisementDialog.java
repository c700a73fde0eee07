/*
 * Shows a full-screen, untitled dialog with an image and one button, both driven by remote config
 * values read in onCreateView. A plan status of 0 makes the button an interested action: it logs
 * an analytics event and opens a confirmation whose OK dismisses everything and reports RESULT_OK
 * to the target fragment. Any other status makes it a buy action that logs a view event and opens
 * ManagePlanActivity. onStart relies on the views and values that onCreateView has already set.
 */
package com.jalbebex.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;

import androidx.fragment.app.DialogFragment;

import com.syvalia.R;
import com.jalbebex.analytics.HubbleAnalyticsManager;
import com.jalbebex.subscription.ManagePlanActivity;
import com.jalbebex.util.HubbleRemoteConfigUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Locale;

public class AdvertisementDialog extends DialogFragment {
    /**
     * Formatted with the remote-config prefix, so a prefix of promo yields the event names
     * promo_view and promo_interested.
     */
    private static final String ADVERTISEMENT_VIEW = "%s_view";
    private static final String ADVERTISEMENT_INTERESTED = "%s_interested";
    private Button mAdvertisementButton;
    private ImageView mWebImageView;
    private String mWebUrL;
    /**
     * Set by either onAttach overload and used as the Intent context when opening the plan screen.
     */
    private Context mContext = null;
    /**
     * Stays 0 until onCreateView reads the remote value, and 0 selects the interested flow.
     */
    private long mPlanStatus = 0;
    private static final int MANAGE_PLAN_REQUEST_CODE = 1010;

    /**
     * Create a new instance of AdvertisementDialog with empty arguments.
     */
    public static AdvertisementDialog newInstance() {
        AdvertisementDialog dialogFragment = new AdvertisementDialog();
        Bundle args = new Bundle();
        dialogFragment.setArguments(args);
        return dialogFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.Dialog_NoTitle);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mContext = activity;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The window is sized here, once the dialog's window exists, so it fills the screen; the
        // image loads only when a URL was configured.
        Window window = getDialog().getWindow();
        if (window != null) {
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
        }
        if (mWebUrL != null) {
            ImageLoader.getInstance().displayImage(mWebUrL, mWebImageView);
        }
        mAdvertisementButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String prefix = HubbleRemoteConfigUtil.getInstance().getString("advertisement_analytics_name");
                // Reads the same plan status captured in onCreateView, so the button label and the
                // action it takes always agree.
                if (mPlanStatus == 0) {
                    String bss_intrested = String.format(Locale.US, ADVERTISEMENT_INTERESTED, prefix);
                    HubbleAnalyticsManager.getInstance(getActivity()).advertisementTrack(bss_intrested);
                    AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());

                    LayoutInflater inflater = getLayoutInflater();
                    View advertisementDialog = inflater.inflate(R.layout.dialog_showing_interested, null);

                    alert.setView(advertisementDialog);

                    // Not cancelable, so OK is the only way out, and it closes both this
                    // confirmation and the advertisement.
                    alert.setCancelable(false);
                    alert.setNegativeButton(getResources().getText(R.string.ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int which) {
                            dialogInterface.dismiss();
                            AdvertisementDialog.this.dismiss();
                            // The result reaches the target fragment only if one was set and the
                            // fragment is still attached; the activity's own intent is passed as
                            // the data.
                            if (getTargetFragment() != null && getActivity() != null) {
                                getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, getActivity().getIntent());
                            }
                        }
                    });
                    alert.show();
                } else {
                    String bss_view = String.format(Locale.US, ADVERTISEMENT_VIEW, prefix);
                    HubbleAnalyticsManager.getInstance(getActivity()).advertisementTrack(bss_view);
                    Intent intent = new Intent(mContext, ManagePlanActivity.class);
                    startActivityForResult(intent, MANAGE_PLAN_REQUEST_CODE);
                    AdvertisementDialog.this.dismiss();
                }
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.advertisement_layout, container, false);
        mAdvertisementButton = (Button) v.findViewById(R.id.advertiment_button);
        mWebImageView = (ImageView) v.findViewById(R.id.bss_image_view);
        // Read on every view creation, so a recreated dialog picks up the current remote values.
        mPlanStatus = HubbleRemoteConfigUtil.getInstance().getLong("advertisement_plan_status");
        mWebUrL = HubbleRemoteConfigUtil.getInstance().getString("advertisement_image_url");
        if (mPlanStatus == 0) {
            mAdvertisementButton.setText(getResources().getString(R.string.bss_intersted));
        } else {
            mAdvertisementButton.setText(getResources().getString(R.string.buy_now));
        }
        return v;
    }
}
