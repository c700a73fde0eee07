/*
 * Writes Retrofit's log output to the Android log in pieces of at most 4000 characters and masks
 * credentials in each piece before writing it. log does the splitting, and logChunk scrubs each
 * piece and writes it under the tag given at construction.
 */
package base.hubble;

import retrofit.RestAdapter;

public class HubbleLog implements RestAdapter.Log {

	private static final int LOG_CHUNK_SIZE = 4000;
	private final String tag;

	public HubbleLog(String tag) {
		this.tag = tag;
	}

	@Override
	public final void log(String message) {

		int LogCounter = 0;
		int MessageLength = message.length();

		// A 9000-character message is written as [0,4000), [4000,8000) and [8000,9000); an empty
		// message writes nothing.
		while (LogCounter < MessageLength) {
			int nextLimit = LogCounter + LOG_CHUNK_SIZE;
			if (MessageLength > nextLimit) {
				logChunk(message.substring(LogCounter, nextLimit));
			} else {
				logChunk(message.substring(LogCounter, MessageLength));
			}
			LogCounter = nextLimit;

		}

	}

	public void logChunk(String message) {

		// Replaces the values of api_key, password and authentication_token in query form or as
		// quoted JSON fields, and of sid as a JSON field; the unquoted password pattern matches
		// only when the value runs to the end of the chunk, and then hides all of it.
		String scrubbedMessage = message.replaceAll("api_key=[\\w[+-_]]+", "api_key=HIDDEN")
				.replaceAll("password=(.*)$", "password=HIDDEN")
				.replaceAll("authentication_token=([^,]+)", "authentication_token=HIDDEN")
				.replaceAll("\"api_key\":\"[\\w[+-_]]+\"", "api_key:HIDDEN")
				.replaceAll("\"password\":\"(?:[^\"\\\\]|\\\\.)*\"", "\"password\":\"HIDDEN\"")
				.replaceAll("\"sid\":\"(\\w)+\"", "\"sid\":\"HIDDEN\"")
				.replaceAll("\"authentication_token\":\"([^,]+)\"", "authentication_token:HIDDEN");

		android.util.Log.d(getTag(), scrubbedMessage);
	}

	public String getTag() {
		return tag;
	}

}
