/*
 * Answers a request by sending back a clone of it with the group's mail proxy attributes written
 * in by ConfigXmlBuilder. The reply goes on the requesting user's session, and unknown sessions
 * get no reply.
 */
package unnamed;

public final class ExtendedPacketHandler extends AbstractRequestHandler {

	public final void handle(ProtocolSession session,
			Object message) {

		final Message2 messageObject = (Message2) message;

		final Session2 user;
		if ((user = findUser(session, message)) == null) {
			return;
		}

		final ChatGroup group = user.getContext();
		final ProxyConfig proxySettings = group.getProxy();
		final Message2 extendedMessage = ConfigXmlBuilder
				.writeMailProxyAttributes(messageObject.clone(),
						proxySettings);

		ProtocolSession listener = user.getMessageListener();
		listener.write2(extendedMessage);
	}
	
}
