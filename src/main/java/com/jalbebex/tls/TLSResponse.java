/*
 * Holds a status code and reply text from a send, replacing the code with UNSUPPORTED_COMMAND or
 * INVALID_COMMAND when the trimmed text starts with the matching phrase.
 */
package com.jalbebex.tls;

public class TLSResponse {
    private static final int UNSUPPORTED_COMMAND = -10;
    private static final int INVALID_COMMAND = -11;

    private int code;
    private String response;

    public TLSResponse(int code, String response) {
        this.code = code;
        this.response = response;

        // The remap happens even when the given code was SUCCESS, so such replies count as
        // failures for callers.
        if (response != null) {
            String modStr = response.trim();

            if (modStr.startsWith("Unsupported command")) {
                this.code = UNSUPPORTED_COMMAND;
            } else if (modStr.startsWith("Invalid command")) {
                this.code = INVALID_COMMAND;
            }
        }
    }

    public int getCode() {
        return code;
    }

    public String getResponse() {
        if (response != null) {
            return response.trim();
        }
        return response;
    }

    @Override
    public String toString() {
        if (response != null) {
            // Trims the stored text in place; getResponse already returns a trimmed copy, so
            // callers see the same text either way.
            response = response.trim();
        }
        return "Response code: " +  code + ", response data: \"" + response + "\"";
    }
}
