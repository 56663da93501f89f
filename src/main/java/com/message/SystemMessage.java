/*
 * A system message whose showOption steers MessageManager: "1" allows the foreground popup and the
 * unread lookup, and "2" allows the background notification.
 */
package com.message;

public final class SystemMessage extends BaseMessage {
	public String topicVersion;//消息的版本
	public String showOption;
	public String optOption;
	public String pageIndex;
	public String url;
	public String activeUser;

	public SystemMessage() {

	}

	public SystemMessage(String topicVersion, String showOption,
			String optOption, String pageIndex, String url, String activeUser) {
		super();
		this.topicVersion = topicVersion;
		this.showOption = showOption;
		this.optOption = optOption;
		this.pageIndex = pageIndex;
		this.url = url;
		this.activeUser = activeUser;
	}

	@Override
	public final String toString() {
		// Embeds the base class's string inside its own, so both sets of fields appear.
		return "SystemMessage{" + super.toString() + ", topicVersion='"
				+ topicVersion + "', showOption='" + showOption
				+ "', optOption='" + optOption + "', pageIndex='" + pageIndex
				+ "', url='" + url + "', activeUser='" + activeUser + "'}";
	}

}
