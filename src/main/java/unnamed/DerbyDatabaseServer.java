/*
 * Runs a Derby network server inside this process. start checks the port, points derby.system.home
 * at a "database" directory, binds to the configured host and port, and blocks until the server
 * answers a ping. stop shuts the server down and only logs failures.
 */
package unnamed;

import java.io.PrintWriter;
import java.net.InetSocketAddress;

import org.apache.derby.drda.NetworkServerControl;

import com.alsara.core.util.DelayLoggerTask;
import com.alsara.core.util.LogSource;
import com.alsara.core.util.TaskExecutor;

/**
 * Starts the derby database in the client/server mode and
 * waits until it answers a ping.
 */
public final class DerbyDatabaseServer extends ProtocolCodec{
	
	private NetworkServerControl derbyServer;
	private PrintWriter writer = null;
	private String username = "sa";
	private String password = "DERBY_PASSWORD";
	private String systemHome = "database";
	
	@Override
	public final void start() throws Exception{
		this.checkPortAvailable();
		String property = "derby.system.home";
		
		// The property is set before the server starts so that the database files are placed under
		// this directory.
		System.setProperty(property, systemHome);
		
		this.address = new InetSocketAddress(this.getHost().equals("*")?"0.0.0.0":this.getHost(),this.getPort());
		this.derbyServer = new NetworkServerControl(this.getAddress().getAddress(),this.getPort(),this.username,password);
		this.derbyServer.start(null);
		long startTime = System.currentTimeMillis();
		//wait for the server to come up, give up after one minute
		do
		{
			try{
				this.derbyServer.ping();
				break;
			}catch (Exception e) {
				// The ping is retried at once with no pause; once 60000 ms have passed, the last
				// ping exception is thrown from start.
				if((System.currentTimeMillis() - startTime)>60000) throw e;
			}
		}while(true);		
	}
	
	@Override
	public final void stop(){
		try{
			// The server is null when start never reached its construction, and stop then does
			// nothing.
			if(this.derbyServer!=null)this.derbyServer.shutdown();
		}catch(Exception e){
			TaskExecutor.getInstance().execute(new DelayLoggerTask(new LogSource(logger), "Stop derby database transport error: "+e,2));
		}
	}
}
