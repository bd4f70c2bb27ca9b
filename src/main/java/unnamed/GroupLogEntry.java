package unnamed;

import com.alsara.jchat.metadata.GroupLog;

public class GroupLogEntry implements GroupLog {

	private final long dateTime;

	private final String message;

	private final String groupId;

	private final String groupName;

	public long getDateTime() {
		return dateTime;
	}

	public String getMessage() {
		return message;
	}

	public GroupLogEntry(String acctId, String accountName, long dateTime,
			String message) {
		super();
		this.groupId = acctId;
		this.groupName = accountName;
		this.dateTime = dateTime;
		this.message = message;
	}

	public String getGroupId() {
		return groupId;
	}

	public String getGroupName() {
		return groupName;
	}

}
