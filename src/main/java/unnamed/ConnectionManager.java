package unnamed;

import org.apache.log4j.Logger;
import org.apache.mina.common.ConnectFuture;

/**
 * Opens outbound socket connections and reports the outcome to a UserTask.
 */
public class ConnectionManager
{
	//*************************************************************************
	// CONSTANT
	//*************************************************************************
	
	protected static final Logger log = Logger.getLogger(ConnectionManager.class);
	
	//*************************************************************************
	// VARIABLE
	//*************************************************************************
	
	private SocketClient connector;
	
	//*************************************************************************
	// CONSTRUCTOR
	//*************************************************************************
	
	public ConnectionManager()
	{
		DefaultServerHandler connectHandler = new DefaultServerHandler();
		connectHandler.setHandler(new ConnectionEventHandler(this));
		this.connector = new SocketClient(connectHandler);
	}
	
	//*************************************************************************
	// LOGICS
	//*************************************************************************
	
	public final void connect(String host, int port, Message2 settings, UserTask task)
	{
		// Send the connection request
		ConnectFuture future = (ConnectFuture)this.connector.connect((host.equals("*") ? "127.0.0.1" : host),
				port);
		// And handle the connect result in a listener
		future.addListener(new ConnectListener(this,task,settings));
	}
	
	/**
	 * A null task is ignored. setTaskData hands the ticket to the task, and processTask calls process
	 * on it, after a reply as well as on failure.
	 */
	protected static void setTaskData(final UserTask task, final Message2 ticket)
	{
		if (task != null)
		{
			task.setData(ticket);
		}
	}
	
	protected static void processTask(final UserTask task)
	{
		if (task != null)
		{
			task.process();
		}
	}
}
