package com.alsara.core.util;

import java.util.concurrent.ThreadFactory;

/**
 * Produce Named Thread
 * 
 */
public final class NamedThreadFactory implements ThreadFactory {

	private final String namePrefix;

	/**
	 * Default Constructor,produce threads that named Context Thread (number)
	 */
	public NamedThreadFactory() {

		this("Context Thread ");

	}

	/**
	 * @param namePrefix name prefix
	 */
	public NamedThreadFactory(String namePrefix) {

		super();

		this.namePrefix = namePrefix;

	}

	public final Thread newThread(Runnable r) {

		return new NamedThread(namePrefix, r);

	}

}
