/*
 * A shared non-blocking HTTP client that sends GET requests to an authentication URL and passes
 * the outcome to a caller-supplied ResponseHandler. One connecting I/O reactor, run on its own
 * thread named "AuthUrlSelector", is built when the instance is created. fetch parses the URL,
 * builds a request with Host and "Connection: close" headers, and asks the reactor to connect,
 * with request and failure handlers carrying the caller's state. Errors raised while starting a
 * request are logged and reported to the handler. If the reactor has been shut down, it is rebuilt
 * under the instance lock and the request is sent again.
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

import org.apache.http.HttpRequest;
import org.apache.http.HttpRequestFactory;
import org.apache.http.MethodNotSupportedException;
import org.apache.http.impl.DefaultConnectionReuseStrategy;
import org.apache.http.impl.DefaultHttpRequestFactory;
import org.apache.http.impl.nio.DefaultClientIOEventDispatch;
import org.apache.http.impl.nio.reactor.DefaultConnectingIOReactor;
import org.apache.http.nio.protocol.BufferingHttpClientHandler;
import org.apache.http.nio.reactor.ConnectingIOReactor;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.BasicHttpProcessor;
import org.apache.http.protocol.RequestConnControl;
import org.apache.http.protocol.RequestContent;
import org.apache.http.protocol.RequestExpectContinue;
import org.apache.http.protocol.RequestTargetHost;
import org.apache.http.protocol.RequestUserAgent;
import org.apache.log4j.Logger;

public final class AsyncAuthUrlClient2 {
	/**
	 * Created eagerly when the class loads, so the reactor thread starts on the first use of the
	 * class.
	 */
	private static final AsyncAuthUrlClient2 INSTANCE = new AsyncAuthUrlClient2();
	
	static final Logger LOG = Logger.getLogger(AsyncAuthUrlClient2.class);
	
    /**
     * Volatile so fetch can read the current reactor without locking; it is replaced only in
     * initReactor.
     */
    volatile ConnectingIOReactor reactor = null;
    private Thread reactorThread = null;
    private final HttpRequestFactory requestFactory = new DefaultHttpRequestFactory();
    
    /**
     * Shuts down the previous reactor and waits for its thread before building a new one. Errors
     * during teardown are ignored. It is synchronized so two rebuilds cannot overlap; the
     * constructor and fetch's recovery path both call it.
     */
    private synchronized void initReactor() {
    	if (reactor != null) {
    		try {
    			reactor.shutdown();
    		} catch(Exception e) {}
    	}
    	
    	if (reactorThread != null) {
    		try {
    			reactorThread.join();
    		} catch(Exception e) {}
    	}
    	
    	
    	HttpParams params = new BasicHttpParams();
        // Read and connect timeouts of 30 s, 8 KiB socket buffers, no stale-connection check, and
        // TCP_NODELAY on.
        params.setIntParameter(HttpConnectionParams.SO_TIMEOUT, 30000)
            .setIntParameter(HttpConnectionParams.CONNECTION_TIMEOUT, 30000)
            .setIntParameter(HttpConnectionParams.SOCKET_BUFFER_SIZE, 8 * 1024)
            .setBooleanParameter(HttpConnectionParams.STALE_CONNECTION_CHECK, false)
            .setBooleanParameter(HttpConnectionParams.TCP_NODELAY, true);
    	
    	try {
	        // The reactor uses two I/O dispatch workers.
	        reactor = new DefaultConnectingIOReactor(2, params);
	        BasicHttpProcessor httpproc = new BasicHttpProcessor();
	        httpproc.addInterceptor(new RequestContent());
	        httpproc.addInterceptor(new RequestTargetHost());
	        httpproc.addInterceptor(new RequestConnControl());
	        httpproc.addInterceptor(new RequestUserAgent());
	        httpproc.addInterceptor(new RequestExpectContinue());
	        BufferingHttpClientHandler protocolHandler = new BufferingHttpClientHandler(
	                httpproc,
	                new HttpRequestExecutionHandlerImpl(),
	                new DefaultConnectionReuseStrategy(),
	                params);
	        protocolHandler.setEventListener(new AsyncAuthUrlEventListener());
	
	        DefaultClientIOEventDispatch ioEventDispatch = new DefaultClientIOEventDispatch(protocolHandler, params);

	        // ReactorRunner2 receives this client and the event dispatch, and runs the reactor on
	        // the new thread.
	        reactorThread = new Thread(new ReactorRunner2(this, ioEventDispatch));
	        reactorThread.setName("AuthUrlSelector");
	        reactorThread.start();
    	} catch(Exception e) {
			// A failure while building is only logged at level 2; no exception reaches the
			// constructor's or fetch's caller.
			TaskExecutor.getInstance().execute(
					new DelayLoggerTask(new LogSource(Logger.getLogger(AsyncAuthUrlClient2.class)), "init reactor catched error: " + e, 
							2));
    	}
    }
    
    private AsyncAuthUrlClient2() {
    	initReactor();
    }
    
    public static AsyncAuthUrlClient2 getInstance() {
    	return INSTANCE;
    }
    


    public final void fetch(String username, String urlstr, ResponseHandler handler, ConfigState state) {
        String host = null;
        int port = 0;
        // Taken as a snapshot so the recovery path can tell whether another thread has already
        // replaced the reactor.
        ConnectingIOReactor current = reactor;
        
        try {
        	URL url = new URL(urlstr);
        	
            host = url.getHost();
            // A URL without an explicit port uses the protocol default, e.g. 80 for http and 443
            // for https.
            port = url.getPort()==-1 ? url.getDefaultPort() : url.getPort();
            InetSocketAddress address = new InetSocketAddress(host, port);
            
	        // getFile is the path plus any query; an empty one becomes "/".
	        HttpRequest request = requestFactory.newHttpRequest("GET", url.getFile().length() == 0 ? "/" : url.getFile());
	        request.setHeader("Host", host);
	        request.setHeader("Connection", "close");
            
	        RequestHandler requestHandler = new RequestHandler(request, handler, username, urlstr, state);
	        FailureHandler failureHandler =  new FailureHandler(state);
	        
        	// connect returns at once; the response or the failure reaches the caller's handler
        	// later, through requestHandler or failureHandler.
        	current.connect(address, null, requestHandler, failureHandler);
        	
        	// Each request is logged at level 3 unless logMode is 3.
        	if (JChatServerConfig.logMode != 3) {
				TaskExecutor.getInstance().execute(
						new DelayLoggerTask(new LogSource(LOG), "AsyncAuthUrl request the url: " + urlstr, 
								3));
			}
        } catch(MalformedURLException malformedUrlError) {
			TaskExecutor.getInstance().execute(
					new DelayLoggerTask(new LogSource(LOG), "AsyncAuthUrl catched malformed url error: " + malformedUrlError + " -- " + urlstr, 
							2));
			
			// A malformed URL is reported to the handler right away, and no connection is
			// attempted.
			handler.onResult(state, malformedUrlError);
        } catch(MethodNotSupportedException methodNotSupportedError) {
			TaskExecutor.getInstance().execute(
					new DelayLoggerTask(new LogSource(LOG), "AsyncAuthUrl catched method not supported error: " + methodNotSupportedError + " -- " + urlstr, 
							2));
			
			handler.onResult(state, methodNotSupportedError);
        } catch(Exception error) {
			TaskExecutor.getInstance().execute(
					new DelayLoggerTask(new LogSource(LOG), "AsyncAuthUrl catched error: " + error + " -- " + urlstr, 
							2));

        	// the reactor has been shut down: rebuild it unless already rebuilt, and send the request again on the new one
        	if (error instanceof IllegalStateException && error.getMessage() != null && 
        			error.getMessage().indexOf("shut down") != -1) {
        		// True when this thread rebuilt the reactor or another thread already had; in
        		// either case the request is retried on the new reactor.
        		boolean rebuilt;
        		synchronized (this) {
        			if (reactor == current) {
        				initReactor();
        			}
        			rebuilt = reactor != current;
        		}
        		
        		if (rebuilt) {
        			this.fetch(username, urlstr, handler, state);
        			return;
        		}
        	}
			
			// Every other error is reported, including a shutdown where the reactor field was left
			// unchanged.
			handler.onResult(state, error);
        }
    }
}
