package com.jalbebex.registration;

import java.io.File;

/**
 * The camera setup's cached session data, kept as one file in the app's files folder.
 */
public class SetupDataCache {
    static final String SESSION_DATA_FILE = "setup_session_data";

    /** Deletes the cached session data under the folder; a null folder has none. */
    public void clear_session_data(File folder) {
        if (folder != null) {
            new File(folder, SESSION_DATA_FILE).delete();
        }
    }
}
