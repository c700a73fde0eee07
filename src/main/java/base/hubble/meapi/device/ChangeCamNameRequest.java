package base.hubble.meapi.device;

import base.hubble.meapi.JsonRequest;
import base.hubble.meapi.PublicDefines;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.util.HashMap;
import java.util.Map;

public class ChangeCamNameRequest extends JsonRequest {

	/**
	 * registrationId fills the path, and api_key travels in the JSON body, not the query string.
	 * For example, "R1" gives "/v1/devices/R1/basic.json".
	 */
	private static final String CHANGE_CAM_NAME_URI = "/v1/devices/%s/basic.json";

	/**
	 * Define key params for register request.
	 */
	private static final String FWVERSION = "firmware_version";
	private static final String MODE = "mode";
	private static final String TIMEZONE = "time_zone";
	private static final String HOSTSSID = "host_ssid";
	private static final String HOSTROUTER = "host_router";

	/**
	 * Config a basic PUT request to family cloud server.
	 * @param camName New name of the device.
	 */
	public ChangeCamNameRequest(String apiKey, String registrationId, String camName) {

		// Initial data for post,
		String url = String.format(CHANGE_CAM_NAME_URI, registrationId);

		// configure basic parameters,
		setMethod(PublicDefines.HTTP_METHOD_PUT);
		// This constructor uses PUT and sends only name and api_key.
		setUrl(PublicDefines.getServerURL() + url);

		Map<String, String> data = new HashMap<String, String>();
		// Both keys are put unconditionally, so a null camName or apiKey still creates its key.
		data.put("name", camName);
		data.put("api_key", apiKey);
		setJsonData(data);
	}

	/**
	 * Configure post request for relevant device to support other NovaBM devices,
	 * null values are left out of the request.
	 * @param apiKey			1st param for request.
	 * @param registrationId	2nd param for request.
	 * @param camName			3rd param for request.
	 * @param mode				4th param for request.
	 * @param firmwareVersion	5th param for request.
	 * @param timeZone			6th param for request.
	 * @param hostSsid			7th param for request.
	 * @param hostRouter		8th param for request.
	 */
	public ChangeCamNameRequest(String apiKey, String registrationId, String camName,
			String mode, String firmwareVersion, String timeZone,
			String hostSsid, String hostRouter) {

		// Initial data for post,
		String url = String.format(CHANGE_CAM_NAME_URI, registrationId);

		
		// configure basic parameters,
		setMethod(PublicDefines.HTTP_METHOD_POST);
		// This constructor sends POST to the same path as the PUT constructor above.
		setUrl(PublicDefines.getServerURL() + url);

		Map<String, String> data = new HashMap<String, String>();
		// Only non-null arguments become keys. api_key is the one exception: it is always added,
		// even when null.
		if (null != camName) 			data.put("name", camName);
		data.put("api_key", apiKey);
		if (null != mode) 			    data.put(MODE, mode);
		if (null != firmwareVersion) 	data.put(FWVERSION, firmwareVersion);
		if (null != timeZone) 			data.put(TIMEZONE, timeZone);
		if (null != hostSsid) 			data.put(HOSTSSID, hostSsid);
		if (null != hostRouter) 		data.put(HOSTROUTER, hostRouter);
		
		setJsonData(data);

	}

	/**
	 * Method returns response for Register request,
	 * @return data structure returned by the request.
	 * @throws MalformedURLException
	 * @throws SocketTimeoutException
	 * @throws IOException
	 */
	public RegisterResponse getResponse()
			throws MalformedURLException, SocketTimeoutException, IOException {
		// Both constructors expect a RegisterResponse body.
		return (RegisterResponse) getResponse(RegisterResponse.class);
	}

}
