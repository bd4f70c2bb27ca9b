package unnamed;

/**
 * 处理器结果类.
 * 
 */
public final class HandlerResult {
	private int code = 0;

	private Message2 response = null;

	private Message2 notice = null;

	/**
	 * Creates a handler result with the specified code, response and notice.
	 * 
	 * @param code
	 * @param response
	 * @param notice
	 */
	public HandlerResult(final int code, final Message2 response,
			final Message2 notice) {
		super();
		this.code = code;
		this.response = response;
		this.notice = notice;
	}

	/**
	 * Creates a handler result without response or notice.
	 * 
	 * @param code
	 */
	public HandlerResult(final int code) {
		this.code = code;
	}

	/**
	 * Return the code.
	 * 
	 * @return the code
	 */
	public final int getCode() {
		return code;
	}

	/**
	 * Return the response.
	 * 
	 * @return the response
	 */
	public final Message2 getResponse() {
		return response;
	}

	/**
	 * Return the notice.
	 * 
	 * @return the notice
	 */
	public final Message2 getNotice() {
		return notice;
	}
}
