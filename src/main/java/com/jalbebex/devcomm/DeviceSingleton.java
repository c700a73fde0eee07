/*
 * Keeps one process-wide device list and the helper objects built from it, and loads or refreshes
 * that list by handling UpdateDeviceList and ReloadDeviceList messages in receive. init must run
 * first so that the factory exists; until then both handlers leave the list alone and return
 * whatever mDevices holds. After each UpdateDeviceList, setupLocalDeviceComm rebuilds the
 * localDevices map keyed by registration id, and getLocalDevice supplies P2P credentials from the
 * settings cache or from the API. The lookup methods read mDevices directly, and replies to async
 * device commands are posted to the main thread through mResponsePoster.
 */
package com.jalbebex.devcomm;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.Pair;

import base.hubble.Api;
import base.hubble.Models;

import com.google.common.util.concurrent.FutureCallback;
import com.google.common.util.concurrent.ListenableFuture;
import com.jalbebex.actors.Actor;
import com.jalbebex.actors.ActorExecutionException;
import com.jalbebex.devcomm.impl.cvision.NightLightHelper;
import com.jalbebex.devcomm.impl.hubble.CameraAvailabilityManager;
import com.jalbebex.devcomm.models.device.ReloadDeviceList;
import com.jalbebex.devcomm.models.device.UpdateDeviceList;
import com.jalbebex.framework.common.BaseContext;
import com.jalbebex.tls.LocalDevice;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.json.JSONObject;

import retrofit.RetrofitError;

/**
 * Subclass of Actor, so list loading goes through send and receive; the one instance comes from
 * getInstance.
 */
public class DeviceSingleton extends Actor {
	
	/**
	 * Created on the first getInstance call and then shared by every caller.
	 */
	private static DeviceSingleton deviceSingleton = null;
	/**
	 * Compared with the current time in getLocalDevice; a credential request is made only when
	 * more than TLS_CHECK_INTERVAL has passed since this value.
	 */
	private static long lastTlsCheck;
	private static final long TLS_CHECK_INTERVAL = (30 * 1000); // 30 Seconds
	/**
	 * Set by init and may stay null if init got null; used for connectivity checks, same-network
	 * checks, NightLightHelper and LocalDevice construction.
	 */
	private Context context = null;
	/**
	 * The device added by addTempDevice, kept so removeTempDevice can take that same object back
	 * out of mDevices.
	 */
	private Device tempDeviceHolder = null;
	
	
	/**
	 * Returns the shared instance, creating it on the first call.
	 */
	public static DeviceSingleton getInstance(){
		if(deviceSingleton == null )
			deviceSingleton = new DeviceSingleton();
		 return deviceSingleton;
	}
	
	/**
	 * Private, so instances come only from getInstance; it assigns the static mResponsePoster,
	 * which updateCamereFeatures passes to sendCommandAsync.
	 */
	private DeviceSingleton(){
		mResponsePoster = new Executor() {

			@Override
			public void execute(Runnable command) {
				// The handler is bound to the main looper, so each posted command runs on the UI
				// thread in posting order.
				mainThreadHandler.post(command);
			}
		};
	
	}
	

	
	/**
	 * A RetrofitError whose message contains 401 or 403 triggers a session-expire broadcast; a
	 * RetrofitError without those codes is absorbed here; any other cause goes to the Actor's own
	 * rescue.
	 */
	@Override
	public void rescue(ActorExecutionException e) {
		if(e.getCause() instanceof RetrofitError){
            RetrofitError cause = (RetrofitError) e.getCause();
			Map<String,String> properties = new HashMap<String, String>();

			properties.put("Reason", cause.getMessage() );
			// Status detection is a plain substring test on the error message text.
			if(cause!=null && cause.getMessage()!=null && (cause.getMessage().contains("401") || cause.getMessage().contains("403"))){
                // The action string is the only thing set on the intent; receivers registered for
                // that action handle the expiry.
                final Intent intent = new Intent("com.jalbebex.receivers.SessionExpireReceiver");
                Context currentContext = null;
                try {
                    // Obtains the running Application through ActivityThread.currentApplication by
                    // reflection, invoked statically with a null receiver.
                    final Class<?> activityThreadClass =
                            Class.forName("android.app.ActivityThread");
                    final Method method = activityThreadClass.getMethod("currentApplication");
                    currentContext = (Application) method.invoke(null, (Object[]) null);
                } catch (final ClassNotFoundException e1) {
                    e1.printStackTrace();
                } catch (final NoSuchMethodException e2) {
                    e2.printStackTrace();
                } catch (final InvocationTargetException e3) {
                    e3.printStackTrace();
                } catch (final IllegalAccessException e4) {
                    e4.printStackTrace();
                } catch (final NullPointerException e5) {
                    e5.printStackTrace();
                }
                currentContext.sendBroadcast(intent);
            }
		}else
			super.rescue(e);
	}
	
	
	
	/**
	 * Removes the held temporary device from mDevices (by equals) and clears the holder; with no
	 * list or no held device it only clears the holder.
	 */
	public void removeTempDevice(){
		if (this.mDevices != null && this.tempDeviceHolder != null) {
			this.mDevices.remove(this.tempDeviceHolder);
		}
		this.tempDeviceHolder = null;
	}
	
	/**
	 * Returns the temporarily held device, if any.
	 */
	public Device getTempDevice(){
		return this.tempDeviceHolder;
	}
	
	
	
	private static final String TAG = "DeviceSingleton";
	public DeviceFactory factory = null;
	public DeviceLocator locator = null;
	/**
	 * Shared device list, null until first loaded; receive, remove and getDevices replace it,
	 * while addTempDevice, updateDevice and clearDevices change it in place.
	 */
	public ArrayList<Device> mDevices = null;
	/**
	 * Registration id to LocalDevice, rebuilt by setupLocalDeviceComm; a value can be null when
	 * getLocalDevice could not build one.
	 */
	private HashMap<String, LocalDevice> localDevices = new HashMap<String, LocalDevice>();
	private static Handler mainThreadHandler = new Handler(Looper.getMainLooper());
	private Device selectedDevice = null;
	private static Executor mResponsePoster=null;
	/**
	 * The application object cast to ISettings in init; it holds cached P2P identifiers and stays
	 * null if the application does not implement ISettings.
	 */
	private ISettings cache;
	
	/**
	 * Both handlers return mDevices, which can be null if no factory is set or nothing has loaded;
	 * any other message type returns null.
	 */
	@Override
	public Object receive(Object msg) {
		if (msg instanceof UpdateDeviceList) {
			
			if(this.factory != null){
				if (this.mDevices == null) {
					// Probably the first time we are being called, get the
					// list of devices from the factory.
					if (((UpdateDeviceList)msg).fromCache) {
						this.mDevices = this.factory.getCacheDevices();
					} else {
						this.mDevices = this.factory.getDevices(((UpdateDeviceList)msg).fromCache);
					}
					setupLocalDeviceComm();
				} else {
					if (((UpdateDeviceList)msg).fromCache) {
						Log.d(TAG, "UpdateDeviceList fromCahce=true");
						// the caller is requesting to read from cache.
						// simply return the list that we already have.
						
					} else {
						Log.d(TAG, "UpdateDeviceList fromCahce=false");
						// sync takes the current list and its result replaces mDevices; the
						// night-light checks then run over the new list.
						this.mDevices = this.factory.sync(this.mDevices);
						// Runs only on this non-cache refresh path, not on first load and not on
						// cache reads.
						updateCamereFeatures();
					}
					// The local comm map is rebuilt even on a cache read, which can lead to
					// credential requests in getLocalDevice.
					setupLocalDeviceComm();
				}
			}
			return this.mDevices;
		} else if (msg instanceof ReloadDeviceList) { // this fetches the list but does not compare it against cached copy
			if(this.factory != null){
				ArrayList<Device> deviceList;
				deviceList = this.factory.getDevices((( ReloadDeviceList)msg).fromCache);
	
				// A null result keeps the previous list instead of clearing it.
				if (deviceList != null) {
					this.mDevices = deviceList;
				}
				/**
				 * Also we will take this as time to check if local comms in place.
				 */
				Log.d(TAG, "ReloadDeviceList ->> check avail locally");
				// Only sets the local flag to true; a device already marked local is never reset
				// here, and this path does not rebuild localDevices.
				if(mDevices != null && mDevices.size() > 0) {
					Iterator<Device> it = mDevices.iterator();
					while (it.hasNext()) {
						Device d = (Device) it.next();
						if (context != null) {
							if(CameraAvailabilityManager.getInstance().isCameraInSameNetwork(context, d)){
								d.setIsAvailableLocally(true);
							}
						} else{
							Log.d(TAG, "ReloadDeviceList ->> context is NULL !!!");
						}
					}
				}
			}
			return this.mDevices;
			
		}
		return null;
	}
	
	
	/**
	 * Rebuilds localDevices from a snapshot of mDevices: each device is copied with the same
	 * profile and communicator, then each copy gets a LocalDevice keyed by its registration id.
	 * Clearing the map first drops devices that are no longer in the list.
	 */
	private void setupLocalDeviceComm() {
		Log.d(TAG,"Setup local device called");
		
		if( mDevices != null){
		
			// The loop below walks these copies, not mDevices itself; null entries are skipped
			// here.
			List<Device> _tempDevices = new ArrayList<Device>();

			for (int i = 0; i < mDevices.size(); i++) {
				Device d = mDevices.get(i);
				if (d != null) {
					_tempDevices.add(new Device(d.getProfile(), d.getCommunicator()));
				}
			}

			localDevices.clear();
			BaseContext.getBaseContext();
			
			Iterator<Device> it = _tempDevices.iterator();
			while (it.hasNext()) {
				Device d = it.next();
				if (d != null && d.profile != null) {
					
					String regID = d.profile.getRegistrationId();
					LocalDevice ld = getLocalDevice(d);
					// performTest runs only for profiles reporting local TLS support, yet the
					// entry is stored even when ld is null, so getLocalDeviceByRegId can return
					// null for a known id.
					if(d.profile.isDeviceSupportLocalTLSComm() && ld != null)
						ld.performTest();
					localDevices.put(regID, ld);
				}
			}
			
		}
		
	}
	
	
	public LocalDevice getLocalDeviceByRegId(String regID){
		return localDevices.get(regID);
	}
	
	/**
	 * Adds only when the id is absent, so an entry built by setupLocalDeviceComm is not replaced;
	 * the next rebuild clears anything added here.
	 */
	public void addLocalDevice(String regID, LocalDevice ladd){
		if(localDevices == null)
			return;
		if(!localDevices.containsKey(regID))
			localDevices.put(regID, ladd);
		
	}
	
	/**
	 * Returns the entry for the first registration id that contains mac as a substring; HashMap
	 * iteration order decides which one wins if several match.
	 */
	public LocalDevice getLocalDeviceByMac(String mac)
	{
		Set<String> keys = localDevices.keySet();
		Iterator<String> it = keys.iterator();
		while (it.hasNext())
		{
			String key = it.next();
			if (key.contains(mac))
			{
				return localDevices.get(key);
			}
		}
		return null;
	}
	
	
	/**
	 * Finds the first device whose trimmed local IP equals ip (ignoring case), then looks up its
	 * registration id in localDevices. A null ip or a missing list skips the search and logs the
	 * not-found error.
	 */
	public LocalDevice getLocalDeviceByIp(String ip)
	{
		LocalDevice ld = null;
		if(ip != null)
			if(mDevices != null){
			 Iterator<Device> iterator = mDevices.iterator();
			 while(iterator.hasNext()){
				 
				 Device device = iterator.next();
				 
				 if(device != null && device.profile != null && device.profile.deviceLocation != null
						 && ip.equalsIgnoreCase(device.profile.deviceLocation.getLocalIp().trim())  ){
					 ld = localDevices.get( device.profile.registrationId);
					 break;
				 }
			 }
				
			}
		
		if (ld != null)
		{
			Log.w(TAG, "Found local device with IP: " + ip);
		}
		else 
		{
			Log.e(TAG, "Cannot find local device with IP " + ip);
		}
		return ld;
	}
	
	
	/**
	 * A null or empty list triggers a blocking cache read through the actor; the cast expects the
	 * future to carry the list that receive returns. The result is never null: it is the live
	 * mDevices when present, else a new empty list.
	 */
	public List<Device> getDevices() {
		if ( mDevices == null || mDevices.size() ==0) {
			// Nothing loaded yet, read the device list from cache through the actor.
			try {
				this.mDevices = (ArrayList<Device>) send(new UpdateDeviceList(true)).get();
			} catch (InterruptedException e) {
				e.printStackTrace();
			} catch (ExecutionException e) {
				e.printStackTrace();
			}
		}
		
		if(this.mDevices !=null ){
			Log.d(TAG,"mDevices not null");
			return this.mDevices;
		}else{
			Log.d(TAG,"mDevices null");
			return new ArrayList<Device>();
		}
	}

	/**
	 * Returns the live list without loading anything; the result may be null.
	 */
	public List<Device> getCacheDevices() {
		return this.mDevices;
	}
	
	public void setSelectedDevice(Device d) {
		this.selectedDevice = d;
	}
	
	public Device getSelectedDevice() {
		return selectedDevice;
	}
	
	/**
	 * Builds a new list of devices whose profile reports available, in mDevices order; it is empty
	 * when nothing is loaded.
	 */
	public List<Device> getOnlineDevices(){
		ArrayList<Device> onlineDeviceList = new ArrayList<Device>();
		if(mDevices != null){
			Iterator<Device> it = mDevices.iterator();
			while(it.hasNext()){
				Device d = it.next();
				if(d.profile.isAvailable()){
					onlineDeviceList.add(d);
				}
					
			}
		}
		return onlineDeviceList;
	}
	/**
	 * Deletes the profile through its own delete, then reloads the whole list from the factory's
	 * cache path.
	 */
	public void remove(Device device){
		device.profile.delete() ;
		this.mDevices = this.factory.getDevices( true);
	}

    /**
     * The lookup may itself load the list; the profile is deleted only if found, and mDevices is
     * refreshed from cache only when a factory exists.
     */
    public void remove(String regId){
      Device current =  getDeviceByRegId(regId);
      if(current != null){
          current.profile.delete();
      }
        if(this.factory != null){
            this.mDevices = this.factory.getDevices( true);
        }
    }
	
	/**
	 * Appends to the shared device list and keeps it in tempDeviceHolder.
	 */
	public void addTempDevice(Device d) {
		this.tempDeviceHolder = d;
		if (this.mDevices != null) {
			this.mDevices.add(d);
		} else {
			// With no list loaded yet, the temp device becomes the only entry of a new list.
			this.mDevices = new ArrayList<Device>();
			this.mDevices.add(d);
		}
	}
	
	/**
	 * Non-blocking: returns the actor's future for an UpdateDeviceList.
	 */
	public ListenableFuture<Object> update(boolean fromCache) {
		return send(new UpdateDeviceList(fromCache));
	}
	
	
	/**
	 * Blocks until the device list update finishes or 60 seconds pass.
	 * @param fromCahce
	 */
	public void updateBlocked(boolean fromCahce) {
		
		try {
			ListenableFuture<Object> mUpdate = send(new UpdateDeviceList(fromCahce));
           // Waits at most 60000 ms; timeout, interruption and failure are only printed, so the
           // caller cannot tell whether the update finished.
           mUpdate.get(60000, TimeUnit.MILLISECONDS);

		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch (TimeoutException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		
	}
	
	/**
	 * Sends a ReloadDeviceList and drops the returned future.
	 */
	public void reload(boolean fromCahce) {
		send(new ReloadDeviceList(fromCahce));
	}
		
	/**
	 * Creates the factory and locator that receive and isDeviceSingletonInitialized check for.
	 * Running it again replaces them and the context but leaves mDevices and localDevices as they
	 * were.
	 */
	public void init (String user_tocken, Context ctx, String sessiontocken, String GUID, String locale) {

		this.context=ctx;
		if(context == null){
			Log.i(TAG, "null context in singleton");
		}else if(context.getApplicationContext() instanceof ISettings){
			this.cache=(ISettings)context.getApplicationContext();
		}else{
			Log.e(TAG, "Context is not HubbleApplication");
		}
		this.factory = new DeviceFactory(user_tocken, ctx, sessiontocken,
				GUID, locale);
		this.locator = new DeviceLocator(ctx);
	}
	/**
	 * Empties the shared list in place, so every holder of the list returned by getDevices sees it
	 * empty too.
	 */
	public void clearDevices()
	{
		if(this.mDevices!=null)
			this.mDevices.clear();
	}
	
	/**
	 * A null or empty list is loaded first through getDevices; the match is case-insensitive on
	 * registration id and the first hit wins.
	 */
	public Device getDeviceByRegId(String searchString) {
		
		if (searchString == null )
			return null;
		if (this.mDevices == null || this.mDevices.size() ==0)
			this.mDevices = (ArrayList<Device>) getDevices();
		
		for (Device d : this.mDevices) {
			if (d.profile.getRegistrationId().equalsIgnoreCase(searchString))
				return d;
		}
		
		return null;
	}

	/**
	 * Case-insensitive MAC match; because the search string is the receiver, a profile with a null
	 * MAC simply does not match.
	 */
	public Device getDeviceByMAC(String searchString) {
		if (searchString != null){
			if (this.mDevices != null) {
				for (Device d : this.mDevices) {
					if (searchString.equalsIgnoreCase(d.profile.getMacAddress()))
						return d;
				}
			}
		}
		return null;
	}

	/**
	 * Exact, case-sensitive name match, unlike the other lookups.
	 */
	public Device getDeviceByName(String searchString) {
		
		if (searchString == null || this.mDevices == null)
			return null;
		
		for (Device d : this.mDevices) {
			if (searchString.equals(d.profile.getName()))
				return d;
		}
		
		return null;
	}

	/**
	 * Case-insensitive match, with the profile's model id as the receiver, unlike the MAC lookup.
	 */
	public Device getDeviceByModelId (String searchString) {
		if (searchString != null ) {
			if(this.mDevices !=null){
				for (Device d : this.mDevices) {
					if (d.profile.getModelId().equalsIgnoreCase(searchString)) {
						return d;
					}
					
				}
			}
		}
		return null;
	}
	
	/**
	 * True only when a context is set and the active network is connected or connecting; with no
	 * context it reports false.
	 */
	public boolean isConnected() {
		 boolean connected = false;
		if( context!=null){
		    ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		   
		     NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
		     connected = activeNetwork != null &&
		                            activeNetwork.isConnectedOrConnecting();
		     
		}
	    return connected;
	}
	
	
	/**
	 * True as soon as any registration id starts with the prefix 010086.
	 */
	public boolean isF86inList(){
		if(this.mDevices == null )
			return false;
		
		Iterator<Device> iterator = this.mDevices.iterator();
		
		while(iterator.hasNext()){
			Device d = iterator.next();
			if(d.profile.registrationId.startsWith("010086")){
				return true;
			}
		}
		return false;
	}
	/**
	 * Same scan as above, for the prefix 070004.
	 */
	public boolean isOpenSensorinList(){
		if(this.mDevices == null )
			return false;
		
		Iterator<Device> iterator = this.mDevices.iterator();
		
		while(iterator.hasNext()){
			Device d = iterator.next();
			if(d.profile.registrationId.startsWith("070004")){
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Rebuilds a Device from the given profile, saves the location and then the profile, and swaps
	 * the new object in at the end of mDevices, which changes the list order. If its registration
	 * id matches the selected device, later getSelectedDevice calls return the new object.
	 */
	public void updateDevice(Device device){
		Device d = factory.build(device.profile);
		d.profile.deviceLocation.save();
		d.profile.save();
		
		mDevices.remove(device);
		if(selectedDevice != null && d.profile.getRegistrationId().equalsIgnoreCase(selectedDevice.profile.registrationId)){
			Log.i(TAG, "Update selected device...");
			this.selectedDevice = d; 
		}
		mDevices.add(d);
	}
	
	/**
	 * Outcomes of the night-light probe: only the first two are written to NightLightHelper, and
	 * SUPPORT_FAILED_TO_VERIFY leaves the stored value alone.
	 */
	private static final int SUPPORT_PRESENT =1;
	private static final int SUPPORT_NOT_PRESENT =2;
	private static final int SUPPORT_FAILED_TO_VERIFY =3;
	/**
	 * For devices whose registration id starts with 010068 or 010168 and whose support key is not
	 * present for the current firmware, sends get_night_light_status asynchronously, with the
	 * callback posted to the main thread. It iterates mDevices without a null check, relying on
	 * sync having set the list first.
	 */
	public void updateCamereFeatures (){
		final NightLightHelper nightLightHelper = NightLightHelper.getInstance(context);
		Iterator<Device> iterator = this.mDevices.iterator();
		while(iterator.hasNext()){
			final Device d = iterator.next();
			final String regId =  d.profile.registrationId;
			if(regId.startsWith("010068") || regId.startsWith("010168")){
				if(!nightLightHelper.isSupportNightLightKeyPresent(regId, d.profile.firmwareVersion)){
					d.sendCommandAsync("get_night_light_status", null, null, new FutureCallback<Object>() {
						
						@Override
						public void onSuccess(Object result) {
							 // Starts as failed, so anything other than a Pair with an Integer
							 // second keeps that outcome; for example Pair(x, 2) gives
							 // SUPPORT_PRESENT, Pair(x, -1) gives SUPPORT_NOT_PRESENT, and Pair(x,
							 // 5) stays failed.
							 int errorKey=SUPPORT_FAILED_TO_VERIFY;
							if(result instanceof Pair ){
								 Pair resultPair  = (Pair) result;
								 if(resultPair.second instanceof Integer){
									 int errorCode = (Integer) resultPair.second;
									 if(errorCode == 0 || errorCode == 1 || errorCode == 2){
                                         errorKey = SUPPORT_PRESENT;
                                     } else if (errorCode == -1){
										 errorKey = SUPPORT_NOT_PRESENT;
									 }
								 }
							
							}else{
								Log.e(TAG, "get night light status" + result);
							}

							if(errorKey ==SUPPORT_PRESENT){
								// The firmware version stored is the one read from the profile
								// when the callback runs.
								nightLightHelper.setNightLightSupportOnDevice(regId, d.profile.firmwareVersion, true);
							}else if(errorKey ==SUPPORT_NOT_PRESENT){
								nightLightHelper.setNightLightSupportOnDevice(regId, d.profile.firmwareVersion, false);
							}
						}
						
						@Override
						public void onFailure(Throwable t) {
								// Only logs; nothing is written to NightLightHelper.
								Log.e(TAG, "get night light status error");
								t.printStackTrace();
						}
					}, mResponsePoster);
				
				}
			}
		}
		
		
	}


	/**
	 * Builds a LocalDevice for the device's local IP and picks credentials in this order: a cached
	 * P2P identifier, then a freshly fetched credential for dynamic-key devices, else none.
	 * Returns null when the device, its profile or its location is missing.
	 */
	private LocalDevice getLocalDevice( Device d ){
		if(d ==null  || d.getProfile() == null || d.getProfile().getDeviceLocation() == null)
			return null;
		String regId  = d.getProfile().getRegistrationId();
		String fwVersion = d.getProfile().getFirmwareVersion();
		LocalDevice ld = new LocalDevice(context,  d.profile.deviceLocation.localIP, regId, fwVersion);

		JSONObject identifier  = null;
		if(cache != null){
			identifier = cache.getCachedP2PIdentifier(regId);
		}
		if(identifier!=null){
			// optString does not throw on a missing field, unlike getString.
			String key= identifier.optString("p2pKey");
			String id= identifier.optString("p2pId");
			ld = new LocalDevice(context,  d.profile.deviceLocation.localIP, regId, fwVersion, key,id);
		}else{
			if(d.profile.isDeviceSupportTLSDynamicKey()){
				long now = System.currentTimeMillis();
				if((now - lastTlsCheck) > TLS_CHECK_INTERVAL ){
					try{
						// Synchronous network call on the calling thread; any failure leaves ld as
						// the keyless LocalDevice built above, and a success is cached so later
						// rebuilds take the cache branch.
						Models.P2PCredentialResponse p2pCredential =Api.getInstance().getService().getP2PCredential(regId, factory.apiKey) ;
						ld = new LocalDevice(context,  d.profile.deviceLocation.localIP, regId, fwVersion, p2pCredential.p2pKey , p2pCredential.p2pId);
						if(cache != null){
							cache.cacheP2PIdentifier( regId,  p2pCredential.p2pKey , p2pCredential.p2pId);
						}
					}catch(Exception e){
						e.printStackTrace();
					}
				}else{
					Log.d(TAG, "last tls check is not passed");
				}
			}
		}
		return ld;
	}

	/**
	 * Reports whether init has run, judged only by whether factory is set.
	 */
	public boolean isDeviceSingletonInitialized() {
		return (factory!=null?true:false);
	}
}
