/*
 * Pairs each kind of notice message with a getter for its template and a test that tells whether a
 * given message is of that kind.
 */
package unnamed;

public interface MessageTemplateSource {

	public Message2 getOfflineMessage();

	public Message2 getBroadcastMessage();

	public Message2 getRemoveMessage();

	public Message2 getKickMessage();

	public Message2 getSpeakMessage();

	public Message2 getInviteMessage();

	public boolean matchOffline(Message2 test);

	public boolean matchRemove(Message2 test);

	public boolean matchKick(Message2 test);

	public boolean matchSpeak(Message2 test);

	public boolean matchBroadcast(Message2 test);

	public boolean matchInvite(Message2 test);
}
