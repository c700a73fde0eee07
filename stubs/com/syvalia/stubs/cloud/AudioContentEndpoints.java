package com.syvalia.stubs.cloud;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Endpoints of part I (audio and content): the content server's feeds. A feed is the XML stored
 * under its path (such as "feeds/rss/baby-care") in {@link #feeds}; an unknown path is a 404.
 */
public class AudioContentEndpoints implements CloudServer.Endpoints {

    /** The stored feeds of a server, by path without the leading slash. */
    public static Map<String, String> feeds(CloudServer server) {
        return server.keep("feeds", ConcurrentHashMap::new);
    }

    @Override
    public void register(CloudServer server) {
        server.route("GET", "/feeds/**", request -> {
            String xml = feeds(server).get(request.path.substring(1));
            if (xml == null) {
                return CloudServer.Reply.error(404, "no feed " + request.path);
            }
            CloudServer.Reply reply = new CloudServer.Reply(200, xml);
            reply.contentType = "application/xml; charset=utf-8";
            return reply;
        });
    }
}
