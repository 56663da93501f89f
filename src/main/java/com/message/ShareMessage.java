/*
 * A share message carrying a link, a picture, a title and a summary. Its setters copy the title
 * and summary into the base fields as well.
 */
package com.message;

public final class ShareMessage extends BaseMessage {
    public String shareUrl;
    public String sharePicture;
    public String shareTitle;
    public String shareSummary;
    /**
     * Defaults to OPTION_ON, so getUnreadShareMessage can return a new share message until the
     * option is changed.
     */
    public String displayOption = OPTION_ON;
    public static String OPTION_ON = "1";
    public static String OPTION_OFF = "0";

    public ShareMessage() {

    }

    public final void setShareTitle(String shareTitle) {
        this.shareTitle = shareTitle;
        this.title = shareTitle;
    }

    public final void setShareSummary(String shareSummary) {
        this.shareSummary = shareSummary;
        this.summary = shareSummary;
    }

}
