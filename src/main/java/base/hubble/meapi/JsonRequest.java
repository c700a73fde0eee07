/*
 * Sends one HTTP or HTTPS request with an optional JSON body and returns the status, the first
 * reply line and the headers, or a Gson-parsed JsonResponse. An instance is filled through its
 * setters with URL, method and body. getResponse then calls getHttpResponse and parses the text
 * into the caller's type. Header values set by init are static, so one call configures every later
 * request from any instance, and the read timeout is read from and reset on PublicDefines.
 * removeSecret masks key, password and token values in the URLs, bodies and replies that the HTTPS
 * path logs.
 */
package base.hubble.meapi;

import android.os.Build;
import android.util.Log;

import base.hubble.MySSLSocketFactory;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

public class JsonRequest {
	
	/**
	 * Shared instance used to serialise map bodies and to parse replies in getResponse; the error
	 * paths in getHttpResponse create their own Gson.
	 */
	public final static Gson gson = new Gson();
	/**
	 * The prefix of this value picks the branch in getHttpResponse.
	 */
	private String url;
	/**
	 * Must be set before getHttpResponse, since equalsIgnoreCase is called on it. It is compared
	 * with GET and DELETE to decide whether a body is written.
	 */
	private String method;
	/**
	 * A null or empty value means no body is written.
	 */
	private String jsonData;
	private final static String TAG = "JsonRequest";
    private static String userAgentHeader = "JsonRequest/0(0)";

    /**
     * Both must be non-null for the HTTPS path to send X-Auth-Tenant, X-Application-Id and
     * X-Application-Platform.
     */
    private static String authTenant, applicationID;

	static {
		authTenant = null;		// initial X-Auth-Tenant header
		applicationID = null;	// initial X-Application-Id header
	}

    /**
     * Changes only the user agent, because the nulls passed on leave any earlier tenant and
     * application id in place.
     */
    public static void init ( String headerUserAgent ) {
		init ( headerUserAgent, null, null, null );
    }

	/**
	 * Null tenant or id arguments keep the old value. The id joins id and name with a colon: "app"
	 * and "cam" give "app:cam", and a null name gives "app:null" through string concatenation.
	 */
	public static void init ( String headerUserAgent, String headerAuthTenant, String headerAppID, String headerAppName ) {
		userAgentHeader = headerUserAgent;
		if ( headerAuthTenant != null ) {
			authTenant = headerAuthTenant;
		}
		if ( headerAppID != null ) {
			applicationID = headerAppID + ":" + headerAppName;
		}
	}
	
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	public String getMethod() {
		return method;
	}
	public void setMethod(String method) {
		this.method = method;
	}
	public String getJsonData() {
		return jsonData;
	}
	public void setJsonData(Map data) {
		// The map is serialised at call time, so later changes to it are not sent.
		this.jsonData = gson.toJson(data);
	}

	public void setJsonData(String json) {
		this.jsonData = json;
	}
	
	private String hideApiKey(String data){
		String regexp = null;
		String tmp = null;
		try{
			if (data.indexOf("api_key") > 0 ) {
				int idx = data.indexOf("api_key");
				if (idx>=0)
					regexp = data.substring(idx,idx+28);
				if (regexp != null)
					data = data.replace(regexp,"");
			}
		}catch(Exception e){}
		if (data != null) {
			data = data.replace("password","");
			data = data.replace("authentication_token","");
		}
		return data;
	}

	/**
	 * Query-string patterns turn api_key=abc&x=1 into api_key=HIDDEN&x=1, and mask password and
	 * authentication_token values up to the next comma. JSON patterns turn "password":"p" into
	 * password:HIDDEN. Null or empty input gives "", so the log never shows the word null for a
	 * missing body.
	 */
	private String removeSecret(String src) {
		if ( src == null || src.length() == 0 ) return "";

		src = src.replaceAll("api_key=[\\w[+-_]]+","api_key=HIDDEN");
		src = src.replaceAll("password=([^,]+)","password=HIDDEN");
		src = src.replaceAll("authentication_token=([^,]+)","authentication_token=HIDDEN");
		src = src.replaceAll("\"api_key\":\"[\\w[+-_]]+\"","api_key:HIDDEN");
		src = src.replaceAll("\"password\":\"(?:[^\"\\\\]|\\\\.)*\"","password:HIDDEN");
		src = src.replaceAll("\"authentication_token\":\"([^,]+)\"","authentication_token:HIDDEN");
		return src;
	}
	
	/**
	 * The URL is parsed before the try block, so a MalformedURLException leaves before the finally
	 * block is reached.
	 */
	public HttpResponse getHttpResponse() throws MalformedURLException, SocketTimeoutException, IllegalArgumentException, IOException {
		String result = null;
		int errCode = -1;
		URL url = new URL(this.url);
		Map<String, List<String>> headers = null;
		try {
		// Case-sensitive test: only URLs starting with lower-case https take this branch with the
		// wrapped socket factory.
		if ( this.url.startsWith("https") ) {
			Log.d(TAG, "Perform server request: " + removeSecret(this.url));
			HttpsURLConnection con = (HttpsURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
			con.setSSLSocketFactory(new MySSLSocketFactory(con.getSSLSocketFactory()));
			con.setRequestMethod(method);
			con.addRequestProperty("Content-Type", "application/json");
			con.setRequestProperty("User-Agent", userAgentHeader);

			// Set header "X-Auth-Tenant" and "X-Application-Id"
			if ( authTenant != null && applicationID != null ) {
				con.setRequestProperty("X-Auth-Tenant", authTenant);
				con.setRequestProperty("X-Application-Id", applicationID);
				con.setRequestProperty("X-Application-Platform", "android");
			}

			// The connect timeout is fixed at 15 seconds. The read timeout comes from
			// PublicDefines, and the finally block sets it back to 30000 after each call, so a
			// different value set just before a call applies to that call only.
			con.setConnectTimeout(15000);
			con.setReadTimeout(PublicDefines.getHttpTimeout());
			// setDoOutput must come before getOutputStream for the body to be sent.
			if (!method.equalsIgnoreCase("GET") && !method.equalsIgnoreCase("DELETE") && jsonData != null && !jsonData.equals("")) {
				con.setDoOutput(true);
				try {
					DataOutputStream wr = new DataOutputStream(con.getOutputStream());
					Log.d(TAG, "Sending data: " + removeSecret(jsonData));
					// The body is sent as UTF-8, the encoding of JSON.
					wr.write(jsonData.getBytes("UTF-8"));
					wr.flush();
					wr.close();
				} catch (ClassCastException cce) {
					Log.e(TAG, "socket.connect throws a ClassCastException - " + cce.getMessage());
					// On SDK 26 the exception is wrapped in an IOException so callers see a
					// network failure; on other versions it is rethrown unchanged.
					if (Build.VERSION.SDK_INT == 26) {
						Log.e(TAG, "Swallowed ClassCastException", cce);
						throw new IOException("Exception in connect", cce);
					} else {
						throw cce;
					}
				}
			}
				
			try { 
				errCode = con.getResponseCode();
				// A non-positive code or a code of 400 and above is read from the error stream.
				// Either way only the first line is read, so a reply over several lines is cut to
				// that line.
				if (errCode <= 0 || errCode >= 400){
					BufferedReader in = new BufferedReader(new InputStreamReader(new BufferedInputStream(con.getErrorStream())));
					result = in.readLine();
					in.close();
				} else {
					BufferedReader in = new BufferedReader(new InputStreamReader(new BufferedInputStream(con.getInputStream(), 20480 )));
					result = in.readLine();
					in.close();
				}
				Log.d(TAG, "Server response code: " + errCode + " data: " + removeSecret(result));
				headers = con.getHeaderFields();
			} catch (IOException e) {
				// When the code or the read fails, the first line of the error stream is used
				// instead. If it parses into a JsonResponse, its status replaces errCode;
				// otherwise errCode can stay -1.
				Log.e(TAG, Log.getStackTraceString(e));
				BufferedReader in = new BufferedReader(new InputStreamReader(new BufferedInputStream(con.getErrorStream())));
				result = in.readLine();
				in.close();
				Log.d(TAG, "Exception: Server response code: " + errCode + " data: " + removeSecret(result));
				try {
					JsonResponse js = (new Gson()).fromJson(result, JsonResponse.class);
					if (js != null) {
						errCode = js.getStatus();
					}
				} catch (JsonSyntaxException jse) {
					Log.e(TAG, "Error body is not JSON");
				}
			}
			catch (Exception e) {
				// Other exceptions are logged and swallowed, so the method still returns what it
				// got so far, for example -1, a null body and null headers.
				Log.d(TAG, "Exception when perform json request");
				e.printStackTrace();
			}
		} else {
			// Plain HTTP path with the same timeouts, body rule and reply reading, but without the
			// tenant and application headers, the request logging or the ClassCastException
			// handling.
			HttpURLConnection con = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
			con.setRequestMethod(method);
			con.addRequestProperty("Content-Type",
					"application/json");
            con.setRequestProperty("User-Agent", userAgentHeader);
			con.setConnectTimeout(15000);
			con.setReadTimeout(PublicDefines.getHttpTimeout());
			if (!method.equalsIgnoreCase("GET") && !method.equalsIgnoreCase("DELETE") && jsonData != null && !jsonData.equals("")) {
				con.setDoOutput(true);
				DataOutputStream wr = new DataOutputStream(con.getOutputStream());
				wr.write(jsonData.getBytes("UTF-8"));
				wr.flush();
				wr.close();
			}
			try {
				errCode = con.getResponseCode();
				if (errCode <= 0 || errCode >= 400){
					BufferedReader in = new BufferedReader(new InputStreamReader(new BufferedInputStream(con.getErrorStream())));
					result = in.readLine();
					in.close();
				} else {
					BufferedReader in = new BufferedReader(new InputStreamReader(new BufferedInputStream(con.getInputStream(), 20480 )));
					result = in.readLine();
					in.close();
				}
				headers = con.getHeaderFields();
			} catch (IOException e) {
				Log.e(TAG, Log.getStackTraceString(e));
				BufferedReader in = new BufferedReader(new InputStreamReader(new BufferedInputStream(con.getErrorStream())));
				result = in.readLine();
				in.close();
				try {
					JsonResponse js = (new Gson()).fromJson(result, JsonResponse.class);
					if (js != null) {
						errCode = js.getStatus();
					}
				} catch (JsonSyntaxException jse) {
					Log.e(TAG, "Error body is not JSON");
				}
			}
		}
		} finally {
			// This reset runs after both the https and http paths, also when they throw.
			PublicDefines.setHttpTimeout(30000);
		}
		HttpResponse httpResponse = new HttpResponse(errCode, result);
		httpResponse.setResponseHeaders(headers);
		return httpResponse;
	}
	
	/**
	 * Any positive code, including 4xx and 5xx, is parsed into returnClass, which must be a
	 * JsonResponse type for the cast. A body that is not JSON yields null. A code of zero or
	 * below, such as -1, yields a plain JsonResponse with that status and the raw text as message.
	 */
	public JsonResponse getResponse(Type returnClass) throws SocketTimeoutException, MalformedURLException, IOException {
		JsonResponse resp = null;
		try {
			HttpResponse httpResponse = this.getHttpResponse();
			int errCode = httpResponse.getResponseCode();
			String result = httpResponse.getResponse();
			if (errCode > 0) {
				try {
					resp = (JsonResponse) gson.fromJson(result, returnClass);
					if (resp != null) {
						resp.setResponseHeaders(httpResponse.getResponseHeaders());
					}
				} catch (JsonSyntaxException e) {
					// resp == null
				}
			} else {
				resp = new JsonResponse();
				resp.setStatus(errCode);
				resp.setMessage(result);
				resp.setResponseHeaders(httpResponse.getResponseHeaders());
			}
		} catch (IllegalArgumentException e) {
			// An IllegalArgumentException is printed and the method returns null, while other I/O
			// exceptions propagate.
			e.printStackTrace();
		}
		return resp;
	}
	
	@Deprecated
    private static class InsecureDebugSSL {
		/*
		  Insecure to use in production
		 */
		
		private static void trustAllHosts() {
	        // Create a trust manager that does not validate certificate chains
	        TrustManager[] trustAllCerts = new TrustManager[] {new X509TrustManager() {
	                public java.security.cert.X509Certificate[] getAcceptedIssuers() {
	                        return new java.security.cert.X509Certificate[] {};
	                }
	 
	                public void checkClientTrusted(X509Certificate[] chain,
	                                String authType) throws CertificateException {
	                }
	 
	                public void checkServerTrusted(X509Certificate[] chain,
	                                String authType) throws CertificateException {
	                }
	        } };
	 
	        // Install the all-trusting trust manager
	        try {
	                SSLContext sc = SSLContext.getInstance("TLS");
	                sc.init(null, trustAllCerts, new SecureRandom());
	                HttpsURLConnection
	                                .setDefaultSSLSocketFactory(sc.getSocketFactory());
	        } catch (Exception e) {
	                e.printStackTrace();
	        }
	}
		 
		 public final static HostnameVerifier DO_NOT_VERIFY = new HostnameVerifier() {
	        public boolean verify(String hostname, SSLSession session)
	                {
	                        return true;
	                }
		};
	};
}
