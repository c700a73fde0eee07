/*
 * Asks whether to keep using mobile data, offering three choices. The tapped choice goes to the
 * listener given at construction, and then the dialog dismisses itself.
 */
package com.util;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.syvalia.R;

/**
 * 
 * MobileDatausageWarningDialog.java
 * 
 * This class asks the user whether to go on while using mobile data
 */
public class MobileDatausageWarningDialog extends Dialog
		implements
			android.view.View.OnClickListener

{
    /** Continue option. */
    Button yes;

	/** Continue and don't ask again option. */
	Button yesAndDontAsk;

	/** Cancel option. */
	Button no;

	/** The mMobiledataWarningListener. */
	private MobileDatausageWarningOptionsListener mMobiledataWarningListener;

	public MobileDatausageWarningDialog(Activity activity,
			MobileDatausageWarningOptionsListener mMobiledataWarningListener) {
		super(activity);
		this.mMobiledataWarningListener = mMobiledataWarningListener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mobile_data_warning);
		yes = (Button) findViewById(R.id.yes);
		yesAndDontAsk = (Button) findViewById(R.id.yesanddontask);
		no = (Button) findViewById(R.id.no);

		yes.setOnClickListener(this);
		yesAndDontAsk.setOnClickListener(this);
		no.setOnClickListener(this);
	}

	/**
	 * Callbacks for the three choices; exactly one fires per button tap, before the dialog is
	 * dismissed.
	 */
	public interface MobileDatausageWarningOptionsListener {
		/**
		 * OnWarningYes
		 * 
		 */
		public void onWarningYes();

		/**
		 * OnWarningYesAndDoNotAsk
		 * 
		 */
		public void onWarningYesAndDoNotAsk();

		/**
		 * onWarningCancel
		 *
		 */
		public void onWarningCancel();
	}

	/**
	 * Each button calls its listener method first and dismisses second, so the listener runs while
	 * the dialog is still showing. The listener is used without a null check, so the constructor
	 * must be given one.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.yes:
				mMobiledataWarningListener.onWarningYes();
				dismiss();
				break;

			case R.id.yesanddontask:
				mMobiledataWarningListener.onWarningYesAndDoNotAsk();
				dismiss();
				break;

			case R.id.no:
				mMobiledataWarningListener.onWarningCancel();
				dismiss();
				break;


		}
	}

}
