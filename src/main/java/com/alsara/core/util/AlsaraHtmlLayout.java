package com.alsara.core.util;

import org.apache.log4j.Layout;
import org.apache.log4j.helpers.Transform;
import org.apache.log4j.spi.LoggingEvent;

import com.alsara.jchat.JChatServerConfig;

/**
 * The HTML layout of the room message logs of type 2 (DataFileManager configures it by name): one
 * table row per entry, its fields (sender, target, text) split by JChatServerConfig.marker.
 */
public class AlsaraHtmlLayout extends Layout {

	public String format(LoggingEvent event) {
		StringBuilder row = new StringBuilder("<tr><td>")
				.append(JChatServerConfig.getLogUtil().formatTime(event.timeStamp)).append("</td>");
		String[] fields = String.valueOf(event.getMessage()).split(java.util.regex.Pattern.quote(JChatServerConfig.marker), -1);
		for (int i = 0; i < 3; i++) {
			row.append("<td>").append(Transform.escapeTags(i < fields.length ? fields[i] : "")).append("</td>");
		}
		return row.append("</tr>").append(LINE_SEP).toString();
	}

	public String getContentType() {
		return "text/html";
	}

	public String getHeader() {
		return "<html><head><meta http-equiv=\"Content-Type\" content=\"text/html; charset=UTF-8\"/></head><body><table border=\"1\">" + LINE_SEP;
	}

	public String getFooter() {
		return "</table></body></html>" + LINE_SEP;
	}

	public boolean ignoresThrowable() {
		return true;
	}

	public void activateOptions() {
	}
}
