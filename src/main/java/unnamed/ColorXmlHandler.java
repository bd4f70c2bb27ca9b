package unnamed;

import org.apache.log4j.Logger;

import com.alsara.core.util.DelayLoggerTask;
import com.alsara.core.util.LogSource;
import com.alsara.core.util.TaskExecutor;

public class ColorXmlHandler extends AbstractRequestHandler {
	private static final Logger logger = Logger.getLogger(ColorXmlHandler.class);
	
	public ColorXmlHandler() {
	}
	
	/**
	 * Requests without a resolvable user, or from users lacking colour permission, get no reply.
	 * The response echoes the request, with a copy of the stored file added only when the file is
	 * found.
	 */
	public final void handle(ProtocolSession session, Object data) {
		Message2 request = (Message2)data;
		Session2 user = findUser(session, data);
		if (user == null) {
			return;
		}
		
		if (!user.getProfile().getPermissions().isColorEnabled()) {
			TaskExecutor.getInstance().execute(
					new DelayLoggerTask(new LogSource(logger), 
					"Init color xml, no permission - " + user.getName(), 
					0));
			return;
		}
				
		ChatGroup context = user.getContext();
		String path = request.getParam("n").getValue();
		
		Message2 response = request.clone();
		Message2 file = context.getFileStore().find(path, true);
		if (file != null) {
			response.addChild(file.clone());
		}
		
		user.getMessageListener().write2(response);
	}
}
