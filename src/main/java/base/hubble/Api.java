/*
 * Builds one shared REST client and keeps the local device and notification tables in step with
 * the server. init creates the instance that getInstance returns, which is null until init runs.
 * The constructor wires a Gson converter, a header interceptor and an OkHttp client into a
 * Retrofit adapter and exposes the generated service. getDeviceProfiles either reads the cached
 * DeviceProfile table or calls the server and reconciles the table with the reply. The
 * notification deletion methods clear stored rows and cancel posted status bar entries, and the
 * delete and sync paths log and swallow SQLite disk errors, so callers get whatever the tables
 * hold afterwards.
 */
package base.hubble;

import android.app.NotificationManager;
import android.content.Context;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDiskIOException;
import android.database.sqlite.SQLiteException;
import android.service.notification.StatusBarNotification;
import android.text.TextUtils;
import android.util.Log;

import base.hubble.database.ActivityDayEventAggregate;
import base.hubble.database.ActivityDayEventSummary;
import base.hubble.database.ActivityWeekEventAggregate;
import base.hubble.database.DeviceProfile;
import base.hubble.database.Notification;
import base.hubble.database.TimelineEvent;
import base.hubble.database.UserPlan;
import base.hubble.devices.SerializableDeviceProfile;
import base.hubble.subscriptions.ServerEvent;

import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.squareup.okhttp.OkHttpClient;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Modifier;
import java.lang.reflect.Type;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import retrofit.RequestInterceptor;
import retrofit.RestAdapter;
import retrofit.client.OkClient;
import retrofit.converter.GsonConverter;

public class Api {

	private static final String TAG = "base.hubble.Api";
	private static final int SIMPLE_NOTIFICATION = 2;
	public static final int EVENT_NOTIFICATION = 4;
	public static final int IMAGE_NOTIFICATION = 5;
	/**
	 * Single shared instance, set only by init and replaced wholesale on each call.
	 */
	private static Api mInstance;
	private Context mContext;
	private String mURL;
    private RestAdapter mRestAdapter;

	private IHubbleRestApi mHubbleRestService;
	public static boolean IsVtechApp = false;

	public Api(Context context, String url, final String aUserAgentHeader, final String aTenantID, final String packageName, final String gcmSenderId) {
		mContext = context;
		mURL = url;

        // Fields marked final, transient or static are skipped in both directions, so model
        // classes can keep constants and cached state without them being read from or written to
        // JSON.
        GsonBuilder gsonBuilder = new GsonBuilder();
        // A schedule that arrives as anything other than a JSON object is turned into null by
        // DeviceScheduleDeserialize instead of failing the whole response.
        gsonBuilder.registerTypeAdapter(Models.DeviceSchedule.class, new DeviceScheduleDeserialize());
		gsonBuilder.excludeFieldsWithModifiers(
				Modifier.FINAL,
				Modifier.TRANSIENT,
				Modifier.STATIC);

		// Runs for every request made through the service, so each call carries the User-Agent
		// given here.
		RequestInterceptor requestInterceptor = new RequestInterceptor() {
            @Override public void intercept(RequestFacade request) {
                request.addHeader("User-Agent", aUserAgentHeader);

                // The tenant header is left out entirely when no tenant id was given, as with the
                // three-argument init.
                if (aTenantID != null) {
                    request.addHeader("X-Auth-Tenant", aTenantID);
                }

                // Only presence is checked: the platform header is sent when both values were
                // supplied, but neither value itself goes into any header.
                if (packageName != null && gcmSenderId != null) {
                    request.addHeader("X-Application-Platform", "android");
                }
            }
        };

        // change to desired log level
        RestAdapter.LogLevel logLevel = RestAdapter.LogLevel.NONE;
        // With LogLevel.NONE the HubbleLog sink is installed but receives nothing until the level
        // above is raised.
        mRestAdapter = new RestAdapter.Builder()
                .setLogLevel(logLevel)
                .setLog(new HubbleLog("Retrofit"))
                .setRequestInterceptor(requestInterceptor)
                .setClient(new OkClient(getSafeOkHttpClient()))
                .setEndpoint(mURL)
                .setConverter(new GsonConverter(gsonBuilder.create()))
                .build();

		// Retrofit builds the proxy once here and callers share it through getService; its methods
		// that declare a return type perform the HTTP call on the calling thread.
		mHubbleRestService = mRestAdapter.create(IHubbleRestApi.class);
	}


	private static OkHttpClient getUnsafeOkHttpClient() {
		try {
			// Create a trust manager that does not validate certificate chains
			final TrustManager[] trustAllCerts = new TrustManager[] { new X509TrustManager() {
				@Override
				public void checkClientTrusted(
						java.security.cert.X509Certificate[] chain,
						String authType) throws CertificateException {
				}

				@Override
				public void checkServerTrusted(
						java.security.cert.X509Certificate[] chain,
						String authType) throws CertificateException {
				}

				@Override
				public java.security.cert.X509Certificate[] getAcceptedIssuers() {
					return null;
				}
			} };

			// Install the all-trusting trust manager
			final SSLContext sslContext = SSLContext.getInstance("TLS");
			sslContext.init(null, trustAllCerts, new java.security.SecureRandom());

			// Create an ssl socket factory with our all-trusting manager
			final SSLSocketFactory sslSocketFactory = sslContext.getSocketFactory();

			OkHttpClient okHttpClient = new OkHttpClient();

			okHttpClient.setSslSocketFactory(sslSocketFactory);
			okHttpClient.setHostnameVerifier(new HostnameVerifier() {
				@Override
				public boolean verify(String hostname, SSLSession session) {
					return true;
				}
			});

			okHttpClient.setConnectTimeout(30 * 1000, TimeUnit.MILLISECONDS);
			okHttpClient.setReadTimeout(60 * 1000, TimeUnit.MILLISECONDS);
			okHttpClient.setWriteTimeout(30 * 1000, TimeUnit.MILLISECONDS);
			Log.d(TAG, "Default unsafe OKHttp timeouts set: " + String.format("connect timeout %d, read timeout %d, write timeout %d", okHttpClient.getConnectTimeout(), okHttpClient.getReadTimeout(), okHttpClient.getWriteTimeout()));

			return okHttpClient;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Builds the client used by the constructor, with the platform's certificate checking and
	 * fixed timeouts.
	 */
	private static OkHttpClient getSafeOkHttpClient() {
		try {
			// Create an SSLContext that uses the default trust managers
			SSLContext sslContext = SSLContext.getInstance("TLS");
			// Passing null trust managers makes the context use the platform's default ones, so
			// server certificates are checked as usual.
			sslContext.init(null, null, new SecureRandom());
			final SSLSocketFactory sslSocketFactory = sslContext.getSocketFactory();

			OkHttpClient okHttpClient = new OkHttpClient();

			okHttpClient.setSslSocketFactory(sslSocketFactory);

			// Connect and write wait up to 30 seconds and reads up to 60, all given in
			// milliseconds.
			okHttpClient.setConnectTimeout(30 * 1000, TimeUnit.MILLISECONDS);
			okHttpClient.setReadTimeout(60 * 1000, TimeUnit.MILLISECONDS);
			okHttpClient.setWriteTimeout(30 * 1000, TimeUnit.MILLISECONDS);

			Log.d(TAG, "Default safe OKHttp timeouts set: " + String.format("connect timeout %d, read timeout %d, write timeout %d", okHttpClient.getConnectTimeout(), okHttpClient.getReadTimeout(), okHttpClient.getWriteTimeout()));

			return okHttpClient;
		} catch (Exception e) {
			// Checked errors from SSLContext, such as an unavailable TLS algorithm, surface as an
			// unchecked RuntimeException from the constructor.
			throw new RuntimeException(e);
		}
	}

	/**
	 * Passes null tenant, package and sender id, so requests carry only the User-Agent header.
	 */
	public static void init(Context context, String url, String aUserAgentHeader) {
		Api.init(context, url, aUserAgentHeader, null, null, null);
	}


	/**
	 * Each call builds a new instance; objects already taken from the old one, such as its
	 * service, keep the old URL and headers.
	 */
	public static void init(Context context, String url, String aUserAgentHeader, final String aTenantID, final String packageName, final String gcmSenderId) {
		mInstance = new Api(context, url, aUserAgentHeader, aTenantID, packageName, gcmSenderId);
	}

	public String getURL() {
		return mURL;
	}

	/**
	 * Returns null until one of the init methods has run.
	 */
	public static Api getInstance() {
		return mInstance == null ? null : mInstance;
	}
	
	public IHubbleRestApi getService() {

		return mHubbleRestService;
	}

	/**
	 * With plansOnly true this reads the local DeviceProfile table without touching the network;
	 * otherwise it syncs with the server first and returns the table as it stands afterwards.
	 */
	public List<DeviceProfile> getDeviceProfiles(String aAuthToken, boolean plansOnly) {

		if (plansOnly) {

			return new Select().from(DeviceProfile.class)
					.execute();

		} else {
			return updateDevicesFromServer(aAuthToken);
		}
	}
	/**
	 * Reads the cached devices and marks every one of them not live, persisting that flag, so a
	 * list from here never reports a device as live.
	 */
	public List<DeviceProfile> getCacheDeviceProfiles() {
		List<DeviceProfile> profiles = new Select().from(DeviceProfile.class)
				.execute();
		if(profiles != null)
		{
			for(DeviceProfile device: profiles){
				device.setLiveStatus(false);
				// A failed save is only printed, so the in-memory profile is marked not live while
				// its stored row may keep the old flag.
				try {
					device.save();
				} catch (android.database.sqlite.SQLiteException e) {
					e.printStackTrace();
				}
			}
		}

		return profiles;
	}

	/**
	 * Clears devices, notifications, plans, timeline events and the activity tables in that order;
	 * a disk I/O error stops the sequence and leaves the later tables untouched.
	 */
	public void deleteDatabase(){
		try {
			deleteAllDevices();
			deleteAllNotifications();
			new Delete().from(UserPlan.class).execute();
			new Delete().from(TimelineEvent.class).execute();
            new Delete().from(ActivityDayEventAggregate.class).execute();
            new Delete().from(ActivityWeekEventAggregate.class).execute();
            new Delete().from(ActivityDayEventSummary.class).execute();

		}  catch (android.database.sqlite.SQLiteDiskIOException e) {
			Log.i(TAG, "Delete DB failed");
			e.printStackTrace();
        }catch (NullPointerException e){
            Log.e(TAG,Log.getStackTraceString(e));
        }
    }


	
	public void deleteAllDevices(){
			// SQLiteDiskIOException is a subclass of SQLiteException, so it has to be caught
			// first; both are only printed.
			try {
				new Delete().from(DeviceProfile.class).execute();

			}  catch (android.database.sqlite.SQLiteDiskIOException e) {
				e.printStackTrace();
			}catch (SQLiteException e){
				e.printStackTrace();
			}

	}
	
	/**
	 * Fetches device profiles with the given token, reconciles the DeviceProfile table with them,
	 * then returns the table's rows.
	 */
	private List<DeviceProfile> updateDevicesFromServer(String aAuthToken) {

		Log.d(TAG, "Update Device List");
		Models.ApiResponse<List<SerializableDeviceProfile>> response = mHubbleRestService.getDeviceProfiles2(aAuthToken);
		// A missing response or missing data is handled by status: 401 or 403 signals an auth
		// failure, 200 means no devices, and any other status leaves the table as it is.
		if (response == null || response.getData() == null) {

			if (response != null && (response.getStatus().equalsIgnoreCase("401") || response.getStatus()
					.equalsIgnoreCase("403"))) {
				// Both statuses post the same ServerEvent(401); posting it sticky lets a
				// subscriber that registers later still receive it.
				EventBus.getDefault().postSticky(new ServerEvent(401));
			}
			else if(response != null && response.getStatus().equalsIgnoreCase("200")){
			    try {
					deleteAllDevices();
					int cancelNotificationTypes[] = {EVENT_NOTIFICATION, IMAGE_NOTIFICATION};
					getInstance().deleteSpecificNotifications(cancelNotificationTypes);
				}  catch (android.database.sqlite.SQLiteDiskIOException e) {
					e.printStackTrace();
				}
            }
		}
		else {
			List<SerializableDeviceProfile> deviceProfiles = response.getData();

			if (deviceProfiles != null && !deviceProfiles.isEmpty()) {
				String regids[] = new String[deviceProfiles.size()];
				int rowId = 0;
				for (SerializableDeviceProfile ap:deviceProfiles) {
					String regid = ap.getRegistrationId();

					// Profiles are matched by registrationId: an existing row is updated in place
					// and an unknown id gets a new row, so the id acts as the table's key.
					DeviceProfile devProfile = new Select().from(DeviceProfile.class).where("registrationId = ?", regid)
							.executeSingle();
					if (devProfile == null) {
						devProfile = new DeviceProfile(ap);
					} else {
						devProfile.updateProfile(ap);
					}

					regids[rowId] = regid;

					rowId++;
					// A failed save is only logged; its id is still in regids, so an existing row
					// with that id survives the pruning below.
					try{
						devProfile.save();
					}
					catch(SQLiteConstraintException e){
						Log.e(TAG,Log.getStackTraceString(e));
					}catch (SQLiteDiskIOException e){
						e.printStackTrace();
					}
				}

				// One placeholder per registration id for the NOT IN clause
				Character[] qmarks = new Character[regids.length];
				for (int i = 0; i < regids.length; i ++){
					qmarks[i] = '?';
				}
				// For three ids this yields "?,?,?", one bound argument per placeholder.
				String dqmarks = TextUtils.join(",", qmarks);
				  try {
									// Deletes every row whose id the server did not return; with
									// local rows A and C and a reply of A and B, A is updated, B
									// inserted and C removed here.
									new Delete().from(DeviceProfile.class)
									.where("registrationId NOT IN ("+dqmarks+")",regids)
									.execute();
						} catch (android.database.sqlite.SQLiteDiskIOException e) {
							Log.i(TAG, "Delete DB failed");
							e.printStackTrace();
						} catch (SQLiteException e) {
							e.printStackTrace();
						}
			}
			else{
				// An empty list from the server is handled like a 200 with no data: all devices
				// are deleted and the event and image notifications are cleared.
				try {
					deleteAllDevices();
					int cancelNotificationTypes[] = {EVENT_NOTIFICATION, IMAGE_NOTIFICATION};
					getInstance().deleteSpecificNotifications(cancelNotificationTypes);

				}  catch (android.database.sqlite.SQLiteDiskIOException e) {
					e.printStackTrace();
				}
			}
		}
		// The result is re-read from the table rather than built from the reply, so rows that
		// failed to save or delete show up as they are stored.
		return new Select().from(DeviceProfile.class)
				.execute();
	}


	
	/**
	 * Used for every DeviceSchedule in a response, so a malformed schedule becomes null instead of
	 * aborting the parse of its parent object.
	 */
	class DeviceScheduleDeserialize implements JsonDeserializer<Models.DeviceSchedule> {
        @Override
        public Models.DeviceSchedule deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {

            if (!json.isJsonObject())
                return null;

            try {
                // A plain Gson without the registered adapter is used, so this call does not
                // re-enter the deserializer; it also does not apply the final-field exclusion set
                // up in the constructor.
                return new Gson().fromJson(json, Models.DeviceSchedule.class);
            } catch (Exception ex) {
                return null;
            }
        }
    }


	/**
	 * Stores one Notification row holding the title in HTML bold followed by the message, so
	 * "Motion" and "Front door" give "<b>Motion</b> - Front door"; a null title stores nothing,
	 * while a null message is appended as the text null.
	 */
	public void saveNotification(String title, String message)
	{
		if (title != null) {

			String eMsg = "<b>" + title + "</b>" + " - "
					+ message;

			Notification n = new Notification(eMsg);
			n.save();
		}

	}

	/**
	 * Empties the Notification table and then removes every notification this app has posted to
	 * the status bar.
	 */
	public void deleteAllNotifications()
	{
		try {

			new Delete().from(Notification.class).execute();

			if(mContext != null) {

				NotificationManager notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
				if(notificationManager != null) {
					notificationManager.cancelAll();
				}
			}

		} catch (android.database.sqlite.SQLiteDiskIOException e) {
			e.printStackTrace();
		} catch (SecurityException e){
			e.printStackTrace();
		}
	}

	/**
	 * Empties the whole Notification table whatever types are passed, but cancels only the status
	 * bar entries whose id is in notificationTypes.
	 */
	public void deleteSpecificNotifications(int[] notificationTypes)
	{
		try {

			new Delete().from(Notification.class).execute();
			NotificationManager notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
			if(notificationManager != null) {
				for (int notificationType : notificationTypes) {
					// cancel(id) on its own removes only the entry posted without a tag, so the
					// loop below also cancels each active entry with the same id under its own
					// tag.
					notificationManager.cancel(notificationType);
					// A camera's pushed event is posted under its registration id as tag.
					for (StatusBarNotification shown : notificationManager.getActiveNotifications()) {
						if (shown.getId() == notificationType) notificationManager.cancel(shown.getTag(), notificationType);
					}
				}
			}

		} catch (android.database.sqlite.SQLiteDiskIOException e) {
			e.printStackTrace();
		} catch (SecurityException e){
			e.printStackTrace();
		}
	}


    /**
     * Returns the stored message texts in query order; an empty table gives an empty list.
     */
    public List<String> getAllNotifications()
	{
		List<String> allNotifications = new ArrayList<>();
		List<Notification> result = new Select().from(Notification.class).execute();
		for(Notification notification : result) {
			allNotifications.add((notification.getEventMessage()));
		}

		return allNotifications;
	}

	/**
	 * Sends the registration id wrapped in a RegId body and returns the server's reply on the
	 * calling thread.
	 */
	public Models.ApiResponse<Models.UrlData> getImageUploadUrl(String authToken, String regId){
		Log.d(TAG,"getting upload image url");
		Models.RegId registrationId =new Models.RegId();
		registrationId.setRegID(regId);
		return mHubbleRestService.getUploadUrl(authToken,registrationId);
	}
}
