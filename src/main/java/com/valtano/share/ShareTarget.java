/*
 * Contract for one share destination: an image file, plain text, or a link with a title and
 * description.
 */
package com.valtano.share;

public interface ShareTarget {
	
	public void shareImage(String file);
	public void shareText(String text);
	public void shareLink(String url, String title, String description);
}
