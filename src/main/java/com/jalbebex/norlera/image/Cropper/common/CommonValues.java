package com.jalbebex.norlera.image.Cropper.common;

/**
 * The authority begins with a dot, so it serves as a suffix, not a whole authority.
 */
public class CommonValues {
    //This variable is used to store the image provider authority.
    public static String fileAuthority = ".fileprovider";
}
