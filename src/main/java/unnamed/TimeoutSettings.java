package unnamed;

public final class TimeoutSettings extends FlagState
		implements Cloneable {

	private long timeout = 60000L;
	private boolean enabled3 = true;

	public final long getTimeout() {
		return timeout;
	}

	public final void setTimeout(long timeout) {
		this.timeout = timeout;
	}

	public final boolean isEnabled3() {
		return enabled3;
	}

	public final void setEnabled3(boolean flag) {
		enabled3 = flag;
	}

	@Override
	public final TimeoutSettings clone() {
		try {		
			TimeoutSettings value = (TimeoutSettings) super.clone();
			value.setEnabled(isEnabled());
			value.enabled3 = enabled3;
			value.timeout = timeout;
			return value;
		} catch (CloneNotSupportedException ex) {
			// should never happen
			throw new InternalError();
		}
	}
}
