/*
 * Binds a list of Device objects to RecyclerView rows that show each device's name and an icon,
 * and publishes row taps as a stream. The adapter holds the caller's own list by reference, so the
 * item count and binding read whatever that list holds at the time. The context is held weakly,
 * and binding does nothing once it has been collected. Callers subscribe through getPositionClicks
 * to receive the Device of a tapped row.
 */
package com.jalbebex.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.syvalia.R;
import com.jalbebex.devcomm.Device;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class LullabyCameraListAdapter extends RecyclerView.Adapter<LullabyCameraListAdapter.LullabyCameraViewHolder> {
    private List<Device> mDevices = new ArrayList<Device>();
    private WeakReference<Context> mContext;
    /**
     * All rows share this subject, and each bind installs a listener that emits into it. A
     * PublishSubject only delivers taps made after a subscriber attaches.
     */
    private final PublishSubject<Device> onClickSubject = PublishSubject.create();

    public LullabyCameraListAdapter(WeakReference<Context> context, List<Device> devices){
        mDevices = devices;
        mContext = context;
    }

    public class LullabyCameraViewHolder extends RecyclerView.ViewHolder {
        LinearLayout rootView;
        ImageView cameraImage;
        TextView cameraNameText;

        public LullabyCameraViewHolder(View v) {
            super(v);
            rootView = (LinearLayout) v.findViewById(R.id.root_item_view);
            cameraNameText = (TextView) v.findViewById(R.id.camera_name_text);
            cameraImage = (ImageView) v.findViewById(R.id.camera_image);
        }
    }

    @Override
    public LullabyCameraViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.lullaby_camera_list_item, parent, false);
        return new LullabyCameraViewHolder(v);
    }

    @Override
    public void onBindViewHolder(LullabyCameraViewHolder holder, int position) {
        // With the context gone, the recycled holder keeps whatever it last showed.
        final Context context = mContext.get();
        if(context == null) {
            return;
        }
        final Device device = mDevices.get(position);
        holder.cameraNameText.setText(device.getProfile().getName());
        // Shower-head support decides the icon first. Otherwise the model id is compared to three
        // codes, ignoring case, and any other id gets the generic camera icon.
        if(device.getProfile().isShowerHeadSupported()) {
            holder.cameraImage.setImageDrawable(ResourcesCompat.getDrawable(context.getResources(), R.drawable.halo, null));
        } else {
            if(device.getProfile().getModelId().compareToIgnoreCase("0664") == 0) {
                holder.cameraImage.setImageDrawable(ResourcesCompat.getDrawable(context.getResources(), R.drawable.lux_65, null));
            } else if(device.getProfile().getModelId().compareToIgnoreCase("0328") == 0) {
                holder.cameraImage.setImageDrawable(ResourcesCompat.getDrawable(context.getResources(), R.drawable.cn_0328_connect, null));
            } else if(device.getProfile().getModelId().compareToIgnoreCase("0335") == 0) {
                holder.cameraImage.setImageDrawable(ResourcesCompat.getDrawable(context.getResources(), R.drawable.comfort_85_icon, null));
            } else {
                holder.cameraImage.setImageDrawable(ResourcesCompat.getDrawable(context.getResources(), R.drawable.baby_camera, null));
            }
        }

        // The listener captures the bound Device, so a tap emits that object and not a position.
        // Rebinding a recycled holder replaces the listener.
        holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onClickSubject.onNext(device);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mDevices.size();
    }

    /**
     * Returns the subject typed as Observable, so callers can subscribe but the return type offers
     * no onNext.
     */
    public Observable<Device> getPositionClicks() {
        return onClickSubject;
    }
}
