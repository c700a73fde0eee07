/*
 * Groups permission name strings as constants, so callers can reference them as
 * `Manifest.permission.NAME` instead of repeating literals.
 */
package com.syvalia;

public final class Manifest {
    
    public static final class permission {
        
        public static final String RECORD_AUDIO = "com.syvalia.permission.RECORD_AUDIO";
        
        public static final String C2D_MESSAGE = "com.syvalia.permission.C2D_MESSAGE";
        
    }
    
}
