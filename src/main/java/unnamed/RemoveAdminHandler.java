package unnamed;

import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;

import com.alsara.core.util.DelayLoggerTask;
import com.alsara.core.util.LogSource;
import com.alsara.core.util.TaskExecutor;

/**
 * Protocol action - administrator remove the admin.
 * <br/>The response is a copy of the request with the parameter
 * <li>result - <tt>0</tt> removed the admin
 * <li><tt>1</tt> the admin name doesn't exist
 * <li><tt>2</tt> error happened
 */
public class RemoveAdminHandler extends AbstractRequestHandler{
	private static final Logger logger = Logger.getLogger(RemoveAdminHandler.class);
	/**
	 * Names of results.
	 */
	private static String[] RESULT_MESSAGES;
	/**
	 * The only one instance of the handler.
	 */
	private static final RemoveAdminHandler INSTANCE;
	static{
		RESULT_MESSAGES = new String[]{
			"REMOVE_ADMIN_SUCCESS",
			"REMOVE_ADMIN_NOT_EXIST",
			"REMOVE_ADMIN_ERROR"};	
		INSTANCE = new RemoveAdminHandler();
	}
	
	/**
	 * Get the only one instance of the handler.
	 */
	public static RemoveAdminHandler getInstance(){
		return RemoveAdminHandler.INSTANCE;
	}
	
	private RemoveAdminHandler(){}
	
	public final void handle(ProtocolSession session,Object message){
		Message2 msg = (Message2)message;
		Session2 user = null;
		
		Session2 user2;
		if((user2 = this.findUser(session, message)) == null) return;
		user = user2;
		//check the login state is success or not
		if(!user.isLoggedIn()){
			ClientModes.onDisconnect(session);
			return;
		}
		
		String userName = user.getName();
		//check access permission
		if(!user.getProfile().getPermissions().canManageAdmins()){
			TaskExecutor.getInstance().execute(new DelayLoggerTask(new LogSource(RemoveAdminHandler.logger), "Remove admin, no permission - "+userName,0));
			return;
		}
		int result = 2;
		ChatGroup context = user.getContext();
		String adminName = msg.getParam("id").getValue();
		//check admin name
		if(context.findAdmin(adminName) == null){
			result = 1;
		}else if(adminName.equalsIgnoreCase(user.getName())){
			result = 2;
		}else{
			synchronized(context.getMemberLock()){
				Message2 admin2 = context.getMailer().loadConfig(true).getChild("Users").getChild("admin");
				for(Message2 admin : (List<Message2>)admin2.getChildren()){
					String admName = admin.getParam("name").getValue();
					if(!admName.equalsIgnoreCase(adminName)){
						continue;
					}
					if(admin2.removeChild(admin)){
						if(context.getMailer().save(context.getMailer().loadConfig(true))) {
							//kick related user
							RemoveAdminHandler.kickUser(context, adminName);
							result = 0;
						}else {
							result = 2;
						}
					}else{
						result = 2;
					}
					break;
				}
			}
		}
		Message2 response = msg.clone();
		String mResult = String.valueOf(result);
		response.addParam("result", mResult);
		if(result == 0){
			//broadcast the message to all users
			context.broadcaster.sendToAll(response,true);
		}
		else{
			//send result to the session
			user.getMessageListener().write2(response);
		}
		context.log(user.getName() + "[ip: "+user.getClientName()+"] remove admin " + adminName + " -- " + RemoveAdminHandler.RESULT_MESSAGES[result]);
	}
	
	/**
	 * Kick a user.
	 * @param context the chat group
	 * @param userName the user name
	 */
	public static void kickUser(ChatGroup context,String userName){
		//remove the admin and unblock the name
		context.removeAdmin(userName);
		context.unblockName(userName);
		//kick the user if he is existed
		for(Iterator iterator2 = context.pendingIterator();iterator2.hasNext();){
			Session2 user2 = (Session2)iterator2.next();
			if(user2.getName().equalsIgnoreCase(userName)){
				user2.getMessageListener().write2(ClientModes.modeEleven);
				
				ClientModes.onDisconnect(user2.getMessageListener());
			}
		}
	}

}
