/*
 * Runs a MINA NioSocketAcceptor set up from the inherited socket settings. startServer checks the
 * port, runs the prepare hook, and creates an acceptor unless one was injected. It then optionally
 * adds an ordered thread-pool filter, installs the handler, binds to the host and port, and
 * registers the exception monitor globally. If any step throws, the finally block disposes the
 * acceptor and executor. stopServer releases both, and setHandler and setAcceptor only take effect
 * if called before startServer.
 */
package unnamed;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

import org.apache.mina.common.DefaultIoFilterChainBuilder;
import org.apache.mina.common.ExceptionMonitor;
import org.apache.mina.common.IoAcceptor;
import org.apache.mina.common.IoHandler;
import org.apache.mina.filter.executor.ExecutorFilter;
import org.apache.mina.filter.executor.OrderedThreadPoolExecutor;
import org.apache.mina.filter.logging.LogLevel;
import org.apache.mina.transport.socket.nio.NioProcessor;
import org.apache.mina.transport.socket.nio.NioSocketAcceptor;

import com.alsara.core.util.NamedThreadFactory;

/**
 * <p>
 * This class represents a socket server based on the MINA NIO acceptor.
 * </p>
 */

public class NioSocketServer extends SocketServerConfig implements Listener
{
  private IoHandler handler;
  private IoAcceptor acceptor;
  private ExecutorService executor;
  private boolean started = false;

  /**
   * Hook called before the acceptor is set up.
   */
  protected void prepare()
  {}

  /**
   * Set by startServer to the address it binds.
   */
  private InetSocketAddress localAddress;

  public final InetSocketAddress getLocalAddress()
  {
    return this.localAddress;
  }

  public final IoHandler getHandler()
  {
    return this.handler;
  }

  public final void setHandler(IoHandler handler)
  {
    this.handler = handler;
  }

  private ExceptionMonitor exceptionMonitor;
  private LogLevel logLevel = LogLevel.WARN;

  public final void startServer() throws IOException
  {
    boolean successful = false;

    try
    {
  
      this.checkPortAvailable();
  
      this.prepare();
  
      // A default monitor is created only when none was supplied through setExceptionMonitor.
      if (this.exceptionMonitor == null)
      {
        this.exceptionMonitor = new ServerExceptionMonitor();
      }
  
      if (this.acceptor == null)
      {
        NioSocketAcceptor server = null;
        // A thread count of 0 gives a NioProcessor running on ThreadPerTaskExecutor; any other
        // value is passed to the acceptor as its processor count.
        if (this.getThreadCount() == 0)
        {
          server = new NioSocketAcceptor(new NioProcessor(new ThreadPerTaskExecutor(this)));
        }
        else
        {
          server =
              new NioSocketAcceptor(this.getThreadCount());
        }
  
        // Address reuse allows the port to be bound again soon after a stop, a negative linger
        // leaves SO_LINGER off, and 100 is the socket's pending-connection queue.
        server.setReuseAddress(true);
        server.getSessionConfig().setReuseAddress(true);
        server.getSessionConfig().setSoLinger(-1);
        server.setBacklog(100);
  
        this.acceptor = server;
      }
  
      final DefaultIoFilterChainBuilder fac = this.acceptor.getFilterChain();
  
      // The pool is added only when both the thread count and getBacklog are positive; here
      // getBacklog is the pool's maximum size. For example, a thread count of 4 and a backlog of
      // 20 give 0 to 20 threads, and idle threads end after 300 seconds.
      final boolean flag = (this.getThreadCount() > 0 && this.getBacklog() > 0);
  
      if (this.executor == null && flag)
      {
        // OrderedThreadPoolExecutor keeps the events of one session in order while different
        // sessions run in parallel.
        this.executor =
            new OrderedThreadPoolExecutor(0,
                                          this.getBacklog(),
                                          300L,
                                          TimeUnit.SECONDS,
                                          new NamedThreadFactory());
        fac.addLast("threadPool", new ExecutorFilter(this.executor));
      }
  
      this.acceptor.setHandler(this.handler);
  
      final String s = this.getHost();
      final String hs = (s.equals("*")) ? "0.0.0.0" : getHost();
      this.localAddress = new InetSocketAddress(hs, getPort());
      this.acceptor.bind(this.localAddress);
      // The monitor is installed globally only after a successful bind.
      ExceptionMonitor.setInstance(this.exceptionMonitor);
  
      successful = true;
    }
    finally
    {
      // Cleanup runs only when start failed after an acceptor existed; a failure in
      // checkPortAvailable or prepare leaves only a previously injected acceptor to dispose.
      if (!successful && this.acceptor != null)
      {
        this.acceptor.dispose();

        this.acceptor = null;

        if (this.executor != null)
        {
          this.executor.shutdown();
          this.executor = null;
        }
      }
    }
  }

  public final void stopServer()
  {
    // A stop before any start, or a second stop, returns here.
    if (this.acceptor == null)
    {
      return;
    }

    this.acceptor.dispose();

    // No executor is created when the thread count or pool size is zero
    if (this.executor != null)
    {
      this.executor.shutdown();
    }

    // Both references are cleared, so a later startServer builds new ones.
    this.acceptor = null;
    this.executor = null;
  }

  public final IoAcceptor getAcceptor()
  {
    return this.acceptor;
  }

  public final void setAcceptor(IoAcceptor ioAcceptor)
  {
    this.acceptor = ioAcceptor;
  }

  public final void setExceptionMonitor(ExceptionMonitor eMonitor)
  {
    this.exceptionMonitor = eMonitor;
  }
}
