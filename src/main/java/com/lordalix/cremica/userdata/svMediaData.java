package com.lordalix.cremica.userdata;

/**
 * Result of a media upload: the link under which the file can be fetched again.
 */
public class svMediaData {
	public String mURL;
}
