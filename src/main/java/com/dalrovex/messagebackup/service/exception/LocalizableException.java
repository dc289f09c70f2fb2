/*
 * Implementing exceptions expose one int through errorResourceId.
 */
package com.dalrovex.messagebackup.service.exception;

public interface LocalizableException {
    public abstract int errorResourceId();
}
