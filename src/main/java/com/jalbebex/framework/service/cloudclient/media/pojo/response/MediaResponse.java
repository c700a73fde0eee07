/*
 * Maps a paged media listing. Gson fills in the page count and a "contents" array of Content
 * entries, each describing one file with its URLs, thumbnail, checksum, size, length and title.
 * Every field also has a setter, so these objects can be filled or changed after parsing.
 */
package com.jalbebex.framework.service.cloudclient.media.pojo.response;

import com.google.gson.annotations.SerializedName;
import com.jalbebex.framework.networkinterface.v1.pojo.HubbleResponse;

public class MediaResponse extends HubbleResponse {
	
	/**
	 * This is a primitive int, so a reply without "total_pages" reads as 0.
	 */
	@SerializedName("total_pages")
	private int mTotalPages;
	
	public class Content {
		
		@SerializedName("md5_checksum")
		private String mMD5Checksum;
		
		/**
		 * Size is a double while length is a String, and both are copied straight from the JSON
		 * without conversion.
		 */
		@SerializedName("size")
		private double mSize;
		
		@SerializedName("thumbnail_url")
		private String mThumbnailUrl;
		
		@SerializedName("file")
		private String mFile;
		
		@SerializedName("file_url")
		private String mFileUrl;
		
		@SerializedName("thumbnail")
		private String mThumbnail;
		
		@SerializedName("length")
		private String mLength;

		@SerializedName("title")
		private String mTitle;
		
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

		public void setMD5Checksum(String MD5Checksum) {
			this.mMD5Checksum = MD5Checksum;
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
	}
	
	/**
	 * It is declared after the nested class, which has no effect on Gson mapping. The field is
	 * null when the reply has no "contents" array.
	 */
	@SerializedName("contents")
	private Content[] mContents;
	
	public int getTotalPages() {
		return mTotalPages;
	}

	public void setTotalPages(int totalPages) {
		this.mTotalPages = totalPages;
	}
	
	public Content[] getContents() {
		return mContents;
	}

	public void setContents(Content[] contents) {
		this.mContents = contents;
	}
}
