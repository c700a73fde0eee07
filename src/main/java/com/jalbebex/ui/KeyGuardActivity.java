/*
 * Base activity for screens that must appear over the lock screen, react to app-wide deep-link
 * events and use the app's chosen language. The flags that dismiss the keyguard and show the
 * window when locked are added in onCreate and cleared in onDestroy. The activity is subscribed to
 * the default EventBus only between onStart and onStop, so it does not handle MessageEvents posted
 * while it is stopped. Contexts are wrapped with the locale built from HubbleApplication's current
 * language code.
 */
package com.jalbebex.ui;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import com.jalbebex.HubbleApplication;
import com.jalbebex.events.MessageEvent;
import com.jalbebex.ui.Subs.ViewPlansActivity;
import com.jalbebex.util.LocalizationUtil;

import de.greenrobot.event.EventBus;

import java.util.Locale;

public abstract class KeyGuardActivity extends AppCompatActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // show Over keyGuardActivity managing lock screen
        dismissKeyGuardLock(true);

    }

    @Override
    protected void onStart() {
        super.onStart();
        // While registered, EventBus calls onEventMainThread on the main thread for each
        // MessageEvent that is posted.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Removes the same flag pair that onCreate added.
        dismissKeyGuardLock(false);
    }

    private void dismissKeyGuardLock(boolean isLock) {

        // Without a window there is nothing to flag, so both setup and teardown are skipped.
        if (getWindow() == null) {
            return;
        }

        if (isLock) {
            getWindow().addFlags(
                    WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD |
                            WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
            );


        } else {

            getWindow().clearFlags(
                    WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD |
                            WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
            );
        }

    }

    public void onEventMainThread(MessageEvent event) {

        if(event.getEventCode() == 1020){

            String eventMessage = event.getEventMessage();
            String planName = null;
            // An optional extra, converted with toString, names the plan for the upgrade promo.
            if(event.getExtra() != null){
                planName = event.getExtra().toString();
            }

            // The listed links are checked first, so a message that contains one of them and also
            // upgradepromo takes this branch.
            if (eventMessage.contains("action://h2o/norleRa") ||
                    eventMessage.contains("action://h2o/manageplan") ||
                    eventMessage.contains("action://h2o/plans") ||
                    eventMessage.contains("action://h2o/events") ||
                    eventMessage.contains("action://h2o/splitscreen") ||
                    eventMessage.contains("action://h2o/dailysummary") ||
                    eventMessage.contains("action://h2o/smartzone")){

                Uri uri = Uri.parse(eventMessage);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                try {
                    // A link with no handling activity is logged and otherwise ignored.
                    startActivity(intent);
                } catch (ActivityNotFoundException ex) {
                    Log.e("KeyGuardActivity","" +ex.getMessage());
                    ex.printStackTrace();
                }


            } else if (eventMessage.contains("action://h2o/upgradepromo")) {
                try {
                    final Intent vfIntent=new Intent(KeyGuardActivity.this, ViewPlansActivity.class).putExtra("isUpgradePromoOffer",true);
                    // The plan name is attached only when it is non-null and non-empty.
                    if(planName!=null && !planName.isEmpty()){
                        vfIntent.putExtra("planName",planName);
                    }
                    // The plans screen opens 3000 ms later through a Handler bound to the calling
                    // thread's looper, which is the main thread for this callback.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            startActivity(vfIntent);
                        }
                    }, 3000);
                } catch (Exception e) {
                    Log.e("KeyGuardActivity","" +e.getMessage());
                    e.printStackTrace();
                }
            }

        }

    }


    // For localization
    @Override
    public Context getBaseContext() {
        // Wraps the base context on every call, building a new Locale from the current language
        // code each time.
        return LocalizationUtil.applyLanguageContext(super.getBaseContext(), new Locale(HubbleApplication.AppContext.getCurrentLanguageCode()));
    }
    @Override
    public Context getApplicationContext() {
        Context context = super.getApplicationContext();
        LocalizationUtil.applyLanguageContext(context, new Locale(HubbleApplication.AppContext.getCurrentLanguageCode()));
        return context;
    }
    @Override
    public void attachBaseContext(Context newBase) {
        // Wraps the incoming context before it is attached, so resources loaded through this
        // activity use the app's selected language rather than the device's.
        super.attachBaseContext(LocalizationUtil.applyLanguageContext(newBase, new Locale(HubbleApplication.AppContext.getCurrentLanguageCode())));
    }
}
