/*
 * Keeps the ChatGroup a session works in and gives every MessageHandlerContract method a default
 * that returns null or false. Two protected validators check a proposed room name or user name
 * against a given ChatGroup. Each one reports its outcome as a code in the count of a new
 * ConfigState, and callers decide how to answer each code.
 */
package unnamed;

public class ChatSessionBase implements MessageHandlerContract {

	/**
	 * Set only through setRoom, and null until then.
	 */
	private ChatGroup room;

	public ChatSessionBase() {
	}

	public final ChatGroup getRoom() {
		return room;
	}

	public final void setRoom( ChatGroup ctx ) {
		room = ctx ;
	}

	/**
	 * Result codes in the count are 8 for an empty or invalid name, 6 when creation is not
	 * permitted, 2 when the name is taken or blocked, 7 when it is reserved and 12 when it is
	 * accepted. The starting 3 is replaced on every path. An empty verifyCode sets enabled.
	 * roomName and verifyCode must not be null, since length() is called on both.
	 */
	protected ConfigState validateCreateRoom( String roomName, String verifyCode, ChatGroup ctx, ChatRoom2 livebiz ) {
	
		ConfigState r = new ConfigState();
		
		r.setCount(3);
		r.setEnabled( verifyCode.length() == 0 );
		
		if ( roomName.length() == 0 ) {
			// empty room name!
			r.setCount(8);
		} else {
			// The gate passes when a verify code was given, when ctx is enabled, or when livebiz
			// exists and both its live settings and ctx's contact book are enabled. For example,
			// an empty verifyCode with ctx disabled and livebiz null gives 6.
			if ( !r.isEnabled() 
				|| ctx.isEnabled() 
				|| ( livebiz != null 
					&& ctx.getContactBook().isEnabled()
					&& livebiz.getLiveSettings().isEnabled() 
						) 
				) {
				if ( !ctx.isValidName( roomName, true ) ) {
					// invalid room name
					r.setCount(8);
				} else {
					// The availability check runs only when verifyCode was empty. With a code, a
					// name already in use goes straight on to the blocked and reserved checks.
					if ( r.isEnabled()
							&& !ctx.isNameAvailable( roomName, true ) ) {
						// name exists
						r.setCount(2);
					} else if ( ctx.isBlocked(roomName) ) {
						// block list matched
						r.setCount(2);
					}
					else if ( ctx.getClientLink().isReserved(new NumericRange(roomName, null, null) ) ) {
						// same as reserved keywords
						r.setCount(7);
					}
					else {
						r.setCount(12);
					}
				}
			} else {
				r.setCount(6);
			}
		}
		
		return r;
	}
	
	/**
	 * Checks a user's requested new name. Any failure gives 2, including a thrown exception or a
	 * disabled notifier. A name equal to the user's nickname or name, ignoring case, gives 3, and
	 * an accepted name gives 12.
	 */
	protected static ConfigState validateRoomUpdate( String newName, ChatGroup context, Session2 user ) {
		ConfigState r = new ConfigState();
		try {
			String lastName = user.getName();
			String currName = user.getNickname();
			if ( context.getNotifier().isEnabled() ) {
				// Because of trim, a name of only spaces counts as empty and gets code 2.
				if ( newName.trim().length() == 0 ) {
					// can not be empty!
					r.setCount(2);
				} else {
					if ( newName.equalsIgnoreCase( currName ) ) {
						// same name
						r.setCount(3);
					} else if ( newName.equalsIgnoreCase( lastName ) ) {
						// same name
						r.setCount(3);
					} else {
						if ( !context.isValidName( newName, true ) ) {
							// invalid name
							r.setCount(2);
						} else if( !context.isNameAvailable( newName, true ) ) {
							// name is exists
							r.setCount(2);
						} else {
							r.setCount(12);
						}
					}
				}
			} else {
				// nick changer not ready
				r.setCount(2);
			}
		} catch ( Exception e ) {
			// Any exception, for example one from a null newName or user, ends as code 2 and does
			// not propagate.
			r.setCount(2);
		}
		return r;
	}

	/**
	 * None of these defaults are final, so a subclass can replace any lookup, message getter,
	 * permission check or match check with real behaviour.
	 */
	public Message2 createEmptyElement() {
		return null;
	}

	public Message2 findElementByName(String name) {
		return null;
	}

	public Message2 findElementByAlias(String path) {
		return null;
	}

	public Message2 getRootElement() {
		return null;
	}

	public Message2 findElement(String path) {
		return null;
	}

	public boolean canEdit(Message2 rootElement) {
		return false;
	}

	public boolean canEditNamed(String curr_nick, Message2 xml) {
		return false;
	}

	public boolean canDeleteNamed(String userName, Message2 xml) {
		return false;
	}

	public boolean canDelete(Message2 xml) {
		return false;
	}

	public boolean canAccessNamed(String curr_name, Message2 xml) {
		return false;
	}

	public boolean isAllowed() {
		return false;
	}

	public boolean isReady() {
		return false;
	}

	public Message2 getOfflineMessage() {
		return null;
	}

	public Message2 getBroadcastMessage() {
		return null;
	}

	public Message2 getRemoveMessage() {
		return null;
	}

	public Message2 getKickMessage() {
		return null;
	}

	public Message2 getSpeakMessage() {
		return null;
	}

	public Message2 getInviteMessage() {
		return null;
	}

	public boolean matchOffline(Message2 xml) {
		return false;
	}

	public boolean matchBroadcast(Message2 xml) {
		return false;
	}

	public boolean matchRemove(Message2 xml) {
		return false;
	}

	public boolean matchKick(Message2 xml) {
		return false;
	}

	public boolean matchSpeak(Message2 xml) {
		return false;
	}

	public boolean matchInvite(Message2 xml) {
		return false;
	}
}
