/*
 * Starts the chat server from the command line. One argument can pick a log mode: "debug" sets 0
 * and "verbose" sets 1. If that argument is instead "hsqldb" or "derby" in any case, a
 * DataTransferTask is built in place of a plain ChatServer. The server is kept in a static field
 * for other code and started, and any failure during startup ends the process with status 1.
 */
package com.alsara.jchat;

import com.alsara.core.util.DelayLoggerTask;
import com.alsara.core.util.LogSource;
import com.alsara.core.util.TaskExecutor;

import org.apache.log4j.Logger;

import unnamed.ChatServer;
import unnamed.DataTransferTask;

public class FCServer {

	private static final Logger logger = Logger.getLogger(FCServer.class);

	/**
	 * Null until main has built and assigned the server.
	 */
	private static ChatServer server;

	public static ChatServer getServer() {
		return server;
	}

	public static void main(String[] args) {
		try {
			String userDbType = "";
			if (args.length == 1) {
				userDbType = args[0];
				// debug mode
				if (userDbType.equals("debug")) {
					JChatServerConfig.logMode = 0;
				}
				// verbose mode
				else if (userDbType.equals("verbose")) {
					JChatServerConfig.logMode = 1;
				}
			}
			
			final String dbType = userDbType;
			// For example, the argument "Derby" yields new DataTransferTask("Derby"), while
			// "debug" yields a plain ChatServer with logMode 0.
			server = dbType != null && dbType.length() > 0
				&& (dbType.equalsIgnoreCase("hsqldb") || dbType.equalsIgnoreCase("derby"))
				? new DataTransferTask(dbType) : new ChatServer();
			
			server.start2();
		}
		catch (Throwable t) {
			// The error is logged once directly and once through a delayed logger task at level 2,
			// then the JVM exits with status 1.
			logger.error("Flash chat server caught exception: " + t, t);
			TaskExecutor.getInstance().execute(
				new DelayLoggerTask(new LogSource(logger), "Flash chat server caught exception: " + t, 2));
			
			System.exit(1);
		}
	}
}
