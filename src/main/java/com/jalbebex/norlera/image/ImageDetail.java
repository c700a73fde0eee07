/*
 * Holds one image's thumbnail and full image strings, its UUID, an epoch value and the fetchedAt
 * time as a Serializable value. Two constructors differ only in whether the epoch is supplied, and
 * every field also has a plain getter and setter.
 */
package com.jalbebex.norlera.image;

import java.io.Serializable;
import java.util.UUID;

public class ImageDetail implements Serializable {

	private String mThumbnail;
	private String mImage;
	private UUID mImageId;
	/**
	 * Filled from the epochSeconds constructor argument, and 0 when the shorter constructor is
	 * used.
	 */
	private int mEpochValue;
	private long mImageLinkFetchedAt;

	public ImageDetail(String thumbnail, String image,UUID imageId,int epochSeconds,long fetchedAt)
	{
		mThumbnail = thumbnail;
		mImage = image;
		mImageId = imageId;
		mEpochValue = epochSeconds;
		mImageLinkFetchedAt = fetchedAt;
	}

	/**
	 * The epoch value is left at 0 by this constructor until setmEpochValue is called.
	 */
	public ImageDetail(String thumbnail, String image,UUID imageId,long fetchedAt)
	{
		mThumbnail = thumbnail;
		mImage = image;
		mImageId = imageId;
		mImageLinkFetchedAt = fetchedAt;
	}

	private static final long serialVersionUID = -7060210543600463480L;

	public String getThumbnail() {
		return mThumbnail;
	}

	public void setThumbnail(String thumbnail) {
		this.mThumbnail = thumbnail;
	}

	public String getImage() {
		return mImage;
	}

	public void setImage(String image) {
		this.mImage = image;
	}

	public UUID getImageId() {
		return mImageId;
	}

	public void setImageId(UUID imageId) {
		this.mImageId = imageId;
	}

	public long getImageLinkFetchedAt() {
		return mImageLinkFetchedAt;
	}

	public void setImageLinkFetchedAt(long imageLinkFetchedAt) {
		this.mImageLinkFetchedAt = imageLinkFetchedAt;
	}



	public int getmEpochValue()
	{
		return mEpochValue;
	}

	public void setmEpochValue(int mEpochValue)
	{
		this.mEpochValue = mEpochValue;
	}
}
