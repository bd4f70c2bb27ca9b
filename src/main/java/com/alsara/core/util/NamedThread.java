package com.alsara.core.util;

import java.util.HashMap;

/**
 * extends Thread,Offer attributes support and name prefix,don't support any synchronize yet.
 * 
 */
public final class NamedThread extends Thread {

    private static long counter = 0;

    /**
     * @param prefix name prefix
     * @param runnable task
     */
    public NamedThread(String prefix, Runnable runnable) {
        super(runnable);

        synchronized (NamedThread.class) {
            setName(prefix + counter++);
        }

    }

    private final HashMap attributes = new HashMap();

    /**
     * Add Attribute to Thread,this attribute can be accessible in the same thread.
     */
    public final void setAttribute(String key, Object value) {
        assertOwnerThread();

        attributes.put(key, value);

    }

    /**
     * Retrieve attribute from Thread,this attribute can be accessible in the same thread.
     * 
     * @param key attribute key
     * @return return attribute value,if not exist return null
     */
    public final Object getAttribute(String key) {
        assertOwnerThread();

        return attributes.get(key);

    }

    private void assertOwnerThread() {

        if (!Thread.currentThread().getName().equals(getName())) {
            throw sneakyThrow(new IllegalAccessException("Can't access it from other threads"));
        }

    }

    /**
     * Rethrows a checked exception without declaring it
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

}
