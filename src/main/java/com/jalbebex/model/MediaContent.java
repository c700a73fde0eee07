/*
 * Holds the metadata of one media item: its remote and local file references, thumbnail, size,
 * length, checksum, title and content type, plus three state flags for playing, deletion and
 * download. Identity rests on the title alone, since equals, hashCode and compareTo read only
 * mTitle. Items with the same title therefore count as one entry in sets and maps, and lists of
 * items sort by title.
 */
package com.jalbebex.model;

public class MediaContent implements Comparable<Object> {

    private String mFileUrl;
    private String mThumbnail;
    private String mFile;
    private double mSize;
    private String mLength;
    private String mMD5Checksum;
    private String mTitle;
    private String mThumbnailUrl;
    private boolean mIsPlaying;
    private boolean mIsDelete;
    private String mContentType;
    private boolean mIsDownloadable;

    /**
     * Sets every descriptive field from its argument and starts the item as not playing, not
     * marked for deletion, and downloadable.
     */
    public MediaContent(String fileurl, String thumbnail, String file, double size,
                        String length, String md5checksum, String title, String thumbnailUrl, String contentType) {
        super();
        this.mFileUrl = fileurl;
        this.mThumbnail = thumbnail;
        this.mFile = file;
        this.mSize = size;
        this.mLength = length;

        this.mMD5Checksum = md5checksum;
        this.mTitle = title;
        this.mThumbnailUrl = thumbnailUrl;
        this.mContentType = contentType;
        this.mIsPlaying = false;
        this.mIsDelete = false;
        this.mIsDownloadable = true;
    }

    /**
     * Leaves every field at its Java default, so mIsDownloadable starts false here, unlike with
     * the full constructor, and all strings start null.
     */
    public MediaContent() {
    }

    public String getFileUrl() {
        return mFileUrl;
    }

    public void setFileUrl(String fileUrl) {
        this.mFileUrl = fileUrl;
    }

    public String getThumbnail() {
        return mThumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.mThumbnail = thumbnail;
    }

    public String getFile() {
        return mFile;
    }

    public void setFile(String file) {
        this.mFile = file;
    }

    public double getSize() {
        return mSize;
    }

    public void setSize(double size) {
        this.mSize = size;
    }

    public String getLength() {
        return mLength;
    }

    public void setLength(String length) {
        this.mLength = length;
    }

    public String getMD5Checksum() {
        return mMD5Checksum;
    }

    public void setMD5Checksum(String mD5Checksum) {
        this.mMD5Checksum = mD5Checksum;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        this.mTitle = title;
    }

    public String getThumbnailUrl() {
        return mThumbnailUrl;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.mThumbnailUrl = thumbnailUrl;
    }

    /**
     * @return the isPlaying
     */
    public boolean isPlaying() {
        return mIsPlaying;
    }

    /**
     * @param isPlaying the isPlaying to set
     */
    public void setPlaying(boolean isPlaying) {
        this.mIsPlaying = isPlaying;
    }


    /**
     * @return the isDelete
     */
    public boolean isDelete() {
        return mIsDelete;
    }

    /**
     * @param isDelete the isDelete to set
     */
    public void setIsDelete(boolean isDelete) {
        this.mIsDelete = isDelete;
    }

    /**
     * @return the mContentType
     */
    public String getContentType() {
        return mContentType;
    }

    /**
     * @param contentType the mContentType to set
     */
    public void setContentType(String contentType) {
        this.mContentType = contentType;
    }

    /**
     * @return the mIsDownloadable
     */
    public boolean isDownloadable() {
        return mIsDownloadable;
    }

    /**
     * @param isDownloadable the mIsDownloadable to set
     */
    public void setDownloadable(boolean isDownloadable) {
        this.mIsDownloadable = isDownloadable;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Uses getClass, so an instance of a MediaContent subclass never equals a plain
        // MediaContent, even with the same title.
        if (o == null || getClass() != o.getClass()) return false;

        MediaContent that = (MediaContent) o;

        // Only titles are compared: two items titled "clip" with different URLs and sizes are
        // equal, and two items with null titles also match.
        if (mTitle != null ? !mTitle.equals(that.mTitle) : that.mTitle != null) return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Matches equals by hashing only the title, with 0 for a null title, so equal items always
        // share a hash.
        return mTitle != null ? mTitle.hashCode() : 0;
    }


    @Override
    public int compareTo(Object another) {
        // A null argument or one that is not a MediaContent compares as equal (0) instead of
        // throwing.
        if ((another == null) || !(another instanceof MediaContent))
            return 0;
        // Plain case-sensitive String order, so "Alpha" sorts before "beta" because uppercase
        // letters come first. A null title on either item throws NullPointerException.
        return this.mTitle.compareTo(((MediaContent) another).getTitle());
    }

}
