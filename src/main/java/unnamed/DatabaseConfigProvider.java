/*
 * Reads and writes XML configuration files under the relative etc directory, turning JDOM
 * documents into Message2 trees through the ServiceLocator's cache and back through its config
 * object. Six database files each pair with one getter and one writer: common with getFirstChannel
 * and containsChannel, mysql with getSecondChannel and containsGuest, odbc with getThirdChannel
 * and containsAdmin, oracle with getFourthChannel and containsOwner, hsqldb with getFifthChannel
 * and containsUser, derby with getSixthChannel and removeChannel. Every getter returns null, and
 * every writer false, on any exception, after queueing a log message on the TaskExecutor. Static
 * helpers also build the message-log Velocity template and list group directories as ChatGroup
 * rooms.
 */
package unnamed;

import java.io.File;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.log4j.Logger;
import org.apache.velocity.Template;
import org.apache.velocity.app.VelocityEngine;
import org.apache.velocity.runtime.RuntimeConstants;
import org.jdom.Document;

import com.alsara.core.util.DelayLoggerTask;
import com.alsara.core.util.LogSource;
import com.alsara.core.util.TaskExecutor;
import com.alsara.core.util.VelocityLogSystem;
import com.alsara.core.util.XmlFiles;
import com.alsara.jchat.JChatServerConfig;

/**
 * Database config provider
 * 
 */
public class DatabaseConfigProvider extends NullChannelStore {
    private static final Logger logger = Logger.getLogger(DatabaseConfigProvider.class);

    /**
     * These paths are relative, so they resolve against the process working directory. With a /
     * separator this one is etc/DefaultDB.xml, and the five below follow the same pattern.
     */
    private static final String hsqldbConfigPath = new StringBuilder("etc")
            .append(JChatServerConfig.fileSeparator).append("DefaultDB.xml").toString();

    private static final String mysqlConfigPath = new StringBuilder("etc")
            .append(JChatServerConfig.fileSeparator).append("Mysql.xml").toString();

    private static final String oracleConfigPath = new StringBuilder("etc")
            .append(JChatServerConfig.fileSeparator).append("Oracle.xml").toString();

    private static final String odbcConfigPath = new StringBuilder("etc")
            .append(JChatServerConfig.fileSeparator).append("ODBC.xml").toString();

    private static final String commonDbConfigPath = new StringBuilder("etc")
            .append(JChatServerConfig.fileSeparator).append("CommonDB.xml").toString();

    private static final String derbyConfigPath = new StringBuilder("etc")
            .append(JChatServerConfig.fileSeparator).append("Derby.xml").toString();

    /**
     * Reads a configuration file.
     * 
     * @param path
     * @return Message2
     */
    private static Message2 loadConfig(String path) {
        // get the Document
        Document doc = XmlFiles.read(new File(path));
        // get the Message2 Object
        return ServiceLocator.getInstance().getCache().decode(doc);
    }

    /**
     * Writes a configuration file.
     * 
     * @param msg
     * @param path
     * @return is success
     */
    private static boolean writeConfig(Message2 msg, String path) {
        // The Message2 tree becomes a root element through the ServiceLocator's config object and
        // is wrapped in a new document. An exception here reaches the public caller, which catches
        // it.
        Document doc = new Document(ServiceLocator.getInstance().getConfig()
                .toElement(msg));
        // This is XmlFiles.write's own success flag, so a writer can return false without any
        // exception.
        boolean flag = XmlFiles.write(doc, path);
        return flag;
    }

    /**
     * get message2 from config file
     * 
     * @return Message2
     */
    public final Message2 getGlobalConfig() {
        // Starts as null, so a failed read returns null and callers must check for it.
        Message2 msg = null;
        try {
            // The global file at JChatServerConfig.configPath is separate from the six database
            // files.
            msg = loadConfig(JChatServerConfig.configPath);
        } catch (Exception e) {
            // The error is queued as a DelayLoggerTask on the shared TaskExecutor with level 2.
            // Every method of this class reports failures the same way.
            TaskExecutor.getInstance().execute(
                    new DelayLoggerTask(new LogSource(logger),
                            "get global configuration error: " + e, 2));
        }
        return msg;
    }

    /**
     * write message2 to config file
     * 
     * @return whether the write succeeded
     */
    public final boolean setGlobalConfig(Message2 root) {
        boolean modified = false;
        try {
            // Overwrites the file at configPath. A false result means either XmlFiles reported
            // failure or an exception was caught.
            modified = writeConfig(root, JChatServerConfig.configPath);
        } catch (Exception e) {
            TaskExecutor.getInstance().execute(
                    new DelayLoggerTask(new LogSource(logger),
                            "update global configuration error: " + e, 2));
        }
        return modified;
    }

    /**
     * get common config
     * 
     * @return Message2
     */
    @Override
    public final Message2 getFirstChannel() {
        Message2 msg = null;
        try {
            // Reads etc/CommonDB.xml, the file that containsChannel writes.
            msg = loadConfig(commonDbConfigPath);
        } catch (Exception e) {
            TaskExecutor.getInstance().execute(
                    new DelayLoggerTask(new LogSource(logger),
                            "get common db configuration error: " + e, 2));
        }
        return msg;
    }

    /**
     * get mysql config
     * 
     * @return Message2
     */
    @Override
    public final Message2 getSecondChannel() {
        Message2 msg = null;
        try {
            // Reads etc/Mysql.xml, the file that containsGuest writes.
            msg = loadConfig(mysqlConfigPath);
        } catch (Exception e) {
            TaskExecutor.getInstance().execute(
                    new DelayLoggerTask(new LogSource(logger),
                            "get mysql db configuration error: " + e, 2));
        }
        return msg;
    }

    /**
     * get odbc config
     * 
     * @return Message2
     */
    @Override
    public final Message2 getThirdChannel() {
        Message2 msg = null;
        try {
            // Reads etc/ODBC.xml, the file that containsAdmin writes.
            msg = loadConfig(odbcConfigPath);
        } catch (Exception e) {
            TaskExecutor.getInstance().execute(
                    new DelayLoggerTask(new LogSource(logger),
                            "get odbc db configuration error: " + e, 2));
        }
        return msg;
    }

    /**
     * get oracle config
     * 
     * @return Message2
     */
    @Override
    public final Message2 getFourthChannel() {
        Message2 msg = null;
        try {
            // Reads etc/Oracle.xml, the file that containsOwner writes.
            msg = loadConfig(oracleConfigPath);
        } catch (Exception e) {
            TaskExecutor.getInstance().execute(
                    new DelayLoggerTask(new LogSource(logger),
                            "get oracle db configuration error: " + e, 2));
        }
        return msg;
    }

    /**
     * get hsqldb config
     * 
     * @return Message2
     */
    @Override
    public final Message2 getFifthChannel() {
        Message2 msg = null;
        try {
            // Reads etc/DefaultDB.xml, the file that containsUser writes.
            msg = loadConfig(hsqldbConfigPath);
        } catch (Exception e) {
            TaskExecutor.getInstance().execute(
                    new DelayLoggerTask(new LogSource(logger),
                            "get hsqldb db configuration error: " + e, 2));
        }
        return msg;
    }

    /**
     * get derby config
     * 
     * @return Message2
     */
    @Override
    public final Message2 getSixthChannel() {
        Message2 msg = null;
        try {
            // Reads etc/Derby.xml, the file that removeChannel writes.
            msg = loadConfig(derbyConfigPath);
        } catch (Exception e) {
            TaskExecutor.getInstance().execute(
                    new DelayLoggerTask(new LogSource(logger),
                            "get derby db configuration error: " + e, 2));
        }
        return msg;
    }

    /**
     * write common configuration, path: <em>etc/CommonDB.xml</em>
     */
    @Override
    public final boolean containsChannel(Message2 msg) {
        boolean modified = false;
        try {
            // Overwrites etc/CommonDB.xml with msg and returns the write flag. Nothing is looked
            // up.
            modified = writeConfig(msg, commonDbConfigPath);
        } catch (Exception e) {
            TaskExecutor.getInstance().execute(
                    new DelayLoggerTask(new LogSource(logger),
                            "update common db configuration error: " + e, 2));
        }
        return modified;
    }

    /**
     * write hsqldb configuration, path: <em>etc/DefaultDB.xml</em>
     */
    @Override
    public final boolean containsUser(Message2 msg) {
        boolean modified = false;
        try {
            // Overwrites etc/DefaultDB.xml with msg and returns the write flag.
            modified = writeConfig(msg, hsqldbConfigPath);
        } catch (Exception e) {
            TaskExecutor.getInstance().execute(
                    new DelayLoggerTask(new LogSource(logger),
                            "update hsqldb db configuration error: " + e, 2));
        }
        return modified;
    }

    /**
     * write mysql configuration, path: <em>etc/Mysql.xml</em>
     */
    @Override
    public final boolean containsGuest(Message2 msg) {
        boolean modified = false;
        try {
            // Overwrites etc/Mysql.xml with msg and returns the write flag.
            modified = writeConfig(msg, mysqlConfigPath);
        } catch (Exception e) {
            TaskExecutor.getInstance().execute(
                    new DelayLoggerTask(new LogSource(logger),
                            "update mysql db configuration error: " + e, 2));
        }
        return modified;
    }

    /**
     * write odbc configuration, path: <em>etc/ODBC.xml</em>
     */
    @Override
    public final boolean containsAdmin(Message2 msg) {
        boolean modified = false;
        try {
            // Overwrites etc/ODBC.xml with msg and returns the write flag.
            modified = writeConfig(msg, odbcConfigPath);
        } catch (Exception e) {
            TaskExecutor.getInstance().execute(
                    new DelayLoggerTask(new LogSource(logger),
                            "update odbc db configuration error: " + e, 2));
        }
        return modified;
    }

    /**
     * write oracle configuration, path: <em>etc/Oracle.xml</em>
     */
    @Override
    public final boolean containsOwner(Message2 msg) {
        boolean modified = false;
        try {
            // Overwrites etc/Oracle.xml with msg and returns the write flag.
            modified = writeConfig(msg, oracleConfigPath);
        } catch (Exception e) {
            TaskExecutor.getInstance().execute(
                    new DelayLoggerTask(new LogSource(logger),
                            "update oracle db configuration error: " + e, 2));
        }
        return modified;
    }

    /**
     * write derby configuration, path: <em>etc/Derby.xml</em>
     */
    @Override
    public final boolean removeChannel(Message2 msg) {
        boolean modified = false;
        try {
            // Overwrites etc/Derby.xml with msg and returns the write flag.
            modified = writeConfig(msg, derbyConfigPath);
        } catch (Exception e) {
            TaskExecutor.getInstance().execute(
                    new DelayLoggerTask(new LogSource(logger),
                            "update derby db configuration error: " + e, 2));
        }
        return modified;
    }

    /**
     * create message log template
     * 
     * @return Template
     */
    public static Template createMessageLogTemplate() {
        VelocityEngine ve = null;
        Template t = null;
        try {
            // A new engine is built on every call, so each call reloads the template from disk.
            ve = new VelocityEngine();
            // Velocity's own log output is routed to VelocityLogSystem.
            ve.setProperty(RuntimeConstants.RUNTIME_LOG_LOGSYSTEM, new VelocityLogSystem());
            // The file resource loader looks up template names relative to etc.
            ve.setProperty(RuntimeConstants.FILE_RESOURCE_LOADER_PATH, "etc");
            ve.setProperty("ISO-8859-1", "UTF-8");
            ve.setProperty("output.encoding", "UTF-8");
            ve.setProperty("input.encoding", "UTF-8");
            // init must follow all the setProperty calls, because Velocity reads its configuration
            // when it is initialised.
            ve.init();
            // load the file message_log.vm from the folder "etc"
            t = ve.getTemplate("message_log.vm");
        } catch (Exception e) {
            TaskExecutor.getInstance().execute(
                    new DelayLoggerTask(new LogSource(logger),
                            "get message log template error: " + e, 2));
        }
        // Null when engine setup or template loading fails, for example when etc/message_log.vm is
        // absent.
        return t;
    }

    public static CopyOnWriteArrayList listServerGroups() {
        // Iterating the returned CopyOnWriteArrayList never throws
        // ConcurrentModificationException, even if it changes during iteration.
        CopyOnWriteArrayList rooms = new CopyOnWriteArrayList();
        try {
            // Ids count from 1 in listing order and include only subdirectories that contain
            // server.xml. For example, entries a/ with server.xml, notes.txt, b/ without it and c/
            // with it give room 1 for a and room 2 for c. File.listFiles promises no order, so ids
            // can differ between runs.
            long id = 0;
            File dir = new File(JChatServerConfig.groupsPath);
            // listFiles returns null when groupsPath is not a readable directory. The loop then
            // throws, and the catch returns an empty list.
            File[] dirs = dir.listFiles();
            for (int j = 0; j < dirs.length; j++) {
                File d = dirs[j];
                if (d.isDirectory()) {
                    File c = new File(d.getAbsoluteFile() + JChatServerConfig.fileSeparator
                            + "server.xml");
                    if (c.exists()) {
                        id++;
                        // Each room gets the license info, its numbered id as a string, and the
                        // directory name as its name.
                        ChatGroup g = RoomFactory.createRoom(JChatServerConfig.getLicense()
                                .getInfo(), String.valueOf(id), d.getName());
                        rooms.add(g);
                    }
                }
            }
        } catch (Exception e) {
            // Any failure discards the rooms found so far, so callers get either the full list or
            // an empty one.
            rooms.clear();
            TaskExecutor.getInstance().execute(
                    new DelayLoggerTask(new LogSource(logger), "get group list error: " + e,
                            2));
        }
        return rooms;
    }

}
