package com.jalbebex.framework.norlera.babyprofile.model.local;

import java.util.UUID;

/** Room type converter: UUIDs are stored as their text form; null stays null. */
public class UUIDConverter {

    public static String fromUUID(UUID uuid) {
        return uuid == null ? null : uuid.toString();
    }

    public static UUID toUUID(String text) {
        return text == null ? null : UUID.fromString(text);
    }
}
