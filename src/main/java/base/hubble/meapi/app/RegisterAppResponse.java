package base.hubble.meapi.app;

import base.hubble.meapi.JsonResponse;

/**
 * The server's reply to RegisterAppRequest: the app registration it made, {"data": {"id": 12}}.
 */
public class RegisterAppResponse extends JsonResponse {
    private AppData data;

    public static class AppData {
        private int id;
        private String name;
        private String device_code;
        private String software_version;
    }
}
