package base.hubble.meapi.device;

import base.hubble.meapi.JsonRequest;
import base.hubble.meapi.PublicDefines;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;

/**
 * Request timeline events from camera
 */
public class GetTimelineEventsRequest extends JsonRequest {
    /**
     * web url
     */
    private static final String TIMELINE_URI = "/v2/devices/%s/events.json?api_key=%s";

    /**
     * get timeline events request
     *
     * @param apiKey     : the api key
     * @param dsn        : the device serial number
     */
    public GetTimelineEventsRequest(String apiKey,
                                    String dsn) {
        // Null strings and -1 numbers make buildRequestURL skip every optional parameter, so only
        // api_key is sent.
        String uri = buildRequestURL(apiKey, dsn, null, null, null, -1, -1);

        setUrl(PublicDefines.getServerURL() + uri);
        setMethod("GET");
    }

    /**
     * get timeline events request
     *
     * @param apiKey          : the api key
     * @param dsn             : the device serial number
     * @param beforeStartTime : only events before this start time
     * @param eventCode       : type of events
     * @param alerts          : alerts value
     * @param page            : page index
     * @param size            : page size
     */
    public GetTimelineEventsRequest(String apiKey,
                                    String dsn,
                                    String beforeStartTime,
                                    String eventCode,
                                    String alerts,
                                    int page,
                                    int size
    ) {
        String uri = buildRequestURL(apiKey, dsn, beforeStartTime, eventCode, alerts, page, size);

        setUrl(PublicDefines.getServerURL() + uri);
        setMethod("GET");
    }

    /**
     * get request url
     *
     * @param apiKey          : the api key
     * @param dsn             : the device serial number
     * @param beforeStartTime : only events before this start time
     * @param eventCode       : type of events
     * @param alerts          : alerts value
     * @param page            : page index
     * @param size            : page size
     * @return the request url
     */
    private String buildRequestURL(String apiKey,
                                   String dsn,
                                   String beforeStartTime,
                                   String eventCode,
                                   String alerts,
                                   int page,
                                   int size
    ) {
        // dsn fills the path slot and apiKey the query slot, matching the order of the two %s.
        String uri = String.format(TIMELINE_URI, dsn, apiKey);
        // Values are appended verbatim without URL encoding, so callers must pass strings already
        // valid in a query.
        if (beforeStartTime != null) {
            uri += "&before_start_time=" + beforeStartTime;
        }

        if (eventCode != null)
            uri += "&event_code=" + eventCode;

        if (alerts != null)
            uri += "&alerts=" + alerts;

        // Any negative page or size leaves that parameter out, while 0 is sent. For example, page
        // 2 and size 10 append "&page=2&size=10".
        if (page >= 0)
            uri += "&page=" + page;

        if (size >= 0)
            uri += "&size=" + size;

        return uri;
    }

    /**
     * get timeline events response
     *
     * @return the timeline events response
     * @throws MalformedURLException if URL is wrong
     * @throws SocketTimeoutException if socket time out
     * @throws IOException on I/O error
     */
    public GetTimelineEventsResponse getResponse() throws MalformedURLException, SocketTimeoutException, IOException {
        return (GetTimelineEventsResponse)getResponse(GetTimelineEventsResponse.class);
    }
}
