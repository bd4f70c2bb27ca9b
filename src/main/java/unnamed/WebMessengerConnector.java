/*
 * Updates a group's web messenger proxy settings. When the request turns the feature off, the
 * settings are applied locally; otherwise they come from a fetched reply. A change is written to
 * the mailer config under "webmessenger", saved, and then swapped into the session. The requester
 * gets a copy of the template with a result code. On result 0, every member also gets an "RWMIF"
 * message with the session's proxy attributes. Any exception becomes result 1, and the running
 * flag on the session's proxy is cleared at the end.
 */
package unnamed;

import lombok.SneakyThrows;

import com.alsara.core.util.TaskExecutor;
import com.alsara.core.util.DelayLoggerTask;
import com.alsara.core.util.LogSource;

public class WebMessengerConnector extends LiveHelpCallback {

	public WebMessengerConnector(ChatGroup g, Session2 user, Message2 template, boolean enabled, String host, int port) {
		super(g, user, template, enabled, host, port);
	}

	@Override
	public final void process() {
		try {
			// A disabled request is applied locally with no fetched data. An enabled one needs
			// data, and missing data ends as result 1.
			if (!isEnabled())
				prepareLocal();
			else {
				if (getData() == null)
					throw new Exception("request webmessenger info failed");
				handleResponse(getData());
			}
		} catch (Exception ex) {
			TaskExecutor.getInstance().execute(
					new DelayLoggerTask(new LogSource(ConnectionManager.log), new StringBuilder(
							"Execute webmessenger connector callback error: ").append(ex).toString(), 3));
			sendResult(1);
		} finally {
			// This runs after success and failure alike. After a successful apply, it reads the
			// new settings object.
			if (session.getProxy().isRunning())
				session.getProxy().setRunning(false);
		}
	}

	@SneakyThrows
	protected void applyConfig(ProxyConfig config) {
		// The member lock covers the config edit, the save and the swap. If the save fails, the
		// node gets the current proxy's attributes back, and the exception leaves the session
		// proxy unchanged.
		synchronized (session.getMemberLock()) {
			Message2 msg = session.getMailer().getConfig(true).getChild("webmessenger");
			ConfigXmlBuilder.writeProxyAttributes(msg, config);

			if (!session.getMailer().saveConfig(session.getMailer().getConfig(true))) {
				ConfigXmlBuilder.writeProxyAttributes(msg, session.getProxy());
				throw new Exception("update web messenger message error");
			}
			session.setProxy(config);
		}
	}

	// new settings with this request's switch, host and port; the rest carries over from the current ones
	private ProxyConfig newConfig() {
		ProxyConfig webmessenger = new ProxyConfig();
		webmessenger.setEnabled(isEnabled());
		webmessenger.setHost(getHost());
		webmessenger.setPort(getPort());
		webmessenger.setSecondaryHost(session.getProxy().getSecondaryHost());
		webmessenger.setSecondaryPort(session.getProxy().getSecondaryPort());
		webmessenger.setPublicHost(session.getProxy().getPublicHost());
		return webmessenger;
	}

	@Override
	protected final void prepareLocal() {
		// If applying throws, process catches it and sends result 1 in place of 0.
		applyConfig(newConfig());
		sendResult(0);
	}

	@Override
	@SneakyThrows
	protected final void handleResponse(Message2 replied) {
		// The reply must be named "WMIF". A non-numeric "r" throws and ends as result 1.
		if (!replied.getName().equals("WMIF"))
			throw new Exception("web messenger message format error");
		int result = Integer.parseInt(replied.getParam("r").getValue());

		ProxyConfig webmessenger;
		// Only result 0 changes the settings. Any other code is passed on to the requester as it
		// is.
		if (result == 0) {
			webmessenger = newConfig();
			readWebMessengerSettings(webmessenger, replied);
			applyConfig(webmessenger);
		}
		sendResult(result);
	}

	// takes the secondary server from "si" if present, else the plain attributes
	private static void readWebMessengerSettings(ServerSettings settings, Message2 replied) {
		if (replied != null) {
			if (replied.getChild("si") != null) {
				Message2 serverInfo = replied.getChild("si");
				// With "si", only the secondary host and port come from the reply. Otherwise, each
				// of enable, host, port and clientURL overrides the new settings when present, and
				// "enable" counts as on only for "on" in any case.
				settings.setSecondaryHost(serverInfo.getParam("ha").getValue());
				settings.setSecondaryPort(Integer.parseInt(serverInfo.getParam("hp").getValue()));
			} else {
				if (replied.getParam("enable") != null)
					settings.setEnabled(replied.getParam("enable").getValue().equalsIgnoreCase("on"));
				if (replied.getParam("host") != null)
					settings.setHost(replied.getParam("host").getValue());
				if (replied.getParam("port") != null)
					settings.setPort(Integer.parseInt(replied.getParam("port").getValue()));
				if (replied.getParam("clientURL") != null)
					settings.setPublicHost(replied.getParam("clientURL").getValue());
			}
		}
	}

	@Override
	protected final void sendResult(int result) {
		// The requester is answered only when both a user and a template exist.
		if ((getUser() != null) && (getTemplate() != null)) {
			Message2 repl = (Message2) getTemplate().clone();
			repl.addParam("r", String.valueOf(result));
			getUser().getMessageListener().write2(repl);
		}
		// Members are told only on success, and the message is built from the session's proxy,
		// which by then holds the new settings.
		if (result == 0) {
			Message2 replied = new Message2("RWMIF");
			replied = ConfigXmlBuilder.writeMailProxyAttributes(replied, session.getProxy());
			session.broadcaster.sendToAll(replied, false);
		}
	}
}
