/*
 * Unchecked exception for failed script logic that carries, beside its message, a separate stack
 * text, kept as given and returned unchanged.
 */
package com.af.v4.system.common.core.exception;

public class LogicException extends RuntimeException {
	private final String stack;

	public LogicException(String message, String stack) {
		super(message);
		this.stack = stack;
	}

	public String getStack() {
		return stack;
	}
}
