/*
 * Read-only view of a logged group entry: the group's id and name, a timestamp and the message
 * text.
 */
package com.alsara.jchat.metadata;

public interface GroupLog {
	
	public String getGroupId();
	
	public String getGroupName();
	
	public long getDateTime();
	
	public String getMessage();

}
