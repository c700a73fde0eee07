/*
 * Builds a media listing query. The API key goes to the HubbleRequest base, and the content type,
 * paging values and keyword are set afterwards through setters.
 */
package com.jalbebex.framework.service.cloudclient.media.pojo.request;

import com.google.gson.annotations.SerializedName;
import com.jalbebex.framework.networkinterface.v1.pojo.HubbleRequest;

public class MediaRequest extends HubbleRequest {

	@SerializedName("content_type")
	private String mContentType; 
	
	/**
	 * Page number and page size are Strings, so they serialize as JSON strings, for example "2"
	 * rather than 2. Fields that are never set stay null.
	 */
	@SerializedName("page_no")
	private String mPageNo; 

	@SerializedName("page_size")
	private String mPageSize; 

	@SerializedName("keyword")
	private String mKeyword;
	
	public MediaRequest(String apiKey) {
		super(apiKey);
	}
	
	public String getContentType() {
		return mContentType;
	}


	public void setContentType(String contentType) {
		this.mContentType = contentType;
	}


	public String getPageNo() {
		return mPageNo;
	}


	public void setPageNo(String pageNo) {
		this.mPageNo = pageNo;
	}


	public String getPageSize() {
		return mPageSize;
	}


	public void setPageSize(String pageSize) {
		this.mPageSize = pageSize;
	}


	public String getKeyword() {
		return mKeyword;
	}


	public void setKeyword(String keyword) {
		this.mKeyword = keyword;
	}
}
