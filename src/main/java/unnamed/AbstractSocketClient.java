package unnamed;

import java.net.InetSocketAddress;

import org.apache.log4j.Logger;

/**
 * Base class for socket clients that hold a socket address to connect to.
 */
public abstract class AbstractSocketClient extends SocketServerConfig {

    protected static final Logger log2 = Logger
            .getLogger(AbstractSocketClient.class);

    /**
     * Stays null until a subclass assigns it. getAddress returns whatever is set at that moment.
     */
    protected InetSocketAddress address;

    /**
     * Retrieve the internet address to connect.
     *
     * @return The socket address instance to connect.
     */
    public final InetSocketAddress getAddress() {
        return address;
    }

}
