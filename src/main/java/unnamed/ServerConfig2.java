/*
 * Holds a set of on/off switches and four counters for one configuration block. Each field can be
 * read and written under a generic name such as getDebug or getTimeout, and also under one or more
 * module names that touch the same field. The FlagState flag from the superclass is kept apart
 * from the enabled field: setEnabled writes both, setAnyMedia writes only the superclass flag, and
 * setAllowGuest writes only the field, so the two can disagree after either of the last two calls.
 */
package unnamed;

public final class ServerConfig2 extends FlagState {
	private boolean debug = false;
	private boolean secure = false;
	private boolean compress = false;
	private boolean keepAlive = false;
	/**
	 * cache, chunked, autoReload, strict and trace start true, while the other switches start
	 * false.
	 */
	private boolean cache = true;
	private boolean gzip = false;
	private boolean chunked = true;
	private boolean logging = false;
	private boolean autoReload = true;
	private boolean strict = true;
	private boolean trace = true;
	/**
	 * The counters start at 120, 120 and 12, and no setter checks their range, so zero or negative
	 * values are stored as given.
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
	 * limit starts at 5 and, like the other counters, is stored without any bounds check.
	 */
	private int limit = 5;

	public final void setLimit(int limit) {
		this.limit = limit;
	}

	public final int getLimit() {
		return limit;
	}

	/**
	 * enabled starts true, and it is the value that getEnabled, isAllowGuest, isGuestAllowed and
	 * isAgEnabled return.
	 */
	private boolean enabled = true;

	public final void setEnabled(boolean enabled) {
		// Calling super first keeps the FlagState flag in step with the field; no other setter
		// here updates both.
		super.setEnabled(enabled);
		this.enabled = enabled;
	}

	public final boolean getEnabled() {
		return enabled;
	}

	// The audio-video module (server.xml Modules/audio-video, ChatGroup.getAudioVideo()):
	// the module switch (anyMedia) is the FlagState flag; audio = debug, video = secure,
	// needRequest = compress, adminNeedRequest = keepAlive, canShutOffAdmin = cache,
	// moderatorNeedRequest = gzip, canShutOffModerator = chunked, broadcastAudio = logging,
	// selectedHandsFree = autoReload, selectedAudio = strict, selectedVideo = trace,
	// maxWindow = limit, allowGuest = enabled, captureWidth = timeout, captureHeight =
	// idleTimeout, outgoingBandwidth = retries. The short names are the client's (InitCommand).
	public final void setAnyMedia(boolean value) { super.setEnabled(value); }
	/**
	 * Each is...Enabled method reads the same field as the getter before it, so setAudio(true)
	 * makes isAudio, isEaEnabled and getDebug all return true.
	 */
	public final boolean isAudio() { return debug; }
	public final void setAudio(boolean value) { debug = value; }
	public final boolean isEaEnabled() { return debug; }
	public final boolean isVideo() { return secure; }
	public final void setVideo(boolean value) { secure = value; }
	public final boolean isEvEnabled() { return secure; }
	public final boolean isNeedRequest() { return compress; }
	public final void setNeedRequest(boolean value) { compress = value; }
	public final boolean isNrEnabled() { return compress; }
	public final boolean isAdminNeedRequest() { return keepAlive; }
	public final void setAdminNeedRequest(boolean value) { keepAlive = value; }
	public final boolean isAnrEnabled() { return keepAlive; }
	public final boolean isCanShutOffAdmin() { return cache; }
	public final void setCanShutOffAdmin(boolean value) { cache = value; }
	public final boolean isCsoaEnabled() { return cache; }
	public final boolean isModeratorNeedRequest() { return gzip; }
	public final void setModeratorNeedRequest(boolean value) { gzip = value; }
	public final boolean isMnrEnabled() { return gzip; }
	public final boolean isCanShutOffModerator() { return chunked; }
	public final void setCanShutOffModerator(boolean value) { chunked = value; }
	public final boolean isCsomEnabled() { return chunked; }
	public final boolean isBroadcastAudio() { return logging; }
	public final void setBroadcastAudio(boolean value) { logging = value; }
	public final boolean isBcadEnabled() { return logging; }
	public final boolean isSelectedHandsFree() { return autoReload; }
	public final void setSelectedHandsFree(boolean value) { autoReload = value; }
	public final boolean isSlthdfrEnabled() { return autoReload; }
	public final boolean isSelectedAudio() { return strict; }
	public final void setSelectedAudio(boolean value) { strict = value; }
	public final boolean isSltadEnabled() { return strict; }
	public final boolean isSelectedVideo() { return trace; }
	public final void setSelectedVideo(boolean value) { trace = value; }
	public final boolean isSltvdEnabled() { return trace; }
	/**
	 * getMaxWindow and getMw both return limit, so setMaxWindow(8) and setLimit(8) make the same
	 * change.
	 */
	public final int getMaxWindow() { return limit; }
	public final void setMaxWindow(int value) { limit = value; }
	public final int getMw() { return limit; }
	public final boolean isAllowGuest() { return enabled; }
	/**
	 * This writes only the field and leaves the FlagState flag unchanged, unlike setEnabled.
	 */
	public final void setAllowGuest(boolean value) { enabled = value; }
	public final boolean isGuestAllowed() { return enabled; }
	public final boolean isAgEnabled() { return enabled; }
	public final int getCaptureWidth() { return timeout; }
	public final void setCaptureWidth(int value) { timeout = value; }
	public final int getCaptureHeight() { return idleTimeout; }
	public final void setCaptureHeight(int value) { idleTimeout = value; }
	/**
	 * getOutgoingBandwidth and getOgbw both read retries, which starts at 12.
	 */
	public final int getOutgoingBandwidth() { return retries; }
	public final void setOutgoingBandwidth(int value) { retries = value; }
	public final int getOgbw() { return retries; }
}
