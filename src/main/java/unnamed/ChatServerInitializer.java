/*
 * Loads a chat group's settings from its configuration tree and starts the group. start() takes
 * the "default" group from the registry and hands it to startGroup, and any exception ends the
 * process. startGroup skips a group whose name is already started, applies global defaults, reads
 * the group's configuration, runs loadConfig to copy each section onto the group and then writes
 * the tree back, because some loaders add missing attributes or sections to it. loadConfig calls
 * the static loaders in a fixed order that matters: users load after the database check, and the
 * flash-media-server loader reads audio-video and white-board state set just before it. Most
 * module loaders check the licence, and when a module is switched on without one they print a
 * warning and dispatch a level-0 log task.
 */
package unnamed;

import java.net.InetAddress;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.util.List;
import java.util.UUID;

import com.alsara.core.util.TaskExecutor;
import com.alsara.core.util.DelayLoggerTask;
import com.alsara.core.util.LogSource;
import com.alsara.jchat.JChatServerConfig;

import lombok.SneakyThrows;

import org.apache.log4j.Logger;

/**
 * Non-final instance methods (beforeGroupStart, initGroupDefaults, initServerInfo, loadConfig,
 * defaultDocumentRoot, applyDefaultPermissions) are the points a subclass can override, while
 * startGroup is final so the order of the start steps stays fixed.
 */
public class ChatServerInitializer {
   /**
    * Shared by the instance and static methods; each log call wraps it in a LogSource and
    * dispatches a DelayLoggerTask with a level number instead of logging directly.
    */
   protected static final Logger LOG = Logger.getLogger(ChatServerInitializer.class);

   /**
    * Called once to bring up the "default" group. A null group, a duplicate start or any loader
    * exception goes to the catch block, where the error is dispatched at level 2, printed and the
    * process exits.
    */
   public void start() {
      try {
         ChatGroup group = JChatServerConfig.getRegistry().getChatGroup("default");
         startGroup(group);
         // With logMode 3 the group has already started; only the level-3 "Init the chat server"
         // notice is skipped.
         if (JChatServerConfig.logMode == 3) {
            return;
         }
         TaskExecutor.getInstance().dispatch(
               new DelayLoggerTask(new LogSource(LOG), "Init the chat server", 3));
      } catch (Exception ex) {
         // The exception's toString is appended, so the message carries both the exception class
         // and its text.
         String message = "Start chat server failed: " + ex;
         TaskExecutor.getInstance().dispatch(
               new DelayLoggerTask(new LogSource(LOG), message, 2));
         System.out.println(message);
         // Exit status 1 ends the whole JVM, so a group that fails to start leaves no server
         // running.
         System.exit(1);
      }
   }

   @SneakyThrows
   public final boolean startGroup(ChatGroup g) {
      if (g == null)
         throw new Exception("group is null");

      String groupName = g.getName();
      // The started check is by name, and the register call near the end is what makes it true for
      // later calls.
      if (ChatGroup.isGroupStarted(groupName))
         return false;

      // Hook runs before any state on the group is changed.
      beforeGroupStart(g);
      // Clears the running flag before the configuration is reloaded into the group.
      g.getRunState().setRunning(false);
      // Defaults must be applied before loadConfig: setupIntegratedDatabase later overwrites the
      // mode set here when the database type is recognised.
      initGroupDefaults(g);
      // The tree read here is mutated by the loaders and is the same object written back two lines
      // below.
      Message2 reader = g.getConfigFile().read(false);

      // An exception here stops the start before write-back, so nothing the loaders added to the
      // tree is saved.
      loadConfig(g, reader);

      // values filled in while loading are written back to the configuration
      g.getConfigFile().write(reader);

      // Both connection steps read the live-help and web-messenger fields that loadConfig filled
      // in, so they must stay after loadConfig.
      registerChatRooms(g);
      registerPendingUsers(g);
      g.setTemplate(JChatServerConfig.getVelocityTemplate());
      // Home and work paths are both set to the global client directory.
      g.getDataContext().setHomePath(JChatServerConfig.getServerSettings().getClientDir());
      g.getDataContext().setWorkPath(JChatServerConfig.getServerSettings().getClientDir());
      applyDefaultPermissions(g);
      // The group is initialized before it is registered, so it is not reported as started until
      // initialize has returned.
      g.initialize();
      // From here on isGroupStarted(groupName) is true and a second startGroup call returns false.
      ChatGroup.register(groupName, g);
      TaskExecutor.getInstance().dispatch(
            new DelayLoggerTask(new LogSource(LOG), "Start chat group: " + groupName, 1));
      return true;
   }

   /**
    * Sets the default permission for the (0, 0) pair and copies the group's current permission
    * mask in as the default mask for the same pair, so the mask must be loaded before this runs.
    */
   protected void applyDefaultPermissions(ChatGroup g) {
      g.setDefaultPermission(0, 0);
      int perm = g.getPermissionMask();
      g.setDefaultPermissionMask(0, 0, perm);
   }

   /**
    * Empty extension point; subclasses can prepare the group before its state is reset.
    */
   public void beforeGroupStart(ChatGroup g) {
   }

   /**
    * Takes room options, mode and command set from the global server configuration and empties the
    * room list, so rooms loaded later are the only ones the group holds.
    */
   public void initGroupDefaults(ChatGroup g) {
      AbstractRoomOption roomOptions = JChatServerConfig.getRoomOption();
      g.setRoomOption(roomOptions);
      g.setMode(JChatServerConfig.modeDefault);
      g.setCommandSet(JChatServerConfig.getHostFilter());
      g.getRoomList().clear();
   }

   @SneakyThrows
   public void loadConfig(ChatGroup g, Message2 reader) {
      // Connection limits and log settings are independent of the database and are set first.
      loadConnectionLimits(g, reader);
      loadLogConfig(g, reader);
      initServerInfo(g, reader);
      // A false result from the database setup becomes an exception that names the group, which
      // startGroup passes up to start().
      if (!setupIntegratedDatabase(g, reader)) {
         throw new Exception("init group " + g.getName()
               + " failed , database configuration error");
      }
      // Users are loaded only after the database setup succeeded.
      loadUsers(g, reader);

      Message2 robotSettings = reader.getChild("robot-message");
      // Only "on" in any letter case counts as enabled; any other value gives false.
      boolean enableRobot = robotSettings.getAttribute("enable").getValue().equalsIgnoreCase("on");
      // The robot-message flag is stored through setHidden.
      g.setHidden(enableRobot);

      loadFilterWords(g, reader);
      // The Modules section is fetched once and shared by every module loader below.
      Message2 modulesSection = reader.getChild("Modules");
      loadModeratedChat(g, modulesSection);
      loadChangeNick(g, modulesSection);
      loadInvisibleAdmin(g, modulesSection);

      Message2 encryptMessageNode = modulesSection.getChild("encrypt-message");
      // Upper-casing then comparing to "ON" accepts "on", "On" and "oN" alike, the same effect as
      // equalsIgnoreCase.
      boolean useEncrypt = encryptMessageNode.getAttribute("enable").getValue().toUpperCase()
            .equals("ON");
      // Only a module that is switched on and unlicensed is downgraded; a module switched off is
      // never reported.
      if (!g.getLicense().getModules().hasEncryptMessage() && useEncrypt) {
         useEncrypt = false;
         System.out
               .println("Warning: You don't have the encrypt-message module license to set encrypt-message to \"On\" --  "
                     + g.getName());
         TaskExecutor.getInstance().dispatch(new DelayLoggerTask(new LogSource(LOG),
               "You don't have the encrypt-message module license, can' set encrypt-message to \"on\"",
               0));
      }
      // The flag is stored after the licence check, so an unlicensed module ends up disabled even
      // if the configuration says on.
      g.getEncryptMessage().setEnabled(useEncrypt);

      // Audio-video and white-board must load before the flash media server, because that loader
      // reads their enabled state.
      loadEventChat(g, modulesSection);
      loadAudioVideo(g, modulesSection);
      loadImageTransfer(g, modulesSection);
      loadWhiteBoard(g, modulesSection);
      loadFlashMediaServer(g, modulesSection);
      loadFriendList(g, modulesSection);
      loadVisualAvatarChat(g, modulesSection);
      loadFileTransfer(g, modulesSection);
      loadHandWriting(g, modulesSection);
      loadImFriendsInvitation(g, modulesSection);
      loadMsnRemoteController(g, modulesSection);
      loadLiveShow(g, modulesSection);

      // Unresolvable host names in the server-api section throw UnknownHostException here, which
      // ends loadConfig.
      loadServerApi(g, reader);
      loadLogo(g, reader);

      Message2 downwardCompatibilityNode = reader
            .getChild("downward-compatibility");
      boolean enableDownward = downwardCompatibilityNode.getAttribute("enable")
            .getValue().equalsIgnoreCase("on");
      // Same on-in-any-case rule as the other enable flags.
      g.setDownwardCompatible(enableDownward);

      loadDataApi(g, reader);
      loadMute(g, reader);

      // The affiliate section is optional: a null result skips straight to the defaults below.
      Message2 affiliateSettings = reader.getChild("affiliate");
      ClientState2 affiliate = null;
      if (affiliateSettings != null) {
         // Each of enable, id and adwords must exist on the element once the section itself is
         // present.
         boolean enabled = affiliateSettings.getAttribute("enable").getValue()
               .equalsIgnoreCase("on");
         String id = affiliateSettings.getAttribute("id").getValue();
         String slogan = affiliateSettings.getAttribute("adwords").getValue();

         affiliate = new ClientState2();
         affiliate.setEnabled(enabled);
         affiliate.setId(id);
         affiliate.setAdwords(slogan);
      }

      // no affiliate section: use defaults and add the section to the configuration
      if (affiliate == null) {
         // Defaults: id "1", a fixed slogan and disabled.
         affiliate = new ClientState2();
         affiliate.setId("1");
         affiliate.setAdwords("Add a chat room to your website like this!");
         affiliate.setEnabled(false);
         Message2 affiliateElement = AffiliateElementBuilder
               .build(affiliate);
         // The new element is added to the tree, so the write-back in startGroup saves it and the
         // next start reads it as a normal section.
         reader.addChild(affiliateElement);
      }
      // Either the parsed or the default affiliate object is handed to the group.
      g.setRenderer(affiliate);

      Message2 duplicateCheckNode = reader
            .getChild("duplicate-name-check-from-db");
      boolean dupeCheckEnabled = duplicateCheckNode.getAttribute("enable").getValue()
            .equalsIgnoreCase("on");
      // Enables the duplicate-name check against the database when the flag is on.
      g.setDuplicateNameCheck(dupeCheckEnabled);

      Message2 liveHelpSettings = reader.getChild("livehelp");
      Message2 operatorSettings = liveHelpSettings.getChild("operator");
      Message2 departmentSettings = liveHelpSettings.getChild("department");
      // The same field reader fills both the live-help object and, below, the web-messenger object
      // held as the remote server; registerChatRooms and registerPendingUsers later read host,
      // port and enabled from them.
      RoomConfigXml.readLhifFields(liveHelpSettings, g.getLiveHelp());
      // Operators and departments are read from the live-help element's own children.
      RoomConfigXml.readOperatorList(operatorSettings, g.getLiveHelp());
      RoomConfigXml.readDispatchList(departmentSettings, g.getLiveHelp());
      RoomConfigXml.readLhifFields(reader.getChild("webmessenger"), g.getRemoteServer());

      loadGame(g, reader);

      Message2 clientSection = reader.getChild("client");
      // The attribute is trimmed first, so a value of only spaces counts as empty.
      String docRootPath = clientSection.getAttribute("documentRoot").getValue().trim();
      // Example: "  " trims to "" and falls to defaultDocumentRoot, while "docs" is normalized by
      // the server configuration.
      if (docRootPath.length() > 0) {
         docRootPath = JChatServerConfig.normalizePath(docRootPath);
      } else {
         docRootPath = defaultDocumentRoot(g);
      }
      // Unlike the log export paths, the normalized value is not written back to the tree.
      g.getClient().setDocumentRoot(docRootPath);

      // The ad loader is given the client section, not the root, because the ad element sits under
      // client.
      loadAd(g, clientSection);

      Message2 integratedUserDataNode = reader
            .getChild("integrated-user-data");
      // The enabled flag, url and charset of integrated-user-data are all required attributes.
      g.getIntegratedUserData().setEnabled(integratedUserDataNode.getAttribute("enable").getValue()
            .equalsIgnoreCase("on"));
      // The url attribute is stored as the template.
      g.getIntegratedUserData().setTemplate(integratedUserDataNode.getAttribute("url").getValue());
      g.getIntegratedUserData().setEncoding(integratedUserDataNode.getAttribute("charset").getValue());

      // User groups load last.
      loadUserGroups(g, reader);
   }

   /**
    * Reads the log section into the group's dispatcher (group logs) and config (message logs).
    * Export paths are normalized and written back, and a trailing slash is removed from the public
    * URL, so the saved tree holds the cleaned values.
    */
   public static void loadLogConfig(ChatGroup g, Message2 reader) {
      Message2 logsNode = reader.getChild("Logs");
      long millsPerDay = 86400000L;
      // keepTimes is in days and converted to milliseconds: 7 days gives 7 * 86400000 = 604800000.
      // The long product overflows only above roughly 1.07e11 days.
      long keepMs = Long
            .parseLong(logsNode.getAttribute("keepTimes").getValue()) * millsPerDay;
      Message2 groupLogsNode = logsNode.getChild("group-logs");
      // A non-numeric type value throws NumberFormatException, which aborts the start.
      int groupLogType = Integer.parseInt(groupLogsNode.getAttribute("type")
            .getValue());
      Message2 messageLogsNode = logsNode.getChild("message-logs");
      int messageLogType = Integer.parseInt(messageLogsNode.getAttribute("type")
            .getValue());

      Message2 publicMessage = messageLogsNode
            .getChild("public-message");
      boolean publicEnabled = publicMessage.getAttribute("enable").getValue()
            .equalsIgnoreCase("On");
      String publicExport = publicMessage.getAttribute("exportPath").getValue();
      // An empty export path is kept as "" and not normalized.
      if (publicExport.length() > 0) {
         publicExport = JChatServerConfig.normalizePath(publicExport);
         // The normalized path replaces the attribute so it is saved by the write-back.
         publicMessage.setAttribute("exportPath", publicExport);
      }
      String baseUrl = publicMessage.getAttribute("url").getValue();
      // Only one trailing slash is removed: "logs/" becomes "logs", while "logs//" becomes
      // "logs/".
      if (baseUrl.length() > 0 && baseUrl.substring(baseUrl.length() - 1).equals("/")) {
         baseUrl = baseUrl.substring(0, baseUrl.length() - 1);
         publicMessage.setAttribute("url", baseUrl);
      }
      boolean scriptButton = publicMessage.getAttribute("button").getValue()
            .equalsIgnoreCase("on");

      Message2 privateMessage = messageLogsNode
            .getChild("private-message");
      boolean privateEnabled = privateMessage.getAttribute("enable").getValue()
            .equalsIgnoreCase("On");
      String privateExport = privateMessage.getAttribute("exportPath").getValue();
      if (privateExport.length() > 0) {
         privateExport = JChatServerConfig.normalizePath(privateExport);
         privateMessage.setAttribute("exportPath", privateExport);
      }

      // The group-log dispatcher and the message-log config share the same keep time.
      g.getDispatcher().setType(groupLogType);
      g.getDispatcher().setKeepTime(keepMs);
      g.getConfig().setType(messageLogType);
      g.getConfig().setKeepTime(keepMs);
      g.getConfig().setPublicEnabled(publicEnabled);
      g.getConfig().setPublicExportPath(publicExport);
      g.getConfig().setPublicUrl(baseUrl);
      g.getConfig().setPublicButton(scriptButton);
      g.getConfig().setPrivateEnabled(privateEnabled);
      g.getConfig().setPrivateExportPath(privateExport);
   }

   /**
    * Installs a date formatter built from the global time-zone offset and id; the reader is not
    * used here, but subclasses receive it.
    */
   public void initServerInfo(ChatGroup g, Message2 reader) {
      g.setRoomConfig(new DateFormatter(JChatServerConfig.timeZoneOffset,
            JChatServerConfig.timeZoneId));
   }

   /**
    * Most limits here are element text rather than attributes. Each numeric value goes through
    * Integer.parseInt, so a missing or non-numeric value throws and stops the start.
    */
   public void loadConnectionLimits(ChatGroup g, Message2 reader) {
      g.setGuestLoginEnabled(reader.getChild("enable-guest-login").getValue()
            .equalsIgnoreCase("on"));
      g.setUserRegisterEnabled(reader.getChild("enable-user-register").getValue()
            .equalsIgnoreCase("on"));
      g.setMaxConnection(Integer.parseInt(reader.getChild("max-connection")
            .getValue()));
      g.setMaxUserIdLength(Integer.parseInt(reader.getChild("max-userid-length")
            .getValue()));
      g.setMaxPasswdLength(Integer.parseInt(reader.getChild("max-passwd-length")
            .getValue()));
      g.setMaxEmailLength(Integer.parseInt(reader.getChild("max-email-length")
            .getValue()));
      g.setTalkInterval(Integer.parseInt(reader.getChild("talk-interval")
            .getValue()));
      g.setMaxCachedMessageEntry(Integer.parseInt(reader
            .getChild("max-cached-message-entry").getValue()));
      g.setKickBanTimeout(Integer.parseInt(reader.getChild("kick-ban-timeout")
            .getValue()));
      // The placeholder key is used only when the site-key element is absent.
      String siteKey = "XXXX-XXXX-XXXX-XXXX";
      if (reader.getChild("site-key") != null)
         siteKey = reader.getChild("site-key").getValue();
      g.setSiteKey(siteKey);
      // moderator-see-ip, unlike its siblings, takes its flag from an enable attribute.
      g.setModeratorSeeIp(reader.getChild("moderator-see-ip").getAttribute("enable").getValue()
            .equalsIgnoreCase("on"));
   }

   /**
    * Sets the group mode from the integrated-other-database value and, for database types, opens a
    * connection pool. Returns true for NONE, URL or a pool that opens, and false on pool failure
    * or any exception, which is logged at level 2.
    */
   public static boolean setupIntegratedDatabase(ChatGroup g,
         Message2 reader) {
      boolean result = false;
      try {
         // The value is upper-cased and also compared ignoring case, so letter case never affects
         // the match.
         String dbType = reader.getChild("integrated-other-database")
               .getValue().toUpperCase();
         Message2 authNode = reader.getChild("auth-url");
         String authUrl = authNode.getValue();
         // Auth URL and charset are stored before the type branch, so they are set even when the
         // type is NONE.
         g.setAuthUrl(authUrl);
         String encoding = authNode.getAttribute("charset").getValue();
         g.setAuthCharset(encoding);
         // Mode numbers used here: NONE 0, mysql 1, oracle 2, common 3, URL 4, odbc 5.
         if (dbType.equalsIgnoreCase("NONE")) {
            g.setMode(0);
            result = true;
         } else if (dbType.equalsIgnoreCase("URL")) {
            // The result is discarded; the call only checks the charset, since an unsupported
            // charset throws and the catch returns false.
            URLEncoder.encode("test", encoding);
            g.setMode(4);
            result = true;
         } else {
            // A type matching none of the four names leaves this null, so the next call on it
            // throws and the catch returns false.
            AbstractConnectionPool dbSettings = null;
            if (dbType.equalsIgnoreCase("mysql")) {
               g.setMode(1);
               dbSettings = new MySqlDatabaseSettings(
                     g.getDataContext());
            } else if (dbType.equalsIgnoreCase("oracle")) {
               g.setMode(2);
               dbSettings = new OracleDbSettings(
                     g.getDataContext());
            } else if (dbType.equalsIgnoreCase("common")) {
               g.setMode(3);
               dbSettings = new DatabaseConfig2(g
                     .getDataContext());
            } else if (dbType.equalsIgnoreCase("odbc")) {
               g.setMode(5);
               dbSettings = new DatabaseConfig(g.getDataContext());
            }
            // The pool name joins the group name and a random UUID, so each start gets a distinct
            // pool name.
            String poolId = g.getName() + "-"
                  + UUID.randomUUID().toString();
            dbSettings.setName(poolId);
            // The settings build their own connection URL from the data context they were given.
            dbSettings.setConnectionUrl(dbSettings.buildConnectionUrl(true));
            DatabasePool pool = DatabasePoolFactory
                  .createPool(dbSettings);
            // Only an opened pool is attached to the group; a failed one is closed and the result
            // stays false.
            boolean started = pool.open(true);
            if (started) {
               DatabasePoolFactory.setGroupPool(g, pool);
               result = true;
            } else
               pool.close();
         }
      } catch (Exception ex) {
         TaskExecutor.getInstance().dispatch(new DelayLoggerTask(new LogSource(LOG),
               "init integrated database configuration error: " + ex, 2));
         result = false;
      }
      return result;
   }

   /**
    * Rebuilds the admin and reserved-name lists from the Users section. Both lists are cleared
    * first so entries from an earlier load do not remain. A missing userGroup attribute defaults
    * to "superadmin" and is written into the tree for saving.
    */
   public static void loadUsers(ChatGroup g, Message2 reader) {
      g.clearAdmins();
      g.clearReservedNames();
      Message2 usersNode = reader.getChild("Users");
      Message2 adminList = usersNode.getChild("admin");
      // getChildren is cast to a list of Message2 elements; each child of admin is one admin
      // account.
      for (Message2 adminNode : (List<Message2>) adminList.getChildren()) {
         String name = adminNode.getAttribute("name").getValue();
         String pwd = adminNode.getAttribute("passwd").getValue();
         // md5 set to on marks the stored password as already encrypted.
         boolean isEncrypt = adminNode.getAttribute("md5").getValue()
               .equalsIgnoreCase("on");
         String userGroup = "superadmin";
         if (adminNode.getAttribute("userGroup") != null) {
            userGroup = adminNode.getAttribute("userGroup").getValue();
         } else {
            adminNode.setAttribute("userGroup", userGroup);
         }
         AccountCredentials admin = new AccountCredentials(name, pwd,
               isEncrypt, userGroup);
         // Admin names are reserved as written, while the ReservedUserName entries below are
         // upper-cased: admin "Bob" is reserved as "Bob", a reserved "bob" as "BOB".
         g.addReservedName(name);
         g.addAdmin(admin);
      }
      Message2 reservedNames = usersNode.getChild("ReservedUserName");
      for (Message2 reservedNode : (List<Message2>) reservedNames.getChildren()) {
         String reservedName = reservedNode.getValue();
         g.addReservedName(reservedName.toUpperCase());
      }
   }

   /**
    * Stores the replacement text and the user-name filter flag, then compiles the word filters
    * from the same FilterWords element.
    */
   public static void loadFilterWords(ChatGroup g, Message2 reader) {
      Message2 filterWordsNode = reader.getChild("FilterWords");
      String replaceMsg = filterWordsNode.getAttribute("replace").getValue();
      boolean enableUsername = filterWordsNode.getAttribute(
            "enableFilterUserName").getValue().equalsIgnoreCase("on");

      g.getFilterWords().setReplacement(replaceMsg);
      g.getFilterWords().setFilterUserName(enableUsername);
      FilterWordsHandler.compileFilters(g, filterWordsNode);
   }

   /**
    * Moderated chat follows the shared licence rule: on without licence is forced off with a
    * warning.
    */
   public static void loadModeratedChat(ChatGroup g, Message2 moduleSection) {
      Message2 moderated = moduleSection.getChild("moderated-chat");
      boolean moderatedEnabled = moderated.getAttribute("enable").getValue()
            .toUpperCase().equals("ON");
      if (!g.getLicense().getModules().hasModeratedChat() && moderatedEnabled) {
         moderatedEnabled = false;
         System.out
               .println("Warning: You don't have the moderated-chat module license to set moderated-chat to \"On\" --  "
                     + g.getName());
         TaskExecutor.getInstance().dispatch(new DelayLoggerTask(new LogSource(LOG),
               "You don't have the moderated-chat module license, can' set moderated-chat to \"on\"",
               0));
      }
      g.getModeratedChat().setEnabled(moderatedEnabled);
   }

   /**
    * The change-nick element is optional: when absent the feature is enabled without a licence
    * check; when present the usual licence downgrade applies.
    */
   public static void loadChangeNick(ChatGroup g, Message2 moduleSection) {
      Message2 changeNick = moduleSection.getChild("change-nick");
      if (changeNick != null) {
         boolean changeNickEnabled = changeNick.getAttribute("enable").getValue()
               .toUpperCase().equals("ON");
         if (!g.getLicense().getModules().hasChangeNick()
               && changeNickEnabled) {
            changeNickEnabled = false;
            System.out
                  .println("Warning: You don't have the change-nickname module license to set change-nick to \"On\" --  "
                        + g.getName());
            TaskExecutor.getInstance().dispatch(new DelayLoggerTask(new LogSource(LOG),
                  "You don't have the change-nickname module license, can' set change-nickname to \"on\"",
                  0));
         }
         g.getChangeNick().setEnabled(changeNickEnabled);
      } else {
         g.getChangeNick().setEnabled(true);
      }
   }

   /**
    * Same licence rule as moderated chat, for invisible admins.
    */
   public static void loadInvisibleAdmin(ChatGroup g, Message2 moduleSection) {
      Message2 invisibleAdmin = moduleSection
            .getChild("invisible-admin");
      boolean invisibleAdminEnabled = invisibleAdmin.getAttribute("enable")
            .getValue().toUpperCase().equals("ON");
      if (!g.getLicense().getModules().hasInvisibleAdmin()
            && invisibleAdminEnabled) {
         invisibleAdminEnabled = false;
         System.out
               .println("Warning: You don't have the invisible-admin module license to set invisible-admin to \"On\" --  "
                     + g.getName());
         TaskExecutor.getInstance().dispatch(new DelayLoggerTask(new LogSource(LOG),
               "You don't have the invisible-admin module license, can' set invisible-admin to \"on\"",
               0));
      }
      g.getInvisibleAdmin().setEnabled(invisibleAdminEnabled);
   }

   /**
    * Same licence rule, for event chat.
    */
   public static void loadEventChat(ChatGroup g, Message2 moduleSection) {
      Message2 eventChat = moduleSection.getChild("event-chat");
      boolean eventChatEnabled = eventChat.getAttribute("enable").getValue().toUpperCase()
            .equals("ON");

      if (!g.getLicense().getModules().hasEventChat() && eventChatEnabled) {
         eventChatEnabled = false;
         System.out
               .println("Warning: You don't have the event-chat module license to set event-chat to \"On\" --  "
                     + g.getName());
         TaskExecutor.getInstance().dispatch(new DelayLoggerTask(new LogSource(LOG),
               "You don't have the event-chat module license, can' set event-chat to \"on\"",
               0));
      }
      g.getEventChat().setEnabled(eventChatEnabled);
   }

   /**
    * The module counts as on when audio or video is on. Without a licence it is forced off, and
    * when off nothing on the group's audio-video object is changed, so its earlier values remain.
    * When on, every attribute is required except adminNeedRequest and moderatorNeedRequest, which
    * default to false.
    */
   public static void loadAudioVideo(ChatGroup g, Message2 moduleSection) {
      Message2 audioVideoSection = moduleSection.getChild("audio-video");
      boolean audioEnabled = audioVideoSection.getAttribute("audio").getValue()
            .equalsIgnoreCase("on");
      boolean videoEnabled = audioVideoSection.getAttribute("video").getValue()
            .equalsIgnoreCase("on");
      // Example: audio on and video off gives enabled true, and both individual flags are still
      // stored below.
      boolean enabled = audioEnabled || videoEnabled;
      if (!g.getLicense().getModules().hasAudioVideo() && enabled) {
         enabled = false;
         System.out
               .println("Warning: You don't have the audio-video module license to set audio-video to \"On\" --  "
                     + g.getName());
         TaskExecutor.getInstance().dispatch(new DelayLoggerTask(new LogSource(LOG),
               "You don't have the audio-video module license, can' set audio-video to \"on\"",
               0));
      }
      if (enabled) {
         boolean needRequest = audioVideoSection
               .getAttribute("needRequest").getValue()
               .equalsIgnoreCase("on");
         boolean adminNeedRequest = false;
         // Optional attribute: absent means false.
         if (audioVideoSection.getAttribute("adminNeedRequest") != null) {
            adminNeedRequest = audioVideoSection
                  .getAttribute("adminNeedRequest").getValue().equalsIgnoreCase("on");
         }
         boolean canShutOffAdmin = audioVideoSection
               .getAttribute("canShutOffAdmin").getValue()
               .equalsIgnoreCase("on");
         boolean moderatorNeedRequest = false;
         if (audioVideoSection.getAttribute("moderatorNeedRequest") != null) {
            moderatorNeedRequest = audioVideoSection
                  .getAttribute("moderatorNeedRequest").getValue()
                  .equalsIgnoreCase("on");
         }
         boolean canShutOffModerator = audioVideoSection
               .getAttribute("canShutOffModerator").getValue()
               .equalsIgnoreCase("on");
         // maxWindow and the capture sizes are parsed as int; a bad number throws and aborts the
         // start.
         int maxWindow = Integer.parseInt(audioVideoSection
               .getAttribute("maxWindow").getValue());
         boolean allowGuest = audioVideoSection
               .getAttribute("allowGuest").getValue()
               .equalsIgnoreCase("on");
         boolean broadcastAudio = audioVideoSection
               .getAttribute("broadcastAudio").getValue()
               .equalsIgnoreCase("on");
         boolean selectedHandsFree = audioVideoSection
               .getAttribute("selectedHandsFree").getValue()
               .equalsIgnoreCase("on");
         boolean selectedAudio = audioVideoSection
               .getAttribute("selectedAudio").getValue()
               .equalsIgnoreCase("on");
         boolean selectedVideo = audioVideoSection
               .getAttribute("selectedVideo").getValue()
               .equalsIgnoreCase("on");
         int captureWidth = Integer.parseInt(audioVideoSection
               .getAttribute("captureWidth").getValue());
         int captureHeight = Integer.parseInt(audioVideoSection
               .getAttribute("captureHeight").getValue());
         // The outgoingBandwidth attribute is stored as the outgoing bandwidth.
         int captureUploadBandwidth = Integer
               .parseInt(audioVideoSection
                     .getAttribute("outgoingBandwidth").getValue());

         g.getAudioVideo().setEnabled(true);
         g.getAudioVideo().setAudio(audioEnabled);
         g.getAudioVideo().setVideo(videoEnabled);
         g.getAudioVideo().setNeedRequest(needRequest);
         g.getAudioVideo().setAdminNeedRequest(adminNeedRequest);
         g.getAudioVideo().setCanShutOffAdmin(canShutOffAdmin);
         g.getAudioVideo().setModeratorNeedRequest(moderatorNeedRequest);
         g.getAudioVideo().setCanShutOffModerator(canShutOffModerator);
         g.getAudioVideo().setMaxWindow(maxWindow);
         g.getAudioVideo().setAllowGuest(allowGuest);
         g.getAudioVideo().setBroadcastAudio(broadcastAudio);
         g.getAudioVideo().setSelectedHandsFree(selectedHandsFree);
         g.getAudioVideo().setSelectedAudio(selectedAudio);
         g.getAudioVideo().setSelectedVideo(selectedVideo);
         g.getAudioVideo().setCaptureWidth(captureWidth);
         g.getAudioVideo().setCaptureHeight(captureHeight);
         g.getAudioVideo().setOutgoingBandwidth(captureUploadBandwidth);
      }
   }

   /**
    * Image transfer has lobby and private switches; without a licence both are forced off. The
    * defaults below apply whenever both are off, and every field is written in either case, so
    * turning the module off also resets its URLs and sizes.
    */
   public static void loadImageTransfer(ChatGroup g, Message2 moduleSection) {
      String uploadURL = "";
      String downloadURL = "";
      // Defaults: 1024 upload size, 200 by 200 image, guests allowed, no auto-load, empty URLs.
      int maxUPLoadSize = 1024;
      int imageHeight = 200;
      int imageWidth = 200;
      boolean allowGuest = true;
      boolean autoLoadImage = false;

      boolean enableLobby = moduleSection.getChild("image-transfer")
            .getAttribute("enableLobby").getValue().equalsIgnoreCase("ON");
      boolean enablePrivate = moduleSection.getChild("image-transfer")
            .getAttribute("enablePrivate").getValue().equalsIgnoreCase("ON");
      if (!g.getLicense().getModules().hasImageTransfer()
            && (enableLobby || enablePrivate)) {
         enableLobby = false;
         enablePrivate = false;
         System.out
               .println("Warning: You don't have the image-transfer module license to set image-transfer to \"On\" --  "
                     + g.getName());
         TaskExecutor.getInstance().dispatch(new DelayLoggerTask(new LogSource(LOG),
               "You don't have the image-transfer module license, can' set image-transfer to \"on\"",
               0));
      }
      // The detail attributes are read only when at least one switch survived the licence check.
      if (enableLobby || enablePrivate) {
         uploadURL = moduleSection.getChild("image-transfer")
               .getAttribute("uploadURL").getValue();
         downloadURL = moduleSection.getChild("image-transfer")
               .getAttribute("downloadURL").getValue();
         maxUPLoadSize = Integer
               .parseInt(moduleSection
                     .getChild("image-transfer")
                     .getAttribute("maxUPLoadSize").getValue());
         imageHeight = Integer.parseInt(moduleSection
               .getChild("image-transfer").getAttribute("imageHeight")
               .getValue());
         imageWidth = Integer.parseInt(moduleSection
               .getChild("image-transfer").getAttribute("imageWidth")
               .getValue());
         allowGuest = moduleSection
               .getChild("image-transfer").getAttribute("allowGuest").getValue()
               .equalsIgnoreCase("On");
         autoLoadImage = moduleSection
               .getChild("image-transfer")
               .getAttribute("autoLoadImage").getValue()
               .equalsIgnoreCase("On");
      }
      g.getImageTransfer().setLobbyEnabled(enableLobby);
      g.getImageTransfer().setPrivateEnabled(enablePrivate);
      g.getImageTransfer().setUploadUrl(uploadURL);
      g.getImageTransfer().setDownloadUrl(downloadURL);
      g.getImageTransfer().setMaxUploadSize(maxUPLoadSize);
      g.getImageTransfer().setImageHeight(imageHeight);
      g.getImageTransfer().setImageWidth(imageWidth);
      g.getImageTransfer().setAllowGuest(allowGuest);
      g.getImageTransfer().setAutoLoadImage(autoLoadImage);
   }

   /**
    * When the board is off or unlicensed, permissions "00000" and a 480 by 400 size are stored;
    * otherwise the four attributes are required and read.
    */
   public static void loadWhiteBoard(ChatGroup g, Message2 moduleSection) {
      Message2 board = moduleSection.getChild("white-board");
      boolean enabled = board.getAttribute("enable").getValue()
            .equalsIgnoreCase("ON");
      String userDrawPermission = "00000";
      String userModifyPermission = "00000";
      int width = 480;
      int height = 400;
      if (!g.getLicense().getModules().hasWhiteBoard() && enabled) {
         enabled = false;
         System.out
               .println("Warning: You don't have the white-board module license to set white-board to \"On\" --  "
                     + g.getName());
         TaskExecutor.getInstance().dispatch(new DelayLoggerTask(new LogSource(LOG),
               "You don't have the white-board module license, can' set white-board to \"on\"",
               0));
      }
      if (enabled) {
         userDrawPermission = board.getAttribute("userDrawPermission").getValue();
         userModifyPermission = board
               .getAttribute("userModifyPermission").getValue();
         // Width and height go through Integer.parseInt, so non-numeric values abort the start.
         width = Integer.parseInt(board.getAttribute("width").getValue());
         height = Integer
               .parseInt(board.getAttribute("height").getValue());
      }
      g.getWhiteBoard().setEnabled(enabled);
      g.getWhiteBoard().setUserDrawPermission(userDrawPermission);
      g.getWhiteBoard().setUserModifyPermission(userModifyPermission);
      g.getWhiteBoard().setWidth(width);
      g.getWhiteBoard().setHeight(height);
   }

   /**
    * targetURI is always read, so the attribute is required, but it is set on the group only when
    * audio, video or the white board is on; otherwise the media server URI is left unchanged.
    */
   public static void loadFlashMediaServer(ChatGroup g, Message2 moduleSection) {
      Message2 mediaServer = moduleSection
            .getChild("flash-media-server");
      String targetURI = mediaServer.getAttribute("targetURI").getValue();
      if (g.getAudioVideo().isVideo() || g.getAudioVideo().isAudio()
            || g.getWhiteBoard().isEnabled()) {
         g.setMediaServerUri(targetURI);
      }
   }

   /**
    * Same licence rule, for the friend list.
    */
   public static void loadFriendList(ChatGroup g, Message2 moduleSection) {
      Message2 friendListSettings = moduleSection
            .getChild("friend-list");
      boolean enabled = friendListSettings.getAttribute("enable").getValue()
            .equalsIgnoreCase("ON");

      if (!g.getLicense().getModules().hasFriendList()
            && enabled) {
         enabled = false;
         System.out
               .println("Warning: You don't have the friend-list module license to set friend-list to \"On\" --  "
                     + g.getName());
         TaskExecutor.getInstance().dispatch(new DelayLoggerTask(new LogSource(LOG),
               "You don't have the friend-list module license, can' set friend-list to \"on\"",
               0));
      }
      g.getFriendList().setEnabled(enabled);
   }

   /**
    * Builds a fresh avatar settings object, adds one part per child element, and installs it as
    * the room handler only when the licence covers the module. Without a licence it is never
    * installed; a warning is printed only if it was switched on.
    */
   public static void loadVisualAvatarChat(ChatGroup g, Message2 moduleSection) {
      AvatarChatSettings avatarSettings = new AvatarChatSettings(g);
      Message2 avatarChatNode = moduleSection
            .getChild("visual-avatar-chat");

      // reset runs before the flag and parts are filled in.
      avatarSettings.reset();
      avatarSettings.setEnabled(avatarChatNode.getAttribute("enable").getValue()
            .equalsIgnoreCase("On"));
      if (avatarChatNode.getAttribute("skin") != null) {
         avatarChatNode.getAttribute("skin");
      }

      for (Message2 partNode : (List<Message2>) avatarChatNode
            .getChildren()) {
         avatarSettings.addPart(partNode);
      }

      if (!g.getLicense().getModules().hasVisualAvatarChat()) {
         if (avatarSettings.isEnabled()) {
            System.out
                  .println("Warning: You don't have the visual-avatar-chat module license to set visual-avatar-chat to \"On\" --  "
                        + g.getName());

            TaskExecutor.getInstance().dispatch(new DelayLoggerTask(new LogSource(LOG),
                  "You don't have the visual-avatar-chat module license, can' set visual-avatar-chat to \"on\"",
                  0));

            return;
         }
      } else
         g.setRoomHandler(avatarSettings);
   }

   /**
    * Unlicensed and switched on returns early without touching the group's stored file-transfer
    * settings. In every other case, including switched off, all five detail attributes are
    * required and a new config holding the enabled flag is stored.
    */
   public static void loadFileTransfer(ChatGroup g, Message2 moduleSection) {
      Message2 fileTransferNode = moduleSection.getChild("file-transfer");
      boolean enabled = fileTransferNode.getAttribute("enable").getValue()
            .equalsIgnoreCase("on");
      if (!g.getLicense().getModules().hasFileTransfer() && enabled) {
         System.out
               .println("Warning: You don't have the file-transfer module license to set file-transfer to \"On\" --  "
                     + g.getName());

         TaskExecutor.getInstance().dispatch(new DelayLoggerTask(new LogSource(LOG),
               "You don't have the file-transfer module license, can' set file-transfer to \"on\"",
               0));

         return;
      }
      String uploadUrl = fileTransferNode.getAttribute("uploadURL").getValue();
      String downloadUrl = fileTransferNode.getAttribute("downloadURL").getValue();
      // maxFileSize is parsed as int; a non-numeric value throws.
      int sizeLimit = Integer.parseInt(fileTransferNode
            .getAttribute("maxFileSize").getValue());
      String permission = fileTransferNode.getAttribute("permission")
            .getValue();
      String extensions = fileTransferNode.getAttribute(
            "acceptedExtensions").getValue();

      g.setChatStats(new FileTransferConfig(enabled, uploadUrl,
            downloadUrl, sizeLimit, permission, extensions));
   }

   /**
    * Unlicensed and switched on returns without setting the flag, leaving the earlier hand-writing
    * state; otherwise the configured flag is stored.
    */
   public static void loadHandWriting(ChatGroup g, Message2 moduleSection) {
      Message2 handWriting = moduleSection.getChild("hand-writing");
      boolean enabled = handWriting.getAttribute("enable").getValue()
            .equalsIgnoreCase("on");
      if (!g.getLicense().getModules().hasHandWriting() && enabled) {
         System.out
               .println("Warning: You don't have the hand-writing module license to set hand-writing to \"On\" --  "
                     + g.getName());
         TaskExecutor.getInstance().dispatch(new DelayLoggerTask(new LogSource(LOG),
               "You don't have the hand-writing module license, can' set hand-writing to \"on\"",
               0));
         return;
      }

      g.getHandWriting().setEnabled(enabled);
   }

   /**
    * A server-api element without an enable attribute gets "On" added to the tree, so the API
    * defaults to on and the value is saved by the write-back. When on, the password and the
    * allowed hosts are loaded.
    */
   private static void loadServerApi(ChatGroup g, Message2 reader)
         throws UnknownHostException {
      Message2 serverNode = reader.getChild("server-api");
      if (serverNode.getAttribute("enable") == null) {
         serverNode.setAttribute("enable", "On");
      }
      boolean enabled = serverNode.getAttribute("enable").getValue()
            .toUpperCase().equals("ON");
      if (enabled) {
         String password = serverNode.getChild("auth-password")
               .getValue();
         Message2 allowedHostsNode = serverNode
               .getChild("allow-access-from");
         for (Message2 hostNode : (List<Message2>) allowedHostsNode
               .getChildren()) {
            String allowedHost = hostNode.getValue();
            // "*" is stored without lookup; any other entry is resolved, and a name that cannot be
            // resolved throws UnknownHostException and aborts the start.
            if (!allowedHost.equals("*")) {
               InetAddress.getByName(allowedHost);
            }
            g.addServerApiHost(allowedHost);
         }
         g.setServerApiPassword(password);
      }
      // The enabled flag is stored last, whether or not the host list was read.
      g.setServerApiEnabled(enabled);
   }

   /**
    * Copies the logo's href and src attributes to the group; both attributes must exist.
    */
   public static void loadLogo(ChatGroup g, Message2 reader) {
      Message2 logoSection = reader.getChild("logo");
      String destUrl = null;
      String imgUrl = null;
      destUrl = logoSection.getAttribute("href").getValue();
      imgUrl = logoSection.getAttribute("src").getValue();
      g.setLogoHref(destUrl);
      g.setLogoSrc(imgUrl);
   }

   /**
    * When data-api is off the method returns before touching the group. When on, hosts for query
    * access and for push access are validated the same way as for the server API and added to
    * separate lists.
    */
   private static void loadDataApi(ChatGroup g, Message2 reader)
         throws UnknownHostException {
      Message2 dataApiSection = reader.getChild("data-api");
      boolean enabled = dataApiSection.getAttribute("enable").getValue()
            .equalsIgnoreCase("on");
      if (!enabled)
         return;

      Message2 queryRules = dataApiSection
            .getChild("query-allow-access-from");
      for (Message2 ruleNode : (List<Message2>) queryRules
            .getChildren()) {
         String allowedHost = ruleNode.getValue();
         if (!allowedHost.equals("*")) {
            // Resolution is only a check; the original string, not the address, is stored.
            InetAddress.getByName(allowedHost);
         }
         g.addDataQueryHost(allowedHost);
      }

      Message2 pushRules = dataApiSection
            .getChild("push-allow-access-from");
      for (Message2 ruleNode : (List<Message2>) pushRules
            .getChildren()) {
         String allowedHost = ruleNode.getValue();
         if (!allowedHost.equals("*"))
            InetAddress.getByName(allowedHost);
         g.addDataPushHost(allowedHost);
      }
   }

   /**
    * A new mute object is built on each load from the enable, autoMute and timeout attributes;
    * timeout is parsed as a long and its unit is not fixed here.
    */
   public static void loadMute(ChatGroup g, Message2 reader) {
      TimeoutSettings mute = new TimeoutSettings();
      Message2 muteNode = reader.getChild("mute");
      mute.setEnabled(muteNode.getAttribute("enable").getValue().equalsIgnoreCase(
            "on"));
      mute.setAutoMute(muteNode.getAttribute("autoMute").getValue().equalsIgnoreCase(
            "on"));
      mute.setTimeout(Long.parseLong(muteNode.getAttribute("timeout").getValue()));
      g.setMute(mute);
   }

   /**
    * Unlicensed and switched on returns without changing the live-show flag; otherwise the
    * configured flag is stored.
    */
   public static void loadLiveShow(ChatGroup g, Message2 moduleSection) {
      Message2 liveShow = moduleSection.getChild("live-show");
      boolean enabled = liveShow.getAttribute("enable").getValue()
            .equalsIgnoreCase("on");
      if (!g.getLicense().getModules().hasLiveShow()
            && enabled) {
         System.out
               .println("Warning: You don't have the live-show module license to set live-show to \"On\" --  "
                     + g.getName());
         TaskExecutor.getInstance().dispatch(new DelayLoggerTask(new LogSource(LOG),
               "You don't have the live-show module license, can' set live-show to \"On\"",
               0));

         return;
      }

      g.getLiveShow().setEnabled(enabled);
   }

   /**
    * Invitation settings are built into a new object and replace the group's invitation, unless
    * the module is on without a licence, in which case the method returns and the earlier
    * invitation stays.
    */
   public static void loadImFriendsInvitation(ChatGroup g,
         Message2 moduleSection) {
      // The type is fixed and not read from the configuration.
      String type = "msn";

      Message2 im_friends_invitationSection = moduleSection
            .getChild("im-friends-invitation");
      boolean enabled = im_friends_invitationSection
            .getAttribute("enable").getValue().equalsIgnoreCase("on");

      if (!g.getLicense().getModules().hasImFriendsInvitation() && enabled) {
         System.out
               .println("Warning: You don't have the im-friends-invitation module license to set im-friends-invitation to \"On\" --  "
                     + g.getName());

         TaskExecutor.getInstance().dispatch(new DelayLoggerTask(new LogSource(LOG),
               "You don't have the im-friends-invitation module license, can' set im-friends-invitation to \"On\"",
               0));

         return;
      }

      boolean isEmail = im_friends_invitationSection
            .getAttribute("email").getValue().equalsIgnoreCase("on");
      boolean isIM = im_friends_invitationSection.getAttribute("im")
            .getValue().equalsIgnoreCase("on");
      String msg = im_friends_invitationSection.getAttribute("msg").getValue();
      String subject = im_friends_invitationSection.getAttribute(
            "subject").getValue();
      String content = im_friends_invitationSection.getAttribute(
            "content").getValue();
      String url = im_friends_invitationSection.getAttribute("url").getValue();
      String invitationWebservice = im_friends_invitationSection
            .getAttribute("webservice").getValue();
      // invitationTimeInterval is parsed as a long; a non-numeric value throws.
      long invitationTimeInterval = Long
            .parseLong(im_friends_invitationSection.getAttribute(
                  "invitationTimeInterval").getValue());

      ServerContext invitation = new ServerContext();
      // reset runs before the fields are set, so any field not set below keeps its reset value.
      invitation.reset();
      invitation.setEnabled(enabled);
      invitation.setEmail(isEmail);
      invitation.setIm(isIM);
      invitation.setMessage(msg);
      invitation.setSubject(subject);
      invitation.setContent(content);
      invitation.setType(type);
      invitation.setUrl(url);
      invitation.setWebservice(invitationWebservice);
      invitation.setTimeInterval(invitationTimeInterval);
      g.setInvitation(invitation);
   }

   /**
    * Unlicensed and switched on returns without changing the flag; otherwise the configured flag
    * is stored.
    */
   public static void loadMsnRemoteController(ChatGroup g,
         Message2 moduleSection) {
      Message2 msnEdition = moduleSection
            .getChild("chat-room-remote-controller-msn-edition");
      boolean enabled = msnEdition.getAttribute("enable").getValue()
            .equalsIgnoreCase("on");

      if (!g.getLicense().getModules().hasMsnRemoteController() && enabled) {
         System.out
               .println("Warning: You don't have the chat-room-remote-controller-msn-edition module license to set chat-room-remote-controller-msn-edition to \"On\" --  "
                     + g.getName());

         TaskExecutor.getInstance().dispatch(new DelayLoggerTask(new LogSource(LOG),
               "You don't have the chat-room-remote-controller-msn-edition module license, can' set chat-room-remote-controller-msn-edition to \"On\"",
               0));

         return;
      }

      g.getMsnRemoteController().setEnabled(enabled);
   }

   /**
    * No licence check applies to the game flag.
    */
   public static void loadGame(ChatGroup g, Message2 reader) {
      Message2 gameSettings = reader.getChild("game");
      boolean dangerousGames = gameSettings.getAttribute("enable").getValue()
            .equalsIgnoreCase("on");

      g.getGame().setEnabled(dangerousGames);
   }

   /**
    * Only a user-group element whose name is "admin" in any letter case is read; others are
    * skipped. Its permissions go to the group entry stored under the lowercase key "admin", which
    * must already exist. Every listed attribute is required and spelled exactly as read, including
    * enableSystemMangement.
    */
   public static void loadUserGroups(ChatGroup g, Message2 reader) {
      Message2 groupsNode = reader.getChild("user-groups");
      for (Message2 groupNode : (List<Message2>) groupsNode
            .getChildren()) {
         String groupName = groupNode.getAttribute("name").getValue();

         if (groupName.equalsIgnoreCase("admin")) {
            // With several admin elements, each overwrites the same entry, so the last one wins.
            UserGroup admin = g.getUserGroups().get(
                  "admin");

            Message2 userPermission = groupNode
                  .getChild("user-permission");
            boolean enableLicenseInfo = userPermission
                  .getAttribute("enableLicenseInfo").getValue()
                  .equalsIgnoreCase("on");
            admin.getPermissions().setLicenseInfo(enableLicenseInfo);
            boolean enableCodeGenerator = userPermission
                  .getAttribute("enableCodeGenerator").getValue()
                  .equalsIgnoreCase("on");
            admin.getPermissions().setCodeGenerator(enableCodeGenerator);
            boolean enableBasicSetting = userPermission
                  .getAttribute("enableBasicSettings").getValue()
                  .equalsIgnoreCase("on");
            admin.getPermissions().setBasicSettings(enableBasicSetting);
            boolean enableRoomSetting = userPermission
                  .getAttribute("enableRoomSettings").getValue()
                  .equalsIgnoreCase("on");
            admin.getPermissions().setRoomSettings(enableRoomSetting);
            boolean enableSystemSetting = userPermission
                  .getAttribute("enableSystemSettings").getValue()
                  .equalsIgnoreCase("on");
            admin.getPermissions().setSystemSettings(enableSystemSetting);
            boolean enableUserManagement = userPermission
                  .getAttribute("enableUserManagement").getValue()
                  .equalsIgnoreCase("on");
            admin.getPermissions().setUserManagement(enableUserManagement);
            boolean enableModuleSetting = userPermission
                  .getAttribute("enableModuleSettings").getValue()
                  .equalsIgnoreCase("on");
            admin.getPermissions().setModuleSettings(enableModuleSetting);
            boolean enableSystemMangement = userPermission
                  .getAttribute("enableSystemMangement").getValue()
                  .equalsIgnoreCase("on");
            admin.getPermissions().setSystemManagement(enableSystemMangement);
            boolean enableGameSetting = userPermission
                  .getAttribute("enableGameSetting").getValue()
                  .equalsIgnoreCase("on");
            admin.getPermissions().setGameSetting(enableGameSetting);
            boolean enableIntegrate123LiveHelp = userPermission
                  .getAttribute("enableIntegrate123LiveHelp")
                  .getValue().equalsIgnoreCase("on");
            admin.getPermissions().setIntegrate123LiveHelp(enableIntegrate123LiveHelp);
            boolean enableAffiliate = userPermission
                  .getAttribute("enableAffiliate").getValue()
                  .equalsIgnoreCase("on");
            admin.getPermissions().setAffiliate(enableAffiliate);
            boolean enableSubmitTicket = userPermission
                  .getAttribute("enableSubmitTicket").getValue()
                  .equalsIgnoreCase("on");
            admin.getPermissions().setSubmitTicket(enableSubmitTicket);
            boolean enableFamilySoftware = userPermission
                  .getAttribute("enableFamilySoftware").getValue()
                  .equalsIgnoreCase("on");
            admin.getPermissions().setFamilySoftware(enableFamilySoftware);
         }
      }
   }

   /**
    * Used when documentRoot is blank; returns the global client directory, the same path used for
    * home and work.
    */
   protected String defaultDocumentRoot(ChatGroup g) {
      return JChatServerConfig.getServerSettings().getClientDir();
   }

   /**
    * Receives the client section from loadConfig; the ad's body text is trimmed and stored with
    * its enable flag.
    */
   public static void loadAd(ChatGroup g, Message2 reader) {
      Message2 adNode = reader.getChild("ad");
      boolean enabled = adNode.getAttribute("enable").getValue().equalsIgnoreCase("on");
      String adHtml = adNode.getValue().trim();
      g.getClient().getAd().setEnabled(enabled);
      g.getClient().getAd().setContent(adHtml);
   }

   /**
    * Runs only when live help is enabled. The room name falls back to the group name when empty:
    * an empty room name in group "default" gives "default". The token store connects to the
    * live-help host and port, sends the built element and passes a SessionTask for the connection.
    */
   public static void registerChatRooms(ChatGroup g) {
      if (!g.getLiveHelp().isEnabled())
         return;
      String roomName = g.getLiveHelp().getRoomName().length() == 0 ? g.getName()
            : g.getLiveHelp().getRoomName();

      JChatServerConfig.getTokenStore().connect(
            g.getLiveHelp().getHost(),
            g.getLiveHelp().getPort(), RoomConfigXml.createLhifElement(roomName),
            new SessionTask(g, null, null, g
                  .getLiveHelp().isEnabled(), g.getLiveHelp().getHost(),
                  g.getLiveHelp().getPort()));
   }

   /**
    * Mirrors registerChatRooms for the web-messenger settings held as the remote server: it
    * returns when they are disabled, otherwise connects with the group's server configuration
    * element and a WebMessengerConnector.
    */
   public static void registerPendingUsers(ChatGroup g) {
      if (!g.getRemoteServer().isEnabled())
         return;

      JChatServerConfig.getTokenStore().connect(
            g.getRemoteServer().getHost(),
            g.getRemoteServer().getPort(), ConfigXmlBuilder
                  .buildServerConfig(g),
            new WebMessengerConnector(g, null, null,
                  g.getRemoteServer().isEnabled(), g.getRemoteServer()
                        .getHost(), g.getRemoteServer().getPort()));
   }
}
