package com.jalbebex.framework.core.connectivityManager;

/**
 * These methods are package-private, so only classes in this package can call them.
 */
public class ChannelManager {

	/**
	 * method to create a channel in P2P manager
	 * 
	 * @return int value of created channel.
	 */
	int createP2PChannel() {
		return 0;
	}

	/**
	 * method to send data being received to channel.
	 * 
	 * @param channelId
	 *            the int value of channel id,received camera data to be send to
	 *            this channel
	 */
	void senddatatoChannel(int channelId) {

	}

}
