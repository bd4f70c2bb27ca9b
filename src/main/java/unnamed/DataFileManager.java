/*
 * Keeps a chat group's files on disk: it configures and feeds the log4j daily-rolling loggers for
 * group and room message logs, reads and writes the group's XML configuration files, loads rooms
 * and member accounts, records online counts and deletes rolled log files older than a cutoff.
 * Every path is built from getRoom().getGroupName() under JChatServerConfig.groupsPath or
 * dataPath. Config, room and member paths also take the basePath prefix, so setBasePath must run
 * before those loads, while log, stats and online-user paths do not use it. The loggers are
 * configured only when first needed and then cached on the room objects, so later writes skip
 * configuration. Every failure is caught, reported asynchronously through TaskExecutor and turned
 * into a false or null result, so no public method throws.
 */
package unnamed;

import com.alsara.core.util.DelayLoggerTask;
import com.alsara.core.util.FileUtils;
import com.alsara.core.util.LogSource;
import com.alsara.core.util.TaskExecutor;
import com.alsara.core.util.XmlFiles;
import com.alsara.jchat.JChatServerConfig;
import com.alsara.jchat.metadata.GroupLog;
import com.alsara.jchat.metadata.MessageLog;

import java.io.File;
import java.io.RandomAccessFile;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.log4j.Logger;
import org.apache.velocity.VelocityContext;
import org.jdom.Document;

/**
 * Implements the ChatSessionBase read and write hooks, and each one maps to a fixed file under the
 * current group's directory.
 */
public class DataFileManager extends ChatSessionBase
{
  /**
   * Prefix put in front of groupsPath and dataPath for the config, rooms and members paths. It
   * starts empty, so those paths are used exactly as JChatServerConfig gives them until
   * setBasePath is called.
   */
  private String basePath = "";

  /**
   * Reports this manager's own errors. Local variables named logger in addMessageLog and
   * addGroupLog hide it inside their blocks.
   */
  private static final Logger logger = Logger.getLogger(DataFileManager.class);

  /**
   * Configures a logger named "<group>Group" with a daily-rolling appender writing
   * dataPath/<group>/logs/access.log. On rollover the appender adds a ".yyyy-MM-dd" suffix, which
   * deleteLogFileIfOld later reads as the file's extension. Returns false if configuration throws.
   */
  private boolean initGroupLog()
  {
    boolean result = true;
    try
    {
      String loggerName = getRoom().getGroupName() + "Group";
      String appenderName = getRoom().getGroupName() + "GroupAppender";
      // The logger name must stay equal to the one addGroupLog builds, or addGroupLog would cache
      // a logger that has no appender.
      Log4jConfigBuilder.configureLogger(loggerName, appenderName, "org.apache.log4j.DailyRollingFileAppender", "com.alsara.core.util.AlsaraPatternLayout", "ConversionPattern", "%d{yyyy-MM-dd hh:mm:ss,SSS a z} - %m%n", JChatServerConfig.dataPath + JChatServerConfig.fileSeparator + getRoom().getGroupName() + JChatServerConfig.fileSeparator + "logs" + JChatServerConfig.fileSeparator + "access.log", "DatePattern", "'.'yyyy-MM-dd", "DEBUG");
    }
    catch (Exception e)
    {
      result = false;
      TaskExecutor.getInstance().execute(new DelayLoggerTask(new LogSource(logger), new StringBuilder().append("init group log error: ").append(e).toString(), 2));
    }
    return result;
  }

  /**
   * Makes sure <publicLogDir>/<roomId> exists, then configures the logger
   * "<group>PublicRoom<roomId>". It writes public.log with a pattern layout, or public.html with
   * the HTML layout when the log format is 2. For example, group "g1", room "5" and log dir D give
   * logger "g1PublicRoom5" writing D/5/public.log.
   */
  private boolean initPublicRoomLog(String theRoomId)
  {
    boolean result = true;
    try
    {
      String logsPath = getRoom().getLogPaths().getPublicLogDir();
      // The log root and then the room subdirectory are ensured before the appender is configured
      // to open its file inside them.
      FileUtils.ensureDirectory(logsPath);
      String path = new StringBuilder().append(logsPath).append(JChatServerConfig.fileSeparator).append(theRoomId).toString();
      FileUtils.ensureDirectory(path);

      String serverId = getRoom().getGroupName();
      String loggerName = serverId + "PublicRoom" + theRoomId;
      String appenderName = serverId + "PublicRoomAppend" + theRoomId;
      String clsName = "org.apache.log4j.DailyRollingFileAppender";
      String layoutClsName = "com.alsara.core.util.AlsaraPatternLayout";
      String ext = ".log";
      String layoutProperty = "ConversionPattern";
      String layoutPropertyValue = "%d{yyyy-MM-dd hh:mm:ss a z} - %m%n";
      String fileName = new StringBuilder().append(path).append(JChatServerConfig.fileSeparator).append("public").append(".log").toString();
      String formmater = "DatePattern";
      String formmaterValue = "'.'yyyy-MM-dd";
      String number = "DEBUG";

      int format = getRoom().getLogPaths().getLogFormat();
      // Format 2 switches to the HTML layout and an .html file. An empty layout property and value
      // are passed in place of the conversion pattern, because that layout is not given one.
      if (format == 2)
      {
        ext = ".html";
        layoutClsName = "com.alsara.core.util.AlsaraHtmlLayout";
        layoutProperty = "";
        layoutPropertyValue = "";
        fileName = new StringBuilder().append(path).append(JChatServerConfig.fileSeparator).append("public").append(ext).toString();
      }

      // Must produce the same logger name that addMessageLog looks up for non-private messages.
      Log4jConfigBuilder.configureLogger(loggerName, appenderName, clsName, layoutClsName, layoutProperty, layoutPropertyValue, fileName, formmater, formmaterValue, number);
    }
    catch (Exception e)
    {
      result = false;
      TaskExecutor.getInstance().execute(new DelayLoggerTask(new LogSource(logger), new StringBuilder().append("init room public message log error: ").append(e).toString(), 2));
    }
    return result;
  }

  /**
   * Mirror of initPublicRoomLog for the private log directory: it configures the logger
   * "<group>PrivateRoom<roomId>" writing private.log, or private.html when the log format is 2.
   */
  private boolean initPrivateRoomLog(String theRoomId)
  {
    boolean result = true;
    try
    {
      String logsPath = getRoom().getLogPaths().getPrivateLogDir();
      FileUtils.ensureDirectory(logsPath);
      String path = new StringBuilder().append(logsPath).append(JChatServerConfig.fileSeparator).append(theRoomId).toString();
      FileUtils.ensureDirectory(path);

      String serverId = getRoom().getGroupName();
      String loggerName = serverId + "PrivateRoom" + theRoomId;
      String appenderName = serverId + "PrivateRoomAppend" + theRoomId;
      String clsName = "org.apache.log4j.DailyRollingFileAppender";
      String layoutClsName = "com.alsara.core.util.AlsaraPatternLayout";
      String ext = ".log";
      String layoutProperty = "ConversionPattern";
      String layoutPropertyValue = "%d{yyyy-MM-dd hh:mm:ss a z} - %m%n";
      String fileName = new StringBuilder().append(path).append(JChatServerConfig.fileSeparator).append("private").append(".log").toString();
      String formmater = "DatePattern";
      String formmaterValue = "'.'yyyy-MM-dd";
      String number = "DEBUG";

      int format = getRoom().getLogPaths().getLogFormat();
      if (format == 2)
      {
        ext = ".html";
        layoutClsName = "com.alsara.core.util.AlsaraHtmlLayout";
        layoutProperty = "";
        layoutPropertyValue = "";
        fileName = new StringBuilder().append(path).append(JChatServerConfig.fileSeparator).append("private").append(ext).toString();
      }

      // Must produce the same logger name that addMessageLog looks up for type 0 messages.
      Log4jConfigBuilder.configureLogger(loggerName, appenderName, clsName, layoutClsName, layoutProperty, layoutPropertyValue, fileName, formmater, formmaterValue, number);
    }
    catch (Exception e)
    {
      result = false;
      TaskExecutor.getInstance().execute(new DelayLoggerTask(new LogSource(logger), new StringBuilder().append("init room private message log error: ").append(e).toString(), 2));
    }
    return result;
  }

  /**
   * Renders the room's Velocity template with the list bound as "messageLogList" and the shared
   * log utility as "logUtil". It builds the whole output in memory first, so nothing is written if
   * the merge fails. Returns false on a template or write error.
   */
  private boolean exportMessageLog(String fileName, ArrayList logs)
  {
    boolean result = true;
    try
    {
      VelocityContext context = new VelocityContext();
      context.put("messageLogList", logs);
      context.put("logUtil", JChatServerConfig.getLogUtil());
      StringWriter sw = new StringWriter();
      getRoom().getTemplate().merge(context, sw);
      FileUtils.writeFile(fileName, sw.getBuffer().toString());
    }
    catch (Exception e)
    {
      result = false;
      TaskExecutor.getInstance().execute(new DelayLoggerTask(new LogSource(logger), new StringBuilder().append("export message log error: ").append(e).toString(), 2));
    }
    return result;
  }

  /**
   * Rejects a room id that isPathSegment refuses and returns false without logging anything.
   * Otherwise it exports to <publicLogDir>/<roomId>/public.html, always as HTML whatever the
   * configured log format.
   */
  public final boolean exportPublicRoomLog(String theRoomId, ArrayList logs)
  {
    if (!isPathSegment(theRoomId))
      return false;
    String path = getRoom().getLogPaths().getPublicLogDir();
    String filePath = new StringBuilder().append(path).append(JChatServerConfig.fileSeparator).append(theRoomId).append(JChatServerConfig.fileSeparator).append("public").append(".html").toString();
    return exportMessageLog(filePath, logs);
  }

  /**
   * Same as exportPublicRoomLog, but the target is <privateLogDir>/<roomId>/private.html.
   */
  public final boolean exportPrivateRoomLog(String theRoomId, ArrayList logs)
  {
    if (!isPathSegment(theRoomId))
      return false;
    String path = getRoom().getLogPaths().getPrivateLogDir();
    String filePath = new StringBuilder().append(path).append(JChatServerConfig.fileSeparator).append(theRoomId).append(JChatServerConfig.fileSeparator).append("private").append(".html").toString();
    return exportMessageLog(filePath, logs);
  }

  /**
   * Formats one message line and queues it on the room's private logger for message type 0, or on
   * its public logger for any other type. Returns false when the log has no room or anything
   * throws. True only means the line was handed to TaskExecutor, not that it is on disk yet.
   */
  public final boolean addMessageLog(MessageLog log)
  {
    boolean result = false;
    try
    {
      ChatRoom2 room = log.getRoom();
      if (room != null)
      {
        StringBuffer logMessage = new StringBuffer();
        // The line layout follows the group's log format, but which logger receives the line
        // depends only on the message type below.
        int format = getRoom().getLogPaths().getLogFormat();

        if (format == 2)
        {
          // the text the template message logs show too: enter and quit for types 2 and 3
          String message = JChatServerConfig.getLogUtil().getText(log);

          // Writes from, to and text as marker-separated fields, then a marker and the line
          // separator. With from "ann", to "bob", text "hi", marker M and separator S, the line is
          // "annMbobMhiMS".
          logMessage.append(log.getFromUserNickName()).append(JChatServerConfig.marker).append(log.getToUserNickName()).append(JChatServerConfig.marker).append(message).append(JChatServerConfig.marker).append(getRoom().getFormats().getLineSeparator());
        }
        else
        {
          // Plain-text form. Type 2 gives "ann enter the room", type 3 gives "ann quit the room",
          // and any other type gives "ann says to bob hi", or "ann says hi" when the to-nick is
          // empty.
          StringBuffer message = new StringBuffer();
          if (log.getMessageType() == 2)
          {
            message.append(log.getFromUserNickName()).append(" enter the room");
          }
          else
          {
            if (log.getMessageType() == 3)
            {
              message.append(log.getFromUserNickName()).append(" quit the room");
            }
            else
            {
              message.append(log.getFromUserNickName()).append(" says");
              // The to-nick must not be null here. A null throws, which is caught and makes the
              // method return false.
              if (log.getToUserNickName().length() > 0)
                message.append(" to ").append(log.getToUserNickName());

              message.append(" ").append(log.getMessage());
            }
          }
          logMessage.append(message).append(JChatServerConfig.marker).append(getRoom().getFormats().getLineSeparator());
        }

        // Type 0 messages go to the private log and every other type goes to the public log.
        if (log.getMessageType() == 0)
        {
          // On the room's first private message the appender is configured and the logger is
          // cached on the room, so later messages skip configuration.
          if (room.getAuditLogger() == null)
          {
            initPrivateRoomLog(room.getRoomId());
            // This name must match the one initPrivateRoomLog configures. Logger.getLogger returns
            // the same named logger that the configuration set up.
            Logger logger = Logger.getLogger(new StringBuilder().append(getRoom().getGroupName()).append("PrivateRoom").append(room.getRoomId()).toString());
            room.setAuditLogger(logger);
          }
          TaskExecutor.getInstance().execute(new DelayLoggerTask(new LogSource(room.getAuditLogger()), logMessage.toString(), 3));
        }
        else
        {
          // Lazy setup as in the private branch, but using the room's public logger slot and
          // initPublicRoomLog.
          if (room.getAppLogger() == null)
          {
            initPublicRoomLog(room.getRoomId());
            Logger logger = Logger.getLogger(new StringBuilder().append(getRoom().getGroupName()).append("PublicRoom").append(room.getRoomId()).toString());
            room.setAppLogger(logger);
          }
          // Queued rather than written inline, so the caller's thread does not wait on file
          // output.
          TaskExecutor.getInstance().execute(new DelayLoggerTask(new LogSource(room.getAppLogger()), logMessage.toString(), 3));
        }

        result = true;
      }
    }
    catch (Exception e)
    {
      result = false;
      TaskExecutor.getInstance().execute(new DelayLoggerTask(new LogSource(logger), new StringBuilder().append("add message log error: ").append(e).toString(), 2));
    }
    return result;
  }

  /**
   * Appends the group log message followed by the marker and line separator to the group logger.
   * On first use it configures that logger through initGroupLog and caches it on the room object.
   * Returns false only when something throws.
   */
  public final boolean addGroupLog(GroupLog log)
  {
    boolean result = true;
    try
    {
      if (getRoom().getLogger() == null)
      {
        initGroupLog();
        // Must match the "<group>Group" name set up in initGroupLog.
        Logger logger = Logger.getLogger(new StringBuilder().append(getRoom().getGroupName()).append("Group").toString());
        getRoom().setLogger(logger);
      }
      StringBuffer logMessage = new StringBuffer();
      logMessage.append(log.getMessage()).append(JChatServerConfig.marker).append(getRoom().getFormats().getLineSeparator());
      TaskExecutor.getInstance().execute(new DelayLoggerTask(new LogSource(getRoom().getLogger()), logMessage.toString(), 3));
    }
    catch (Exception e)
    {
      result = false;
      TaskExecutor.getInstance().execute(new DelayLoggerTask(new LogSource(logger), new StringBuilder().append("add group log error: ").append(e).toString(), 2));
    }
    return result;
  }

  /**
   * Accepts null, the empty string and any name without '/' or '\' that is not "." or "..". For
   * example, "blue" passes, while "../x", "a/b" and ".." fail, so a caller-supplied name cannot
   * climb out of or go below its single directory level.
   */
  private static boolean isPathSegment(String name)
  {
    return name == null || (name.indexOf('/') < 0 && name.indexOf('\\') < 0 && !name.equals("..") && !name.equals("."));
  }

  /**
   * Turns a rejected name into an IllegalArgumentException. Every caller sits inside a try block,
   * so the exception ends up as a logged error and a null or false result.
   */
  private static String pathSegment(String name)
  {
    if (!isPathSegment(name))
      throw new IllegalArgumentException("invalid path name: " + name);
    return name;
  }

  /**
   * Reads the file as XML and decodes it into a Message2 tree through the service locator's cache.
   * Read or parse errors are not caught here and go to the calling method.
   */
  private static Message2 readConfigFile(String path)
  {
    File file = new File(path);
    ServiceLocator sl = ServiceLocator.getInstance();
    Message2 xmlData = sl.getCache().decode(XmlFiles.read(file));
    return xmlData;
  }

  /**
   * Turns the Message2 tree back into an XML element, wraps it in a JDOM Document and writes it to
   * path. The result of XmlFiles.write is passed through as the success flag.
   */
  private static boolean writeConfigFile(Message2 root, String path)
  {
    ServiceLocator sl = ServiceLocator.getInstance();
    boolean result = XmlFiles.write(new Document(sl.getConfig().toElement(root)), path);
    return result;
  }

  /**
   * Reads groups/<group>/client.xml, the same file canEdit writes. Returns null if the read fails.
   */
  @Override
  public final Message2 createEmptyElement()
  {
    String path = "";
    Message2 rootElement = null;
    try
    {
      path = new StringBuilder().append(basePath).append(JChatServerConfig.groupsPath).append(JChatServerConfig.fileSeparator).append(getRoom().getGroupName()).append(JChatServerConfig.fileSeparator).append("client.xml").toString();
      rootElement = readConfigFile(path);
    }
    catch (Exception e)
    {
      rootElement = null;
      TaskExecutor.getInstance().execute(new DelayLoggerTask(new LogSource(logger), new StringBuilder().append("get client configuration error: ").append(e).toString(), 2));
    }
    return rootElement;
  }

  /**
   * Reads skin/<skinName>/color.xml, which canEditNamed writes. A skin name with a path separator,
   * "." or ".." yields null before any file is opened.
   */
  @Override
  public final Message2 findElementByName(String skinName)
  {
    String path = "";
    Message2 rootElement = null;
    try
    {
      path = new StringBuilder().append(basePath).append(JChatServerConfig.groupsPath).append(JChatServerConfig.fileSeparator).append(getRoom().getGroupName()).append(JChatServerConfig.fileSeparator).append("skin").append(JChatServerConfig.fileSeparator).append(pathSegment(skinName)).append(JChatServerConfig.fileSeparator).append("color.xml").toString();
      rootElement = readConfigFile(path);
    }
    catch (Exception e)
    {
      rootElement = null;
      TaskExecutor.getInstance().execute(new DelayLoggerTask(new LogSource(logger), new StringBuilder().append("get color configuration error: ").append(e).toString(), 2));
    }
    return rootElement;
  }

  /**
   * Reads lang/language_<language>.xml, which canDeleteNamed writes. The language must pass
   * isPathSegment, or the method returns null.
   */
  @Override
  public final Message2 findElementByAlias(String language)
  {
    String path = "";
    Message2 rootElement = null;
    try
    {
      path = new StringBuilder().append(basePath).append(JChatServerConfig.groupsPath).append(JChatServerConfig.fileSeparator).append(getRoom().getGroupName()).append(JChatServerConfig.fileSeparator).append("lang").append(JChatServerConfig.fileSeparator).append("language_").append(pathSegment(language)).append(".xml").toString();
      rootElement = readConfigFile(path);
    }
    catch (Exception e)
    {
      rootElement = null;
      TaskExecutor.getInstance().execute(new DelayLoggerTask(new LogSource(logger), new StringBuilder().append("get language configuration error: ").append(e).toString(), 2));
    }
    return rootElement;
  }

  /**
   * Reads groups/<group>/server.xml, the file canDelete writes.
   */
  @Override
  public final Message2 getRootElement()
  {
    String path = "";
    Message2 rootElement = null;
    try
    {
      path = new StringBuilder().append(basePath).append(JChatServerConfig.groupsPath).append(JChatServerConfig.fileSeparator).append(getRoom().getGroupName()).append(JChatServerConfig.fileSeparator).append("server.xml").toString();
      rootElement = readConfigFile(path);
    }
    catch (Exception e)
    {
      rootElement = null;
      TaskExecutor.getInstance().execute(new DelayLoggerTask(new LogSource(logger), new StringBuilder().append("get server configuration error: ").append(e).toString(), 2));
    }
    return rootElement;
  }

  /**
   * Reads skin/<skinName>/skin.xml, which canAccessNamed writes. The skin name is checked the same
   * way as in findElementByName.
   */
  @Override
  public final Message2 findElement(String skinName)
  {
    String path = "";
    Message2 rootElement = null;
    try
    {
      path = new StringBuilder().append(basePath).append(JChatServerConfig.groupsPath).append(JChatServerConfig.fileSeparator).append(getRoom().getGroupName()).append(JChatServerConfig.fileSeparator).append("skin").append(JChatServerConfig.fileSeparator).append(pathSegment(skinName)).append(JChatServerConfig.fileSeparator).append("skin.xml").toString();
      rootElement = readConfigFile(path);
    }
    catch (Exception e)
    {
      rootElement = null;
      TaskExecutor.getInstance().execute(new DelayLoggerTask(new LogSource(logger), new StringBuilder().append("get skin configuration error: ").append(e).toString(), 2));
    }
    return rootElement;
  }

  /**
   * Reads database/CommonDB.xml, the same file matchOffline writes.
   */
  @Override
  public final Message2 getOfflineMessage()
  {
    String path = "";
    Message2 rootElement = null;
    try
    {
      path = new StringBuilder().append(basePath).append(JChatServerConfig.groupsPath).append(JChatServerConfig.fileSeparator).append(getRoom().getGroupName()).append(JChatServerConfig.fileSeparator).append("database").append(JChatServerConfig.fileSeparator).append("CommonDB.xml").toString();
      rootElement = readConfigFile(path);
    }
    catch (Exception e)
    {
      rootElement = null;
      TaskExecutor.getInstance().execute(new DelayLoggerTask(new LogSource(logger), new StringBuilder().append("get common db configuration error: ").append(e).toString(), 2));
    }
    return rootElement;
  }

  /**
   * Reads database/Mysql.xml, the file matchRemove writes.
   */
  @Override
  public final Message2 getBroadcastMessage()
  {
    String path = "";
    Message2 rootElement = null;
    try
    {
      path = new StringBuilder().append(basePath).append(JChatServerConfig.groupsPath).append(JChatServerConfig.fileSeparator).append(getRoom().getGroupName()).append(JChatServerConfig.fileSeparator).append("database").append(JChatServerConfig.fileSeparator).append("Mysql.xml").toString();
      rootElement = readConfigFile(path);
    }
    catch (Exception e)
    {
      rootElement = null;
      TaskExecutor.getInstance().execute(new DelayLoggerTask(new LogSource(logger), new StringBuilder().append("get mysql db configuration error: ").append(e).toString(), 2));
    }
    return rootElement;
  }

  /**
   * Reads database/ODBC.xml, the file matchKick writes.
   */
  @Override
  public final Message2 getRemoveMessage()
  {
    String path = "";
    Message2 rootElement = null;
    try
    {
      path = new StringBuilder().append(basePath).append(JChatServerConfig.groupsPath).append(JChatServerConfig.fileSeparator).append(getRoom().getGroupName()).append(JChatServerConfig.fileSeparator).append("database").append(JChatServerConfig.fileSeparator).append("ODBC.xml").toString();
      rootElement = readConfigFile(path);
    }
    catch (Exception e)
    {
      rootElement = null;
      TaskExecutor.getInstance().execute(new DelayLoggerTask(new LogSource(logger), new StringBuilder().append("get odbc db configuration error: ").append(e).toString(), 2));
    }
    return rootElement;
  }

  /**
   * Reads database/Oracle.xml, the file matchSpeak writes.
   */
  @Override
  public final Message2 getKickMessage()
  {
    String path = "";
    Message2 rootElement = null;
    try
    {
      path = new StringBuilder().append(basePath).append(JChatServerConfig.groupsPath).append(JChatServerConfig.fileSeparator).append(getRoom().getGroupName()).append(JChatServerConfig.fileSeparator).append("database").append(JChatServerConfig.fileSeparator).append("Oracle.xml").toString();
      rootElement = readConfigFile(path);
    }
    catch (Exception e)
    {
      rootElement = null;
      TaskExecutor.getInstance().execute(new DelayLoggerTask(new LogSource(logger), new StringBuilder().append("get oracle db configuration error: ").append(e).toString(), 2));
    }
    return rootElement;
  }

  /**
   * Reads database/Default.xml, the file matchBroadcast writes.
   */
  @Override
  public final Message2 getSpeakMessage()
  {
    String path = "";
    Message2 rootElement = null;
    try
    {
      path = new StringBuilder().append(basePath).append(JChatServerConfig.groupsPath).append(JChatServerConfig.fileSeparator).append(getRoom().getGroupName()).append(JChatServerConfig.fileSeparator).append("database").append(JChatServerConfig.fileSeparator).append("Default.xml").toString();
      rootElement = readConfigFile(path);
    }
    catch (Exception e)
    {
      rootElement = null;
      TaskExecutor.getInstance().execute(new DelayLoggerTask(new LogSource(logger), new StringBuilder().append("get hsqldb db configuration error: ").append(e).toString(), 2));
    }
    return rootElement;
  }

  /**
   * Reads database/Derby.xml, the same file matchInvite writes.
   */
  @Override
  public final Message2 getInviteMessage()
  {
    String path = "";
    Message2 rootElement = null;
    try
    {
      path = new StringBuilder().append(basePath).append(JChatServerConfig.groupsPath).append(JChatServerConfig.fileSeparator).append(getRoom().getGroupName()).append(JChatServerConfig.fileSeparator).append("database").append(JChatServerConfig.fileSeparator).append("Derby.xml").toString();
      rootElement = readConfigFile(path);
    }
    catch (Exception e)
    {
      rootElement = null;
      TaskExecutor.getInstance().execute(new DelayLoggerTask(new LogSource(logger), new StringBuilder().append("get derby db configuration error: ").append(e).toString(), 2));
    }
    return rootElement;
  }

  /**
   * Writes the tree to groups/<group>/server.xml, which getRootElement reads. Returns the write
   * result, or false on an exception.
   */
  @Override
  public final boolean canDelete(Message2 root)
  {
    boolean result = false;
    try
    {
      String path = new StringBuilder().append(basePath).append(JChatServerConfig.groupsPath).append(JChatServerConfig.fileSeparator).append(getRoom().getGroupName()).append(JChatServerConfig.fileSeparator).append("server.xml").toString();
      result = writeConfigFile(root, path);
    }
    catch (Exception e)
    {
      result = false;
      TaskExecutor.getInstance().execute(new DelayLoggerTask(new LogSource(logger), new StringBuilder().append("update server configuration error: ").append(e).toString(), 2));
    }
    return result;
  }

  /**
   * Writes the tree to groups/<group>/client.xml, which createEmptyElement reads.
   */
  @Override
  public final boolean canEdit(Message2 root)
  {
    boolean result = false;
    try
    {
      String path = new StringBuilder().append(basePath).append(JChatServerConfig.groupsPath).append(JChatServerConfig.fileSeparator).append(getRoom().getGroupName()).append(JChatServerConfig.fileSeparator).append("client.xml").toString();
      result = writeConfigFile(root, path);
    }
    catch (Exception e)
    {
      result = false;
      TaskExecutor.getInstance().execute(new DelayLoggerTask(new LogSource(logger), new StringBuilder().append("update client configuration error: ").append(e).toString(), 2));
    }
    return result;
  }

  /**
   * Writes the tree to skin/<skinName>/color.xml. An invalid skin name makes the method return
   * false without writing anything.
   */
  @Override
  public final boolean canEditNamed(String skinName, Message2 root)
  {
    boolean result = false;
    try
    {
      String path = new StringBuilder().append(basePath).append(JChatServerConfig.groupsPath).append(JChatServerConfig.fileSeparator).append(getRoom().getGroupName()).append(JChatServerConfig.fileSeparator).append("skin").append(JChatServerConfig.fileSeparator).append(pathSegment(skinName)).append(JChatServerConfig.fileSeparator).append("color.xml").toString();
      result = writeConfigFile(root, path);
    }
    catch (Exception e)
    {
      result = false;
      TaskExecutor.getInstance().execute(new DelayLoggerTask(new LogSource(logger), new StringBuilder().append("update color configuration error: ").append(e).toString(), 2));
    }
    return result;
  }

  /**
   * Writes the tree to lang/language_<language>.xml. The language must pass isPathSegment, or
   * nothing is written.
   */
  @Override
  public final boolean canDeleteNamed(String language, Message2 root)
  {
    boolean result = false;
    try
    {
      String path = new StringBuilder().append(basePath).append(JChatServerConfig.groupsPath).append(JChatServerConfig.fileSeparator).append(getRoom().getGroupName()).append(JChatServerConfig.fileSeparator).append("lang").append(JChatServerConfig.fileSeparator).append("language_").append(pathSegment(language)).append(".xml").toString();
      result = writeConfigFile(root, path);
    }
    catch (Exception e)
    {
      result = false;
      TaskExecutor.getInstance().execute(new DelayLoggerTask(new LogSource(logger), new StringBuilder().append("update language configuration error: ").append(e).toString(), 2));
    }
    return result;
  }

  /**
   * Writes the tree to skin/<skinName>/skin.xml, the file findElement reads.
   */
  @Override
  public final boolean canAccessNamed(String skinName, Message2 root)
  {
    boolean result = false;
    try
    {
      String path = new StringBuilder().append(basePath).append(JChatServerConfig.groupsPath).append(JChatServerConfig.fileSeparator).append(getRoom().getGroupName()).append(JChatServerConfig.fileSeparator).append("skin").append(JChatServerConfig.fileSeparator).append(pathSegment(skinName)).append(JChatServerConfig.fileSeparator).append("skin.xml").toString();
      result = writeConfigFile(root, path);
    }
    catch (Exception e)
    {
      result = false;
      TaskExecutor.getInstance().execute(new DelayLoggerTask(new LogSource(logger), new StringBuilder().append("update skin configuration error: ").append(e).toString(), 2));
    }
    return result;
  }

  /**
   * Writes the tree to database/CommonDB.xml, which getOfflineMessage reads.
   */
  @Override
  public final boolean matchOffline(Message2 root)
  {
    boolean result = false;
    try
    {
      String path = new StringBuilder().append(basePath).append(JChatServerConfig.groupsPath).append(JChatServerConfig.fileSeparator).append(getRoom().getGroupName()).append(JChatServerConfig.fileSeparator).append("database").append(JChatServerConfig.fileSeparator).append("CommonDB.xml").toString();
      result = writeConfigFile(root, path);
    }
    catch (Exception e)
    {
      result = false;
      TaskExecutor.getInstance().execute(new DelayLoggerTask(new LogSource(logger), new StringBuilder().append("update common db configuration error: ").append(e).toString(), 2));
    }
    return result;
  }

  /**
   * Writes the tree to database/Mysql.xml, which getBroadcastMessage reads.
   */
  @Override
  public final boolean matchRemove(Message2 root)
  {
    boolean result = false;
    try
    {
      String path = new StringBuilder().append(basePath).append(JChatServerConfig.groupsPath).append(JChatServerConfig.fileSeparator).append(getRoom().getGroupName()).append(JChatServerConfig.fileSeparator).append("database").append(JChatServerConfig.fileSeparator).append("Mysql.xml").toString();
      result = writeConfigFile(root, path);
    }
    catch (Exception e)
    {
      result = false;
      TaskExecutor.getInstance().execute(new DelayLoggerTask(new LogSource(logger), new StringBuilder().append("update mysql db configuration error: ").append(e).toString(), 2));
    }
    return result;
  }

  /**
   * Writes the tree to database/ODBC.xml, which getRemoveMessage reads.
   */
  @Override
  public final boolean matchKick(Message2 root)
  {
    boolean result = false;
    try
    {
      String path = new StringBuilder().append(basePath).append(JChatServerConfig.groupsPath).append(JChatServerConfig.fileSeparator).append(getRoom().getGroupName()).append(JChatServerConfig.fileSeparator).append("database").append(JChatServerConfig.fileSeparator).append("ODBC.xml").toString();
      result = writeConfigFile(root, path);
    }
    catch (Exception e)
    {
      result = false;
      TaskExecutor.getInstance().execute(new DelayLoggerTask(new LogSource(logger), new StringBuilder().append("update odbc db configuration error: ").append(e).toString(), 2));
    }
    return result;
  }

  /**
   * Writes the tree to database/Oracle.xml, which getKickMessage reads.
   */
  @Override
  public final boolean matchSpeak(Message2 root)
  {
    boolean result = false;
    try
    {
      String path = new StringBuilder().append(basePath).append(JChatServerConfig.groupsPath).append(JChatServerConfig.fileSeparator).append(getRoom().getGroupName()).append(JChatServerConfig.fileSeparator).append("database").append(JChatServerConfig.fileSeparator).append("Oracle.xml").toString();
      result = writeConfigFile(root, path);
    }
    catch (Exception e)
    {
      result = false;
      TaskExecutor.getInstance().execute(new DelayLoggerTask(new LogSource(logger), new StringBuilder().append("update oracle db configuration error: ").append(e).toString(), 2));
    }
    return result;
  }

  /**
   * Writes the tree to database/Default.xml, which getSpeakMessage reads.
   */
  @Override
  public final boolean matchBroadcast(Message2 root)
  {
    boolean result = false;
    try
    {
      String path = new StringBuilder().append(basePath).append(JChatServerConfig.groupsPath).append(JChatServerConfig.fileSeparator).append(getRoom().getGroupName()).append(JChatServerConfig.fileSeparator).append("database").append(JChatServerConfig.fileSeparator).append("Default.xml").toString();
      result = writeConfigFile(root, path);
    }
    catch (Exception e)
    {
      result = false;
      TaskExecutor.getInstance().execute(new DelayLoggerTask(new LogSource(logger), new StringBuilder().append("update hsqldb db configuration error: ").append(e).toString(), 2));
    }
    return result;
  }

  /**
   * Writes the tree to database/Derby.xml, which getInviteMessage reads.
   */
  @Override
  public final boolean matchInvite(Message2 root)
  {
    boolean result = false;
    try
    {
      String path = new StringBuilder().append(basePath).append(JChatServerConfig.groupsPath).append(JChatServerConfig.fileSeparator).append(getRoom().getGroupName()).append(JChatServerConfig.fileSeparator).append("database").append(JChatServerConfig.fileSeparator).append("Derby.xml").toString();
      result = writeConfigFile(root, path);
    }
    catch (Exception e)
    {
      result = false;
      TaskExecutor.getInstance().execute(new DelayLoggerTask(new LogSource(logger), new StringBuilder().append("update derby db configuration error: ").append(e).toString(), 2));
    }
    return result;
  }

  /**
   * Affects only paths built after the call. Config, room and member paths take this prefix, but
   * logs and online files do not.
   */
  public final void setBasePath(String basePath)
  {
    this.basePath = basePath;
  }

  /**
   * Loads every room file under <basePath><dataPath>/<group>/rooms into a map keyed by room id
   * string. A room whose file fails to parse is logged and left out. An error outside a single
   * room, such as a missing directory making listFiles return null, empties the whole map.
   */
  public final ConcurrentHashMap loadRooms()
  {
    ConcurrentHashMap results = new ConcurrentHashMap();
    File dir = null;
    String path = new StringBuilder().append(basePath).append(JChatServerConfig.dataPath).append(JChatServerConfig.fileSeparator).append(getRoom().getGroupName()).append(JChatServerConfig.fileSeparator).append("rooms").toString();
    try
    {
      dir = new File(path);
      File[] files = dir.listFiles();
      for (int i = 0; i < files.length; i++)
      {
        String fileName = files[i].getName();
        int p = fileName.lastIndexOf(".xml");
        // Requires ".xml" to be the exact end of the name. For example, "12.xml" gives id "12",
        // while "12.xml.bak" is ignored because the last ".xml" is not at the end.
        if ((p >= 0) && (p == fileName.length() - 4))
        {
          String roomId = fileName.substring(0, p);
          // only files named by a numeric room id are loaded
          try
          {
            // Acts only as a filter: the id stays a string. So "007" is kept as "007", and "lobby"
            // or a number beyond int range is skipped, with a log entry unless logMode is 3.
            Integer.parseInt(roomId);
          }
          catch (NumberFormatException e)
          {
            if (JChatServerConfig.logMode != 3)
              TaskExecutor.getInstance().execute(new DelayLoggerTask(new LogSource(logger), new StringBuilder().append("error roomId, skip this room -- ").append(roomId).toString(), 3));
            continue;
          }
          ChatRoom2 savedRoom = loadRoom(roomId);
          // loadRoom returns null for a broken file, and such rooms are dropped without stopping
          // the loop.
          if (savedRoom != null)
            results.put(roomId, savedRoom);
        }
      }
    }
    catch (Exception e)
    {
      // Drops any rooms already loaded, so an outer failure never returns a partial list.
      results.clear();
      TaskExecutor.getInstance().execute(new DelayLoggerTask(new LogSource(logger), new StringBuilder().append("get room list error: ").append(path).append(" -- ").append(e).toString(), 2));
    }
    return results;
  }

  /**
   * Builds a room from rooms/<roomId>.xml. The children name, max, des, owner and password are
   * required: a missing one throws, and the whole room is discarded. Every other child is optional
   * and applied only when present.
   */
  private ChatRoom2 loadRoom(String roomId)
  {
    ChatRoom2 room = null;
    String fileName = new StringBuilder().append(basePath).append(JChatServerConfig.dataPath).append(JChatServerConfig.fileSeparator).append(getRoom().getGroupName()).append(JChatServerConfig.fileSeparator).append("rooms").append(JChatServerConfig.fileSeparator).append(roomId).append(".xml").toString();
    try
    {
      Message2 rootElement = readConfigFile(fileName);
      if (rootElement != null)
      {
        // Creation time is the load time, not a value stored in the file.
        long createTime = System.currentTimeMillis();

        room = ChatRoomFactory.create(getRoom());
        room.setRoomId(roomId);
        // The id already passed Integer.parseInt in loadRooms, so this long parse does not fail
        // for rooms reached through that path.
        room.setSequence(Long.parseLong(roomId));
        room.setCreateTime(createTime);
        // A new random topic is set on every load, so it is not kept across restarts.
        room.setTopic(UUID.randomUUID().toString());
        room.setName(rootElement.getChild("name").getValue());
        // A non-numeric max value throws and discards the room.
        room.setMaxUsers(Integer.parseInt(rootElement.getChild("max").getValue()));
        room.setDesc(rootElement.getChild("des").getValue());
        room.setOwner(rootElement.getChild("owner").getValue());
        room.setPassword(rootElement.getChild("password").getValue());

        Message2 speaker = rootElement.getChild("speaker");
        if (speaker != null)
          room.setSpeakerNames(speaker.getValue());

        Message2 element = rootElement.getChild("member-only");
        // Only "on", in any case, turns the flag on. Any other text turns it off.
        if (element != null)
          room.setMemberOnly(element.getValue().equalsIgnoreCase("on"));

        element = rootElement.getChild("pass-all-message");
        if (element != null)
          room.setPassAllMessage(element.getValue().equalsIgnoreCase("on"));

        element = rootElement.getChild("visual-avatar-chat-room");
        if (element != null)
        {
          // Both the enable and background attributes must be present when this element exists, or
          // the room is discarded.
          room.getVacrHandler().setEnabled(element.getParam("enable").getValue().equalsIgnoreCase("On"));
          room.getVacrHandler().setBackground(element.getParam("background").getValue().trim());
        }

        element = rootElement.getChild("enable");
        if (element != null)
          room.setOpen(element.getValue().equalsIgnoreCase("On"));

        element = rootElement.getChild("show-type");
        // A non-numeric show-type discards the whole room rather than keeping a default.
        if (element != null)
          room.setStatus(Integer.parseInt(element.getValue()));

        element = rootElement.getChild("welcome-message");
        if (element != null)
          room.setWelcomeMessage(element.getValue());

        element = rootElement.getChild("audio");
        if (element != null)
          room.setAudioEnabled(element.getParam("enable").getValue().equalsIgnoreCase("On"));

        element = rootElement.getChild("video");
        if (element != null)
          room.setVideoEnabled(element.getParam("enable").getValue().equalsIgnoreCase("On"));

        element = rootElement.getChild("white-board");
        if (element != null)
          room.setWhiteboardEnabled(element.getParam("enable").getValue().equalsIgnoreCase("On"));

        element = rootElement.getChild("roomOpen");
        // The roomOpen element is passed unchanged to the extension handler.
        if (element != null)
          room.getExtensionHandler().loadRanges(element);

        element = rootElement.getChild("music");
        if (element != null)
        {
          // Converts the music settings into the compact form the media handler loads. For
          // example, enable="On" and autoPlay="off" give e="1" and ap="0". Each child becomes an
          // "i" entry with its name as n and its src as s, and both attributes are required.
          Message2 music = new Message2("m");
          music.addParam("e", element.getParam("enable").getValue().equalsIgnoreCase("on") ? "1" : "0");
          music.addParam("ap", element.getParam("autoPlay").getValue().equalsIgnoreCase("on") ? "1" : "0");
          for (Message2 item : (List<Message2>) element.getChildren())
          {
            Message2 mi = new Message2("i");
            mi.addParam("n", item.getParam("name").getValue());
            mi.addParam("s", item.getParam("src").getValue());
            music.addChild(mi);
          }
          room.getMediaHandler().load(music);
        }

        element = rootElement.getChild("robot-message");
        if (element != null)
        {
          // Converts the robot messages the same way: interval and each item's bold, underline,
          // italic, color and size are copied as written, and only the enable flags become "1" or
          // "0". The item's text becomes the entry's value.
          Message2 root = new Message2("rm");
          root.addParam("en", element.getParam("enable").getValue().equalsIgnoreCase("on") ? "1" : "0");
          root.addParam("in", element.getParam("interval").getValue());
          for (Message2 item : (List<Message2>) element.getChildren())
          {
            Message2 ri = new Message2("rtm");
            ri.addParam("b", item.getParam("bold").getValue());
            ri.addParam("u", item.getParam("underline").getValue());
            ri.addParam("i", item.getParam("italic").getValue());
            ri.addParam("c", item.getParam("color").getValue());
            ri.addParam("s", item.getParam("size").getValue());
            ri.addParam("en", item.getParam("enable").getValue().equalsIgnoreCase("on") ? "1" : "0");
            ri.setValue(item.getValue());
            root.addChild(ri);
          }
          room.getListHandler().load(root);
        }
      }
    }
    catch (Exception e)
    {
      // Any failure discards the partly built room, so callers see either a complete room or null.
      room = null;
      TaskExecutor.getInstance().execute(new DelayLoggerTask(new LogSource(logger), new StringBuilder().append("Room xml file error: ").append(fileName).append(" -- ").append(e).toString(), 2));
    }

    return room;
  }

  /**
   * Reads every regular file in <basePath><dataPath>/<group>/members as one account record and
   * returns ContactInfo objects. The title holds the user name, the url holds the hashed password
   * and the description holds the nick name. A file that fails to parse is logged and skipped. An
   * error outside a single file returns an empty list.
   */
  public final ArrayList loadMemberAccounts()
  {
    ArrayList results = new ArrayList();
    File dir = null;
    String path = new StringBuilder().append(basePath).append(JChatServerConfig.dataPath).append(JChatServerConfig.fileSeparator).append(getRoom().getGroupName()).append(JChatServerConfig.fileSeparator).append("members").toString();
    try
    {
      dir = new File(path);
      File[] files = dir.listFiles();
      for (int i = 0; i < files.length; i++)
      {
        File file = files[i];
        if (file.isFile())
        {
          RandomAccessFile rf = null;
          try
          {
            rf = new RandomAccessFile(file, "r");

            // leading short is skipped; then user name, password and nick name, each length-prefixed UTF-8
            rf.readShort();
            // Each string is a big-endian short byte count followed by that many UTF-8 bytes. For
            // example, a count of 3 followed by the bytes of "ann" gives userName "ann". A
            // negative count throws, and the file is skipped.
            short c = rf.readShort();
            byte[] b = new byte[c];
            rf.read(b);
            String userName = new String(b, "UTF-8");

            c = rf.readShort();
            b = new byte[c];
            rf.read(b);
            String password = new String(b, "UTF-8");
            // The password read from the file is replaced by its md5 digest before it is stored in
            // the ContactInfo.
            password = JChatServerConfig.statsCounter.md5(password, "UTF-8");

            c = rf.readShort();
            b = new byte[c];
            rf.read(b);
            String nickName = new String(b, "UTF-8");

            ContactInfo ui = new ContactInfo();
            ui.setTitle(userName);
            ui.setUrl(password);
            ui.setDescription(nickName);
            results.add(ui);
          }
          catch (Exception e)
          {
            TaskExecutor.getInstance().execute(new DelayLoggerTask(new LogSource(logger), new StringBuilder().append("get user account error: ").append(file.getAbsolutePath()).append(" -- ").append(e).toString(), 2));
          }
          finally
          {
            // Closes the file whether or not parsing succeeded. An exception from close reaches
            // the outer catch and empties the whole result list.
            if (rf != null)
              rf.close();
          }
        }
      }
    }
    catch (Exception e)
    {
      results.clear();
      TaskExecutor.getInstance().execute(new DelayLoggerTask(new LogSource(logger), new StringBuilder().append("get user account list error: ").append(path).append(" -- ").append(e).toString(), 2));
    }
    return results;
  }

  /**
   * Writes the three counts joined by "|" to dataPath/<group>/online.txt. For example, 12 users, 3
   * rooms and 1 group give "12|3|1". basePath is not applied to this path.
   */
  public final boolean writeGroupOnlineStats(int onlineUserCount, int onlineRoomCount, int onLineGroupCount)
  {
    boolean result = true;
    try
    {
      String path = new StringBuilder().append(JChatServerConfig.dataPath).append(JChatServerConfig.fileSeparator).append(getRoom().getGroupName()).append(JChatServerConfig.fileSeparator).append("online.txt").toString();
      FileUtils.writeFile(path, new StringBuilder().append(onlineUserCount).append("|").append(onlineRoomCount).append("|").append(onLineGroupCount).toString());
    }
    catch (Exception e)
    {
      result = false;
      TaskExecutor.getInstance().execute(new DelayLoggerTask(new LogSource(logger), new StringBuilder().append("update group online users and rooms number error: ").append(e).toString(), 2));
    }
    return result;
  }

  /**
   * Writes the names text to dataPath/<group>/room_<roomId>.txt. A room id rejected by pathSegment
   * makes the method return false without writing.
   */
  public final boolean writeRoomOnlineUsers(String roomId, String names)
  {
    boolean result = true;
    try
    {
      String path = new StringBuilder().append(JChatServerConfig.dataPath).append(JChatServerConfig.fileSeparator).append(getRoom().getGroupName()).append(JChatServerConfig.fileSeparator).append("room_").append(pathSegment(roomId)).append(".txt").toString();
      FileUtils.writeFile(path, names);
    }
    catch (Exception e)
    {
      result = false;
      TaskExecutor.getInstance().execute(new DelayLoggerTask(new LogSource(logger), new StringBuilder().append("update room online user list error: ").append(e).toString(), 2));
    }
    return result;
  }

  /**
   * Removes that room's online-user file. Returns false when the file does not exist, when
   * deletion fails or when the room id is rejected.
   */
  public final boolean deleteRoomOnlineUsers(String roomId)
  {
    boolean result = false;
    try
    {
      String path = new StringBuilder().append(JChatServerConfig.dataPath).append(JChatServerConfig.fileSeparator).append(getRoom().getGroupName()).append(JChatServerConfig.fileSeparator).append("room_").append(pathSegment(roomId)).append(".txt").toString();
      File file = new File(path);
      if (file.exists())
        result = file.delete();
    }
    catch (Exception e)
    {
      result = false;
      TaskExecutor.getInstance().execute(new DelayLoggerTask(new LogSource(logger), new StringBuilder().append("delete room online user list error: ").append(e).toString(), 2));
    }
    return result;
  }

  /**
   * Deletes rolled group logs under dataPath/<group>/logs whose dated extension is earlier than
   * the marker's version. The version is used directly as a millisecond cutoff.
   */
  public final boolean deleteGroupLogs(Marker mk)
  {
    boolean result = true;
    try
    {
      long version = mk.getVersion();
      String path = new StringBuilder().append(JChatServerConfig.dataPath).append(JChatServerConfig.fileSeparator).append(getRoom().getGroupName()).append(JChatServerConfig.fileSeparator).append("logs").toString();

      File file = new File(path);
      deleteOldLogs(file, version);
    }
    catch (Exception e)
    {
      result = false;
      TaskExecutor.getInstance().execute(new DelayLoggerTask(new LogSource(logger), new StringBuilder().append("delete group log error: ").append(e).toString(), 2));
    }
    return result;
  }

  /**
   * Applies one cutoff to the public log tree and then the private log tree. The second walk is
   * skipped when both directories are the same path, so the tree is not scanned twice.
   */
  public final boolean deleteMessageLogs(MessageLogQuery cutoff)
  {
    boolean result = true;
    try
    {
      long when = cutoff.getCutoffTime();

      String path = getRoom().getLogPaths().getPublicLogDir();
      File dir = new File(path);
      deleteOldLogs(dir, when);

      String privatePath = getRoom().getLogPaths().getPrivateLogDir();
      if (!(privatePath.equals(path)))
      {
        dir = new File(privatePath);
        deleteOldLogs(dir, when);
      }
    }
    catch (Exception e)
    {
      result = false;
      TaskExecutor.getInstance().execute(new DelayLoggerTask(new LogSource(logger), new StringBuilder().append("delete message log error: ").append(e).toString(), 2));
    }
    return result;
  }

  /**
   * Walks dir recursively, sending each plain file to deleteLogFileIfOld. A path that does not
   * exist is ignored, and a plain file given as dir is checked on its own.
   */
  private void deleteOldLogs(File dir, long when)
  {
    if (dir.exists())
    {
      if (dir.isDirectory())
      {
        // listFiles can return null on an I/O error. The exception that follows goes to
        // deleteGroupLogs or deleteMessageLogs, which then return false.
        File[] files = dir.listFiles();
        for (int i = 0; i < files.length; i++)
        {
          File file = files[i];
          if (file.isDirectory())
            deleteOldLogs(file, when);
          else
            deleteLogFileIfOld(file, when);
        }
      }
      else
      {
        deleteLogFileIfOld(dir, when);
      }
    }
  }

  /**
   * Deletes a rolled log whose extension parses, with the group's date format, to a time strictly
   * before the cutoff. For example, "access.log.<date>" has the date part as its extension, so it
   * is removed once that date is earlier than when. A name without a dot is ignored.
   */
  private void deleteLogFileIfOld(File file, long when)
  {
    if ((file.exists()) && (file.isFile()))
    {
      String fileName = file.getName();
      int p = fileName.lastIndexOf(".");
      if (p != -1)
      {
        // rolled files carry their date as the extension; current .log/.html files are kept
        String ext = fileName.substring(p + 1).trim();
        if ((ext.equalsIgnoreCase("log")) || (ext.equalsIgnoreCase("html")))
          return;
        try
        {
          // An extension that does not parse, such as "txt", is logged and the file is kept. This
          // file's error is reported, and the walk goes on to the other files.
          long dateTime = getRoom().getFormats().getDateFormat().parse(ext).getTime();
          if (dateTime < when)
            file.delete();
        }
        catch (Exception e)
        {
          TaskExecutor.getInstance().execute(new DelayLoggerTask(new LogSource(logger), new StringBuilder().append("delete log file error: ").append(e).toString(), 2));
        }
      }
    }
  }
}
