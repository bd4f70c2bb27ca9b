package com.alsara.core.msn;

import java.lang.reflect.InvocationTargetException;

/**
 * A <code>ReflectiveCall</code> instance represents a method call on the
 * target object. A <code>ReflectiveCall</code> instance can be reused to
 * perform the same call on many different target objects.
 * 
 * @see java.lang.reflect.Method#invoke
 */
public abstract class ReflectiveCall {
	
	private final String methodName;
	private final Class targetClass;
	
	/**
	 * Both values are fixed here; nothing checks that the class has such a method.
	 */
	protected ReflectiveCall(Class targetClass, String methodName) {
		this.targetClass = targetClass;
		this.methodName = methodName;
	}
	
	public final Class getTargetClass() {
		return this.targetClass;
	}
	
	public final String getMethodName() {
		return this.methodName;
	}
	
	/**
	 * One instance may be used on many targets, so implementations must not keep per-call state.
	 */
	public abstract Object invoke(Object target, Object[] args)
			throws IllegalAccessException, NoSuchMethodException, InvocationTargetException;
}
