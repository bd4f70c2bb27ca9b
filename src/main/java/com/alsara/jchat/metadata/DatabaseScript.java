package com.alsara.jchat.metadata;

import com.alsara.core.util.DelayLoggerTask;
import com.alsara.core.util.LogSource;
import com.alsara.core.util.TaskExecutor;

import java.net.URL;

import org.apache.log4j.Logger;
import org.jdom.input.SAXBuilder;

import unnamed.Message2;
import unnamed.ServiceLocator;

/**
 * The database structure scripts bundled next to this class: database_<type>.xml, one child per
 * table, each with a sql-list of sql elements (type create, alter or drop) whose children are the
 * statements ChatDao.updateDatabaseStructure runs.
 */
public class DatabaseScript {

	private static Logger logger = Logger.getLogger(DatabaseScript.class);

	/**
	 * Returns the script for derby, hsqldb or mysql; an unknown type or a read error gives null.
	 */
	public static Message2 getDatabaseScript(String type) {
		Message2 script = null;
		try {
			URL url = DatabaseScript.class.getResource("database_" + type + ".xml");
			if (url != null) {
				ServiceLocator app = ServiceLocator.getInstance();
				script = app.getCache().decode(new SAXBuilder().build(url));
			}
		} catch (Exception e) {
			TaskExecutor.getInstance().execute(
					new DelayLoggerTask(new LogSource(logger), "get database script error: "
							+ e, 2));
		}
		return script;
	}
}
