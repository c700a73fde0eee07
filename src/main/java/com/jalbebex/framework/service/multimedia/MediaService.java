package com.jalbebex.framework.service.multimedia;

public class MediaService {

	public int createMediaSession(MediaSessionConfig smediaSessionConfig) {

		return -1;
	}
	
	public void enableMediaSession(MediaSessionConfig smediaSessionConfig){
		
	}
	
	public void deleteMediaSession(int SessHandle){
		
	}
}
