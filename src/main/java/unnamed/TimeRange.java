package unnamed;

/**
 * A time range kept as text: a schedule entry (mode, start, end) of ScheduleChecker, or the
 * start/end milliseconds of a traffic query (GroupTrafficKind), read back as SQL parameters.
 */
public class TimeRange {

	private String mode = "";

	private String start = "";

	private String end = "";

	public TimeRange() {
	}

	public TimeRange(String mode, String start, String end) {
		this.mode = mode;
		this.start = start;
		this.end = end;
	}

	public final String getMode() {
		return mode;
	}

	public final String getStart() {
		return start;
	}

	public final String getEnd() {
		return end;
	}

	public final String getStartTime() {
		return start;
	}

	public final void setStartTime(long startTime) {
		this.start = String.valueOf(startTime);
	}

	public final String getEndTime() {
		return end;
	}

	public final void setEndTime(long endTime) {
		this.end = String.valueOf(endTime);
	}
}
