/*
 * Binds each DeviceSubscription to a row with the camera name and a switch that is on when the
 * camera's plan ID matches the current user plan. Toggling a switch writes the user plan, or null,
 * into that device's plan ID, limited by the slot count in Util.hubbleTierMap, and reports the
 * remaining slots to the Listener. setDevices snapshots registration ID to plan ID in backup. The
 * subscribed and unsubscribed getters compare current plan IDs against that snapshot, and
 * syncSubscriptions updates it. Without a user plan, every toggle is reverted.
 */
package com.jalbebex.subscription;

import android.app.AlertDialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import base.hubble.subscriptions.DeviceSubscription;

import com.syvalia.R;
import com.google.common.collect.Iterables;
import com.jalbebex.dialog.HubbleAlertDialog;
import com.jalbebex.registration.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Lists the user's cameras with a switch showing whether each one is on the
 * current user plan. Keeps a backup of the plan IDs to recognise edits, and
 * reports which cameras were subscribed or unsubscribed.
 */
public class ApplyPlanAdapter extends BaseAdapter {

	public interface Listener {
		/**
		 * Receives the tier's slot limit minus the number of devices counted on the user plan
		 * after a toggle, including a refused one.
		 */
		void onSlotRemainChanged(int value);
	}

	private List<DeviceSubscription> devices;

	private Context context;

	private String userPlan;

	/**
	 * Registration ID to plan ID as of the last setDevices, adjusted by syncSubscriptions;
	 * planIsEdited compares against it.
	 */
	private HashMap<String, String> backup = new HashMap<String, String>();

	private Listener listener;

	public ApplyPlanAdapter(Context context, Listener listener) {
		super();
		this.context = context;
		this.listener = listener;
	}

	@Override
	public int getCount() {
		return devices != null ? devices.size() : 0;
	}

	@Override
	public DeviceSubscription getItem(int position) {
		return devices != null ? devices.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.adapter_apply_plan, parent, false);

			holder = new ViewHolder();
			holder.txtCamName = (TextView) convertView
					.findViewById(R.id.txt_cam_name);
			holder.swtState = (Switch) convertView
					.findViewById(R.id.switch_state);
			holder.swtState.setOnCheckedChangeListener(checkedChange);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// The position is stored on the switch so checkedChange can find its device, since
		// recycled rows reuse the same switch.
		holder.swtState.setTag(position);
		holder.txtCamName.setText(getItem(position).getName());

		String cameraPlan = getItem(position).getPlanId();

		// A substring match in either direction also counts, so a camera plan "ab" shows as on for
		// user plan "a".
		if (!TextUtils.isEmpty(userPlan) && !TextUtils.isEmpty(cameraPlan)
				&& (cameraPlan.equals(userPlan)
						|| cameraPlan.contains(userPlan) || userPlan
							.contains(cameraPlan))) {
			safeSetCheckedChange(holder.swtState, true);
		} else {
			safeSetCheckedChange(holder.swtState, false);
		}

		return convertView;
	}

	private class ViewHolder {
		protected TextView txtCamName;
		protected Switch swtState;
	}

	/**
	 * Detaching the listener first keeps changes made in code, during binding or reverting, from
	 * running checkedChange and altering plan IDs.
	 */
	private void safeSetCheckedChange(Switch swt, boolean value) {
		swt.setOnCheckedChangeListener(null);
		swt.setChecked(value);
		swt.setOnCheckedChangeListener(checkedChange);
	}

	private CompoundButton.OnCheckedChangeListener checkedChange = new CompoundButton.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			int pos = (Integer) buttonView.getTag();
			// Without a user plan no device may change, so the switch is flipped back.
			if (TextUtils.isEmpty(userPlan)) {
				safeSetCheckedChange((Switch) buttonView, !isChecked);
				return;
			}
			// Counts devices on the user plan before this change; when unchecking, the toggled
			// device is still counted, hence the decrement below.
			int numberCameraSubscribeed = 0;
			for (DeviceSubscription ds : devices) {
				if (!TextUtils.isEmpty(ds.getPlanId())
						&& (ds.getPlanId().contains(userPlan) || userPlan
								.contains(ds.getPlanId()))) {
					numberCameraSubscribeed++;
				}
			}
			if (!isChecked) {
				devices.get(pos).setPlanId(null);

				numberCameraSubscribeed--;
			} else {
				// Example: with a limit of 3 and 2 devices counted, checking another passes 2 < 3,
				// so the device is assigned and the listener gets 3 - 3 = 0; a further check fails
				// 3 < 3, is reverted and shows the dialog.
				if (!(numberCameraSubscribeed < Util.hubbleTierMap
						.get(userPlan))) {
					// No slot left on this plan: revert the switch silently
					buttonView.setOnCheckedChangeListener(null);
					buttonView.setChecked(!buttonView.isChecked());
					buttonView.setOnCheckedChangeListener(checkedChange);

					if (context != null) {
						AlertDialog.Builder Builder = new HubbleAlertDialog(
								context);
						Builder.setTitle(R.string.unable_to_update)
								.setMessage(R.string.subscription_remain_no_slot)
								.setPositiveButton(R.string.dialog_ok, null)
								.show();
					}
				} else {
					devices.get(pos).setPlanId(userPlan);

					numberCameraSubscribeed++;
				}
			}
			// Reached on every toggle with a user plan, including refused ones.
			if (listener != null) {
				listener.onSlotRemainChanged(Util.hubbleTierMap.get(userPlan)
						- numberCameraSubscribeed);
			}
		}
	};

	public void setUserPlan(String planId) {
		if ((userPlan == null) || !userPlan.equals(planId)) {
			this.userPlan = planId;
			notifyDataSetChanged();
		}
	}

	public String getUserPlan() {
		return userPlan;
	}

	public void setDevices(List<DeviceSubscription> devices) {
		// elementsEqual compares element by element with equals, so an equal list keeps the
		// current instance and no redraw happens.
		if (this.devices == null || !Iterables.elementsEqual(this.devices, devices)) {
			this.devices = devices;
			notifyDataSetChanged();
		}

		// Rebuilt on every call, even when the list was kept, so the snapshot matches the plan IDs
		// at this moment.
		createBackup();
	}

	/**
	 * Backup map, key: registration id -> value: plan id
	 */
	private void createBackup() {
		backup.clear();

		if (devices != null) {
			for (DeviceSubscription ds : devices) {
				backup.put(ds.getRegistrationId(), ds.getPlanId());
			}
		}
	}

	/**
	 * Returns the registration ids of cameras that have no plan and whose plan
	 * was edited. Null if there are no devices.
	 */
	public List<String> getUnsubscribedDevices() {
		// Returns null rather than an empty list when there are no devices; with devices but no
		// edits the list is empty.
		List<String> collection = null;

		if (!(devices == null || devices.size() == 0)) {
			collection = new ArrayList<String>();

			for (DeviceSubscription item : devices) {
				if (TextUtils.isEmpty(item.getPlanId()) && planIsEdited(item)) {
					collection.add(item.getRegistrationId());
				}
			}
		}
		return collection;
	}

	/**
	 * Returns the registration ids of cameras that have a plan and whose plan
	 * was edited. Null if there are no devices.
	 */
	public List<String> getSubscribedDevices() {
		// Same null and empty rules as getUnsubscribedDevices, with the plan ID test reversed.
		List<String> collection = null;

		if (!(devices == null || devices.size() == 0)) {
			collection = new ArrayList<String>();

			for (DeviceSubscription item : devices) {
				if (!TextUtils.isEmpty(item.getPlanId()) && planIsEdited(item)) {
					collection.add(item.getRegistrationId());
				}
			}
		}
		return collection;
	}

	/**
	 * This method will be used to detect changed of user. User plan is changed
	 * if: plan is + to null, plan is null to +, plan is + to + and different
	 * from backup version.
	 */
	private boolean planIsEdited(DeviceSubscription ds) {
		// A device counts as edited when the backup is empty or lacks its registration ID.
		boolean result = true;

		if (!(backup == null || backup.size() == 0)) {
			if (backup.containsKey(ds.getRegistrationId())) {
				String backupPlan = backup.get(ds.getRegistrationId());

				// Red flag cases
				if ((!TextUtils.isEmpty(backupPlan) && TextUtils.isEmpty(ds
						.getPlanId()))
						|| (!TextUtils.isEmpty(ds.getPlanId()) && TextUtils
								.isEmpty(backupPlan))
						|| (!TextUtils.isEmpty(ds.getPlanId())
								&& !TextUtils.isEmpty(backupPlan) && !backupPlan
								.equals(ds.getPlanId()))) {
					return result;
				}

				// Reached when both plan IDs are empty or both are equal.
				result = false;
			}
		}

		return result;
	}

	/**
	 * Records the given registration IDs as now on planId, so planIsEdited stops reporting them
	 * while their plan stays planId; a null or empty list does nothing.
	 */
	public void syncSubscriptions(List<String> ids, String planId) {
		if (ids != null && ids.size() > 0) {

			for (int i = 0; i < ids.size(); i++) {
				backup.put(ids.get(i), planId);
			}

		}
	}
}
