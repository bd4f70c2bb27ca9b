package unnamed;

import java.util.Set;

import org.apache.log4j.Logger;

import com.alsara.core.util.DelayLoggerTask;
import com.alsara.core.util.LogSource;
import com.alsara.core.util.TaskExecutor;

/**
 * Protocol action - filter the request protocol.
 * <br/>The response is a copy of the request with the parameter
 * <li>fl - names of all registered handlers, separated by comma
 */
public class RequestProtocolFilter extends AbstractRequestHandler{
	private static final Logger logger = Logger.getLogger(RequestProtocolFilter.class);

	public final void handle(ProtocolSession session,Object message) {
		Session2 user = null;
		
		Session2 user2;
		if((user2 = this.findUser(session, message)) == null) return;
		user = user2;
		//check the login state is success or not
		if(!user.isLoggedIn()){
			ClientModes.onDisconnect(session);
			return;
		}
		
		//check admin or not
		if(!user.isAdmin()){
			TaskExecutor.getInstance().execute(new DelayLoggerTask(new LogSource(RequestProtocolFilter.logger), "Request protocol filter, no permission - "+user.getName(),0));
			return;
		}

		//convert message to chat message
		Message2 msg = (Message2)message;
		ChatGroup context = user.getContext();
		Message2 response = msg.clone();
		StringBuffer fl = new StringBuffer();
		for(String handlerName : (Set<String>)ChatServer.handlers.keySet()){
			fl.append(handlerName).append(",");
		}
		response.addParam("fl", fl.toString());
		user.getMessageListener().write2(response);
		context.log(user.getName() + "[ip: "+user.getClientName()+"] request protocol filter");
	}
}
