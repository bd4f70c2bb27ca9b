package com.alsara.core.msn;

/**
 * Thrown when an MSN operation fails, carrying an error code.
 */
public final class MsnException extends Exception {

	/**
	 * The <code>MsnException</code> error code.
	 */
	private final int errorCode;

	/**
	 * @param error 錯誤代號。
	 * @param reason 錯誤原因。
	 */
	public MsnException(final int error, final String reason) {
		super(reason);
		// Fixed at construction; PassportAuthenticator uses 401 for rejected credentials and 0 for
		// every other failure.
		this.errorCode = error;
	}

	/**
	 * 傳回目前的 <code>MsnException</code> 代號。
	 * @return MsnException 的錯誤代號。
	 */
	public final int getErrorCode() {
		return this.errorCode;
	}
}
