package com.alsara.core.msn;

/**
 * This class represents 一個從 client 傳送到 server 的 <code>Command</code>。
 */
public final class OutgoingCommand extends MsnCommand {
	
	/**
	 * @param key protocol 的名稱。
	 */
	public OutgoingCommand(final String key) {
		super(key);
	}
	
	/**
	 * @param args 要加入的參數。
	 */
	public final void addArgument(final String args) {
		this.arguments.add(args);
	}
	
	/**
	 * @param args 要加入的整數參數。
	 */
	public final void addIntArgument(final int args) {
		// Stored as decimal text, e.g. -5 becomes "-5".
		this.arguments.add(Integer.toString(args));
	}
}
