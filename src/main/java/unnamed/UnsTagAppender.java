/*
 * Replies to a message with a copy of it that carries the current online session count in the uns
 * attribute.
 */
package unnamed;

public final class UnsTagAppender implements ActionHandler {

public final void handle(ProtocolSession ses, Object msg) {
  Message2 realMsg = (Message2) msg;

  realMsg = realMsg.clone();
  realMsg.setAttribute("uns", String.valueOf(Session2.getOnlineCount()));

  ses.send(realMsg);
  }

}
