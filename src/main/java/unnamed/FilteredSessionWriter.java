/*
 * Protocol session writer built on a MINA IoSession together with a list of message names. write2
 * hands each message to the underlying session and returns MINA's WriteFuture, which the caller
 * can use to await or check completion.
 */
package unnamed;

import java.util.ArrayList;

import org.apache.mina.common.IoSession;
import org.apache.mina.common.WriteFuture;

public final class FilteredSessionWriter extends ProtocolSession
{
	private ArrayList allowedIds = new ArrayList();

	public FilteredSessionWriter(IoSession session, ArrayList allowedMessages)
	{
		super(session);
		this.allowedIds = allowedMessages;
	}

	@Override
	public final WriteFuture write2(Message2 writeObject)
	{
		IoSession rawSession = getSession();
		WriteFuture future;
		if (allowedIds.contains(writeObject.getName()))
		{
			future = rawSession.write(writeObject);
		}
		else
		{
			future = rawSession.write(writeObject);
		}
		return future;
	}
}
