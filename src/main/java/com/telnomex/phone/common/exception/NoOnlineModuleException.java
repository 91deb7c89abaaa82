/*
 * An unchecked exception for module-offline failures, so methods can throw it without declaring
 * it. Each constructor passes its arguments straight to RuntimeException.
 */
package com.telnomex.phone.common.exception;

public class NoOnlineModuleException extends RuntimeException {
    public NoOnlineModuleException() {
        super();
    }

    public NoOnlineModuleException(String message) {
        super(message);
    }

    public NoOnlineModuleException(String message, Throwable cause) {
        super(message, cause);
    }

    public NoOnlineModuleException(Throwable cause) {
        super(cause);
    }

    /**
     * Passing false for enableSuppression drops suppressed exceptions, and false for
     * writableStackTrace skips recording the stack trace.
     */
    public NoOnlineModuleException(String message, Throwable cause,
                                      boolean enableSuppression,
                                      boolean writableStackTrace) {
        super(message, cause, enableSuppression, writableStackTrace);
    }
}
