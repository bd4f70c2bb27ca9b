package unnamed;

import java.io.File;

public final class DefaultHttpServer extends NioSocketServer {
  
  /**
   * Relative to the working directory, e.g. "../client" on Unix.
   */
  private static String clientDir = ".." + File.separator +  "client";
  
  /**
   * Only stores the settings; the acceptor is built later in configureDefaults.
   */
  public DefaultHttpServer(String host, int port, int iothreads, int backlog) {
    // configure and setup the acceptor
    setHost(host);
    setPort(port);
    setThreadCount(iothreads);
    setBacklog(backlog);
  }
  
  @Override
  protected final void configureDefaults() {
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
        registry.register("fileservice", new FileService("/",clientDir));            
        RequestRouter router = new RequestRouter();
        router.setRegistry(registry);
        
        httpHandler.getChain().add(router);
      } catch(Exception ex) {
        logger.error("Init http server file service error: " + ex);
      }
    }
  }
}
