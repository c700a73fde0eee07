/*
 * Media session entry points where create always returns -1 and enable and delete have empty
 * bodies.
 */
package com.jalbebex.framework.service.multimedia;

public class MediaService {

	public int createMediaSession(MediaSessionConfig mediaSessionConfig) {

		return -1;
	}
	
	public void enableMediaSession(MediaSessionConfig mediaSessionConfig){
		
	}
	
	public void deleteMediaSession(int sessionHandle){
		
	}
}
