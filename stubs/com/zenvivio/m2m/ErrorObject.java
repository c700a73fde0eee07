package com.zenvivio.m2m;

/** Stand-in for the remote-connection vendor SDK (com.zenvivio, not served by any registry): a connection error, its code and message. */
public class ErrorObject {
    public int error_code;
    public String errorMessage;

    public ErrorObject getErrorObject(int code, String message) {
        error_code = code;
        errorMessage = message;
        return this;
    }
}
