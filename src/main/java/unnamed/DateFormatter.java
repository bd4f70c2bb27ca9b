/*
 * Formats dates and computes millisecond values for a configured time zone and hour offset. All
 * three formats share the zone set in the constructor. currentMillis shifts the current time by
 * the offset, and parseTodayMillis gives the start of the current day in the zone.
 */
package unnamed;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public final class DateFormatter {
	private int offsetHours = 0;
	private String timeZoneId = "GMT";
	private TimeZone timeZone;
	private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
	private SimpleDateFormat timeFormat = new SimpleDateFormat("hh:mm:ss a");
	private SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss a");

	public DateFormatter(int offsetHours, String timeZoneId) {
		this.offsetHours = offsetHours;
		this.timeZoneId = timeZoneId;
		// TimeZone.getTimeZone returns GMT for an id it does not recognize.
		this.timeZone = TimeZone.getTimeZone(this.timeZoneId);
		this.dateTimeFormat.setTimeZone(timeZone);
		this.dateFormat.setTimeZone(timeZone);
		this.timeFormat.setTimeZone(timeZone);
	}
	
	public final SimpleDateFormat getDateFormat() { return dateFormat; }
	
	public final SimpleDateFormat getDateTimeFormat() { return dateTimeFormat; }
	
	public final TimeZone getTimeZone() { return timeZone; }
	
	public final String getTimeZoneId() { return timeZoneId; }
	
	public final int getOffsetHours() { return offsetHours; }
	
	public final long currentMillis() {
		// For example, an offset of 2 adds 7,200,000 ms to the system time.
		return new Date().getTime() + 3600000 * offsetHours;
	}
	
	public final String formatDate(Date date) {
		return dateFormat.format(date);
	}
	
	public final long parseTodayMillis() {
		long reply = 0;
		try {
			// Formatting and then parsing drops the time of day, giving midnight of today in the
			// configured zone; if parsing fails, the offset current time is returned.
			reply = dateFormat.parse(dateFormat.format(new Date())).getTime();
		} catch (Exception e) {
			reply = currentMillis();
		}
		return reply;
	}

	/** Start of the current day: the key of the daily log sync/cleanup window. */
	public final long getSyncKey() { return parseTodayMillis(); }

	/** The end of the sync window: now, in the group's time. */
	public final long getLastUpdate() { return currentMillis(); }

	public final int getTimeZoneOffset() { return getOffsetHours(); }
}
