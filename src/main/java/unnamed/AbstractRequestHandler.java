package unnamed;

import org.apache.log4j.Logger;

import com.alsara.core.http.HttpSession;
import com.alsara.core.util.DelayLoggerTask;
import com.alsara.core.util.LogSource;
import com.alsara.core.util.TaskExecutor;
import com.alsara.jchat.JChatServerConfig;

/**
 * Abstract class for all request handlers.
 * It packs some common functions.
 */
public abstract class AbstractRequestHandler implements ActionHandler{
	private static final Logger logger = Logger.getLogger(AbstractRequestHandler.class);
	/**
	 * Check the label is valid or not.
	 * @param chatMessage the request
	 * @param user the user who sends the request
	 * @return the boolean value
	 */
	private static boolean checkMessageSequence(Message2 chatMessage,Session2 user){
		boolean isAutoStart = false;
		ChatGroup chatGroup;
		if((chatGroup = user.getContext()).isAutoStart()){
			isAutoStart = true;
			return isAutoStart;
		}
		String keyStr = "";				
		//validate message to protect from hacker
		if(chatMessage.getParam("msqid") != null){
			keyStr = chatMessage.getParam("msqid").getValue();
		}
		
		long nonce = 0;
		try{
			KeyCipher uniqueID = chatGroup.getConfigLoader().getStore();
			nonce = Long.parseLong(uniqueID.decrypt(keyStr));
		}catch (Exception e2) {
			nonce = 0;
		}
		
		String keyStr2 = String.valueOf(nonce);
		long userJoinTime = user.getJoinTime();
		long curUserActionRequestNum = user.nextSequence();
		long differenceNum = nonce - userJoinTime;
		
		if(nonce > userJoinTime && Math.abs(differenceNum - curUserActionRequestNum) <= 20)
		{				
			synchronized(user.getLock()){
				if(!user.hasLabel(keyStr2)){
					//if user used labels exceeded 20, clear the list
					long count;
					if((count = user.getLabelCount()) >= 20){
							user.clearLabels();
					}
					user.addLabel(keyStr2);
					isAutoStart = true;
				}
			}
		}
		return isAutoStart;
	}
	/**
	 * Get the user who sends the current request.
	 * 
	 * @param session the session
	 * @param message the request
	 * @return the user instance
	 */
	protected final Session2 findUser(ProtocolSession session,Object message){			
		Object sessionId = null;
		Session2 user = null;
		
		//get the user in session
		Message2 datas = (Message2)message;
		String sid = null;
		if(session instanceof HttpSession){
			sid = datas.removeParam("sid").getValue();
			sessionId = sid;
		}else{
			sessionId = session.getSession().getId();
		}
	
		if((user = Session2.findSession(sessionId)) != null){					
			if(user.getContext().getDefaultPolicy().getSecurityContext().getHandshakeState() == -4 && user.getChatMode() != JChatServerConfig.modeUrl){
				user.getMessageListener().write2(ClientModes.modeFifteen);								
				ClientModes.onDisconnect(user.getMessageListener());							
				
			}else if(user.getContext().getDefaultPolicy().getSecurityContext().getHandshakeState() == -1){
				user.getMessageListener().write2(ClientModes.modeSixteen);				
				ClientModes.onDisconnect(user.getMessageListener());					
				
			}else if(user.getContext().getDefaultPolicy().getSecurityContext().getHandshakeState() == -3){
				user.getMessageListener().write2(ClientModes.modeSeventeen);
				ClientModes.onDisconnect(user.getMessageListener());															
				
			}else if(session instanceof HttpSession){
				if(!(user.getMessageListener().getRemoteInetAddress().equals(session.getRemoteInetAddress()))){
					user = null;
					TaskExecutor.getInstance().execute(new DelayLoggerTask(new LogSource(AbstractRequestHandler.logger),"hacked message,not from the same ip with the user: " + session.getSession(),2));
					session.close(1);						
				}
				else if(session.getAttachment()==null){
					session.close(2);
				}
				
			}				
		}else{
			TaskExecutor.getInstance().execute(new DelayLoggerTask(new LogSource(AbstractRequestHandler.logger),"error message, can't find the user",0));
			session.close(1);
		}
		
		if(user != null){
			if(!checkMessageSequence(datas, user)){
				session.write2(ClientModes.modeSix);
				session.close(2);
				TaskExecutor.getInstance().execute(new DelayLoggerTask(new LogSource(AbstractRequestHandler.logger), "error client version, maybe used the third party client, connection closed: "+ session.getSession(),2));
				user = null;
			}
		}
		
		try{
			//set the last active time for the user, except for the ping and action message handlers
			if(user!=null && user.getChatMode() == JChatServerConfig.modeMysql&& user.isLoggedIn() && !(this instanceof PingHandler) && !(this instanceof ActionMessageHandler))user.touch();
		}catch (Exception e) {
			TaskExecutor.getInstance().execute(new DelayLoggerTask(new LogSource(AbstractRequestHandler.logger), "set user talk time error: "+ e,2));
		}
		
		return user;
	}
}
