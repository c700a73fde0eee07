/*
 * Pairs a thumbnail and a full-size bitmap in one Serializable object. Bitmap is not Serializable,
 * so both fields are transient and the custom writeObject and readObject methods carry them as PNG
 * byte arrays. The thumbnail is always written before the source, and read back in that same
 * order.
 */
package com.jalbebex.norlera.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class ImageBitmapDetail implements Serializable {

	private transient Bitmap thumbNailBitmap;
	private transient Bitmap sourceBitmap;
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

	private void writeObject(ObjectOutputStream out) throws IOException {
		out.defaultWriteObject();
		// PNG is lossless and ignores the quality value. Each bitmap becomes its encoded byte
		// array, or null when absent.
		out.writeObject(toBytes(thumbNailBitmap));
		out.writeObject(toBytes(sourceBitmap));
	}

	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		in.defaultReadObject();
		// The byte arrays come back in the order writeObject wrote them, thumbnail first.
		thumbNailBitmap = fromBytes((byte[]) in.readObject());
		sourceBitmap = fromBytes((byte[]) in.readObject());
	}

	private static byte[] toBytes(Bitmap bitmap) {
		if (bitmap == null) {
			return null;
		}
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, bytes);
		return bytes.toByteArray();
	}

	private static Bitmap fromBytes(byte[] data) {
		// A null array, from a null bitmap at write time, gives back a null bitmap instead of
		// decoding.
		return data == null ? null : BitmapFactory.decodeByteArray(data, 0, data.length);
	}

}
