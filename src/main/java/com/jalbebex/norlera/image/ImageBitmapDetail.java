package com.jalbebex.norlera.image;

import android.graphics.Bitmap;

import java.io.Serializable;

/**
 * Pairs a thumbnail with its source bitmap. There are no null checks, so each field holds whatever
 * was passed in.
 */
public class ImageBitmapDetail implements Serializable {

	private Bitmap thumbNailBitmap;
	private Bitmap sourceBitmap;
	private static final long serialVersionUID = -7060210543600462480L;

	public ImageBitmapDetail(Bitmap thumbNailBitmap,Bitmap sourceBitmap)
	{
		this.thumbNailBitmap = thumbNailBitmap;
		this.sourceBitmap = sourceBitmap;
	}

	public Bitmap getThumbNailBitmap() {
		return thumbNailBitmap;
	}

	public void setThumbNailBitmap(Bitmap thumbnail) {
		this.thumbNailBitmap = thumbnail;
	}

	public Bitmap getSourceBitmap() {
		return sourceBitmap;
	}

	public void setSourceBitmap(Bitmap sourceBitmap) {
		this.sourceBitmap = sourceBitmap;
	}

}
