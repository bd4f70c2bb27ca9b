package unnamed;

import com.alsara.core.util.DelayLoggerTask;
import com.alsara.core.util.LogSource;
import com.alsara.core.util.TaskExecutor;

/**
 * If enabled is false, live help is switched off locally with the given host and port. If it is
 * true, the server's LHIF reply must be available from getData().
 */
public class LiveHelpCallback extends UserTask {
	private final Message2 template;
	private final boolean enabled;
	private final String host;
	private final int port;

	public LiveHelpCallback(ChatGroup connection, Session2 user, Message2 template, boolean enabled, String hostName, int port) {
		super(connection, user);
		
		this.template = template;
		this.enabled = enabled;
		this.host = hostName;
		this.port = port;
	}

	@Override
	public void process() {
		try {
			if (!enabled) {
				prepareLocal();
			} else {
				if (getData() == null) {
					throw new Exception("request livehelp info failed");
				}
				handleResponse(getData());
			}
		} catch (Exception e) {
			
			// Any failure is logged and reported to the user as result 1. The finally block clears
			// the matcher's updating flag in every case.
			TaskExecutor.getInstance().execute(
					new DelayLoggerTask(new LogSource(ConnectionManager.log), 
					new StringBuilder("Execute livehelp connector callback error: ").
					append(e).toString(), 
					3));
			
			sendResult(1);
		} finally {
			if (session.getMatcher().isRunning()) {
				session.getMatcher().setRunning(false);
			}
		}
	}
	
	protected void updateMessage(ServerSettings setting) {		
		try {
			// The matcher is replaced only after the config saves. On a failed save, the livehelp
			// element is rewritten from the current matcher before throwing, so it goes back to
			// the old values.
			synchronized(session.getMemberLock()) {
				Message2 config = session.getMailer().getConfig(true);
				Message2 element = config.getChild("livehelp");
				RoomConfigXml.writeLhifFields(element, setting);
				
				if (!session.getMailer().save(session.getMailer().getConfig(true))) {
					RoomConfigXml.writeLhifFields(element, session.getMatcher());
					
					throw new Exception("update live help message error");
				}
				
				session.setMatcher(setting);
			}
		} catch (Throwable t) {
			throw sneakyThrow(t);
		}
	}
	
	/**
	 * New settings with this request's switch, host and port. Secondary host, port and login
	 * credentials carry over from the current settings.
	 */
	private ServerSettings newSettings() {
		ServerSettings setting = new ServerSettings();
		setting.setEnabled(enabled);
		setting.setHost(host);
		setting.setPort(port);
		setting.setSecondaryHost(session.getMatcher().getSecondaryHost());
		setting.setSecondaryPort(session.getMatcher().getSecondaryPort());
		setting.setLoginKey(session.getMatcher().getLoginKey());
		setting.setLoginSecret(session.getMatcher().getLoginSecret());
		return setting;
	}
	
	protected void prepareLocal() {
		ServerSettings setting = newSettings();
		for (TextPayload dispatch : session.getMatcher().getHandlers())
			setting.register(dispatch.getText(), dispatch);
		for (DefaultHandler2 operator : session.getMatcher().getListeners())
			setting.registerListener(operator.getLabel(), operator);
		
		updateMessage(setting);
		
		sendResult(0);
	}
	
	protected void handleResponse(Message2 request) {
		try {
			Message2 config = null;
			if (request.getName().equals("LHIF")) {
				config = request.getChild("oprt");
				Message2 dispatch = request.getChild("dpmt");
				
				// The LHIF fields are read over the carried-over settings.
				ServerSettings setting = newSettings();

				RoomConfigXml.readLhifFields(request, setting);
				RoomConfigXml.readOperatorList(config, setting);
				RoomConfigXml.readDispatchList(dispatch, setting);
				
				updateMessage(setting);
				
				sendResult(0);
				
			} else {
				throw new Exception("live help message format error");
			}
		} catch (Throwable t) {
			throw sneakyThrow(t);
		}
	}

	/**
	 * The requester gets a copy of the template with r set. On success, RLHIF with the current
	 * host settings is also broadcast.
	 */
	protected void sendResult(int result) {
		if (getUser() != null && template != null) {
			Message2 message = template.clone();
			message.addParam("r", String.valueOf(result));
			
			getUser().getMessageListener().write2(message);
		}
		
		if (result == 0) {
			Message2 message = new Message2("RLHIF");
			Message2 content = RoomConfigXml.writeHostSettings(message, session.getMatcher());
			session.broadcaster.sendToAll(content, false);
		}
	}
	
	public final Message2 getTemplate() {
		return template;
	}
	public final String getHost() {
		return host;
	}
	public final int getPort() {
		return port;
	}
	public final boolean isEnabled() {
		return enabled;
	}

	// Rethrows a checked exception without declaring it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
