/*
 * Loads the built-in XML templates that sit as resources beside this class: fcserver, server,
 * client, color, skin and English language. Each is decoded through the ServiceLocator cache into
 * a Message2. Every method follows the same steps. On any exception it schedules a delayed log
 * entry and returns null, so callers must handle a null template.
 */
package com.alsara.jchat.metadata;

import com.alsara.core.util.DelayLoggerTask;
import com.alsara.core.util.LogSource;
import com.alsara.core.util.TaskExecutor;
import com.alsara.core.util.XmlFiles;

import java.net.URL;

import org.apache.log4j.Logger;

import unnamed.Message2;
import unnamed.ServiceLocator;

public class DefaultXML {

	private static Logger logger = Logger.getLogger(DefaultXML.class);

	public static Message2 getDefaultFcServerXml() {
		Message2 template = null;
		try {
			// Class.getResource with a relative name resolves against this class's package, so the
			// file must be packaged in com/alsara/jchat/metadata.
			URL url = DefaultXML.class.getResource("fcserver.xml");
			ServiceLocator app = ServiceLocator.getInstance();
			// readDocument parses the resource, then the cache decodes the document into a message
			// tree; a failure in either step leaves template null.
			template = app.getCache().decode(XmlFiles.readDocument(url));
		} catch (Exception e) {
			TaskExecutor.getInstance().execute(
					new DelayLoggerTask(new LogSource(logger), "get default fcserver xml error: "
							+ e, 2));
		}
		// Null when reading or decoding failed.
		return template;
	}
	
	public static Message2 getDefaultServerXml() {
		Message2 template = null;
		try {
			
			// Same steps as getDefaultFcServerXml, differing only in the resource name and the log
			// text.
			URL url = DefaultXML.class.getResource("server.xml");
			ServiceLocator app = ServiceLocator.getInstance();
			template = app.getCache().decode(XmlFiles.readDocument(url));
		} catch (Exception e) {
			TaskExecutor.getInstance().execute(
					new DelayLoggerTask(new LogSource(logger), "get default server xml error: "
							+ e, 2));
		}
		return template;
	}
	
	public static Message2 getDefaultClientXml() {
		Message2 template = null;
		try {
			URL url = DefaultXML.class.getResource("client.xml");
			ServiceLocator app = ServiceLocator.getInstance();
			template = app.getCache().decode(XmlFiles.readDocument(url));
		} catch (Exception e) {
			TaskExecutor.getInstance().execute(
					new DelayLoggerTask(new LogSource(logger), "get default client xml error: "
							+ e, 2));
		}
		return template;
	}
	
	public static Message2 getDefaultColorXml() {
		Message2 template = null;
		try {
			URL url = DefaultXML.class.getResource("color.xml");
			ServiceLocator app = ServiceLocator.getInstance();
			template = app.getCache().decode(XmlFiles.readDocument(url));
		} catch (Exception e) {
			TaskExecutor.getInstance().execute(
					new DelayLoggerTask(new LogSource(logger), "get default color xml error: "
							+ e, 2));
		}
		return template;
	}
	
	public static Message2 getDefaultSkinXml() {
		Message2 template = null;
		try {
			URL url = DefaultXML.class.getResource("skin.xml");
			ServiceLocator app = ServiceLocator.getInstance();
			template = app.getCache().decode(XmlFiles.readDocument(url));
		} catch (Exception e) {
			TaskExecutor.getInstance().execute(
					new DelayLoggerTask(new LogSource(logger), "get default skin xml error: "
							+ e, 2));
		}
		return template;
	}

	public static Message2 getDefaultLanguageXml() {
		Message2 template = null;
		try {			
			// Only the English language file is loaded as the default language template.
			URL url = DefaultXML.class.getResource("language_en.xml");
			ServiceLocator app = ServiceLocator.getInstance();
			template = app.getCache().decode(XmlFiles.readDocument(url));

		} catch (Exception e) {
			TaskExecutor.getInstance().execute(
					new DelayLoggerTask(new LogSource(logger), "get default language xml error: "
							+ e, 2));
		}
		return template;
	}

}
