/*
 * Holds one ban entry (the banned user's name, nickname, address and session, a start time and
 * duration, a reason, and the operator who applied it) and converts it to and from a Message2 with
 * short param keys. toMessage and fromMessage use the same keys: "un", "unk", "uip", "uuid", "st",
 * "d", "r", "op" and "oip". A field that is empty or not positive is left out of the message, so
 * reading such a message back leaves that field at its default. Records sort by start time through
 * compareTo.
 */
package unnamed;

public final class BanRecord implements Comparable {
	/**
	 * String fields start as empty strings because toMessage and toString call length() on each of
	 * them, so setters must not be given null.
	 */
	private String username = ""; // Username
	private String nickname = "";
	private String userIp = ""; // User IP address
	private String sessionId = ""; // User session ID
	/**
	 * startTime and duration count as unset when zero or negative; both toMessage and toString
	 * then omit them.
	 */
	private long startTime; // Start time
	private long duration; // Duration
	private String reason = ""; // Reason text
	private String operator = ""; // Operator username
	private String operatorIp = ""; // Operator IP address
	/**
	 * Not written by toMessage or toString and not read by fromMessage, so it only travels through
	 * its getter and setter.
	 */
	private NumericRange attributes;

	public BanRecord() {
		super();
	}

	public final String getUsername() {
		return username;
	}

	public final void setUsername(String username) {
		this.username = username;
	}

	public final String getUserIp() {
		return userIp;
	}

	public final void setUserIp(String userIp) {
		this.userIp = userIp;
	}

	public final String getSessionId() {
		return sessionId;
	}

	public final void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	public final long getStartTime() {
		return startTime;
	}

	public final void setStartTime(long startTime) {
		this.startTime = startTime;
	}

	public final long getDuration() {
		return duration;
	}

	public final void setDuration(long duration) {
		this.duration = duration;
	}

	public final String getReason() {
		return reason;
	}

	public final void setReason(String reason) {
		this.reason = reason;
	}

	public final void setOperator(String operator) {
		this.operator = operator;
	}

	public final NumericRange getAttributes() {
		return attributes;
	}

	public final void setAttributes(NumericRange attributes) {
		this.attributes = attributes;
	}

	/**
	 * Each field is added only when it has a value, so a record with just username "bob" and
	 * startTime 100 yields a tag message carrying only un="bob" and st="100".
	 */
	public final Message2 toMessage(String tag) {
		Message2 message = new Message2(tag);
		if (username.length() > 0) {
			message.addParam("un", username);
		}
		if (nickname.length() > 0) {
			message.addParam("unk", nickname);
		}
		if (userIp.length() > 0) {
			message.addParam("uip", userIp);
		}
		if (sessionId.length() > 0) {
			message.addParam("uuid", sessionId);
		}
		if (startTime > 0) {
			message.addParam("st", String.valueOf(startTime));
		}
		if (duration > 0) {
			message.addParam("d", String.valueOf(duration));
		}
		if (reason.length() > 0) {
			message.addParam("r", reason);
		}
		if (operator.length() > 0) {
			message.addParam("op", operator);
		}
		if (operatorIp.length() > 0) {
			message.addParam("oip", operatorIp);
		}
		return message;
	}

	/**
	 * Uses the same skip rules as toMessage but with long labels, so a record with nothing set
	 * prints "{}".
	 */
	@Override
	public final String toString() {
		StringBuffer buffer = new StringBuffer();
		buffer.append("{");
		if (username.length() > 0) {
			buffer.append("[username: ").append(username).append("]");
		}
		if (nickname.length() > 0) {
			buffer.append("[usernickname: ").append(nickname).append("]");
		}
		if (userIp.length() > 0) {
			buffer.append("[userip: ").append(userIp).append("]");
		}
		if (sessionId.length() > 0) {
			buffer.append("[sessionid: ").append(sessionId).append("]");
		}
		if (startTime > 0) {
			buffer.append("[starttime: ").append(startTime).append("]");
		}
		if (duration > 0) {
			buffer.append("[duration: ").append(duration).append("]");
		}
		if (reason.length() > 0) {
			buffer.append("[reason: ").append(reason).append("]");
		}
		if (operator.length() > 0) {
			buffer.append("[operator: ").append(operator).append("]");
		}
		if (operatorIp.length() > 0) {
			buffer.append("[operatorip: ").append(operatorIp).append("]");
		}
		buffer.append("}");
		return buffer.toString();
	}

	/* (non-Javadoc)
	 * @see java.lang.Comparable#compareTo(java.lang.Object)
	 */
	public final int compareTo(Object obj) {
		// Orders ascending by startTime alone, so two records with equal start times compare as 0
		// whatever else differs; obj must be a BanRecord or the cast throws ClassCastException.
		return new Long(startTime).compareTo(new Long(((BanRecord) obj).startTime));
	}

	/**
	 * Fields are assigned directly, so nickname and operatorIp, which no setter in this class
	 * covers, are filled only here; absent params keep the defaults.
	 */
	public static BanRecord fromMessage(Message2 message) {
		BanRecord record = new BanRecord();
		try {
			if (message.getParam("un") != null) {
				record.username = message.getParam("un").getValue();
			}
			if (message.getParam("unk") != null) {
				record.nickname = message.getParam("unk").getValue();
			}
			if (message.getParam("uip") != null) {
				record.userIp = message.getParam("uip").getValue();
			}
			if (message.getParam("uuid") != null) {
				record.sessionId = message.getParam("uuid").getValue();
			}
			if (message.getParam("st") != null) {
				record.startTime = Long.parseLong(message.getParam("st").getValue());
			}
			if (message.getParam("d") != null) {
				record.duration = Long.parseLong(message.getParam("d").getValue());
			}
			if (message.getParam("r") != null) {
				record.reason = message.getParam("r").getValue();
			}
			if (message.getParam("op") != null) {
				record.operator = message.getParam("op").getValue();
			}
			if (message.getParam("oip") != null) {
				record.operatorIp = message.getParam("oip").getValue();
			}
		} catch (Exception e) {
			// Any failure, for example "st" or "d" holding "abc" so that Long.parseLong throws,
			// discards the partly filled record and returns null, so callers must check for null.
			record = null;
		}
		return record;
	}

}
