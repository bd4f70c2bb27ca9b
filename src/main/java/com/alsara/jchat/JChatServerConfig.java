/*
 * Holds the chat server's process-wide settings and shared service objects in static fields, and
 * runs the startup steps that fill them. The static initializer sets the defaults.
 * loadOrCreateServerUuid creates the ConnectionTarget, and loadServerConfig then fills it from the
 * global config tree, so the id has to be loaded first. checkLicense assigns the licence object
 * that resolveHost, initAllowedHosts, initSessionManager and initHandler read, so it must run
 * before them. loadGlobalConfig sets the log directory and the time zone that initLogging and
 * timestampFormat depend on. Several steps print a message and end the process with System.exit(1)
 * when they fail.
 */
package com.alsara.jchat;

import com.alsara.core.util.CompressionUtil;
import com.alsara.core.util.MailSender;
import com.alsara.core.util.Md5Hasher;
import com.alsara.jchat.metadata.LogUtil;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.RandomAccessFile;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.log4j.xml.DOMConfigurator;
import org.apache.velocity.Template;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

import unnamed.AbstractRoomOption;
import unnamed.AbstractConnectionPool;
import unnamed.AccountCredentials;
import unnamed.DataManager;
import unnamed.DatabasePoolFactory;
import unnamed.ArchiveTemplate;
import unnamed.ChannelRouter;
import unnamed.ChatServerInitializer;
import unnamed.ClientRegistry;
import unnamed.ClusterSessionManager;
import unnamed.ConnectionManager;
import unnamed.ConnectionTarget;
import unnamed.CrossDomainPolicy;
import unnamed.DatabaseConfigProvider;
import unnamed.DatabasePool;
import unnamed.DataContext;
import unnamed.GlobalConfigHolder;
import unnamed.ImInvitationExecutor;
import unnamed.IpLocator;
import unnamed.MaxLoadRoomHandler;
import unnamed.Message2;
import unnamed.ProtocolSession;
import unnamed.RoomInfo;
import unnamed.ServerVerifier;
import unnamed.SessionManager;
import unnamed.VirtualHostConfigurer;
import unnamed.ZipTemplates;

/**
 * Every member is static, so each value here is shared by the whole process and read by other
 * startup parts through the getters and setters below.
 */
public final class JChatServerConfig {
   /**
    * Read by initLogging: 0 adds a console appender for DEBUG only, 1 adds a verbose file that
    * takes every level, and any other value, such as the default 3, writes only the access and
    * error files.
    */
   public static int logMode = 3;
   public static final String fileSeparator = System.getProperty("file.separator");
   private static String lineSeparator = System.getProperty("line.separator");
   public static final String javaHome = System.getProperty("java.home");
   public static final String classPath = System.getProperty("java.class.path");
   public static final ArrayList versions;
   public static final ArrayList pendingList;
   public static final String groupsPath;
   public static int userTimeout;
   public static int userConnectionTimeout;
   public static int userIdleTimeout;
   public static int maxConnection;
   public static int messageHandleWorkers;
   public static int listenWorkers;
   public static int httpListenWorkers;
   public static String dataPath;
   public static String ipCountryFile;
   public static String configPath;
   public static IpLocator serverStatus;
   /**
    * Keys are the digits "0" to "7" as strings, filled in the static block, so lookups must pass
    * String.valueOf of the number and not an Integer.
    */
   public static final HashMap databaseTypes;
   private static String logDir;
   private static String accessLogName;
   private static String errorLogName;
   private static String verboseLogName;
   public static Md5Hasher statsCounter;
   public static int maxConnectionsPerIp;
   /**
    * Set by loadGlobalConfig to the clamped hour offset, between -12 and 13, that also built
    * timeZoneId.
    */
   public static int timeZoneOffset;
   public static String timeZoneId;
   public static boolean isWindows;
   public static String marker;
   /**
    * These mode numbers are the same as the keys 0 to 6 in databaseTypes, so modeOracle = 2 pairs
    * with "Oracle".
    */
   public static int modeNone;
   public static int modeMysql;
   public static int modeOracle;
   public static int modeCommon;
   public static int modeUrl;
   public static int modeOdbc;
   public static int modeDefault;
   /**
    * Chat modes of the admin console link and of a plain client.
    */
   public static final int SERVER_LINK_MODE = 4;
   public static final int STANDARD_MODE = 0;
   public static int stateIdle;
   public static int stateActive;
   public static int stateStopped;
   public static int httpMessageHandleWorkers;
   public static int imInvitationHandleWorkers;
   /**
    * Null until checkLicense runs; resolveHost, initAllowedHosts, initSessionManager and
    * initHandler dereference it, so they fail if called earlier.
    */
   private static ZipTemplates license = null;
   private static AbstractRoomOption roomOption;
   public static ImInvitationExecutor appController;
   public static MailSender mailConfig;
   /**
    * This array and the ones after it are compressed text that is only ever passed to
    * CompressionUtil.decompress; checkLicense prints the results as the exit messages and the
    * startup banner lines.
    */
   private static final byte[] bannerInsert = new byte[]{80, 75, 3, 4, 20, 0, 8, 0, 8, 0, 19, 109, 87, 59, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 0, 0, 0, 48, 51, -41, 51, 85, -48, 72, 42, -51, -52, 73, 81, 48, 50, 48, -80, 52, 52, 48, 50, -42, 4, 0, 80, 75, 7, 8, -111, 38, -104, 7, 22, 0, 0, 0, 20, 0, 0, 0};
   public static final byte[] licenseFailureMessage = new byte[]{80, 75, 3, 4, 20, 0, 8, 0, 8, 0, 61, -116, 15, 55, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 0, 0, 0, 48, -13, -52, 43, 75, -52, -55, 76, 81, -56, -55, 76, 78, -51, 43, 78, 85, -56, 78, -83, -44, 81, 72, 75, -52, -52, 73, 77, 81, 40, -55, 87, 40, 46, 73, 44, 42, 1, 0, 80, 75, 7, 8, 34, 106, -115, 53, 38, 0, 0, 0, 36, 0, 0, 0};
   private static byte[] codeMinusTwoMessage = new byte[]{80, 75, 3, 4, 20, 0, 8, 0, 8, 0, -99, -115, 39, 56, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 0, 0, 0, 48, -13, -51, 44, 46, -50, -52, 75, 87, -56, -55, 76, 78, -51, 43, 78, 85, 72, -53, -52, 73, -43, 81, 40, -56, 73, 77, 4, 114, -110, -13, -13, 74, 18, -109, 75, 96, -110, 14, -122, 70, -58, 105, 57, -119, -59, 25, -55, 25, -119, 37, 122, -55, -7, -71, -118, 0, 80, 75, 7, 8, 98, 37, -4, -90, 56, 0, 0, 0, 62, 0, 0, 0};
   private static byte[] codeMinusFourMessage = new byte[]{80, 75, 3, 4, 20, 0, 8, 0, 8, 0, 69, 84, 123, 57, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 0, 0, 0, 48, 115, -83, 40, -56, 44, 74, 77, 81, -56, -55, 76, 78, -51, 43, 78, 85, 72, -53, -52, 73, -43, 81, 40, -56, 73, 77, 4, 114, -110, -13, -13, 74, 18, -109, 75, 96, -110, 14, -122, 70, -58, 105, 57, -119, -59, 25, -55, 25, -119, 37, 122, -55, -7, -71, -118, 0, 80, 75, 7, 8, 46, 20, 97, 11, 56, 0, 0, 0, 62, 0, 0, 0};
   private static byte[] codeMinusThreeMessage = new byte[]{80, 75, 3, 4, 20, 0, 8, 0, 8, 0, 118, 84, 123, 57, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 0, 0, 0, 48, 53, -52, -63, 9, -61, 48, 12, 70, -31, 85, -2, -34, 75, -95, -19, 2, 25, 34, 11, 8, 85, -58, 6, -59, 50, -110, -110, -48, -19, -29, 75, 110, -17, -14, -67, -75, -74, -128, 54, -106, 30, -126, -103, -35, 18, -92, 106, -89, -4, 16, 73, -98, -5, 64, 113, -37, -16, -73, -35, 17, -30, -121, 56, -38, 120, 98, -88, -48, 36, 108, 61, -119, -13, 94, 44, -17, -49, -73, 40, 69, -27, 74, -7, 98, -37, 30, 23, 80, 75, 7, 8, 6, 62, -14, 123, 87, 0, 0, 0, 97, 0, 0, 0};
   public static final byte[] compressedNotice = new byte[]{80, 75, 3, 4, 20, 0, 8, 0, 8, 0, 97, -117, 123, 57, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 0, 0, 0, 48, 85, -53, 65, 14, -62, 48, 12, 68, -47, -85, 76, 87, 108, 16, 18, -12, 2, 61, 4, 23, -80, -52, -96, 68, 114, 18, 20, -69, -123, -29, -29, 109, -73, 95, -17, 63, 11, 33, 26, -11, -32, 11, -50, 121, 112, 94, 28, 58, -10, 30, 14, -103, -60, -56, -126, 72, -44, -28, 7, 49, 27, -33, -124, -25, 1, 86, 91, -115, 43, 62, 70, 113, -26, -36, 35, 65, 86, 101, 119, 110, -9, -57, -6, 54, -15, -94, 69, -30, -90, -93, 45, 127, 80, 75, 7, 8, -97, 6, 74, 78, 92, 0, 0, 0, 115, 0, 0, 0};
   public static final byte[] compressedLabel = new byte[]{80, 75, 3, 4, 20, 0, 8, 0, 8, 0, -126, 106, -117, 57, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 0, 0, 0, 48, 115, -52, -53, 47, -55, 72, 45, 82, 72, -50, 72, 44, 81, 40, 78, 45, 42, 3, -78, 51, 18, -117, 21, -110, 82, 83, -13, 20, -118, 75, 18, -117, 74, 82, 83, 116, 20, -118, 43, -117, 75, 82, 115, 21, 82, 43, 50, 75, 20, 1, 80, 75, 7, 8, 5, -18, 56, -92, 50, 0, 0, 0, 50, 0, 0, 0};
   private static final byte[] bannerTop = new byte[]{80, 75, 3, 4, 20, 0, 8, 0, 8, 0, -3, -123, 15, 55, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 0, 0, 0, 48, -29, -46, 5, 2, 91, 91, 5, 93, 59, 8, 84, 40, 47, 47, -41, 51, 52, 50, 78, -53, 73, 44, -50, 72, -50, 72, 44, -47, 75, -50, -49, 85, -80, -47, 5, 67, 5, 91, 91, -112, 114, 93, 5, 0, 80, 75, 7, 8, -108, 28, -31, -48, 44, 0, 0, 0, 54, 0, 0, 0};
   private static final byte[] bannerBottom = new byte[]{80, 75, 3, 4, 20, 0, 8, 0, 8, 0, 60, -122, 15, 55, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 0, 0, 0, 48, -45, -43, -43, -43, -75, -75, 85, -48, -75, -125, 64, -123, -14, -14, 114, 61, 67, 35, -29, -76, -100, -60, -30, -116, -28, -116, -60, 18, -67, -28, -4, 92, 5, 27, 93, 48, 84, -80, -75, -43, 5, 1, 5, 46, 46, 0, 80, 75, 7, 8, -59, 14, -66, 79, 46, 0, 0, 0, 55, 0, 0, 0};
   private static final byte[] bannerPrefixA = new byte[]{80, 75, 3, 4, 20, 0, 8, 0, 8, 0, 28, -112, 34, 57, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 0, 0, 0, 48, 83, 8, -55, -56, 44, 86, 0, -94, -76, -94, -44, 84, -123, -78, -44, -94, -30, -52, -4, 60, -123, -4, 52, 5, 67, 35, 99, 5, -73, -100, -60, -30, 12, 5, -25, -116, -60, 18, -123, -32, -44, 34, -96, -92, 2, 0, 80, 75, 7, 8, 58, -43, -115, 68, 46, 0, 0, 0, 47, 0, 0, 0};
   private static final byte[] bannerLineB = new byte[]{80, 75, 3, 4, 20, 0, 8, 0, 8, 0, 78, -118, 15, 55, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 0, 0, 0, 48, 83, 112, 79, 45, 81, 40, -55, 72, 85, 72, 43, -51, -55, 81, 40, 75, 45, 42, -50, -52, -49, -77, 82, -56, 40, 41, 41, -80, -46, -41, 47, 47, 47, -41, 51, 52, 50, 78, -53, 73, 44, -50, 72, -50, 72, 44, -47, 75, -50, -49, -43, 79, 42, -83, -44, -53, 40, -55, -51, 81, 0, 0, 80, 75, 7, 8, 96, 66, -93, 95, 62, 0, 0, 0, 60, 0, 0, 0};
   private static final byte[] bannerPrefixB = new byte[]{80, 75, 3, 4, 20, 0, 8, 0, 8, 0, -22, -120, 15, 55, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 0, 0, 0, 48, 83, 8, 79, -51, 73, -50, -49, 77, 85, 40, -55, 87, 40, 45, 78, 85, 48, 52, 50, 86, 112, -53, 73, 44, -50, 80, 112, -50, 72, 44, 81, 8, 78, 45, 42, 75, 45, 82, 0, 0, 80, 75, 7, 8, 103, 46, 119, -22, 40, 0, 0, 0, 38, 0, 0, 0};
   private static final byte[] bannerPrefixC = new byte[]{80, 75, 3, 4, 20, 0, 8, 0, 8, 0, 5, -119, 15, 55, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 0, 0, 0, 48, 83, 8, -55, -56, 44, 86, 0, -94, 68, -123, -76, -46, -100, 28, -123, -78, -44, -94, -30, -52, -4, 60, -123, -4, 52, 5, 67, 35, 99, 5, -73, -100, -60, -30, 12, 5, -25, -116, -60, 18, -123, -32, -44, 34, -96, -92, 2, 0, 80, 75, 7, 8, 54, -43, 46, 26, 48, 0, 0, 0, 49, 0, 0, 0};
   private static final byte[] bannerMiddle = new byte[]{80, 75, 3, 4, 20, 0, 8, 0, 8, 0, 37, -119, 15, 55, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 0, 0, 0, 48, 83, 72, -53, 47, 82, 0, 0, 80, 75, 7, 8, 103, -57, 66, 124, 7, 0, 0, 0, 5, 0, 0, 0};
   private static final byte[] bannerSuffix = new byte[]{80, 75, 3, 4, 20, 0, 8, 0, 8, 0, 67, -119, 15, 55, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 0, 0, 0, 48, 83, 40, 45, 78, 45, 42, 86, -56, -55, 76, 78, -51, 43, 78, 5, 0, 80, 75, 7, 8, 114, 68, -77, -63, 16, 0, 0, 0, 14, 0, 0, 0};
   /**
    * The two status texts below replace the numeric status in the banner, chosen in checkLicense
    * by licence level when the status is 0.
    */
   private static final byte[] zeroStatusText = new byte[]{80, 75, 3, 4, 20, 0, 8, 0, 8, 0, 93, -119, 15, 55, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 0, 0, 0, 48, 43, -51, -53, -55, -52, -51, 44, 81, 40, 40, -54, 7, 0, 80, 75, 7, 8, -43, 39, 32, -93, 13, 0, 0, 0, 11, 0, 0, 0};
   private static final byte[] defaultZeroStatusText = new byte[]{80, 75, 3, 4, 20, 0, 8, 0, 8, 0, 120, -119, 15, 55, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 0, 0, 0, 48, 43, -51, -53, -55, -52, -51, 44, 1, 0, 80, 75, 7, 8, -91, 81, 118, -88, 9, 0, 0, 0, 7, 0, 0, 0};
   public static boolean initialized = false;
   /**
    * initAllowedHosts clears this policy and rebuilds it, so any domains added elsewhere before
    * that call are lost.
    */
   private static CrossDomainPolicy hostFilter = new CrossDomainPolicy();
   /**
    * Taken once when the class loads, so it marks class initialisation rather than the end of
    * startup.
    */
   public static final long startTime = System.currentTimeMillis();
   /**
    * 24 h × 60 min × 60 s × 1000 ms = 86400000 ms in one day.
    */
   public static long dayMillis = 86400000L;
   public static String red5Application;
   public static boolean rtmpEnabled;
   public static String rtmpHost;
   public static int rtmpPort;
   public static boolean legacyFlag;
   public static String bindHost;
   public static int defaultHttpPort;
   public static int rtmpListenWorkers;
   public static int rtmpMessageHandleWorkers;
   public static int defaultMinThreads;
   public static int defaultMaxThreads;
   public static int minMemory;
   public static int maxMemory;
   public static String loginSetting;
   /**
    * Address of the HTTP side that serves and takes files, once it listens.
    */
   public static String fileServer = "";
   public static long lastCheckTime;
   public static long lastReportTime;
   /**
    * uuidLength 36 set below is the length of the canonical UUID.toString() form, 32 hex digits
    * plus 4 hyphens, and loadOrCreateServerUuid rejects any stored id of a different length.
    */
   private static String uuidPath;
   private static int uuidLength;
   private static DatabasePool listener;
   private static AbstractConnectionPool databaseSettings;
   private static DataManager dataManager;
   private static DataContext registry;
   /**
    * Created in loadOrCreateServerUuid and then filled by loadServerConfig; it stays null until
    * the first of these runs.
    */
   private static ConnectionTarget serverSettings;
   private static SessionManager handler;
   private static ChatServerInitializer sessionManager;
   public static String defaultTag;
   private static final GlobalConfigHolder configLoader;
   public static boolean databaseEnabled;
   public static String databaseHost;
   public static int databasePort;
   private static String databaseMode;
   private static Template velocityTemplate;
   private static final LogUtil logUtil;
   /**
    * Keyed by lower-cased username so that lookups ignore case; loadSuperAdmins fills it.
    */
   private static ConcurrentHashMap superAdmins;
   private static final ClientRegistry dispatcher;
   private static final ArrayList noLimitIps;
   /**
    * Uses the default zone until loadGlobalConfig sets it to the configured GMT offset.
    */
   public static final SimpleDateFormat timestampFormat;
   private static final ConnectionManager tokenStore;
   /**
    * Keeps "localhost" unless resolveLocalHost gets the machine's address.
    */
   private static String localHostAddress;

   // Reads the stored server id; a missing or malformed one is replaced by a new random id.
   public static void loadOrCreateServerUuid() {
      // Starting empty makes a missing file fail the length check below, so it takes the same path
      // as a malformed id.
      String uuid = "";

      try {
         File file = new File(uuidPath);
         if (file.exists()) {
            RandomAccessFile raf = new RandomAccessFile(uuidPath, "r");
            try {
               // readUTF expects the two-byte length prefix that writeUTF produces below, so a
               // file written by other means will usually be read as garbage and then replaced.
               uuid = raf.readUTF();
            } finally {
               raf.close();
            }
         }

         // Throwing sends a wrong-length id into the catch block, so the replace-and-save code
         // exists only once.
         if (uuid.length() != uuidLength) {
            throw new Exception();
         }
      } catch (Exception e) {
         uuid = UUID.randomUUID().toString();

         // A failed write is ignored: the new id is still used for this run, but a different one
         // will be created on the next start.
         try {
            RandomAccessFile raf = new RandomAccessFile(uuidPath, "rw");
            raf.writeUTF(uuid);
            raf.close();
         } catch (Exception ignored) {
         }
      }

      // Each call builds a new ConnectionTarget; calling this after loadServerConfig would discard
      // the host and port values already set.
      serverSettings = new ConnectionTarget(uuid);
   }

   public static void checkLicense() {
      // The licence object is assigned here and its size() is read as a result code: -1 to -4 each
      // print a message and end the process, and any other value goes on to the banner logic.
      int checkResult = (license = new ArchiveTemplate()).size();
      if (checkResult == -2) {
         System.out.println(CompressionUtil.decompress(codeMinusTwoMessage));
         System.exit(1);
      } else if (checkResult == -4) {
         System.out.println(CompressionUtil.decompress(codeMinusFourMessage));
         System.exit(1);
      } else if (checkResult == -3) {
         System.out.println(CompressionUtil.decompress(codeMinusThreeMessage));
         System.exit(1);
      } else if (checkResult == -1) {
         // Only the -1 case resets the licence object before exiting.
         license.reset();
         System.out.println(CompressionUtil.decompress(licenseFailureMessage));
         System.exit(1);
      }

      // The banner shows the numeric status as text unless a branch below replaces it.
      String statusText = String.valueOf(license.currentEntry().getStatus());
      if (!(license instanceof ArchiveTemplate)) {
         if (license instanceof ServerVerifier) {
            // A status of 0 is shown as one of two texts: licence levels 2 and 3 get
            // zeroStatusText, and every other level gets defaultZeroStatusText.
            if (license.currentEntry().getStatus() == 0) {
               if (license.currentEntry().getLevel() != 2 && license.currentEntry().getLevel() != 3) {
                  statusText = CompressionUtil.decompress(defaultZeroStatusText);
               } else {
                  statusText = CompressionUtil.decompress(zeroStatusText);
               }
            }

            System.out.println(CompressionUtil.decompress(bannerTop));
            System.out.println(CompressionUtil.decompress(bannerPrefixB) + CompressionUtil.decompress(bannerInsert));
            System.out.println(CompressionUtil.decompress(bannerPrefixC) + CompressionUtil.decompress(bannerInsert) + CompressionUtil.decompress(bannerMiddle) + statusText + CompressionUtil.decompress(bannerSuffix));
            System.out.println(CompressionUtil.decompress(bannerBottom));
            // The token line is printed only when the token is non-empty.
            if (license.currentEntry().getToken().length() > 0) {
               System.out.println(license.currentEntry().getToken());
            }
         } else {
            license.reset();
            System.out.println(CompressionUtil.decompress(licenseFailureMessage));
            System.exit(1);
         }

      } else {
         // Only level 5 together with status 10 passes; the banner then embeds statusText, here
         // "10", between bannerMiddle and bannerSuffix. Any other pair prints the failure message
         // and exits.
         if (license.currentEntry().getLevel() == 5 && license.currentEntry().getStatus() == 10) {
            System.out.println(CompressionUtil.decompress(bannerTop));
            System.out.println(CompressionUtil.decompress(bannerPrefixA) + CompressionUtil.decompress(bannerInsert) + CompressionUtil.decompress(bannerMiddle) + statusText + CompressionUtil.decompress(bannerSuffix));
            System.out.println(CompressionUtil.decompress(bannerLineB));
            System.out.println(CompressionUtil.decompress(bannerBottom));
         } else {
            System.out.println(CompressionUtil.decompress(licenseFailureMessage));
            System.exit(1);
         }

      }
   }

   /**
    * Reads the global config tree into serverSettings and the static fields. Any exception ends
    * the process, including a missing required node, a non-numeric port, or an os.name shorter
    * than three characters.
    */
   public static void loadServerConfig() {
      try {
         String osName = System.getProperty("os.name");
         // Only the first three characters are compared, case-insensitively, so any os.name
         // starting with "Win" counts as Windows.
         isWindows = osName.substring(0, 3).equalsIgnoreCase("win");
         // The provider is added before the tree is fetched, so getGlobalConfig can already rely
         // on it.
         registry.addProvider(new DatabaseConfigProvider());
         Message2 config = configLoader.getGlobalConfig(true);
         Message2 root = config;
         Message2 connection = config.getChild("Connection");
         // Each of the three server addresses goes through resolveHost, so the licence can
         // override the configured ip.
         String primaryIpRaw = connection.getChild("primary-server").getParam("ip").getValue();
         String primaryHost = resolveHost(primaryIpRaw);
         serverSettings.setBindHost(primaryHost);
         serverSettings.setLocalPort(Integer.parseInt(connection.getChild("primary-server").getParam("port").getValue()));
         String secondaryIpRaw = connection.getChild("secondary-server").getParam("ip").getValue();
         String secondaryHost = resolveHost(secondaryIpRaw);
         serverSettings.setPublicHost(secondaryHost);
         serverSettings.setProxyPort(Integer.parseInt(connection.getChild("secondary-server").getParam("port").getValue()));
         // The enable flags are upper-cased before the compare, so "on", "On" and "ON" all enable
         // the server.
         serverSettings.setEnabled(connection.getChild("secondary-server").getParam("enable").getValue().toUpperCase().equals("ON"));
         String httpIpRaw = connection.getChild("http-server").getParam("ip").getValue();
         String httpHost = resolveHost(httpIpRaw);
         serverSettings.setServerHost(httpHost);
         serverSettings.setRemotePort(Integer.parseInt(connection.getChild("http-server").getParam("port").getValue()));
         serverSettings.setRunning(connection.getChild("http-server").getParam("enable").getValue().toUpperCase().equals("ON"));
         String documentRootRaw = connection.getChild("http-server").getParam("documentRoot").getValue();
         String documentRoot;
         // A blank documentRoot falls back to "../client" with the platform separator. A non-blank
         // one is normalised and must not be empty after trimming, which keeps normalizePath from
         // indexing an empty string.
         if (documentRootRaw.trim().length() > 0) {
            documentRoot = normalizePath(documentRootRaw);
         } else {
            documentRoot = "..".concat(fileSeparator).concat("client");
         }

         // The resolved root is written back into the tree, so the config stored at the end holds
         // the effective path and not the raw one.
         connection.getChild("http-server").addParam("documentRoot", documentRoot);
         serverSettings.setClientDir(documentRoot);
         serverSettings.setBufferSize(Integer.parseInt(connection.getChild("http-server").getParam("maxUPLoadSize").getValue()));
         // Global settings are read here, in the middle; they also decide the time zone and log
         // directory that later startup steps use.
         loadGlobalConfig(root);
         Message2 media = root.getChild("red5-media-server");
         red5Application = media.getParam("application").getValue();
         minMemory = Integer.parseInt(media.getParam("minmemory").getValue());
         maxMemory = Integer.parseInt(media.getParam("maxmemory").getValue());
         Message2 rtmp = media.getChild("rtmp-server");
         rtmpHost = rtmp.getParam("ip").getValue();
         rtmpPort = Integer.parseInt(rtmp.getParam("port").getValue());
         rtmpEnabled = rtmp.getParam("enable").getValue().equalsIgnoreCase("on");
         rtmpListenWorkers = Integer.parseInt(media.getChild("rtmp-listen-workers").getValue());
         rtmpMessageHandleWorkers = Integer.parseInt(media.getChild("rtmp-message-handle-workers").getValue());
         Message2 db = root.getChild("database-server");
         databaseEnabled = db.getParam("enable").getValue().equalsIgnoreCase("on");
         databaseHost = db.getParam("ip").getValue();
         databasePort = Integer.parseInt(db.getParam("port").getValue());
         Message2 mail = root.getChild("mail-smtp-server");
         boolean mailEnabled = mail.getParam("enable").getValue().equalsIgnoreCase("on");
         String host = mail.getChild("host").getValue();
         int port = Integer.parseInt(mail.getChild("port").getValue());
         String user = mail.getChild("auth-user").getValue();
         String password = mail.getChild("auth-password").getValue();
         boolean ssl = mail.getChild("ssl").getValue().equalsIgnoreCase("on");
         // The sender is built even when mail is disabled; the enable flag is passed in and not
         // checked here.
         mailConfig = new MailSender(host, port, user, password, ssl, mailEnabled);
         loadSuperAdmins(root);
         // The tree is stored last, after loadGlobalConfig may have written the first-run time
         // zone into it and after documentRoot was replaced.
         GlobalConfigHolder.storeConfig(root);
      } catch (Exception e) {
         System.out.println("Init global server configuration " + configPath + " error: " + e);
         System.out.println("Server Started failed");
         System.exit(1);
      }

   }

   // Keeps the configured address unless the licence entry requires its first tag instead.
   private static String resolveHost(String rawHost) {
      String resolved = rawHost;
      // A non-searchable licence entry replaces every address with its first tag; an empty tag
      // array would throw here, which ends the process through loadServerConfig's catch.
      if (!license.currentEntry().isSearchable()) {
         resolved = license.currentEntry().getTags()[0];
      }

      return resolved;
   }

   /**
    * Fills the worker counts, timeouts, paths, time zone, database mode and the list of IPs exempt
    * from the per-IP limit from the "Global" node. Missing optional nodes leave the defaults set
    * in the static block.
    */
   private static void loadGlobalConfig(Message2 root) {
      Message2 global = root.getChild("Global");
      messageHandleWorkers = Integer.parseInt(global.getChild("message-handle-workers").getValue());
      listenWorkers = Integer.parseInt(global.getChild("listen-workers").getValue());
      httpListenWorkers = Integer.parseInt(global.getChild("http-listen-workers").getValue());
      httpMessageHandleWorkers = Integer.parseInt(global.getChild("http-message-handle-workers").getValue());
      imInvitationHandleWorkers = Integer.parseInt(global.getChild("im-invitation-handle-workers").getValue());
      maxConnection = Integer.parseInt(global.getChild("max-connection").getValue());
      userTimeout = Integer.parseInt(global.getChild("user-timeout").getValue());
      userConnectionTimeout = Integer.parseInt(global.getChild("user-connection-timeout").getValue());
      userIdleTimeout = Integer.parseInt(global.getChild("user-idle-timeout").getValue());
      dataPath = global.getChild("data-path").getValue();
      logDir = global.getChild("admin-logs-path").getValue();
      // This node is optional; without it maxConnectionsPerIp stays at its default of 0.
      if (global.getChild("max-connections-per-ip") != null) {
         maxConnectionsPerIp = Integer.parseInt(global.getChild("max-connections-per-ip").getValue());
      }

      String timezoneId = "GMT";
      int timezoneOffset = 0;
      if (global.getChild("time-zone") != null) {
         // On the first run the offset comes from the system and is written back to the config.
         File firstrun = new File("firstrun");
         if (firstrun.exists()) {
            TimeZone tz = TimeZone.getDefault();
            // Integer division truncates toward zero, so a raw offset of +5:30 (19800000 ms) gives
            // 5 and -3:30 gives -3; half-hour zones lose their minutes.
            timezoneOffset = tz.getRawOffset() / 3600000;
         } else {
            timezoneOffset = Integer.parseInt(global.getChild("time-zone").getValue());
         }

         // The offset is clamped to the range -12 to 13, so a configured 20 becomes 13.
         if (timezoneOffset < -12) {
            timezoneOffset = -12;
         } else if (timezoneOffset > 13) {
            timezoneOffset = 13;
         }

         // Builds the zone id from the offset: -5 gives "GMT-5", 8 gives "GMT+8", and 0 leaves
         // plain "GMT".
         if (timezoneOffset < 0) {
            timezoneId = timezoneId + timezoneOffset;
         } else if (timezoneOffset > 0) {
            timezoneId = timezoneId + "+" + timezoneOffset;
         }

         // Only on the first run is the detected offset written back into the tree, so later
         // starts read the saved number instead of the system zone.
         if (firstrun.exists()) {
            global.getChild("time-zone").setValue(String.valueOf(timezoneOffset));
         }
      }

      TimeZone timeZone = TimeZone.getTimeZone(timezoneId);
      // This changes the default zone for the whole JVM, not just for this class.
      TimeZone.setDefault(timeZone);
      timestampFormat.setTimeZone(timeZone);
      System.out.println("Set System Timezone " + timezoneId);
      timeZoneId = timezoneId;
      timeZoneOffset = timezoneOffset;
      databaseMode = global.getChild("database-mode").getValue();
      // The exemption list node is required; blank entries are skipped, duplicates are kept, and a
      // second call appends to the same list.
      Iterator it = global.getChild("no-max-connections-per-ip-restriction-list").getChildren().iterator();

      while(it.hasNext()) {
         Message2 con = (Message2)it.next();
         String value = con.getValue().trim();
         if (value.length() > 0) {
            noLimitIps.add(value);
         }
      }

   }

   public static void initTemplateEngine() {
      // The template comes from the registry, so setRegistry must be called first if a different
      // DataContext is meant to supply it.
      velocityTemplate = registry.createMessageLogTemplate();
   }

   public static void initAllowedHosts() {
      // "localhost" is always allowed, followed by each comma-separated name from the licence
      // entry; the names are not trimmed, so "a, b" adds " b" with its leading space.
      hostFilter.clearDomains();
      hostFilter.addDomain("localhost");
      String[] filteredHostNames = license.currentEntry().getHostName().split(",");

      for(int i = 0; i < filteredHostNames.length; ++i) {
         hostFilter.addDomain(filteredHostNames[i]);
      }

      // The policy is built once, after all domains have been added.
      hostFilter.buildPolicy();
      // Keeps the raw comma-separated host string from the licence.
      loginSetting = license.currentEntry().getHostName();
   }

   public static void initLogging() {
      // The directory must exist and be writable, or be creatable; otherwise the process ends
      // before any logger is configured.
      File dir = new File(logDir);
      if (dir.exists()) {
         boolean isWriteable = dir.canWrite();
         if (!isWriteable) {
            System.out.println("Fatal Error: Log path: " + logDir + " can't write");
            System.exit(1);
         }
      } else if (!dir.mkdirs()) {
         System.out.println("Fatal Error: Data path: " + logDir + " can't create");
         System.exit(1);
      }

      // logDir comes from admin-logs-path in loadGlobalConfig, so this method must run after
      // loadServerConfig for the configured path to apply.
      String wapperAccessLogFile = logDir + fileSeparator + accessLogName;
      String wapperErrorLogFile = logDir + fileSeparator + errorLogName;
      String wapperVerboseLogFile = logDir + fileSeparator + verboseLogName;

      try {
         int loggerLevel = logMode;
         String rollingLogger = wapperErrorLogFile;
         String wapperLogFile = wapperAccessLogFile;
         String rollingVerboseLogFile = wapperVerboseLogFile;
         // Backslashes become forward slashes so that Windows paths appear in the generated XML
         // with forward slashes; the paths are inserted unescaped, so a quote in a path breaks the
         // parse and is caught below.
         String snippet = rollingVerboseLogFile.replace('\\', '/');
         String rollingAccessLogFile = wapperLogFile.replace('\\', '/');
         String rollingErrorLogFile = rollingLogger.replace('\\', '/');
         DocumentBuilderFactory builderFactory = DocumentBuilderFactory.newInstance();
         DocumentBuilder builder = builderFactory.newDocumentBuilder();
         StringBuffer buffer = new StringBuffer();
         buffer.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
         buffer.append("<log4j:configuration xmlns:log4j=\"http://jakarta.apache.org/log4j/\">");
         // Builds a log4j XML configuration as a string and feeds it to DOMConfigurator. AInfo
         // takes only INFO and AError takes only ERROR, so WARN and DEBUG go nowhere unless
         // logMode adds the console (DEBUG only) or the verbose file (no filter, all levels).
         if (loggerLevel == 0) {
            buffer.append("<appender name=\"stdout\" class=\"org.apache.log4j.ConsoleAppender\">");
            buffer.append("<layout class=\"org.apache.log4j.PatternLayout\">");
            buffer.append("<param name=\"ConversionPattern\" value=\"%d{yyyy-MM-dd hh:mm:ss,SSS a z} %-5p - %m%n\"/>");
            buffer.append("</layout>");
            buffer.append("<filter class=\"org.apache.log4j.varia.LevelRangeFilter\">");
            buffer.append("<param name=\"LevelMin\" value=\"DEBUG\"/>");
            buffer.append("<param name=\"LevelMax\" value=\"DEBUG\"/>");
            buffer.append("</filter>");
            buffer.append("</appender>");
         }

         if (loggerLevel == 1) {
            buffer.append("<appender name=\"Verbose\" class=\"org.apache.log4j.DailyRollingFileAppender\">");
            buffer.append("<layout class=\"org.apache.log4j.PatternLayout\">");
            buffer.append("<param name=\"ConversionPattern\" value=\"%d{yyyy-MM-dd hh:mm:ss,SSS a z} %-5p - %m%n\"/>");
            buffer.append("</layout>");
            buffer.append("<param name=\"File\" value=\"" + snippet + "\"/>");
            // The date pattern rolls each file daily; the day field "d" is not zero-padded.
            buffer.append("<param name=\"DatePattern\" value=\"'.'yyyy-MM-d\"/>");
            buffer.append("</appender>");
         }

         buffer.append("<appender name=\"AInfo\" class=\"org.apache.log4j.DailyRollingFileAppender\">");
         buffer.append("<layout class=\"org.apache.log4j.PatternLayout\">");
         buffer.append("<param name=\"ConversionPattern\" value=\"%d{yyyy-MM-dd hh:mm:ss,SSS a z} %-5p - %m%n\"/>");
         buffer.append("</layout>");
         buffer.append("<param name=\"File\" value=\"" + rollingAccessLogFile + "\"/>");
         buffer.append("<param name=\"DatePattern\" value=\"'.'yyyy-MM-d\"/>");
         buffer.append("<filter class=\"org.apache.log4j.varia.LevelRangeFilter\">");
         buffer.append("<param name=\"LevelMin\" value=\"INFO\"/>");
         buffer.append("<param name=\"LevelMax\" value=\"INFO\"/>");
         buffer.append("</filter>");
         buffer.append("</appender>");
         buffer.append("<appender name=\"AError\" class=\"org.apache.log4j.DailyRollingFileAppender\">");
         buffer.append("<layout class=\"org.apache.log4j.PatternLayout\">");
         buffer.append("<param name=\"ConversionPattern\" value=\"%d{yyyy-MM-dd hh:mm:ss,SSS a z} %-5p - %m%n\"/>");
         buffer.append("</layout>");
         buffer.append("<param name=\"File\" value=\"" + rollingErrorLogFile + "\"/>");
         buffer.append("<param name=\"DatePattern\" value=\"'.'yyyy-MM-d\"/>");
         buffer.append("<filter class=\"org.apache.log4j.varia.LevelRangeFilter\">");
         buffer.append("<param name=\"LevelMin\" value=\"ERROR\"/>");
         buffer.append("<param name=\"LevelMax\" value=\"ERROR\"/>");
         buffer.append("</filter>");
         buffer.append("</appender>");
         buffer.append("<root>");
         buffer.append("<priority value=\"ALL\"/>");
         if (loggerLevel == 0) {
            buffer.append("<appender-ref ref=\"stdout\"/>");
         }

         if (loggerLevel == 1) {
            buffer.append("<appender-ref ref=\"Verbose\"/>");
         }

         buffer.append("<appender-ref ref=\"AInfo\"/>");
         buffer.append("<appender-ref ref=\"AError\"/>");
         buffer.append("</root>");
         buffer.append("</log4j:configuration>");
         ByteArrayInputStream is = new ByteArrayInputStream(buffer.toString().getBytes("UTF-8"));
         Document document = builder.parse(is);
         Element root = document.getDocumentElement();
         DOMConfigurator.configure(root);
      } catch (Exception e) {
         System.out.println("Init logging in " + logDir + " error: " + e);
      }

   }

   /**
    * On failure the address stays "localhost", the value the static block set.
    */
   public static void resolveLocalHost() {
      try {
         localHostAddress = InetAddress.getLocalHost().getHostAddress();
      } catch (UnknownHostException ignored) {
      }

   }

   /**
    * Prints a startup notice and, when the server settings report closed, a test URL, and on
    * Windows first runs it also writes shortcut files.
    */
   public static void announceServerUrl() {
      System.out.println("123 Flash Chat Server has been Started!");
      if (serverSettings.isClosed()) {
         String serverHost = null;
         // A wildcard host is shown as this machine's resolved address, so resolveLocalHost should
         // run before this.
         if (serverSettings.getServerHostRaw().equals("*")) {
            serverHost = localHostAddress;
         } else {
            serverHost = serverSettings.getServerHostRaw();
         }

         // Only on Windows is the placeholder replaced with the real host; elsewhere users are
         // told to replace it themselves.
         String url = "http://<your_server_ip_address>";
         if (isWindows) {
            url = "http://" + serverHost;
         }

         if (serverSettings.getRemotePort() != 80) {
            url = url + ":" + serverSettings.getRemotePort();
         }

         if (isWindows) {
            String urlTxt = url;
            File fileFirstrun = new File("firstrun");
            // The two shortcut files go into the parent directory; the admin one appends
            // "/admin-panel.html" to the same URL line.
            if (fileFirstrun.exists() && fileFirstrun.canWrite()) {
               try {
                  String contents = "[InternetShortcut]" + lineSeparator;
                  contents = contents + "URL=" + urlTxt;
                  PrintWriter fw = new PrintWriter(new FileOutputStream("..".concat(fileSeparator).concat("standard.url"), false));
                  fw.println(contents);
                  fw.flush();
                  fw.close();
                  fw = new PrintWriter(new FileOutputStream("..".concat(fileSeparator).concat("admin_panel.url"), false));
                  fw.println(contents + "/admin-panel.html");
                  fw.flush();
                  fw.close();
               } catch (Exception ignored) {
               }
            }
         }

         // Deleting the marker ends first-run handling, so loadGlobalConfig reads the saved offset
         // on later starts; this happens only inside the closed branch.
         File fileFirstrunx = new File("firstrun");
         if (fileFirstrunx.exists() && fileFirstrunx.canWrite()) {
            fileFirstrunx.delete();
         }

         System.out.println("You can open this url to test: " + url);
         if (!isWindows) {
            System.out.println("Replace <your_server_ip_address> with the real one");
         }
      }

   }

   public static CrossDomainPolicy getHostFilter() {
      return hostFilter;
   }

   public static ZipTemplates getLicense() {
      return license;
   }

   /**
    * Compares the peer's address text with the bind host as exact strings; a peer whose address
    * cannot be read becomes "" and so fails the compare.
    */
   public static boolean isServerAddress(ProtocolSession con) {
      boolean retval = false;
      String remoteHost = null;

      String serverAddress;
      try {
         remoteHost = con.getRemoteInetAddress().getHostAddress();
      } catch (Exception e) {
         remoteHost = "";
      }

      // With a wildcard bind only connections from the IPv4 loopback address count as the server's
      // own.
      if (serverSettings.getBindHostRaw().equals("*")) {
         serverAddress = "127.0.0.1";
      } else {
         serverAddress = serverSettings.getBindHostRaw();
      }

      retval = remoteHost.equals(serverAddress);
      return retval;
   }

   public static DatabasePool getListener() {
      return listener;
   }

   public static DataContext getRegistry() {
      return registry;
   }

   public static ConnectionTarget getServerSettings() {
      return serverSettings;
   }

   public static SessionManager getHandler() {
      return handler;
   }

   public static void initSessionManager() {
      RoomInfo tmpLicense = license.currentEntry();
      // Picks the initializer by licence level: 2 gives ClusterSessionManager, 3 gives
      // VirtualHostConfigurer, 6 gives MaxLoadRoomHandler, and any other level the base
      // ChatServerInitializer.
      sessionManager = (ChatServerInitializer)(tmpLicense.getLevel() == 2 ? new ClusterSessionManager() : (tmpLicense.getLevel() == 3 ? new VirtualHostConfigurer() : (tmpLicense.getLevel() == 6 ? new MaxLoadRoomHandler() : new ChatServerInitializer())));
   }

   public static void initHandler() {
      RoomInfo tmpLicense = license.currentEntry();
      // A licence page size above 1 selects ChannelRouter; 1 or less gives the plain
      // SessionManager.
      handler = (SessionManager)(tmpLicense.getPageSize() > 1 ? new ChannelRouter() : new SessionManager());
   }

   public static ChatServerInitializer getSessionManager() {
      return sessionManager;
   }

   public static GlobalConfigHolder getConfigLoader() {
      return configLoader;
   }

   public static String getDatabaseMode() {
      return databaseMode;
   }

   /**
    * Builds the storage the configured database-mode names; the process ends when it can't.
    */
   public static void initStorage() {
      if (!DatabasePoolFactory.initStorage()) {
         System.out.println("Init storage error, database-mode " + databaseMode);
         System.exit(1);
      }
   }

   public static void setDatabaseSettings(AbstractConnectionPool settings) {
      databaseSettings = settings;
   }

   public static AbstractConnectionPool getDatabase() {
      return databaseSettings;
   }

   public static void setDataManager(DataManager manager) {
      dataManager = manager;
      // A non-null data store is passed on to the pool factory; a manager without one is kept but
      // changes nothing there.
      if (manager.getDataStore() != null) {
         DatabasePoolFactory.useStore(manager.getDataStore());
      }
   }

   public static void setListener(DatabasePool listener) {
      JChatServerConfig.listener = listener;
   }

   public static Template getVelocityTemplate() {
      return velocityTemplate;
   }

   public static LogUtil getLogUtil() {
      return logUtil;
   }

   /**
    * The host and super-admin nodes are both optional, and a missing one leaves the map unchanged.
    * Each child needs name, passwd and md5 params, and md5 is on only when it equals "on" in any
    * case.
    */
   private static void loadSuperAdmins(Message2 root) {
      Message2 node = root.getChild("host");
      if (node != null) {
         node = node.getChild("super-admin");
         if (node != null) {
            Iterator it = node.getChildren().iterator();

            while(it.hasNext()) {
               Message2 mc = (Message2)it.next();
               String name = mc.getParam("name").getValue();
               String passwd = mc.getParam("passwd").getValue();
               boolean md5Flag = mc.getParam("md5").getValue().equalsIgnoreCase("on");
               AccountCredentials user = new AccountCredentials(name, passwd, md5Flag, "superadmin");
               // The first entry wins among names that differ only in case: "Admin" then "admin"
               // keeps the first and ignores the second.
               if (!superAdmins.containsKey(user.getUsername().toLowerCase())) {
                  superAdmins.put(user.getUsername().toLowerCase(), user);
               }
            }

         }
      }
   }

   public static boolean isSuperAdmin(String username) {
      // Lower-casing matches the keys stored by loadSuperAdmins; a null username throws here.
      return superAdmins.containsKey(username.toLowerCase());
   }

   public static AccountCredentials getSuperAdmin(String username) {
      return (AccountCredentials)superAdmins.get(username.toLowerCase());
   }

   /**
    * The first configured super-admin, or null when none is configured.
    */
   public static AccountCredentials getAdminsOrNull() {
      Iterator it = superAdmins.values().iterator();
      return it.hasNext() ? (AccountCredentials)it.next() : null;
   }

   /**
    * The room options every group starts with; none are set by default.
    */
   public static AbstractRoomOption getRoomOption() {
      return roomOption;
   }

   public static ClientRegistry getDispatcher() {
      return dispatcher;
   }

   public static boolean isNoLimitIp(String ip) {
      // This is an exact string match with a linear scan over the list built in loadGlobalConfig.
      return noLimitIps.contains(ip);
   }

   public static void setRegistry(DataContext registry) {
      JChatServerConfig.registry = registry;
   }

   public static ConnectionManager getTokenStore() {
      return tokenStore;
   }

   public static String getLocalHostAddress() {
      return localHostAddress;
   }

   // Converts separators to the platform's and drops one trailing separator.
   public static String normalizePath(String path) {
      String toReturn = null;
      if (fileSeparator.equals("\\")) {
         // replaceAll takes regex patterns, so "\\\\" as a pattern matches one backslash and as a
         // replacement writes one; on Windows "C:/chat/client/" becomes "C:\chat\client".
         toReturn = path.replaceAll("/", "\\\\");
      } else {
         toReturn = path.replaceAll("\\\\", "/");
      }

      // Only one trailing separator is dropped, so "a//" on Unix gives "a/"; an empty path throws
      // here because substring gets -1.
      if (toReturn.substring(toReturn.length() - 1).equals(fileSeparator)) {
         toReturn = toReturn.substring(0, toReturn.length() - 1);
      }

      return toReturn;
   }

   static {
      // Sets every default that the loaders above overwrite; the fields left unset by the config
      // keep these values.
      versions = new ArrayList();
      versions.add("7.0.0-1211");
      versions.add("7.1.0-0210");
      versions.add("7.2.0-0430");
      versions.add("7.3.0-0608");
      versions.add("7.4.0-0723");
      versions.add("7.5.0-0915");
      pendingList = new ArrayList();
      groupsPath = "etc".concat(fileSeparator).concat("groups");
      String[] databaseBackup = new String[]{"CommonDB.xml", "Mysql.xml", "ODBC.xml", "Oracle.xml"};
      new String("..".concat(fileSeparator).concat("client"));
      userTimeout = 300;
      userConnectionTimeout = 30;
      userIdleTimeout = 300;
      maxConnection = 10000;
      messageHandleWorkers = 50;
      listenWorkers = 20;
      httpListenWorkers = 20;
      dataPath = "data";
      ipCountryFile = "ip-to-country.csv";
      // The config path is relative, so it is resolved against the process's working directory, as
      // are the uuid file, the "firstrun" marker and the default log directory.
      configPath = "etc".concat(fileSeparator).concat("fcserver.xml");
      databaseTypes = new HashMap();
      databaseTypes.put(String.valueOf(0), "None");
      databaseTypes.put(String.valueOf(1), "Mysql");
      databaseTypes.put(String.valueOf(2), "Oracle");
      databaseTypes.put(String.valueOf(3), "Common");
      databaseTypes.put(String.valueOf(4), "URL");
      databaseTypes.put(String.valueOf(5), "ODBC");
      databaseTypes.put(String.valueOf(6), "Default");
      databaseTypes.put(String.valueOf(7), "Derby");
      logDir = "logs";
      accessLogName = "access.log";
      errorLogName = "error.log";
      verboseLogName = "verbose.log";
      statsCounter = new Md5Hasher();
      maxConnectionsPerIp = 0;
      timeZoneOffset = 0;
      timeZoneId = "GMT";
      isWindows = false;
      marker = "u00D8:u00D4";
      modeNone = 0;
      modeMysql = 1;
      modeOracle = 2;
      modeCommon = 3;
      modeUrl = 4;
      modeOdbc = 5;
      modeDefault = 6;
      stateIdle = 0;
      stateActive = 1;
      stateStopped = 2;
      httpMessageHandleWorkers = 10;
      imInvitationHandleWorkers = 1;
      red5Application = "123flashchat";
      rtmpEnabled = true;
      rtmpHost = "*";
      rtmpPort = 1935;
      legacyFlag = false;
      bindHost = "*";
      defaultHttpPort = 8088;
      rtmpListenWorkers = 5;
      rtmpMessageHandleWorkers = 10;
      defaultMinThreads = 5;
      defaultMaxThreads = 10;
      minMemory = 8;
      maxMemory = 8;
      loginSetting = "*";
      lastCheckTime = 0L;
      lastReportTime = 0L;
      uuidPath = "etc".concat(fileSeparator).concat("uuid");
      uuidLength = 36;
      // The registry is created here so that loadServerConfig can add its provider before any
      // setRegistry call.
      registry = new DataContext();
      defaultTag = "e1";
      configLoader = new GlobalConfigHolder();
      databaseEnabled = true;
      databaseHost = "localhost";
      databasePort = 9001;
      databaseMode = "Derby";
      logUtil = new LogUtil();
      superAdmins = new ConcurrentHashMap();
      dispatcher = new ClientRegistry();
      noLimitIps = new ArrayList();
      // Minute precision; its zone is replaced in loadGlobalConfig.
      timestampFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
      tokenStore = new ConnectionManager();
      localHostAddress = "localhost";
   }
}
