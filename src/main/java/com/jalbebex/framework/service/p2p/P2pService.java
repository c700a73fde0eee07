/*
 * Android service that keeps one P2P client per available camera and a single spare client for
 * handing out. Camera lists arrive through onStartCommand or onCameraStatusChanged, and
 * syncChannels turns them into clients. Background tasks run initP2pClient, which sets up STUN,
 * opens a session and starts the RMC client. Status codes posted to the shared handler drive
 * retries and the connected or disconnected broadcasts. The client list, device cache and spare
 * client are static, so the static helpers share them with callers outside the service.
 */
package com.jalbebex.framework.service.p2p;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import base.hubble.meapi.Device;
import base.hubble.meapi.device.DeviceStatusResponse;
import base.hubble.meapi.device.DeviceStatusResponseData;

import com.calrizo.jstun_android.P2pClient;
import com.jalbebex.helpers.AsyncPackage;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * Acts as its own handler callback and network listener, so network changes, camera list changes
 * and client status messages all come back into this one instance.
 */
public class P2pService  extends Service implements IP2pHandler, Handler.Callback {
	private static final String TAG = "P2pService";

	/**
	 * Set in onCreate and read by initP2pClient for an application context, so initP2pClient must
	 * not run before the service has been created.
	 */
	private static Service sService;

	/**
	 * Guarded by mRwl: getP2pClient takes the read lock and every method that adds or removes
	 * takes the write lock.
	 */
	private static List<P2pClient> mP2pClients = new ArrayList<>();
	/**
	 * Last camera list passed to syncChannels, replaced as a whole under mP2pDevicesLock and read
	 * by getP2pDevice when a retry needs the device again.
	 */
	private static List<P2pDevice> mP2pDevices = new ArrayList<>();
	/**
	 * User token from the last start intent or camera update, passed to every session open, close
	 * and device status call.
	 */
	private static String mApiKey = null;
	
	private static final Object mP2pDevicesLock = new Object();
	
	/**
	 * Holds at most one spare client with its STUN client already set up, guarded by
	 * mReservedLock.
	 */
	private static P2pClient mReservedClient = null;

	public static final int MAX_CONCURRENT_P2P_SESSION = 1;

	/** Flag indicating that service is created with default state. */
	public static final int DEFAULT_P2P_SERVICE_STATE = 0;

	/** Flag indicating that service should be transformed to foreground state. */
	public static final int START_P2P_SERVICE_IN_FOREGROUND = 1;

	/** Flag indicating that service should be transformed from foreground state. */
	public static final int STOP_P2P_SERVICE_IN_FOREGROUND = 2;
	
	/**
	 * Time of the last network change that was acted on; -1 means none has been seen yet.
	 */
	private long last_nw_status_changed = -1;
	private static final long DELAY_BETWEEN_P2P_RETRIES = 5000;
	/**
	 * Network change callbacks that arrive within this many milliseconds of the last one acted on
	 * are ignored.
	 */
	private static final long MIN_NW_STATUS_CHANGED_TIME = 3000;

	/** Notification id attached to particular Hubble P2P service */
	public static final int HUBBLE_P2P_NOTIFICATION = 1052688;
	
	/**
	 * Built once with this service as its callback, so handleMessage receives the status codes
	 * that initP2pClient and the clients post to it.
	 */
	private static Handler sHandler;
	private NetworkChangeReceiver mP2pServiceReceiver = null;

	/**
	 * Guards mP2pClients; a thread holding the read lock can't take the write lock, so callers
	 * release one before taking the other.
	 */
	private static final ReentrantReadWriteLock mRwl = new ReentrantReadWriteLock();
	private static final ReentrantReadWriteLock.ReadLock mRl = mRwl.readLock();
	private static final ReentrantReadWriteLock.WriteLock mWl = mRwl.writeLock();
	
	/**
	 * Only its write lock is used, so taking, clearing and rebuilding the spare client never
	 * overlap.
	 */
	private static final ReentrantReadWriteLock mReservedLock = new ReentrantReadWriteLock();

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();

		Log.d(TAG,"P2p service on created");

		// Created on the thread that runs onCreate, so handleMessage runs there too and passes
		// slow work to background tasks.
		if (sHandler == null) {
			sHandler = new Handler(this);
		}

		sService = this;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		Log.d(TAG,"P2p service destroyed");
		if (mP2pServiceReceiver != null) {
			// unregisterReceiver throws IllegalArgumentException when the receiver isn't
			// registered, which is ignored here.
			try {
				unregisterReceiver(mP2pServiceReceiver);
				mP2pServiceReceiver = null;
			} catch (IllegalArgumentException e) {
			}
		}
		
		// Clean-up runs in the background because destroying clients and waiting on the locks can
		// block.
		AsyncPackage.doInBackground(new Runnable() {
			
			@Override
			public void run() {
				cleanupReservedClients();
				// Destroy all p2p clients
				destroyP2pClients();
				
			}
		});
	    
		
		// Removes the notification that was shown while the service ran in the foreground.
		NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		if (notificationManager != null) {
			notificationManager.cancel(HUBBLE_P2P_NOTIFICATION);
		}

	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Returns at once on a null intent, so nothing is registered or synced for that start.
		if (intent == null) {
            return Service.START_NOT_STICKY;
        }

        String intentAction = intent.getAction();
        
        // Replaces the stored token on every start, with null when the extra is missing.
        mApiKey = intent.getStringExtra(EXTRA_USER_TOKEN);
        
        final List<P2pDevice> p2pDevices = intent.getParcelableArrayListExtra(EXTRA_P2P_DEVICES);
        
        if (p2pDevices != null) {
        	for (Object object : p2pDevices) {
        		Log.d(TAG, "onStartCommand, p2p device: " + object);
        	}
    	}
        
		// Every start builds and registers a new receiver, so the old one is unregistered first
		// and events are never delivered twice.
		if (mP2pServiceReceiver != null) {
			try {
				unregisterReceiver(mP2pServiceReceiver);
			} catch (IllegalArgumentException e) {
			}
		}
		mP2pServiceReceiver = new NetworkChangeReceiver(this);

		final IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("P2pManager_action_camera_list_changed");
		intentFilter.addAction("P2PService_stats_changed");
		// From API level 33, a receiver for broadcasts that aren't system broadcasts must be
		// registered with an export flag; RECEIVER_NOT_EXPORTED accepts only broadcasts from this
		// app.
		if (Build.VERSION.SDK_INT >= 33) {
			registerReceiver(mP2pServiceReceiver,
					intentFilter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(mP2pServiceReceiver,
					intentFilter);
		}
        
        // The spare client is built before the channels are synced, in the same background task,
        // and that build can take up to about 10 seconds of STUN retries.
        AsyncPackage.doInBackground(new Runnable() {

			@Override
			public void run() {
				initReservedClients();
				//Sync channels
				syncChannels(p2pDevices);
			}
		});

		// START_NOT_STICKY: the system won't restart the service with a null intent after killing
		// it.
		return Service.START_NOT_STICKY;
	
	}
	
	/**
	 * Searches the cached camera list from the last sync, not the live client list.
	 */
	public static P2pDevice getP2pDevice(String regId) {
		synchronized (mP2pDevicesLock) {
			if (mP2pDevices != null && mP2pDevices.size() > 0) {
				for (P2pDevice p2pDevice : mP2pDevices) {
					// Case-insensitive match; returns null when no device matches. Cached
					// devices without a registration id never match.
					if (p2pDevice.getRegistrationId() != null && p2pDevice.getRegistrationId().equalsIgnoreCase(regId)) {
						return p2pDevice;
					}
				}
			}
		}
		return null;
	}

	/**
	 * Returns the shared list itself, not a copy, and takes no lock.
	 */
	public static List<P2pClient> getP2pClients() {
		Log.d(TAG, "ReentrantReadWriteLock getP2pClients()");
		try {
			return mP2pClients;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public static P2pClient getP2pClient(String registrationId) {
		Log.d(TAG, "ReentrantReadWriteLock getP2pClient(String registrationId)");
		Log.i(TAG, "Finding p2p client for camera: " + registrationId);
		
		// The read lock lets many lookups run at once and blocks them while any change holds the
		// write lock.
		mRl.lock();
		try {
		if (mP2pClients == null || mP2pClients.size() == 0) {
			Log.d(TAG, "getP2pClient mP2pClients is empty");
			return null;
		}
		
		// An empty or null id returns null without scanning; the match ignores case.
		if (!TextUtils.isEmpty(registrationId)) {
			try {
				for (P2pClient p2pClient : mP2pClients) {
					if (registrationId.equalsIgnoreCase(p2pClient.getRegistrationId())) {
						return p2pClient;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		} finally {
			mRl.unlock();
		}
		return null;
	}

	/**
	 * Creates the list if it is null; a null client is ignored and duplicates are not checked.
	 */
	public static void addP2pClient(P2pClient client) {
		Log.d(TAG, "ReentrantReadWriteLock addP2pClient");
		mWl.lock();
		try {
			if (mP2pClients == null) {
				mP2pClients = new ArrayList<P2pClient>();
			}
			if (client != null) {
				mP2pClients.add(client);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			mWl.unlock();
		}
	}
	
	/**
	 * Closes and destroys every client but leaves them all in the list, so later lookups by
	 * registration id still return them and initP2pClient can re-init them.
	 */
	public static void cleanupP2pClients() {
		Log.d(TAG, "ReentrantReadWriteLock cleanupP2pClients()");
		mWl.lock();
				
		try {
			if (mP2pClients != null && mP2pClients.size() > 0) {
				for (P2pClient p2pClient : mP2pClients) {
					destroyP2pClientAsync(p2pClient);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {

			mWl.unlock();
		}
	}
	
	/**
	 * Unlike cleanupP2pClients, this empties the list after destroying each client.
	 */
	public static void destroyP2pClients() {
		Log.d(TAG, "ReentrantReadWriteLock destroyP2pClients()");
		mWl.lock();
		// Destroy all p2p clients
		Log.d(TAG, "Destroy all p2p clients");
		try {
			if (mP2pClients != null && mP2pClients.size() > 0) {
				for (P2pClient p2pClient : mP2pClients) {
					destroyP2pClientAsync(p2pClient);
				}
				mP2pClients.clear();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			mWl.unlock();
		}
	}

	/**
	 * Removes through the iterator so the list can change while it is being walked under the write
	 * lock.
	 */
	public static void destroyP2pClientsExcludeDevice(String regId) {
		Log.d(TAG, "ReentrantReadWriteLock destroyP2pClientsExcludeDevice()");
		mWl.lock();
		// Destroy all p2p clients except the one of the given device
		try {
			if (mP2pClients != null && mP2pClients.size() > 0) {
				Iterator<P2pClient> iterator = mP2pClients.iterator();
				while (iterator.hasNext()) {
					P2pClient p2pClient = iterator.next();
					Log.w(TAG,"device id "+p2pClient.getRegistrationId() +" device 2 " +regId);
					// The match ignores case, so "AB12" keeps a client registered as "ab12" and
					// destroys all others.
					if (!p2pClient.getRegistrationId().equalsIgnoreCase(regId)) {
						Log.i(TAG, "Destroy p2pclient on " + p2pClient.getRegistrationId());
						destroyP2pClientAsync(p2pClient);
						iterator.remove();
					} else {
						Log.i(TAG, "p2p keep alive is on "+p2pClient.getRegistrationId() +" still live");
					}
				}
			} else {
				Log.e(TAG,"p2pclients collection is null or size is zero");
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			mWl.unlock();
		}
	}

	/**
	 * The opposite of destroyP2pClientsExcludeDevice: only clients whose id matches, ignoring
	 * case, are destroyed and removed.
	 */
	public static void destroyP2pClientsDevice(String regId) {
		Log.d(TAG, "ReentrantReadWriteLock destroyP2pClientsDevice()");
		mWl.lock();
		// Destroy the p2p clients of the given device
		try {
			if (mP2pClients != null && mP2pClients.size() > 0) {
				Iterator<P2pClient> iterator = mP2pClients.iterator();
				while (iterator.hasNext()){
					P2pClient next = iterator.next();
					Log.w(TAG,"device id "+next.getRegistrationId() +" device 3 " +regId);
					if (next.getRegistrationId().equalsIgnoreCase(regId)) {
						Log.i(TAG, "Destroy p2pclient on " + next.getRegistrationId());
						destroyP2pClientAsync(next);
						iterator.remove();
					} else {
						Log.i(TAG, "p2p keep alive is on "+next.getRegistrationId() +" still live");
					}
				}
			} else {
				Log.e(TAG,"p2pclients collection is null or size is zero");
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			mWl.unlock();
		}
	}
	
	/**
	 * Closes the session through P2pUtils first and only then destroys the client; a null client
	 * does nothing.
	 */
	public static void destroyP2pClientAsync(final P2pClient p2pClient) {
		if (p2pClient != null) {
			P2pUtils.closeP2pSessionAsync(p2pClient);
			p2pClient.destroy();
		}
	}
	
	/**
	 * Re-initialises the existing client for a device and runs the whole setup on the calling
	 * thread, so callers run it in background tasks because STUN retries alone can block for about
	 * 10 seconds.
	 */
	public static void initP2pClient(final P2pDevice p2pDevice, final boolean cameraInSameNetwork) {
		// Only a client already in the list is set up; when none exists this method only logs.
		P2pClient p2pClient = getP2pClient(p2pDevice.getRegistrationId());
		
		if (p2pClient == null) {
			Log.i(TAG, "Init new p2p client " + p2pDevice.getRegistrationId());
		} else {
			Log.i(TAG, "Re-init old p2p client " + p2pDevice.getRegistrationId());
			// The old client is destroyed but stays in the list, and the same object is set up
			// again below.
			p2pClient.destroy();
		}
		
		boolean isValid = false;
		
		if (p2pClient != null) {
			
			// The local flag is stored before the next mode is chosen, since getNextP2pMode takes
			// the client and may read it.
			p2pClient.getFlowAttributes().setCameraInLocal(cameraInSameNetwork);
			
			final int p2pMode = P2pFlowController.getNextP2pMode(p2pClient);
			
			if(cameraInSameNetwork) {
				p2pClient.setDestIp(p2pDevice.getLocalIp());
			}
			
			p2pClient.setP2pMode(p2pMode);			
			
			// shouldTryP2p decides whether this client gets another attempt; the else branch only
			// logs.
			if (p2pClient.shouldTryP2p()) {
				
				// The try count rises before the attempt, so the first failure here happens with 1
				// try and the second with 2.
				p2pClient.increaseP2pTries();
			
				// Client states used in this method: 1 while the STUN client is being set up, 2
				// once it is valid, and 3 while the RMC client starts.
				p2pClient.setP2pClientState(1);
				
				// STUN setup is retried with a 3-second pause until 10 seconds have passed; if
				// each attempt returns at once, attempts run at about 0, 3, 6 and 9 seconds.
				final long endTime = System.currentTimeMillis() + 10000;
				boolean isStunClientValid = false;
				
				while (System.currentTimeMillis() < endTime) {
					
					p2pClient.initStunClient();

					isStunClientValid = p2pClient.isStunClientValid();
					
					if (isStunClientValid) {
						break;
					} else {
						Log.d(TAG, "Init P2P client failed, can't init stun client -> retry");
						p2pClient.destroyStunClient();
						try {
							Thread.sleep(3000);
						} catch (InterruptedException e) {
		
						}
					}
				}
				
				// When STUN never became valid, isValid is still false, so step 3 below closes the
				// session and posts a status.
				if (!isStunClientValid) {
					Log.e(TAG, "Can't init stun client for: " + p2pClient.getRegistrationId());
				} else {
					
					p2pClient.setP2pClientState(2);
			
					// Step 1: Open new P2P session
					if (!TextUtils.isEmpty(p2pClient.getRegistrationId())) {
						
						// The phone's current local address is given to the STUN client before the
						// session opens.
						final String localIp = P2pUtils.getLocalIpAddress(sService.getApplicationContext());
						
						p2pClient.getStunClient().setLocal_ip(localIp);
						
						// Open P2P Session with server
						if (P2pManager.getInstance().isForceRelayP2pEnabled()) { 
							// Only allow relay in p2p now
							isValid = P2pUtils.openP2pSession(p2pClient, mApiKey);
						} else {
							// With combine mode on, a camera on the same network gets a plain
							// session to its local address and any other camera gets a combined
							// session; forced relay and normal mode both use the plain session.
							if (P2pUtils.combineModeEnabled()) {
								if (cameraInSameNetwork) {
									p2pClient.setDestIp(p2pDevice.getLocalIp());
									isValid = P2pUtils.openP2pSession(p2pClient, mApiKey);
								} else {
									isValid = P2pUtils.openP2pCombineSession(p2pClient, mApiKey);
								}
							} else {
								// Normal mode
								isValid = P2pUtils.openP2pSession(p2pClient, mApiKey);
							}
						}
						
						if (isValid) {
						
							// Step 2: Init rmc client
							p2pClient.setP2pClientState(3);
							// On a failed RMC start from the second try on, the device status
							// becomes 0 and the failure path below posts offline instead of a
							// retry; a session that fails to open leaves the status as it is.
							isValid = p2pClient.initRmcClient();
							Log.d(TAG,"P2P Tries :- "+p2pClient.getP2pTries());
							// Mark the device status after the 2nd failed try
							if (!isValid && p2pClient.getP2pTries() >= 2){
								p2pClient.setDeviceStatus(0);
							}
						}
					}
				} 
			
				// Step 3: Cannot init rmc -> need to close P2P session
				if (!isValid) {
					Log.d(TAG, "Init RMC client failed, close P2P session" + " :- " +p2pClient.getDeviceStatus());
					P2pUtils.closeP2pSession(p2pClient, mApiKey);
					
					// A status other than 0 posts code 0 after 5 seconds, and handleMessage then
					// calls initP2pClient again; for example, a first failure with status 1
					// retries, and a second RMC failure sets status 0 and posts code 2 at once.
					if (p2pClient.getDeviceStatus() != 0) {
						if (sHandler != null) {
							Log.i(TAG, "Init p2p client failed, retry after 5s");
							// 0: rmc status disconnected
							Message msg = Message.obtain(sHandler, 0, p2pDevice.getRegistrationId());
							sHandler.sendMessageDelayed(msg, DELAY_BETWEEN_P2P_RETRIES);
						} else {
							Log.i(TAG, "Init p2p client failed, sHandler is null");
						}
					} else if (p2pClient.getDeviceStatus() != 1 && sHandler != null) {
						Log.i(TAG, "Init p2p client failed, offline");
						// 2: rmc status offline
						Message msg = Message.obtain(sHandler, 2, p2pDevice.getRegistrationId());
						sHandler.sendMessage(msg);
					}
				}
			} else {
				Log.i(TAG, "P2p client " + p2pClient.getRegistrationId() + ", " +
						"device status? " + p2pClient.getDeviceStatus() + ", " +
						"shouldStop? " + p2pClient.isShouldStop() + ", don't re-init it");
			}
		} else {
			Log.i(TAG, "initP2pClient, p2p client doesn't exist");
		}
	}
	
	@Override
	public void onNetworkDisconnected() {
		// Clients are closed but kept in the list, so a later camera update or retry can re-init
		// them.
		AsyncPackage.doInBackground(new Runnable() {
			
			@Override
			public void run() {
				cleanupP2pClients();
			}

		});
	}
	
	@Override
	public void onNetworkChangeCompleted() {
		long current_nw_status_changed = System.currentTimeMillis();
		
		// The first change only records the time and doesn't rebuild anything.
		if (this.last_nw_status_changed == -1) {
			Log.d(TAG, "onNetworkChangeCompleted, just save timestamp for the first time");
			this.last_nw_status_changed = current_nw_status_changed;
		} else if (current_nw_status_changed - this.last_nw_status_changed > MIN_NW_STATUS_CHANGED_TIME) {
			this.last_nw_status_changed = System.currentTimeMillis();
			Log.d(TAG, "onNetworkChangeCompleted, reinit p2p clients for all cameras");
			
			// Clean-up and the spare client rebuild run as two separate background tasks.
			AsyncPackage.doInBackground(new Runnable() {
				
				@Override
				public void run() {
					cleanupP2pClients();
				}

			});
			
			AsyncPackage.doInBackground(new Runnable() {
				
				@Override
				public void run() {
					cleanupReservedClients();
					initReservedClients();
				}
				
			});
			
		} else {
			Log.d(TAG, "onNetworkChangeCompleted, maybe duplicate broadcast message");
		}
	}

	@Override
	public void onCameraStatusChanged(String userTokenReceived, final List<P2pDevice> p2pDevices) {
		Log.i(TAG, "P2pService, on camera status changed");
        
        // Replaces the stored token before the sync, so the re-inits it starts use the new token.
        mApiKey = userTokenReceived;
        
        if (p2pDevices != null) {
        	for (Object object : p2pDevices) {
        		Log.d(TAG, "onCameraStatusChanged, p2p device: " + object);
        	}
    	}
        
        AsyncPackage.doInBackground(new Runnable() {
			
			@Override
			public void run() {
				syncChannels(p2pDevices);
			}
		});
	}
	
	/**
	 * Makes the client list match the camera list: clients for missing cameras are removed and
	 * clients for listed cameras are built, re-initialised or updated. A null list does nothing.
	 */
	private void syncChannels(final List<P2pDevice> p2pDevices) {
		if (p2pDevices == null) {
        	return;
        }
		
		for (Object object : p2pDevices) {
    		Log.d(TAG,"p2p device :-"+((P2pDevice) object).getRegistrationId());
    	}
		
		Log.d(TAG, "Synchronizing channels...");


		
		// Duplicates are dropped with contains, which relies on P2pDevice equality; the cache
		// below still gets the full list.
		List<P2pDevice> newP2pDevices = new ArrayList<P2pDevice>();

		if (p2pDevices.size() > 0) {
			for (P2pDevice p2pDevice : p2pDevices) {
				if (!newP2pDevices.contains(p2pDevice)) {
					Log.d(TAG,"added filter device: " + p2pDevice.getRegistrationId());
					newP2pDevices.add(p2pDevice);
				}
			}

			// An empty list leaves the cache as it was, but newP2pDevices stays empty, so every
			// client is removed below.
			synchronized (mP2pDevicesLock) {
				mP2pDevices = new ArrayList<P2pDevice>(p2pDevices);
			}
		}
		// Remove not exist p2p client
		Log.d(TAG, "ReentrantReadWriteLock syncChannels()");
		// The write lock is released before the loop below, because getP2pClient takes the read
		// lock.
		mWl.lock();
		try {
			Iterator<P2pClient> it = mP2pClients.iterator();
			while (it.hasNext()) {
				P2pClient p2pClient = it.next();
				boolean isExist = false;
				for (P2pDevice p2pDevice : newP2pDevices) {
					// A client with an empty registration id never matches, so it is always
					// destroyed and removed.
					if (!TextUtils.isEmpty(p2pClient.getRegistrationId())) {
						if (p2pClient.getRegistrationId().equalsIgnoreCase(p2pDevice.getRegistrationId())) {
							isExist = true;
							break;
						}
					}
				}
				// Removed clients are destroyed without closing their session through P2pUtils.
				if (!isExist) {
					Log.d(TAG, "Remove p2p client: " + p2pClient.getRegistrationId());
					p2pClient.destroy();
					it.remove();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			mWl.unlock();
		}
		
		
		
		// Create new p2p client or update
		for (P2pDevice p2pDevice : newP2pDevices) {
			final String regId = p2pDevice.getRegistrationId();
			final String cameraLocalIp = p2pDevice.getLocalIp();
			
			if (TextUtils.isEmpty(regId)) {
				Log.d(TAG, "New device registration id is empty, don't need to build p2p client");
				continue;
			}
			
			// Each listed camera takes one of four paths: re-init when the client is not trying
			// P2P and the camera is available, stop when the camera is offline, re-init when its
			// local IP changed, and otherwise only reset the try count.
			P2pClient p2pClient = getP2pClient(regId);
			
			if (p2pClient != null) {
				Log.d(TAG, "p2pClient found :- " + p2pClient.getRegistrationId());
				
				// Device is available while p2p is not being tried for it
				if (!p2pClient.shouldTryP2p() && p2pDevice.isAvailable()) {
					
					// The try count is reset to 0 and shouldStop cleared before the re-init, which
					// lets shouldTryP2p in initP2pClient allow another attempt.
					Log.d(TAG, "Device status has changed, old status? " + p2pClient.getDeviceStatus() + ", new status? " + p2pDevice.isAvailable());
					
					p2pClient.setCameraLocalIp(cameraLocalIp);
					
					// Reset p2p tries to 0
					p2pClient.setP2pTries(0);
					
					// Desired status has changed, we should re-try p2p session again
					p2pClient.setShouldStop(false);
					
					p2pClient.setDeviceStatus(1);
					
					AsyncPackage.doInBackground(new Runnable() {
						
						@Override
						public void run() {
							final boolean cameraInSameNetwork = P2pUtils.isCameraInSameNetwork(getApplicationContext(), p2pDevice);
							initP2pClient(p2pDevice, cameraInSameNetwork);
						}
					});
				} else if (!p2pDevice.isAvailable()) {
					// Only the fields are changed; the client is neither destroyed nor removed,
					// and stays in the list.
					Log.d(TAG, "Device: " + regId + " is offline, stop p2p channel of this device now");
					
					p2pClient.setP2pTries(0);
					p2pClient.setDeviceStatus(0);
				} else if (!TextUtils.isEmpty(cameraLocalIp) && 
						!cameraLocalIp.equalsIgnoreCase(p2pClient.getCameraLocalIp())) {
					
					Log.d(TAG, "Device status has changed, old local ip: " + p2pClient.getCameraLocalIp() + 
							", new local ip: " + cameraLocalIp);

					// Reset p2p tries to 0
					p2pClient.setP2pTries(0);
					
					p2pClient.setCameraLocalIp(cameraLocalIp);
					
					// Desired status has changed, we should re-try p2p session again
					p2pClient.setShouldStop(false);
					
					AsyncPackage.doInBackground(new Runnable() {
						
						@Override
						public void run() {
							final boolean cameraInSameNetwork = P2pUtils.isCameraInSameNetwork(getApplicationContext(), p2pDevice);
							initP2pClient(p2pDevice, cameraInSameNetwork);
						}
					});
				} else {
					// An empty new IP or an unchanged one, compared ignoring case, ends up here
					// with no re-init.
					Log.d(TAG, "Device status has not changed, old status? " + p2pClient.getDeviceStatus() + ", new status? " + p2pDevice.isAvailable());
					
					// Reset p2p tries depending on the p2p client state
					if (p2pClient.getP2pClientState() == 0) {
						// A client in state 0 gets its try count reset to 0 and any other gets 1,
						// so one failure in a later attempt reaches the second-try rule in
						// initP2pClient.
						p2pClient.setP2pTries(0);
					} else {
						p2pClient.setP2pTries(1);
					}
				}
			} else {
				// New device
				Log.d(TAG, "New device, build a new p2p client for it, isAvailable? " + p2pDevice.isAvailable());
				
				// A client is only built for an available camera; an offline new camera gets no
				// client until a later update lists it as available.
				int rmcStatus = p2pDevice.isAvailable() ? 1 : 0;

				if (rmcStatus == 1) {
					// Build p2p client for this device
					p2pClient = new P2pClient(sHandler);
					// The client is added to the list before the background init starts, because
					// initP2pClient finds it there with getP2pClient.
					p2pClient.setDeviceStatus(rmcStatus);
					p2pClient.getFlowAttributes().setSupportP2pRelay(true);
					p2pClient.getRmcChannel().setAlwaysSendAccessStream(true);
					p2pClient.setRegistrationId(regId);
					p2pClient.setCameraLocalIp(cameraLocalIp);
					// Add to list p2p clients
					addP2pClient(p2pClient);

					// Init p2p client with rmc now
					AsyncPackage.doInBackground(new Runnable() {
						
						@Override
						public void run() {
							final boolean cameraInSameNetwork = P2pUtils.isCameraInSameNetwork(getApplicationContext(), p2pDevice);
							initP2pClient(p2pDevice, cameraInSameNetwork);
						}
					});
				} else {
					Log.d(TAG, "Device offline, don't need to create P2P client");
				}
			}
		}
		Log.d(TAG, "Synchronizing channels...DONE");
	}

	@Override
	public boolean handleMessage(Message msg) {
		// Every code uses msg.obj as the camera registration id.
		String regId = (String) msg.obj;
		
		switch (msg.what) {
			case 0: // rmc status disconnected
				Log.i(TAG, "Received P2P_CLIENT_RMC_STATUS_DISCONNECTED, regId: " + regId);

				final String gRegId = regId;

				AsyncPackage.doInBackground(new Runnable() {

					@Override
					public void run() {

						// The model check reads characters 2 to 5 of the registration id.
						if (P2pUtils.isOrbitModel(gRegId.substring(2, 6))) {
							try {
								DeviceStatusResponse res = Device.getDeviceStatus(mApiKey, gRegId);

								if (res != null && res.getData() != null && res.getData().length > 0) {
									DeviceStatusResponseData status = res.getData()[0];
									if (status != null && status.getDevice() != null) {
										String deviceStates = status.getDevice().getStatus();
										// A camera the server reports as standby or offline is not
										// retried: its client is destroyed, marked 0 and a down
										// broadcast is sent.
										if (deviceStates.equalsIgnoreCase(DEVICE_STATUS_STAND_BY) || deviceStates.equalsIgnoreCase(DEVICE_STATUS_OFFLINE)) {
											P2pClient p2pClient = getP2pClient(gRegId);
											if (p2pClient != null) {
												p2pClient.destroy();
												p2pClient.setDeviceStatus(0);
											} else {
												// Without a local client no broadcast is sent for
												// this camera.
												return;
											}

											Intent intent = new Intent(ACTION_P2P_CHANNEL_STATUS_CHANGED);
											intent.putExtra(EXTRA_P2P_CHANNEL_REG_ID, gRegId);
											intent.putExtra(EXTRA_P2P_CHANNEL_STATUS, false);
											sendBroadcast(intent);
											return;
										}
									}
								}
							} catch (Exception e) {
								// A failed status query is only logged and the code falls through
								// to the normal retry below.
								Log.e(TAG, e.getMessage());
							}
						}

						// The cached device is needed to re-init; when it's gone from the last
						// camera list, the client is destroyed and marked 0 and no retry follows.
						P2pDevice p2pDevice = getP2pDevice(gRegId);
						P2pClient p2pClient = getP2pClient(gRegId);
						if (p2pDevice != null) {
							final boolean cameraInSameNetwork = P2pUtils.isCameraInSameNetwork(getApplicationContext(), p2pDevice);
							initP2pClient(p2pDevice, cameraInSameNetwork);
						} else {
							Log.d(TAG, "Don't reinit, cannot find device: " + gRegId);
							if (p2pClient != null) {
								p2pClient.destroy();
								p2pClient.setDeviceStatus(0);
							}
						}

					}
				});

				break;
			case 1: // rmc status connected
				Log.i(TAG, "Received P2P_CLIENT_RMC_STATUS_CONNECTED, regId: " + regId);
				// Connected status only sends a broadcast with status true; the client list is
				// left unchanged.
				Intent connectIntent = new Intent(ACTION_P2P_CHANNEL_STATUS_CHANGED);
				connectIntent.putExtra(EXTRA_P2P_CHANNEL_REG_ID, regId);
				connectIntent.putExtra(EXTRA_P2P_CHANNEL_STATUS, true);
				sendBroadcast(connectIntent);
				break;
			case 2: // rmc status offline
				// Removes the camera's clients from the list before broadcasting that the channel
				// is down; a null id skips the removal but still broadcasts.
				if (regId != null) {
					destroyP2pClientsDevice(regId);
				}
				Log.i(TAG, "Received P2P_CLIENT_RMC_STATUS_OFFLINE, regId: " + regId);
				Intent intent = new Intent(ACTION_P2P_CHANNEL_STATUS_CHANGED);
				intent.putExtra(EXTRA_P2P_CHANNEL_REG_ID, regId);
				intent.putExtra(EXTRA_P2P_CHANNEL_STATUS, false);
				sendBroadcast(intent);
		}
		// Returning false lets the Handler also call its own handleMessage, which does nothing for
		// a Handler built only with a callback.
		return false;
	}
	
	// Currently, we only cache 1 client
	
	public static P2pClient getReservedP2pClients() {
		// Takes the spare client and empties the slot, so each spare is handed out once, then
		// builds a new spare in the background; the result is null when none is ready yet.
		Log.d(TAG, "ReentrantReadWriteLock getReservedP2pClients()");
		P2pClient p2pClient = null; 
		
		// This waits while initReservedClients holds the lock during its STUN retries.
		mReservedLock.writeLock().lock();
		try {
			if (mReservedClient != null) {
				p2pClient = mReservedClient;
				mReservedClient = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			mReservedLock.writeLock().unlock();
		}
		
		AsyncPackage.doInBackground(new Runnable() {
			
			@Override
			public void run() {
				initReservedClients();
			}
		});
		return p2pClient;
	}
	
	/**
	 * Destroys and clears the spare client, so a getReservedP2pClients call after it returns null
	 * until a new spare is built.
	 */
	public static void cleanupReservedClients() {
		Log.d(TAG, "ReentrantReadWriteLock cleanupReservedClients()");
		
		mReservedLock.writeLock().lock();

		try {
			if (mReservedClient != null) {
				mReservedClient.destroy();
				mReservedClient = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {

			mReservedLock.writeLock().unlock();
		}
	}
	
	/**
	 * Replaces any spare client with a new one in mode 1 and retries its STUN setup for up to 10
	 * seconds while holding the lock.
	 */
	public static void initReservedClients() {
		Log.d(TAG, "ReentrantReadWriteLock initReservedClients()");
		Log.i(TAG, "Init reserved p2p clients");
		
		mReservedLock.writeLock().lock();
		P2pClient p2pClient = null;
		
		try {
			if (mReservedClient != null) {
				mReservedClient.destroy();
			}
			// Built with a null handler, so this client has no handler to post status codes to
			// handleMessage.
			p2pClient = new P2pClient(null);
			// The new client is stored before STUN setup, so even a client whose STUN never became
			// valid stays as the spare.
			mReservedClient = p2pClient;
			
			p2pClient.setP2pMode(1);			
			
			boolean isStunClientValid = false;
	
			// Same timing as initP2pClient: attempts about 3 seconds apart until 10 seconds have
			// passed.
			final long endTime = System.currentTimeMillis() + 10000;
	
			while (System.currentTimeMillis() < endTime) {
				p2pClient.initStunClient();
						
				isStunClientValid = p2pClient.isStunClientValid();
		
				if (isStunClientValid) {
					break;
				} else {
					Log.d(TAG, "Init reserved clients failed, can't init stun client -> retry");
					p2pClient.destroyStunClient();
					try {
						Thread.sleep(3000);
					} catch (InterruptedException e) {
		
					}
				}
			}

		} catch (Exception e) { 
			e.printStackTrace();
		} finally { 
			mReservedLock.writeLock().unlock();
		}
	}
	
	// *** Support Android framework ***
	
	@Override
	public void onServiceStatusChanged(int flag, Notification notification) {
		// START shows the given notification and makes the service foreground, doing nothing when
		// the notification is null; STOP leaves the foreground state.
		switch (flag) {
		case START_P2P_SERVICE_IN_FOREGROUND: {
			if (notification != null) {
				startForeground(HUBBLE_P2P_NOTIFICATION, notification);
			}
			break;
		}

		case STOP_P2P_SERVICE_IN_FOREGROUND: {
			stopForegroundService();
			break;
		}

		case DEFAULT_P2P_SERVICE_STATE: {
			// Default flag
			break;
		}
		default:
			break;
		}
	}

	/**
	 * Remove service from foreground state.
	 */
	private void stopForegroundService() {
		Log.d(TAG, "Stop foreground service.");
		// Passing true also removes the foreground notification.
		stopForeground(true);
	}

	/** Extra for P2p service user token. */
	public static final String EXTRA_USER_TOKEN = "com_jalbebex_p2p_P2pService_extra_user_token";

	/** Extra for p2p channel status update. */
	public static final String EXTRA_P2P_CHANNEL_REG_ID = "com_jalbebex_p2p_P2pService_extra_p2p_channel_reg_id";
	
	/** Extra for p2p channel status update. */
	public static final String EXTRA_P2P_CHANNEL_STATUS = "com_jalbebex_p2p_P2pService_extra_p2p_channel_status";

	/** Extra for P2p service status. */
	public static final String EXTRA_STATUS = "com_jalbebex_p2p_P2pService_extra_status";

	/** Extra for P2p service state change. */
	public static final String EXTRA_NOTIFICATION = "com_jalbebex_p2p_P2pService_extra_notification";

	/** Extra for P2p service camera list. */
	public static final String EXTRA_P2P_DEVICES = "com_jalbebex_p2p_P2pService_extra_p2p_devices";
	
	/**
	 * Compared ignoring case with the status text returned by the device status query in
	 * handleMessage.
	 */
	private static final String DEVICE_STATUS_STAND_BY = "standby";
	private static final String DEVICE_STATUS_OFFLINE = "offline";

	/** Action for P2p channel status changed */
	public static final String ACTION_P2P_CHANNEL_STATUS_CHANGED = "com_jalbebex_p2p_P2pService_action_p2p_channel_status_changed";
	
}
