package com.calrizo.syvalia.ui;

/** The camera list's settings that other screens read. */
public class CameraListFragment {
    /** How long a camera's remote connection may take, in seconds. */
    public static final int ZENVIVIO_TIMEOUT = 30;
}
