/*
 * Keeps the list of live chat client sessions and a queue of protocol sessions waiting to be
 * attached to a client. register bulk-loads the online clients along with their rooms, and
 * addClient adds one new client after checking it against the list and the global registry. On
 * success it attaches the oldest pending connection to that client. Lookups work on array
 * snapshots of the copy-on-write lists, and remove closes a client's rooms before unregistering
 * it. Both add and remove report their outcome as small integer codes.
 */
package unnamed;

import com.alsara.jchat.JChatServerConfig;

import java.util.Iterator;
import java.util.concurrent.CopyOnWriteArrayList;

public final class ClientRegistry {
  /**
   * Holds ChatSession objects; the copy-on-write list lets the lookups iterate while clients are
   * added or removed.
   */
  private CopyOnWriteArrayList clients = new CopyOnWriteArrayList();
  /**
   * FIFO of ProtocolSession objects; addClient takes from index 0.
   */
  private CopyOnWriteArrayList pending = new CopyOnWriteArrayList();

  /**
   * Only clients reporting online are kept, each after all its rooms from the checker are added as
   * members. No duplicate check is made here.
   */
  public final void register(NullChannelStore checker) {
    Iterator channels;
    for (channels = (checker.getChannelList()).iterator(); channels.hasNext();) {
      ChatSession client;
      if ((client = (ChatSession) channels.next()).isOnline()) {
        Iterator members;
        for (members = (checker.getChannelsFor(client)).iterator(); members.hasNext();) {
          ChatRoom member = (ChatRoom) members.next();
          client.addMember(member);
        }

        this.clients.add(client);
      }
    }

  }

  public final ChatSession[] getClients() {
    return (ChatSession[]) this.clients.toArray(new ChatSession[0]);
  }

  /**
   * Returns the first client whose session type matches and whose target id matches ignoring case,
   * or null.
   */
  public final ChatSession findByIdAndName(int type, String target) {
    ChatSession found = null;
    ChatSession[] all = this.getClients();

    for (int i = 0; i < all.length; i++) {
      ChatSession client;
      if ((client = all[i]).getSessionType() == type && client.getTargetId().equalsIgnoreCase(target)) {
        found = client;
        break;
      }
    }

    return found;
  }

  public final ChatSession findByName(String remark) {
    ChatSession found = null;
    ChatSession[] all = this.getClients();

    for (int i = 0; i < all.length; i++) {
      ChatSession client;
      // The bot id (crrc_bot_id, the session id) is compared case-sensitively.
      if ((client = all[i]).getSessionId().equals(remark)) {
        found = client;
        break;
      }
    }

    return found;
  }

  /**
   * Returns null when the queue is empty, since remove(0) then throws.
   */
  private ProtocolSession pollPending() {
    ProtocolSession session;
    try {
      session = (ProtocolSession) this.pending.remove(0);
    } catch (Exception ex) {
      session = null;
    }

    return session;
  }

  public final void addPending(ProtocolSession session) {
    this.pending.add(session);
  }

  public final boolean removePending(ProtocolSession session) {
    return this.pending.remove(session);
  }

  /**
   * Codes: 2 when a client with the same type and target already exists, 0 when the registry
   * accepts it, and 1, the initial value, when the registry refuses. A polled session that is no
   * longer connected is dropped, because it has already left the queue, and the client is added
   * without a channel.
   */
  public final UsageCounter addClient(ChatSession client) {
    UsageCounter result = new UsageCounter(1, null);
    if (this.findByIdAndName(client.getSessionType(), client.getTargetId()) != null) {
      result.setCount(2);
    } else if (JChatServerConfig.getRegistry().registerClient(client)) {
      result.setCount(0);
      result.setOwner(client);
      ProtocolSession session;
      if ((session = this.pollPending()) != null && session.isConnected()) {
        client.setChannel(session);
      }

      this.clients.add(client);
    }

    return result;
  }

  /**
   * Codes: 0 unregistered and dropped, 1 registry refused, 2 no client with that session id. Under
   * code 1 the client stays listed, already marked closing, with its rooms closed.
   */
  public final int remove(String remark) {
    int result;
    ChatSession client;
    if ((client = this.findByName(remark)) != null) {
      client.markClosing();
      ChatRoom[] members = client.getMembers();

      for (int i = 0; i < members.length; i++) {
        members[i].close(false);
      }

      if (JChatServerConfig.getRegistry().unregisterClient(remark)) {
        result = 0;
        this.clients.remove(client);
      } else {
        result = 1;
      }
    } else {
      result = 2;
    }

    return result;
  }

  /**
   * Appends one b child per client: id is the session id, a the target id, p the remark, and l and
   * e are 1 or 0 for closing and online.
   */
  public final Message2 toElement(Message2 parent) {
    ChatSession[] all = this.getClients();

    for (int i = 0; i < all.length; i++) {
      ChatSession client = all[i];
      Message2 entry;
      (entry = new Message2("b")).setAttribute("id", client.getSessionId());
      entry.setAttribute("a", client.getTargetId());
      entry.setAttribute("p", client.getRemark());
      entry.setAttribute("l", client.isClosing() ? "1" : "0");
      entry.setAttribute("e", client.isOnline() ? "1" : "0");
      parent.addChild(entry);
    }

    return parent;
  }
}
