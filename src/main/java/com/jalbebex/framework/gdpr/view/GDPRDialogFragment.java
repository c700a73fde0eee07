/*
 * Shows a consent dialog with terms text and two checkboxes, and records the user's choice both
 * remotely and locally. newInstance stores the arguments, onCreate reads them, and onCreateView
 * renders them as HTML, so that order must hold. On continue the terms box must be ticked; the two
 * choices are broadcast in the app, posted through the view model, then saved locally with a dirty
 * flag that is set when the upload failed, and the dialog closes after either outcome. The upload
 * subscription sits in a CompositeDisposable that onDestroy disposes.
 */
package com.jalbebex.framework.gdpr.view;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.ViewModelProviders;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.jalbebex.framework.R;
import com.jalbebex.framework.common.util.URLSpanNoUnderline;
import com.jalbebex.framework.gdpr.model.local.Consent;
import com.jalbebex.framework.gdpr.model.remote.Features;
import com.jalbebex.framework.gdpr.viewmodel.GDPRViewModel;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;

public class GDPRDialogFragment extends DialogFragment {
    private static final String TAG = GDPRDialogFragment.class.getSimpleName();

    /**
     * Bundle keys, which must match between newInstance and onCreate.
     */
    private static final String TERM_CONDITION = "term_condition";
    private static final String UPDATE_TERM_CONDITION = "update_term_condition";

    private TextView continueButton;
    private CheckBox termsService;
    private CheckBox emailOpt;
    private String apiKey;
    private String emailId;
    private boolean isEURegion = true;
    private String mUpdateTermCondition;
    private String mTermCondition;

    /**
     * Holds the upload subscription so onDestroy can cancel it.
     */
    private CompositeDisposable compositeDisposable = new CompositeDisposable();

    private GDPRViewModel gdprViewModel;

    /**
     * Values go into the argument bundle so they are restored when the system recreates the
     * fragment.
     */
    public static GDPRDialogFragment newInstance(String apiKey, String emailID, String updateTermCondition, String termCondition) {
        GDPRDialogFragment fragment = new GDPRDialogFragment();
        Bundle args = new Bundle();
        args.putString("API_KEY", apiKey);
        args.putString("EMAIL", emailID);
        args.putString(UPDATE_TERM_CONDITION, updateTermCondition);
        args.putString(TERM_CONDITION, termCondition);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Relies on the fragment having been built by newInstance, since a fragment without
        // arguments gets null from getArguments().
        apiKey = getArguments().getString("API_KEY");
        emailId = getArguments().getString("EMAIL", null);
        mUpdateTermCondition = getArguments().getString(UPDATE_TERM_CONDITION);
        mTermCondition  = getArguments().getString(TERM_CONDITION);

    }

    public void dismissDialog() {
        // Allowing state loss avoids an IllegalStateException when the network reply arrives after
        // the host has already saved its state.
        dismissAllowingStateLoss();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The transparent window background lets the layout's own background show in place of the
        // default dialog frame.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.gdpr_layout, container, false);
        // The view model is scoped to this fragment and survives configuration changes.
        gdprViewModel = ViewModelProviders.of(this).get(GDPRViewModel.class);

        final TextView termsMsg = view.findViewById(R.id.terms_msg);
        // LinkMovementMethod makes the links parsed from the HTML respond to taps.
        termsMsg.setText(Html.fromHtml(mUpdateTermCondition));
        termsMsg.setMovementMethod(LinkMovementMethod.getInstance());

        final TextView termsAgreeMsg = view.findViewById(R.id.terms_agree_msg);
        termsAgreeMsg.setText(Html.fromHtml(mTermCondition));
        termsAgreeMsg.setMovementMethod(LinkMovementMethod.getInstance());

        final TextView agreeEmailText = view.findViewById(R.id.agree_email_text);
        agreeEmailText.setText(getResources().getString(R.string.offer_hubble_condition));


        // Must run after the HTML is set, because the URLSpans to replace are the ones
        // Html.fromHtml created; a link spanning characters 5 to 12 becomes a no-underline link on
        // the same range.
        termsMsg.setText(getSpanableString(termsMsg.getText()));
        termsAgreeMsg.setText(getSpanableString(termsAgreeMsg.getText()));

        continueButton = view.findViewById(R.id.continue_button);

        termsService = view.findViewById(R.id.terms_agree);
        // Only changes the button's look; the button stays clickable and the click handler
        // enforces the tick.
        termsService.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                continueButton.setBackgroundResource(R.drawable.continue_bg_enabled);
            } else {
                continueButton.setBackgroundResource(R.drawable.continue_bg);
            }
        });

        emailOpt = view.findViewById(R.id.agree_email);

        continueButton.setOnClickListener(v -> {
            // With the terms unticked, a toast is shown and nothing is sent or saved.
            if (!termsService.isChecked()) {
                Toast.makeText(getActivity(),getString(R.string.agree_terms_err_msg),Toast.LENGTH_SHORT).show();
                return;
            }
            Features term = new Features();
            term.setFeature("UNO_TermsOfService");
            // Always true at this point because of the check above.
            term.setConsent(termsService.isChecked());

            Features marketingEmail = new Features();
            marketingEmail.setFeature("UNO_Marketing");
            marketingEmail.setConsent(emailOpt.isChecked());

            Features[] features = {term, marketingEmail};
            // Sent before the upload and regardless of its outcome, carrying the marketing choice
            // under "SubscribeMarketing" to receivers in the same app.
            Intent intent = new Intent("UpdateMarketingConsent");
            intent.putExtra("SubscribeMarketing", marketingEmail.getConsent());
            LocalBroadcastManager.getInstance(getContext().getApplicationContext()).sendBroadcast(intent);

            // The request is subscribed on the io scheduler to keep it off the main thread, and
            // results are observed on the main thread so the handlers can dismiss the dialog.
            gdprViewModel.updateConsentList(apiKey, features)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(responseBody -> {
                                Log.d(TAG, responseBody.toString());
                                // Success stores both consents with dirty false.
                                updateLocalDatabase(features, false);
                                dismissDialog();
                            }, throwable -> {
                                Log.d(TAG, String.valueOf(throwable.getLocalizedMessage()));
                                // Failure still stores the user's choice, with dirty true so these
                                // rows can be told apart from uploaded ones.
                                updateLocalDatabase(features, true);
                                dismissDialog();
                            },
                            () -> {
                                Log.d(TAG, "Completed");
                            }, disposable -> {
                                // Registering the disposable at subscription time lets onDestroy
                                // cancel an upload that is still in flight.
                                compositeDisposable.add(disposable);
                            });
        });
        return view;
    }

    /**
     * Copies each feature's name and consent into a Consent, gives every one the same dirty flag,
     * and passes the list to the view model in one insert; for the two features and a failed
     * upload, two Consent rows with dirty true are inserted.
     */
    private void updateLocalDatabase(Features[] featuresList, boolean isDirty) {
        ArrayList<Consent> consentArrayList = new ArrayList<>();
        for (Features features : featuresList) {
            Consent consent = new Consent();
            consent.setFeature(features.getFeature());
            consent.setConsent(features.getConsent());
            consent.setDirty(isDirty);
            consentArrayList.add(consent);
        }
        gdprViewModel.insertAllConsents(consentArrayList);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // If the fragment is destroyed before the reply arrives, disposing stops both handlers, so
        // no local save happens.
        compositeDisposable.dispose();
    }

    // Replaces every link span with one that is drawn without underline.
    private Spannable getSpanableString(CharSequence text) {
        Spannable spannableTermMsgText = new SpannableString(text);
        URLSpan[] urlSpans = spannableTermMsgText.getSpans(0, spannableTermMsgText.length(), URLSpan.class);
        for (URLSpan span : urlSpans) {
            // Start and end are read before removal, because a span that has been removed no
            // longer reports a position.
            int spanStart = spannableTermMsgText.getSpanStart(span);
            int spanEnd = spannableTermMsgText.getSpanEnd(span);
            spannableTermMsgText.removeSpan(span);
            span = new URLSpanNoUnderline(span.getURL());
            // The replacement span is set with flags 0 on the same range as the original.
            spannableTermMsgText.setSpan(span, spanStart, spanEnd, 0);
        }
        return spannableTermMsgText;
    }
}
