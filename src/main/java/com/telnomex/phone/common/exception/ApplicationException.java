/*
 * Unchecked exception that carries only a message, so callers need not declare it.
 */
package com.telnomex.phone.common.exception;

/**
 * 应用异常,非受检异常.
 */
public class ApplicationException extends RuntimeException {

    public ApplicationException(String message) {
        super(message);
    }
}
