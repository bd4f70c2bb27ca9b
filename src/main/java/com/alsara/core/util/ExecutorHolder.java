package com.alsara.core.util;

/**
 * Holder finalized singleton TaskExecutor
 * 
 */
final class ExecutorHolder {

	/**
	 * The instance
	 */
	final static TaskExecutor instance = new TaskExecutor();

    /**
     * Make sure never instantiate it at all
     *
     */
	private ExecutorHolder() {

    }

}
