/*
 * An immutable value holding one channel's thumbnail address, server string, display name and
 * idfpt; the grid adapter reads it and copies it into AppConfig when the channel is picked.
 */
package com.ralvonor.asatv;

/**
 * One channel of the list. urls holds the "url|url|..." servers that the player splits.
 */
public class Channel {
	private final String thumbnail;
	private final String urls;
	private final String channelName;
	private final String idfpt;

	public Channel(String thumbnail, String urls, String channelName, String idfpt) {
		this.thumbnail = thumbnail;
		this.urls = urls;
		this.channelName = channelName;
		this.idfpt = idfpt;
	}

	public String getThumbnail() {
		return thumbnail;
	}

	public String getUrls() {
		return urls;
	}

	public String getChannelName() {
		return channelName;
	}

	public String getIdfpt() {
		return idfpt;
	}
}
