package com.alsara.jchat.metadata;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Put into the message-log template's context as "logUtil", for the template's own use: it writes
 * an entry's time and text as the file logs do.
 */
public class LogUtil {

	public String formatTime(long time) {
		return new SimpleDateFormat("yyyy-MM-dd hh:mm:ss a z").format(new Date(time));
	}

	/** Types 2 and 3 are enter and quit, which carry no text; other types give the message. */
	public String getText(MessageLog log) {
		if (log.getMessageType() == 2)
			return "enter the room";
		if (log.getMessageType() == 3)
			return "quit the room";
		return log.getMessage();
	}
}
