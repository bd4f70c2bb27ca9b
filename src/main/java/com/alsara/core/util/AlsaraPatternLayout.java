package com.alsara.core.util;

import org.apache.log4j.PatternLayout;
import org.apache.log4j.spi.LoggingEvent;

import com.alsara.jchat.JChatServerConfig;

/**
 * The text layout of the room message logs and group logs (DataFileManager configures it by
 * name with a ConversionPattern): log4j's pattern layout on one line per entry, its fields split
 * by JChatServerConfig.marker joined by " : " and the closing marker and line separator dropped.
 */
public class AlsaraPatternLayout extends PatternLayout {

	public String format(LoggingEvent event) {
		String text = String.valueOf(event.getMessage()).replaceAll("[\r\n]+$", "");
		if (text.endsWith(JChatServerConfig.marker)) {
			text = text.substring(0, text.length() - JChatServerConfig.marker.length());
		}
		return super.format(new LoggingEvent(event.getFQNOfLoggerClass(), event.getLogger(), event.timeStamp, event.getLevel(),
				text.replace(JChatServerConfig.marker, " : "), null));
	}
}
