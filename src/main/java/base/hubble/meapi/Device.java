/*
 * Offers static entry points for the device-related server calls. Each one builds the matching
 * request object from its arguments, runs it and hands back the typed response. Most calls first
 * check that the API key or auth token is non-null and non-empty, and return null without sending
 * anything when it is not. startTalkback, stopTalkback and sendLocalCommand skip that check. The
 * class keeps no state, so calls can come in any order, and the declared URL and I/O exceptions
 * from the request classes reach the caller unchanged.
 */
package base.hubble.meapi;

import base.hubble.meapi.device.AddNewDeviceRequest;
import base.hubble.meapi.device.AddNewDeviceResponse;
import base.hubble.meapi.device.CamListRequest;
import base.hubble.meapi.device.CamListResponse;
import base.hubble.meapi.device.ChangeCamNameRequest;
import base.hubble.meapi.device.ChangeVersionFWRequest;
import base.hubble.meapi.device.CheckExistRequest;
import base.hubble.meapi.device.CheckExistResponse;
import base.hubble.meapi.device.CheckSensorOnlineRequest;
import base.hubble.meapi.device.CheckStatusRequest;
import base.hubble.meapi.device.CheckStatusResponse;
import base.hubble.meapi.device.CloseSessionRequest;
import base.hubble.meapi.device.CloseSessionResponse;
import base.hubble.meapi.device.CreateSessionKeyRequest;
import base.hubble.meapi.device.CreateSessionKeyRequest2;
import base.hubble.meapi.device.CreateSessionKeyRequest3;
import base.hubble.meapi.device.CreateSessionKeyResponse;
import base.hubble.meapi.device.CreateSessionKeyResponse2;
import base.hubble.meapi.device.CreateSessionKeyResponse3;
import base.hubble.meapi.device.CreateTalkbackSessionRequest;
import base.hubble.meapi.device.CreateTalkbackSessionResponse;
import base.hubble.meapi.device.DeleteEventRequest;
import base.hubble.meapi.device.DeleteRequest;
import base.hubble.meapi.device.DeviceStatusRequest;
import base.hubble.meapi.device.DeviceStatusResponse;
import base.hubble.meapi.device.GetCameraInfoRequest;
import base.hubble.meapi.device.GetCameraInfoResponse;
import base.hubble.meapi.device.GetRecordedVideosRequest;
import base.hubble.meapi.device.GetRecordedVideosResponse;
import base.hubble.meapi.device.GetTimelineEventsRequest;
import base.hubble.meapi.device.GetTimelineEventsResponse;
import base.hubble.meapi.device.IsAvailableRequest;
import base.hubble.meapi.device.IsAvailableResponse;
import base.hubble.meapi.device.JobStatusRequest;
import base.hubble.meapi.device.JobStatusResponse;
import base.hubble.meapi.device.SendCommandRequest;
import base.hubble.meapi.device.SendCommandResponse;
import base.hubble.meapi.device.Setting;
import base.hubble.meapi.device.SettingRequest;
import base.hubble.meapi.device.SettingResponse;
import base.hubble.meapi.device.StartTalkbackRequest;
import base.hubble.meapi.device.StartTalkbackResponse;
import base.hubble.meapi.device.StopTalkbackRequest;
import base.hubble.meapi.device.StopTalkbackResponse;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;

public class Device {
	/*
	 * Timeline
	 */
	public static GetTimelineEventsResponse getTimelineEvents(final String apiKey, final String deviceId)
		throws SocketTimeoutException, MalformedURLException, IOException {
		// Short form of the timeline query that passes only the key and device id, unlike the
		// seven-argument overload below, which adds a time window, a video type and paging. It
		// returns null with no request when apiKey is null or empty.
		GetTimelineEventsResponse rs = null;
		if (apiKey != null && apiKey.length() > 0) {
			rs = new GetTimelineEventsRequest(apiKey, deviceId).getResponse();
		}
		return rs;
	}
	
	/**
	 * rs stays null and is returned as is when apiKey is null or empty, so a null result does not
	 * by itself show that the server was reached.
	 */
	public static CheckStatusResponse checkStatus(final String apiKey, final String deviceId)
		throws SocketTimeoutException, MalformedURLException, IOException {
		CheckStatusResponse rs = null;
		if (apiKey != null && apiKey.length() > 0) {
			rs = new CheckStatusRequest(apiKey, deviceId).getResponse();
		}
		return rs;
	}
	
	/**
	 * Returns the same CheckStatusResponse type as checkStatus but builds a
	 * CheckSensorOnlineRequest, so callers read both replies with one type while a different
	 * request class is sent.
	 */
	public static CheckStatusResponse checkSensorOnline(final String apiKey, final String deviceId)
			throws SocketTimeoutException, MalformedURLException, IOException {
		CheckStatusResponse rs = null;
			if (apiKey != null && apiKey.length() > 0) {
				rs = new CheckSensorOnlineRequest(apiKey, deviceId).getResponse();
			}
		return rs;
	}
	
	/**
	 * Sends a CheckExistRequest for uid. A null or empty apiKey gives null without building the
	 * request.
	 */
	public static CheckExistResponse checkCameraExitsInAccount(final String apiKey, final String uid)
			throws SocketTimeoutException, MalformedURLException, IOException {
		CheckExistResponse result = null;
		if (apiKey != null && apiKey.length() > 0) {
			result = new CheckExistRequest(apiKey, uid).getResponse();
		}
		return result;
	}
    
	/**
	 * All seven values go to GetTimelineEventsRequest in this order. partIndex and pageSize are
	 * not checked here, so zero or negative values reach the request as given.
	 */
	public static GetTimelineEventsResponse getTimelineEvents(
			final String apiKey, final String deviceId, final String fromTimeStamp,
            final String toTimeStamp, final String videoType, int partIndex, int pageSize)
			throws SocketTimeoutException, MalformedURLException, IOException {
		GetTimelineEventsResponse rs = null;
		if (apiKey != null && apiKey.length() > 0) {
			rs = new GetTimelineEventsRequest(apiKey, deviceId, fromTimeStamp,
                    toTimeStamp, videoType, partIndex,pageSize).getResponse();
		}
		return rs;
	}

	/*
	 * Add new device
	 */
	
	public static AddNewDeviceResponse registerDevice(final String apiKey, final String place_id, final String sender, final String mac, final String ip, final String pass)
			throws SocketTimeoutException, MalformedURLException, IOException
	{
		// Uses the six-argument AddNewDeviceRequest. The key check returns null before any request
		// object is built.
		if (apiKey != null && apiKey.length() > 0) {
			AddNewDeviceRequest request = new AddNewDeviceRequest(apiKey, place_id,	sender, mac, ip, pass);
			return request.getResponse();
		}
		return null;
	}

	/**
	 * Same registration as registerDevice, with device_type passed as the seventh constructor
	 * argument. A null device_type is forwarded as is.
	 */
	public static AddNewDeviceResponse registerSensorDevice(final String apiKey, final String place_id, final String sender, final String mac, final String ip, final String pass,
	final String device_type)
			throws SocketTimeoutException, MalformedURLException, IOException
	{
		if (apiKey != null && apiKey.length() > 0) {
			AddNewDeviceRequest request = new AddNewDeviceRequest(apiKey, place_id,	sender, mac, ip, pass, device_type);
			return request.getResponse();
		}
		return null;
	}
	
	/**
	 * Adds os_type and filesize and so selects the eight-argument AddNewDeviceRequest. filesize
	 * stays a String and is not parsed here.
	 */
	public static AddNewDeviceResponse registerDevice(final String apiKey, final String place_id, final String sender, final String mac, final String ip, final String pass,
			final String os_type, final String filesize)
			throws SocketTimeoutException, MalformedURLException, IOException
	{
		if (apiKey != null && apiKey.length() > 0) {
			AddNewDeviceRequest request = new AddNewDeviceRequest(apiKey, place_id,	sender, mac, ip, pass, os_type, filesize);
			return request.getResponse();
		}
		return null;
	}
	
	/*
	 * Get cameras
	 */
	
	public static CamListResponse getOwnCamList(final String auth_token)
			throws MalformedURLException, SocketTimeoutException, IOException {
		
		// Requests the OWN list. The three list methods differ only in the CamListType they pass,
		// and a null or empty token returns null through the else branch.
		if (auth_token != null && auth_token.length() > 0) {
			
			return new CamListRequest(auth_token,
					CamListRequest.CamListType.OWN).getResponse();
		} else return null;
	}
	
	/**
	 * PUBLIC variant of the same CamListRequest, with the same token guard.
	 */
	public static CamListResponse getPublicCamList(final String auth_token)
			throws MalformedURLException, SocketTimeoutException, IOException {
		
		if (auth_token != null && auth_token.length() > 0) {
			
			return new CamListRequest(auth_token,
					CamListRequest.CamListType.PUBLIC).getResponse();
		} else return null;
	}
	
	/**
	 * SHARED variant; together with getOwnCamList and getPublicCamList it covers the three
	 * CamListType values used in this class.
	 */
	public static CamListResponse getSharedCamList(final String auth_token)
			throws MalformedURLException, SocketTimeoutException, IOException {
		
		if (auth_token != null && auth_token.length() > 0) {
			
			return new CamListRequest(auth_token,
					CamListRequest.CamListType.SHARED).getResponse();
		} else return null;
	}

	/*
	 * Send command
	 */
	
	public static SendCommandResponse sendCommand(final String apiKey, final String uid, final String commandString)
		throws MalformedURLException, SocketTimeoutException, IOException {
		
		// The response passes through logResponse and is then returned unchanged. A null or empty
		// apiKey skips both and returns null.
		if (apiKey != null && apiKey.length() > 0) {
			SendCommandResponse rs = new SendCommandRequest(apiKey, uid, commandString).getResponse();
			logResponse(rs);
			return rs;
		} else {
			return null;
		}
	}

	private static void logResponse(SendCommandResponse rs) {
		if (null != rs) {
			SendCommandResponse.SendCommandResponseData data = rs.getSendCommandResponseData();
			if (null != data) {
				data.getDevice_response();
			}
		}
	}
	
	/**
	 * Talks to hostName through the two-argument SendCommandRequest and takes the raw HttpResponse
	 * from getHttpResponse instead of a parsed reply. It then wraps that reply together with the
	 * command text in a new SendCommandResponse. There is no key and no guard, so the method
	 * returns an object, never null, unless an exception is thrown.
	 */
	public static SendCommandResponse sendLocalCommand(final String hostName, final String commandString)
		throws MalformedURLException, SocketTimeoutException, IOException {
		
		SendCommandRequest rq = new SendCommandRequest(hostName, commandString);
		HttpResponse rs = rq.getHttpResponse();
		return new SendCommandResponse(commandString, rs);
	}

	/*
	 * Create session key
	 */
	
	public static CreateSessionKeyResponse getSessionKey(final String auth_token, final String deviceId, final String clientKey) 
		throws MalformedURLException, SocketTimeoutException, IOException {
		
		// First of three session-key variants. Each sends deviceId and clientKey under auth_token
		// and returns its own response class, so the variant chosen fixes which type the caller
		// must read.
		if (auth_token != null && auth_token.length() > 0) {
			
			return new CreateSessionKeyRequest(auth_token, deviceId, clientKey).getResponse();
		} else return null;
	}
	
	/**
	 * Sends only token, device and client key; the five-argument overload further down adds role
	 * and expire_minute.
	 */
	public static CreateSessionKeyResponse2 getSessionKey2(final String auth_token, final String deviceId, final String clientKey) 
		throws MalformedURLException, SocketTimeoutException, IOException {
		
		if (auth_token != null && auth_token.length() > 0) {
			
			return new CreateSessionKeyRequest2(auth_token, deviceId, clientKey).getResponse();
		} else return null;
	}
	
	/**
	 * Also forwards the playback_code flag to CreateSessionKeyRequest3. The guard and the null
	 * return match the other session-key methods.
	 */
	public static CreateSessionKeyResponse3 getSessionKey3(final String auth_token, final String deviceId, final String clientKey,final boolean playback_code) 
			throws MalformedURLException, SocketTimeoutException, IOException {
			
			if (auth_token != null && auth_token.length() > 0) {
				
				return new CreateSessionKeyRequest3(auth_token, deviceId, clientKey,playback_code).getResponse();
			} else return null;
		}
	
	/**
	 * Overload of getSessionKey2 that adds role and an expiry in minutes. expire_minute is
	 * forwarded unchecked, so zero or negative values go to the request as given.
	 */
	public static CreateSessionKeyResponse2 getSessionKey2(final String auth_token, final String deviceId, final String clientKey, 
			String role, int expire_minute) 
			throws MalformedURLException, SocketTimeoutException, IOException {
			
			if (auth_token != null && auth_token.length() > 0) {
				
				return new CreateSessionKeyRequest2(auth_token, deviceId, clientKey, role, expire_minute).getResponse();
			} else return null;
		}

	// Get job status
	public static JobStatusResponse getJobStatus(final String auth_token, final String job_id)
		throws MalformedURLException, SocketTimeoutException, IOException {
		
		// Sends a JobStatusRequest for job_id. A null or empty token returns null.
		if (auth_token != null && auth_token.length() > 0) {
			
			return new JobStatusRequest(auth_token, job_id).getResponse();
		} else return null;
	}

	/**
	 * Sends a DeleteRequest for device_id and returns the reply as a SimpleJsonResponse.
	 */
	public static SimpleJsonResponse delete(final String auth_token, final String device_id)
		throws MalformedURLException, SocketTimeoutException, IOException {
		
		if (auth_token != null && auth_token.length() > 0) {
			
			return new DeleteRequest(auth_token, device_id).getResponse();
		} else return null;
	}
	
	// Delete event
	public static SimpleJsonResponse deleteEvents(final String auth_token, final String device_id, String eventID)
		throws MalformedURLException, SocketTimeoutException, IOException {
		
		// eventID is not checked here, so a null value reaches DeleteEventRequest as is.
		if (auth_token != null && auth_token.length() > 0) {
			
			return new DeleteEventRequest(auth_token, device_id, eventID).getResponse();
		} else return null;
	}

	// Change camera name
	public static JsonResponse changeCameraName(final String auth_token, final String device_id, final String dev_new_name)
		throws MalformedURLException, SocketTimeoutException, IOException {
		
		// Uses the three-argument ChangeCamNameRequest, and the reply is read only as the base
		// JsonResponse.
		if (auth_token != null && auth_token.length() > 0) {
			
			return new ChangeCamNameRequest(auth_token, device_id, dev_new_name).getResponse();
		} else return null;
	}
	
	// Change version FW
	public static JsonResponse changeVersionFW(final String auth_token, final String device_id, final String version)
		throws MalformedURLException, SocketTimeoutException, IOException {
		
		// Passes version for device_id to ChangeVersionFWRequest under the same token guard.
		if (auth_token != null && auth_token.length() > 0) {
			
			return new ChangeVersionFWRequest(auth_token, device_id, version).getResponse();
		} else return null;
	}

	// Change basic info
	public static JsonResponse changeBasicInfo(final String auth_token, final String device_id,
		final String ssid, final String mac, final String pass, final String cam_name,
		final String channel, final String hardware) throws MalformedURLException, SocketTimeoutException, IOException {
		
		// Reuses ChangeCamNameRequest through its eight-argument constructor to send ssid, mac,
		// pass, cam_name, channel and hardware together. Changes to that class therefore affect
		// both this method and changeCameraName.
		if (auth_token != null && auth_token.length() > 0) {
			
			return new ChangeCamNameRequest(auth_token, device_id,
				ssid, mac, pass, cam_name, channel, hardware).getResponse();
		} else return null;
	}

	/*
	 * Settings
	 */
	
	public static SettingResponse updateSettings(final String apiKey, final String cameraId, final Setting setting)
		throws MalformedURLException, SocketTimeoutException, IOException {
		// The Setting object for cameraId goes to SettingRequest without a null check on setting.
		if ( apiKey != null && apiKey.length() > 0 ) {
			return new SettingRequest(apiKey, cameraId, setting).getResponse();
		}
		return null;
	}
	
	/*
	 *  Get camera information
	 */
	public static GetCameraInfoResponse getCameraInfo(final String apiKey, final String uid) 
			throws SocketTimeoutException, MalformedURLException, IOException {
		// Sends a GetCameraInfoRequest for uid. It returns null without a request when apiKey is
		// null or empty.
		GetCameraInfoResponse rs = null;
		if (apiKey != null && apiKey.length() > 0) {
			rs = new GetCameraInfoRequest(apiKey, uid).getResponse();
		}
		return rs;
	}
	
	/*
	 *  Is available
	 */
	public static IsAvailableResponse isAvailable(final String apiKey, final String uid) 
			throws SocketTimeoutException, MalformedURLException, IOException {
		// Same apiKey guard as getCameraInfo; rs stays null when the request is skipped.
		IsAvailableResponse rs = null;
		if (apiKey != null && apiKey.length() > 0) {
			rs = new IsAvailableRequest(apiKey, uid).getResponse();
		}
		return rs;
	}
	
	/*
	 *  Close session
	 */
	public static CloseSessionResponse closeSession(final String apiKey, final String uid, final String sessionKey) 
			throws SocketTimeoutException, MalformedURLException, IOException {
		// sessionKey is forwarded to CloseSessionRequest unchecked, alongside uid.
		CloseSessionResponse rs = null;
		if (apiKey != null && apiKey.length() > 0) {
			rs = new CloseSessionRequest(apiKey, uid, sessionKey).getResponse();
		}
		return rs;
	}
	
	/*
	 *  Get recorded Videos
	 */
	public static GetRecordedVideosResponse getRecordedVideos(final String apiKey, final String uid, final String sessionKey) 
			throws SocketTimeoutException, MalformedURLException, IOException {
		// Passes sessionKey to GetRecordedVideosRequest along with the key and uid.
		GetRecordedVideosResponse rs = null;
		if (apiKey != null && apiKey.length() > 0) {
			rs = new GetRecordedVideosRequest(apiKey, uid, sessionKey).getResponse();
		}
		return rs;
	}
	/*
	 *  Create talkback session
	 */
	public static CreateTalkbackSessionResponse createTalkbackSession(final String apiKey, final String uid) 
			throws SocketTimeoutException, MalformedURLException, IOException {
		// Opens a talkback session for the camera uid; startTalkback and stopTalkback below take a
		// talkbackUid instead.
		CreateTalkbackSessionResponse rs = null;
		if (apiKey != null && apiKey.length() > 0) {
			rs = new CreateTalkbackSessionRequest(apiKey, uid).getResponse();
		}
		return rs;
	}
	/*
	 *  Start talkback
	 */
	public static StartTalkbackResponse startTalkback(final String apiKey, final String talkbackUid) 
			throws SocketTimeoutException, MalformedURLException, IOException {
			
		// Unlike the keyed calls above, there is no apiKey check here, so a null or empty key is
		// handed to StartTalkbackRequest as is.
		return new StartTalkbackRequest(apiKey, talkbackUid).getResponse();
			
	}
	/*
	 *  Stop talkback
	 */
	public static StopTalkbackResponse stopTalkback(final String apiKey, final String talkbackUid)
			throws SocketTimeoutException, MalformedURLException, IOException {
			
		// Same shape as startTalkback: there is no key guard, and the StopTalkbackRequest reply is
		// returned directly.
		return new StopTalkbackRequest(apiKey, talkbackUid).getResponse();
			
	}
	/*
	 *  Get device status
	 */
	public static DeviceStatusResponse getDeviceStatus(final String apiKey, final String uid) throws SocketTimeoutException, MalformedURLException, IOException {
		// Returns null without a request when apiKey is null or empty; otherwise it returns the
		// DeviceStatusRequest reply.
		DeviceStatusResponse rs = null;
		if (apiKey != null && apiKey.length() > 0) {
			rs = new DeviceStatusRequest(apiKey, uid).getResponse();
		}
		return rs;
	}
}
