/*
 * Reports whether this is a China-version build; here always false.
 */
package com.jalbebex.util;

public class FlavorUtils {

    public static boolean isChinaVersionBuild() {
        return false;
    }
}
