/*
 * Holds one tracker image record, with its ids, tracker type, links and update times. All eight
 * fields are set through the constructor, and each has its own getter and setter.
 */
package com.jalbebex.framework.norlera.imagetracker.model.local;

import java.util.UUID;

public class ImageTrackerData {

    private UUID image_id;
    private String tracker_type;
    /**
     * Kept as a String; getImageLink and getThumbnailImage in ImageTrackerDao look records up by
     * this value.
     */
    private String image_epoch_id;
    /**
     * A UUID here, while the lookups in ImageTrackerDao take profileId as a String, so a caller
     * must convert it.
     */
    private UUID profile_id;
    /**
     * Update times are plain Strings, so this class checks and parses no format.
     */
    private String image_updated_at;
    private String file_link;
    private String thumbnail_link;
    private String link_updated_at;

    /**
     * Arguments are positional in field order, and six of them are Strings, so swapping file_link
     * and thumbnail_link still compiles. Nothing is validated, and nulls are stored as given.
     */
    public ImageTrackerData(UUID image_id, String tracker_type, String image_epoch_id, UUID profile_id, String image_updated_at,
                            String file_link, String thumbnail_link, String link_updated_at) {
        this.image_id = image_id;
        this.tracker_type = tracker_type;
        this.image_epoch_id = image_epoch_id;
        this.profile_id = profile_id;
        this.image_updated_at = image_updated_at;
        this.file_link = file_link;
        this.thumbnail_link = thumbnail_link;
        this.link_updated_at = link_updated_at;
    }

    public UUID getImage_id() {
        return image_id;
    }

    /**
     * Setters change the record in place without checks; this class defines no equals or hashCode,
     * so two records with the same values are still distinct objects.
     */
    public void setImage_id(UUID image_id) {
        this.image_id = image_id;
    }

    public String getTracker_type() {
        return tracker_type;
    }

    public void setTracker_type(String tracker_type) {
        this.tracker_type = tracker_type;
    }

    public String getImage_epoch_id() {
        return image_epoch_id;
    }

    public void setImage_epoch_id(String image_epoch_id) {
        this.image_epoch_id = image_epoch_id;
    }

    public UUID getProfile_id() {
        return profile_id;
    }

    public void setProfile_id(UUID profile_id) {
        this.profile_id = profile_id;
    }

    public String getImage_updated_at() {
        return image_updated_at;
    }

    public void setImage_updated_at(String image_updated_at) {
        this.image_updated_at = image_updated_at;
    }

    public String getFile_link() {
        return file_link;
    }

    public void setFile_link(String file_link) {
        this.file_link = file_link;
    }

    public String getThumbnail_link() {
        return thumbnail_link;
    }

    public void setThumbnail_link(String thumbnail_link) {
        this.thumbnail_link = thumbnail_link;
    }

    public String getLink_updated_at() {
        return link_updated_at;
    }

    public void setLink_updated_at(String link_updated_at) {
        this.link_updated_at = link_updated_at;
    }
}
