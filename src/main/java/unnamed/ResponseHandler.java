/*
 * Callback pair: processResponse turns raw response bytes into a state; onResult receives that
 * state and any exception.
 */
package unnamed;

import java.io.UnsupportedEncodingException;

public interface ResponseHandler {

    ConfigState processResponse(byte[] response, String rootElement, String className, ConfigState s)
            throws UnsupportedEncodingException;

    void onResult(ConfigState s, Exception e);

}
