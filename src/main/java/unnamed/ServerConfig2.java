package unnamed;

/**
 * Mutable settings holder with the defaults shown. Setters store any value unchecked, including
 * negative numbers, and nothing is synchronized.
 */
public final class ServerConfig2 extends FlagState {
	private boolean debug = false;
	private boolean secure = false;
	private boolean compress = false;
	private boolean keepAlive = false;
	private boolean cache = true;
	private boolean gzip = false;
	private boolean chunked = true;
	private boolean logging = false;
	private boolean autoReload = true;
	private boolean strict = true;
	private boolean trace = true;
	/**
	 * timeout and idleTimeout both default to 120, and retries to 12. The units are whatever
	 * callers assume.
	 */
	private int timeout = 120;
	private int idleTimeout = 120;
	private int retries = 12;

	public final boolean getDebug() {
		return debug;
	}

	public final void setDebug(boolean debug) {
		this.debug = debug;
	}

	public final boolean getSecure() {
		return secure;
	}

	public final void setSecure(boolean secure) {
		this.secure = secure;
	}

	public final boolean getCompress() {
		return compress;
	}

	public final void setCompress(boolean compress) {
		this.compress = compress;
	}

	public final boolean getKeepAlive() {
		return keepAlive;
	}

	public final void setKeepAlive(boolean keepAlive) {
		this.keepAlive = keepAlive;
	}
	public final boolean getCache() {
		return cache;
	}

	public final void setCache(boolean cache) {
		this.cache = cache;
	}
	public final boolean getChunked() {
		return chunked;
	}

	public final void setChunked(boolean chunked) {
		this.chunked = chunked;
	}
	
	public final boolean getGzip() {
		return gzip;
	}

	public final void setGzip(boolean gzip) {
		this.gzip = gzip;
	}
	
	public final boolean getLogging() {
		return logging;
	}

	public final void setLogging(boolean logging) {
		this.logging = logging;
	}
	
	public final boolean getAutoReload() {
		return autoReload;
	}

	public final void setAutoReload(boolean autoReload) {
		this.autoReload = autoReload;
	}
	public final boolean getStrict() {
		return strict;
	}

	public final void setStrict(boolean strict) {
		this.strict = strict;
	}
	public final boolean getTrace() {
		return trace;
	}

	public final void setTrace(boolean trace) {
		this.trace = trace;
	}
    public final int getTimeout() {
        return timeout;
    }
    
    public final void setTimeout(int timeout) {
        this.timeout = timeout;
    }
    
    public final int getIdleTimeout() {
        return idleTimeout;
    }
    
    public final void setIdleTimeout(int idleTimeout) {
        this.idleTimeout = idleTimeout;
    }
    public final int getRetries() {
        return retries;
    }
    
    public final void setRetries(int retries) {
        this.retries = retries;
    }

	/**
	 * Declared after the methods, but limit (5) and enabled (true) still get these defaults before
	 * any constructor body runs.
	 */
	private int limit = 5;

	public final void setLimit(int limit) {
		this.limit = limit;
	}

	public final int getLimit() {
		return limit;
	}

	private boolean enabled = true;

	public final void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		this.enabled = enabled;
	}

	public final boolean getEnabled() {
		return enabled;
	}
}
