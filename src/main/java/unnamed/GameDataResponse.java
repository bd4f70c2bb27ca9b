package unnamed;

public final class GameDataResponse extends ClientState {
	
	/**
	 * initialized session of GameDataResponse
	 */
	private Session2 session;
	
	public GameDataResponse(Session2 session) {
		super();
		this.session = session;
		setExtra(this.session.getName());
	}

	@Override
	public final void setGroupDepth(int depth) {
		super.setGroupDepth(depth);
		
		// Keep the session's messages in sync with the new depth.
		writeTo(session.getPrimaryNode());
		writeTo(session.getSecondaryNode());
	}
	
	public final void writeTo(Message2 xml) {
		if (xml != null) {
			if (getGroupDepth() == 0) {
				// no depth, just remove it.
				xml.removeParam("gd");
				return;
			}
			xml.addParam("gd", String.valueOf(getGroupDepth()));
		}
	}

}
