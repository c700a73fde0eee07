package com.zenvivio.liborbwebiot;

/** Stand-in for the remote-connection vendor SDK (com.zenvivio, not served by any registry): what a RequestTask sends: its command type, the mapped port, and who hears the answer. */
public class RequestParams {
    public int cmdType;
    public int port;
    public RequestTask.RequestListener listener;
}
