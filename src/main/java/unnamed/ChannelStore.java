package unnamed;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Global store: the per-mode database settings files (first to sixth channel, see
 * DatabaseConfigProvider) and the IM bot list (channels) with their room monitors (members).
 */
public interface ChannelStore {

	public Message2 getFirstChannel();

	public Message2 getSecondChannel();

	public Message2 getThirdChannel();

	public Message2 getFourthChannel();

	public Message2 getFifthChannel();

	public Message2 getSixthChannel();

	public boolean containsChannel(Message2 chatChannel);

	public boolean containsUser(Message2 chatChannel);

	public boolean containsGuest(Message2 chatChannel);

	public boolean containsAdmin(Message2 chatChannel);

	public boolean containsOwner(Message2 chatChannel);

	public boolean removeChannel(Message2 chatChannel);

	public CopyOnWriteArrayList getChannelList();

	public CopyOnWriteArrayList getChannelsFor(ChatSession session);
}
