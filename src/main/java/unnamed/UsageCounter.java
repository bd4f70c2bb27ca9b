package unnamed;

/**
 * A result code with the object it concerns (ClientRegistry.addClient: code and added client).
 */
public final class UsageCounter {
	private int count;
	private Object owner;

	public UsageCounter(int count, Object owner) {
		this.count = count;
		this.owner = owner;
	}

	public final int getCount() {
		return count;
	}

	public final void setCount(int count) {
		this.count = count;
	}

	public final ChatSession getOwner() {
		return (ChatSession) owner;
	}

	public final void setOwner(ChatSession owner) {
		this.owner = owner;
	}
}
