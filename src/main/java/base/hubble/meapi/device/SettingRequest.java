package base.hubble.meapi.device;

import base.hubble.meapi.JsonRequest;
import base.hubble.meapi.PublicDefines;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;

public class SettingRequest extends JsonRequest {
    /**
     * Only the serial number goes into the URL; the key travels in the body as Setting's api_key
     * field.
     */
    private static final String SETTING_URL = "/devices/%s/settings.json";

    /**
     * Creates device setting request
     *
     * @param apiKey : the api key
     * @param dsn : the device serial number
     * @param setting : the settings to send
     */
    public SettingRequest(String apiKey, String dsn, Setting setting) {
        String uri = String.format(SETTING_URL, dsn);
        setUrl(PublicDefines.getServerURL() + uri);
        setMethod("PUT");
        // Gson serializes Setting's private fields, giving a body like
        // {"api_key":...,"settings":[{"name":...,"value":...}]}.
        String strJson = gson.toJson(setting);
        setJsonData(strJson);
    }

    /**
     * get setting response
     *
     * @return the setting response
     * @throws MalformedURLException if URL is wrong
     * @throws SocketTimeoutException if socket time out
     * @throws IOException on I/O error
     */
    public SettingResponse getResponse() throws MalformedURLException, SocketTimeoutException, IOException {
        return (SettingResponse) getResponse(SettingResponse.class);
    }

    /**
     * Setting request body
     */
    class SettingRequestData {
        private String api_key;

        private Setting[] settings;

        public SettingRequestData (String apiKey, Setting[] settings) {
            api_key = apiKey;
            this.settings = settings;
        }
    }
}
