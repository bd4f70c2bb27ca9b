package com.alsara.core.msn;

import java.lang.reflect.InvocationTargetException;

/**
 * A subclass of {@link ReflectiveCall} that calls a method taking a single
 * {@link ParsedCommand} argument.
 * 
 * @see java.lang.reflect.Method#invoke
 */
public final class CommandMethodCall extends ReflectiveCall {
	private final static Class[] parameterTypes;
	
	static {
		// Shared by every instance; the looked-up method must take exactly one ParsedCommand.
		parameterTypes = new Class[] { ParsedCommand.class };
	}
	
	public CommandMethodCall(Class targetClass, String methodName) {
		super(targetClass, methodName);
	}
	
	@Override
	public final Object invoke(Object target, Object[] args)
			throws IllegalAccessException, NoSuchMethodException, InvocationTargetException {
		// getMethod finds only public methods, inherited ones included; otherwise
		// NoSuchMethodException. args must hold the single ParsedCommand.
		return this.getTargetClass().getMethod(this.getMethodName(), CommandMethodCall.parameterTypes)
			.invoke(target, args);
	}
}
