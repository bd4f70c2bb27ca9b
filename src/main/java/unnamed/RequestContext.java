package unnamed;

import org.apache.http.HttpRequest;

/**
 * This is the context used to pass to asynchronous handler.
 */
public final class RequestContext {
    /**
     * Every field is final and set once in the constructor, and there are no setters. The objects
     * they reference are not copied.
     */
    private final HttpRequest request;

    private final ResponseHandler handler;

    private final String path;

    private final String sessionId;

    private final ConfigState context;

    /**
     * Create a context which wraps all parameters needed for asynchronous handler.
     *
     * @param request   The http request instance.
     * @param handler   The http response handler instance.
     * @param path      The path for the request.
     * @param sessionId The session identifier.
     * @param context   The corresponding context instance.
     */
    public RequestContext(final HttpRequest request, final ResponseHandler handler,
        final String path,
        final String sessionId, final ConfigState context) {
        // Arguments are stored as given, with no null checks or copies. The getters return the
        // same references.
        this.request = request;
        this.handler = handler;
        this.path = path;
        this.sessionId = sessionId;
        this.context = context;
    }

    /**
     * Retrieve the original http request.
     *
     * @return The http request instance.
     */
    public final HttpRequest getRequest() {
        // This is the org.apache.http HttpRequest, not the asyncweb type used by the HTTP page
        // handlers.
        return request;
    }

    /**
     * The response handler used to format and generate needed response for http request.
     *
     * @return The response instance.
     */
    public final ResponseHandler getHandler() {
        return handler;
    }

    /**
     * The requested path.
     *
     * @return The http requested path.
     */
    public final String getPath() {
        return path;
    }

    /**
     * Retrieve the identifier of the session.
     *
     * @return The identifier of the session.
     */
    public final String getSessionId() {
        return sessionId;
    }

    /**
     * Retrieve the context for the http request.
     *
     * @return The corresponding context instance.
     */
    public final ConfigState getContext() {
        // The same ConfigState type that OfflineHandler receives and completes.
        return context;
    }
}
