/*
 * Dialog fragment that lists the profile names of the devices given to setDeviceList. For
 * ASK_FOR_APPLY_DIALOG it also shows an HTML message with tappable links, plus Cancel and apply
 * buttons. The setters are read in onCreateDialog, so they take effect only when called before the
 * dialog is created. Button clicks post a SubscriptionCheckEvent carrying the device list on the
 * default EventBus.
 */
package com.jalbebex.subscription;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.syvalia.R;
import com.jalbebex.devcomm.Device;
import com.jalbebex.dialog.HubbleAlertDialog;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * Class to show Apply dialog
 */
public class AskUserApplyFreeTrialDialog extends DialogFragment implements
		DialogInterface.OnClickListener {

	public final static int ASK_FOR_APPLY_DIALOG = 1;
	public final static int CANCEL_PROGRESS_DIALOG = 2;
	public final static int APPLY_PROGRESS_DIALOG = 3;

	private List<Device> deviceList;
	private int type = ASK_FOR_APPLY_DIALOG;
	/**
	 * When true, the Cancel button just closes the dialog without posting an event.
	 */
	private boolean ignoreCancel;

	public AskUserApplyFreeTrialDialog() {

	}

	public void setDeviceList(List<Device> deviceList) {
		this.deviceList = deviceList;
	}

	public void setIgnoreCancel(boolean value) {
		ignoreCancel = value;
	}

	public void setType(int value) {
		type = value;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder builder = new HubbleAlertDialog(getActivity());
		View customerView = getActivity().getLayoutInflater().inflate(
				R.layout.apply_trial_dialog_layout, null);

		TextView message = (TextView) customerView
				.findViewById(R.id.noticeTextView);
		ListView cameraListView = (ListView) customerView
				.findViewById(R.id.camerasListView);
		cameraListView.setAdapter(getArrayAdapter(deviceList));
		builder.setView(customerView);

		switch (type) {

		case ASK_FOR_APPLY_DIALOG:
			message.setText(Html
					.fromHtml(getString(R.string.encourage_apply_free_trial_message)));
			// LinkMovementMethod makes the links in the HTML text respond to taps.
			message.setMovementMethod(LinkMovementMethod.getInstance());
			builder.setNegativeButton(R.string.Cancel, this);
			builder.setPositiveButton(R.string.apply_plan, this);
			break;
		// The two progress types set no message text and no buttons, so they show only the device
		// list and never reach onClick.
		case CANCEL_PROGRESS_DIALOG:
			break;
		case APPLY_PROGRESS_DIALOG:
			break;

		}

		return builder.create();
	}

	private ArrayAdapter<String> getArrayAdapter(List<Device> deviceList) {
		ArrayList<String> items = new ArrayList<String>();
		// Each device contributes its profile name, in list order.
		for (Device device : deviceList) {
			items.add(device.getProfile().getName());
		}
		ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(
				getActivity(), android.R.layout.simple_list_item_1, items);
		return arrayAdapter;

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Only ASK_FOR_APPLY_DIALOG adds buttons, so events come only from that type, each
		// carrying deviceList as set.
		if (which == Dialog.BUTTON_POSITIVE) {
			// 1: apply the free plan
			SubscriptionCheckEvent event = new SubscriptionCheckEvent(
					1,
					deviceList);
			EventBus.getDefault().post(event);
		} else if (which == Dialog.BUTTON_NEGATIVE) {
			if (!ignoreCancel) {
				// 2: ignore the free plan
				SubscriptionCheckEvent event = new SubscriptionCheckEvent(
						2,
						deviceList);
				EventBus.getDefault().post(event);

			}
		}

	}
}
