package unnamed;

import java.io.File;

import com.alsara.jchat.JChatServerConfig;

public final class DefaultHttpServer extends NioSocketServer {

  /**
   * Relative to the working directory, e.g. "../client" on Unix.
   */
  private static String clientDir = ".." + File.separator +  "client";
  
  /**
   * Only stores the settings; the acceptor is built later in prepare().
   */
  public DefaultHttpServer(String host, int port, int iothreads, int backlog) {
    // configure and setup the acceptor
    setHost(host);
    setPort(port);
    setThreadCount(iothreads);
    setBacklog(backlog);
  }
  
  @Override
  protected final void prepare() {
    // Defaults are used only when no handler is set. If registering the file service fails, it is
    // logged, and the router is never added to the chain.
    if(getHandler() == null) {
      logger.info("No Http Transport IO Handler associated - using defaults");
      HttpTransport acceptor = new HttpTransport();
      HttpServiceHandler httpHandler = new DefaultHttpServiceHandler();
      acceptor.setServiceHandler(httpHandler);
      setAcceptor(acceptor);
      
      try {
        HandlerRegistry2 registry = new HandlerRegistry2();
        registerServices(registry, httpHandler);
        registry.register("fileservice", new FileService("/",getDocumentRoot()));            
        RequestRouter router = new RequestRouter();
        router.setHandler(registry);
        
        httpHandler.getChain().add(router);
      } catch(Exception ex) {
        logger.error("Init http server file service error: " + ex);
      }
    }
  }

  /**
   * The configured &lt;http-server documentRoot&gt; (JChatServerConfig resolves a blank one to
   * ../client), or ../client when no configuration is loaded.
   */
  private static String getDocumentRoot() {
    ConnectionTarget settings = JChatServerConfig.getServerSettings();
    if (settings != null && settings.getClientDir() != null && settings.getClientDir().length() > 0) {
      return settings.getClientDir();
    }
    return clientDir;
  }

  /**
   * Registers the HTTP jobs under the paths they serve and adds their routers to the chain, ahead
   * of the file service:
   * <ul>
   * <li>last path segment (DataApiRouter): rooms.xml, online.xml, roomonlineusers.js, preview.html,
   * robotmessage, talkmessage, restartgroup, chat;</li>
   * <li>path without its last segment (HttpRequestDispatcher): /upload (file transfer, e.g.
   * POST /upload/file?g=..&amp;fn=..), /imageupload (image transfer, e.g. POST /imageupload/image?g=..);</li>
   * <li>first path segment (HttpPathRouter): download (GET /download?g=..&amp;fn=..[&amp;pv=1]).</li>
   * </ul>
   * A job whose data folder can't be used is left out, and logged.
   */
  private void registerServices(HandlerRegistry2 registry, HttpServiceHandler httpHandler) {
    registry.register("rooms.xml", new RoomListHandler());
    registry.register("online.xml", new OnlineStatusHandler());
    registry.register("roomonlineusers.js", new RoomOnlineUsersScriptHandler());
    registry.register("preview.html", new PreviewHttpHandler());
    registry.register("robotmessage", new RobotMessageServlet());
    registry.register("talkmessage", new TalkMessageHandler());
    registry.register("restartgroup", new GroupPageHandler2());
    registry.register("chat", new HttpChatBridge());

    String dataPath = JChatServerConfig.dataPath != null ? JChatServerConfig.dataPath : "data";
    // the upload limit in KB (<http-server maxUPLoadSize>)
    int maxUploadSize = JChatServerConfig.getServerSettings() != null
        && JChatServerConfig.getServerSettings().getBufferSize() > 0
        ? JChatServerConfig.getServerSettings().getBufferSize() : 1024;
    registry.register("download", new ImageFileHandler(dataPath));
    try {
      registry.register("/upload", new GroupRequestGuard(dataPath, maxUploadSize));
    } catch (Exception ex) {
      logger.error("Init http file upload error: " + ex);
    }
    try {
      // uploaded images go below the document root, so the file service serves them
      registry.register("/imageupload", new GroupPageHandler(getDocumentRoot() + File.separator + "imageupload", maxUploadSize));
    } catch (Exception ex) {
      logger.error("Init http image upload error: " + ex);
    }

    DataApiRouter api = new DataApiRouter();
    api.setHandler(registry);
    HttpRequestDispatcher uploads = new HttpRequestDispatcher();
    uploads.setHandler(registry);
    HttpPathRouter downloads = new HttpPathRouter();
    downloads.setHandler(registry);
    httpHandler.getChain().add(api);
    httpHandler.getChain().add(uploads);
    httpHandler.getChain().add(downloads);
  }
}
