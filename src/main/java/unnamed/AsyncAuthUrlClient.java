/*
 * Sends HTTP GET requests without blocking through a single shared Apache HttpCore NIO reactor,
 * which runs on its own thread and uses TLS for every connection it opens. The constructor builds
 * the reactor once when the class loads. fetchUrl parses the URL, builds the request and hands it
 * to the reactor together with per-request handler objects. Errors are reported back through the
 * caller's ResponseHandler. If the reactor turns out to have shut down, fetchUrl rebuilds it under
 * a lock and retries the request on the new reactor.
 */
package unnamed;

import com.alsara.core.util.DelayLoggerTask;
import com.alsara.core.util.LogSource;
import com.alsara.core.util.TaskExecutor;
import com.alsara.jchat.JChatServerConfig;
import com.alsara.jchat.metadata.AsyncAuthUrlEventListener;
import com.alsara.jchat.metadata.HttpRequestExecutionHandlerImpl;

import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.URL;

import javax.net.ssl.SSLContext;

import org.apache.http.HttpRequest;
import org.apache.http.HttpRequestFactory;
import org.apache.http.MethodNotSupportedException;
import org.apache.http.impl.DefaultConnectionReuseStrategy;
import org.apache.http.impl.DefaultHttpRequestFactory;
import org.apache.http.impl.nio.reactor.DefaultConnectingIOReactor;
import org.apache.http.impl.nio.SSLClientIOEventDispatch;
import org.apache.http.nio.protocol.BufferingHttpClientHandler;
import org.apache.http.nio.reactor.ConnectingIOReactor;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.BasicHttpProcessor;
import org.apache.http.protocol.RequestConnControl;
import org.apache.http.protocol.RequestContent;
import org.apache.http.protocol.RequestExpectContinue;
import org.apache.http.protocol.RequestTargetHost;
import org.apache.http.protocol.RequestUserAgent;
import org.apache.log4j.Logger;

public class AsyncAuthUrlClient {
    
    /**
     * Created eagerly, so the reactor thread starts as soon as the class is first used.
     */
    private static final AsyncAuthUrlClient instance = new AsyncAuthUrlClient();
    
    /**
     * Volatile so that fetchUrl can read the current reactor without taking a lock; only
     * initReactor assigns it.
     */
    volatile ConnectingIOReactor reactor = null;
    private Thread reactorThread = null;
    
    private final HttpRequestFactory requestFactory = new DefaultHttpRequestFactory();
    
    /**
     * Shuts down the previous reactor and waits for its thread to end before building a new one;
     * failures in either step are ignored. It is called from the constructor, and from fetchUrl
     * only while holding this object's monitor.
     */
    private void initReactor() {
        if(reactor != null) {
            try {
                reactor.shutdown();
            } catch (Exception e) {
            }
        }
        
        if(reactorThread != null) {
            try {
                reactorThread.join();
            } catch (Exception e) {
            }
        }
        
        // Set up the HTTP protocol parameters
        HttpParams params = new BasicHttpParams();
        // Both timeouts are in milliseconds (30 s each), and the socket buffer is 8 KiB.
        params.setIntParameter(CoreConnectionPNames.SO_TIMEOUT, 30000)
            .setIntParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 30000)
            .setIntParameter(CoreConnectionPNames.SOCKET_BUFFER_SIZE, 8 * 1024)
            .setBooleanParameter(CoreConnectionPNames.STALE_CONNECTION_CHECK, false)
            .setBooleanParameter(CoreConnectionPNames.TCP_NODELAY, true);

        try {
            // The first argument sets the number of I/O dispatch worker threads. If this
            // constructor throws, the field keeps the old reactor.
            reactor = new DefaultConnectingIOReactor(2, params);
    
            // Set up the HTTP protocol processor
            BasicHttpProcessor httpProcessor = new BasicHttpProcessor();
            // These interceptors fill in the Content-Length/Transfer-Encoding, Host, Connection,
            // User-Agent and Expect headers before each request is sent.
            httpProcessor.addInterceptor(new RequestContent());
            httpProcessor.addInterceptor(new RequestTargetHost());
            httpProcessor.addInterceptor(new RequestConnControl());
            httpProcessor.addInterceptor(new RequestUserAgent());
            httpProcessor.addInterceptor(new RequestExpectContinue());
    
            BufferingHttpClientHandler clientHandler = new BufferingHttpClientHandler(httpProcessor, new HttpRequestExecutionHandlerImpl(),
                    new DefaultConnectionReuseStrategy(), params);
            clientHandler.setEventListener(new AsyncAuthUrlEventListener());

            // Null key managers, trust managers and random source make the JSSE context use its
            // default ones.
            SSLContext sslContext = SSLContext.getInstance("TLSv1.2");
            sslContext.init(null, null, null);
            // Every connection this reactor opens goes through this TLS dispatch, including
            // connections for URLs whose scheme is not https.
            SSLClientIOEventDispatch ioEventDispatch = new SSLClientIOEventDispatch(
                    clientHandler, sslContext, params);
            
            reactorThread = new Thread(new ReactorRunner(this, ioEventDispatch));
            
            // Naming the thread makes it easy to spot in thread dumps.
            reactorThread.setName("SSLAuthUrlSelector");
            reactorThread.start();
            
        } catch (Exception e) {
            // A setup failure is only logged, at level 2, through the delayed logger task; the
            // caller is not told about it.
            TaskExecutor.getInstance().execute(new DelayLoggerTask(new LogSource(Logger.getLogger(AsyncAuthUrlClient.class)),
                    "init reactor method catched error: " + e,
                    2));
        }
    }
    
    private AsyncAuthUrlClient() {
        this.initReactor();
    }
    
    public static AsyncAuthUrlClient getInstance() {
        return instance;
    }

    /**
     * Fetch the url
     * @param ver
     * @param urlString
     * @param callbackFuture
     * @param config
     */
    public final void fetchUrl(String ver, String urlString, ResponseHandler callbackFuture, ConfigState config) {
        // Keeps a snapshot of the reactor so that the retry path can tell whether another thread
        // has already replaced it.
        final ConnectingIOReactor current = reactor;
        try {
            URL url = new URL(urlString);
            String hostName = url.getHost();
            // getPort returns -1 when the URL has no explicit port, so the scheme's default is
            // used instead, for example 443 for https.
            int port = url.getPort() == -1 ? url.getDefaultPort() : url.getPort();
            InetSocketAddress address = new InetSocketAddress(hostName, port);
            // getFile gives the path plus the query; when the URL has neither, it is empty, so "/"
            // is used.
            HttpRequest request = this.requestFactory.newHttpRequest("GET", url.getFile().length() == 0 ? "/" : url.getFile());
            request.setHeader("Host", hostName);
            // Asks the server to close the connection after the response, so connections are not
            // reused.
            request.setHeader("Connection", "close");
            
            // The RequestHandler travels with the session as its attachment and produces the
            // request once connected; the FailureHandler receives the session request callbacks.
            current.connect(address, null,
                    new RequestHandler(request, callbackFuture, ver, urlString, config),
                    new FailureHandler(config));
            
            // A logMode of 3 turns off the per-request log line.
            if(JChatServerConfig.logMode != 3) {
                TaskExecutor.getInstance().execute(new DelayLoggerTask(new LogSource(logger),
                        "AsyncAuthUrl request the url: " + urlString,
                        3));
            }
        } catch(MalformedURLException e) {
            TaskExecutor.getInstance().execute(new DelayLoggerTask(new LogSource(logger),
                    "AsyncAuthUrl catched malformed url error: " + e + " -- " + urlString,
                    2));
            // On a parse failure no connection is attempted; the caller gets the exception instead
            // of a response.
            callbackFuture.onResult(config, e);
        } catch(MethodNotSupportedException e) {
            TaskExecutor.getInstance().execute(new DelayLoggerTask(new LogSource(logger),
                    "AsyncAuthUrl catched method not supported error: " + e + " -- " + urlString,
                    2));
            callbackFuture.onResult(config, e);
        } catch(Exception e) {
            TaskExecutor.getInstance().execute(new DelayLoggerTask(new LogSource(logger),
                    "AsyncAuthUrl catched error: " + e + " -- " + urlString,
                    2));
            // An IllegalStateException whose message mentions "shut down" is taken to mean the
            // reactor has stopped.
            if(e instanceof IllegalStateException && e.getMessage() != null
                    && e.getMessage().indexOf("shut down") != -1) {
                // 可能是reactor异常关闭造成
                boolean renewed;
                // The lock plus the identity check mean that, when several requests fail at once,
                // only the first thread rebuilds the reactor; the others see that it was already
                // replaced and simply retry.
                synchronized(this) {
                    if(reactor == current) {
                        this.initReactor();
                    }
                    // This stays false when initReactor failed before assigning a new reactor. In
                    // that case the error goes to the callback instead of recursing forever on a
                    // dead reactor.
                    renewed = reactor != current;
                }
                if(renewed) {
                    // Retries on the new reactor. If that reactor is also shut down, this path
                    // runs again.
                    this.fetchUrl(ver, urlString, callbackFuture, config);
                } else {
                    callbackFuture.onResult(config, e);
                }
            } else {
                callbackFuture.onResult(config, e);
            }
        }
    }
    
    /**
     * Shared by fetchUrl's log tasks.
     */
    static final Logger logger = Logger.getLogger(AsyncAuthUrlClient.class);
    
}
