package unnamed;

import org.apache.log4j.Logger;

import com.alsara.core.util.DelayLoggerTask;
import com.alsara.core.util.LogSource;
import com.alsara.core.util.TaskExecutor;
import com.alsara.jchat.JChatServerConfig;

public class RegisterResponseHandler extends AbstractRequestHandler {

	private static Logger logger = Logger.getLogger(RegisterResponseHandler.class);

	private static String[] resultCodes = new String[]{
		"REGISTER_SUCCESS",
		"REGISTER_ERROR_USERID",
		"REGISTER_ERROR_PASSWD",
		"REGISTER_ERROR_EMAIL",
		"REGISTER_ERROR_EXIST",
		"REGISTER_ERROR",
		"REGISTER_NOT_PERMISSION"
	};

	private static final RegisterResponseHandler INSTANCE = new RegisterResponseHandler();
	/**
	 * Provide the unique instance for the application.
	 */
	public static RegisterResponseHandler getInstance() {
		return INSTANCE;
	}

	/**
	 * Hide the constructor for prevent instantiation from outside.
	 */
	private RegisterResponseHandler() {
	}

	// *****************************************************
	// API Implementation *
	// *****************************************************
	/**
	 * Message types associated with this handler are the following,<br>
	 * <li>register. RGST</li>
	 */
	public final void handle(ProtocolSession session, Object message) {
		Message2 msg  = (Message2) message;
		Session2 minfo = findUser(session, message);
		if (minfo == null) {
			return;
		}
		ChatGroup ctx = minfo.getContext();
		if(ctx.getMode() != 0){
			TaskExecutor.getInstance().execute(new DelayLoggerTask(new LogSource(logger), "error register message , already integrated db", 0));
			return;
		}
		int result = 0;
		String name = msg.getParam("un").getValue().trim();
		String pwd = msg.getParam("pwd").getValue();

		if (!ctx.isVisible() && !minfo.isAdmin()) {
			// not enabled for registered user support.
			result = 6;
		} else if (!ctx.isValidName(name, true)) {
			// 用户名无效.
			result = 1;
		} else if (!ctx.isValidName(pwd, false)) {
			// 密码无效.
			result = 2;
		} else if (!ctx.isNameAvailable(name.toUpperCase(), false)) {
			// same user name.
			result = 4;
		} else {

			ClientState pf = new ClientState();

			// 设置用户名称
			pf.setExtra(name);

			// apply some user settings for DB.
			ProfileHandler.applyUserInfo(msg, ctx, pf);

			String hexPass = JChatServerConfig.statsCounter.md5(pwd, "UTF-8");

			ContactInfo info = new ContactInfo();
			info.setTitle(name);
			info.setUrl(hexPass);

			if (ctx.getServerLink().addUser(info, pf)) {
				// 添加成功.
				result = 0;
			} else {
				// 数据库错误
				result = 4;
			}
		}

		// send to client
		Message2 response = new Message2("RGST");
		response.addParam("r", String.valueOf(result));

		minfo.getMessageListener().send(response);
		ctx.log("register user :" + name + "[ip: " + minfo.getClientName() + "] - " + resultCodes[result]);
	}

}
