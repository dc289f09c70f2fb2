/*
 * Checked exception that carries a type and a subtype from the two enums together with either one
 * value string or a set of them. No message is passed to Exception, so toString is the place where
 * all four fields are shown.
 */
package com.dalrovex.messagebackup.service.exception;

import java.util.Set;

public class CustomerizedException extends Exception {
    public final CustomerizedExceptionType exceptionType;
    public final CustomerizedExceptionSubType exceptionSubType;

    public final String valueString;
    public final Set<String> valueStrings;

    public CustomerizedException(CustomerizedExceptionType exceptionType, CustomerizedExceptionSubType exceptionSubType, String valueString) {
        this.exceptionType = exceptionType;
        this.exceptionSubType = exceptionSubType;
        this.valueString = valueString;
        // The single-value form leaves the set null.
        this.valueStrings = null;
    }
    public CustomerizedException(CustomerizedExceptionType exceptionType, CustomerizedExceptionSubType exceptionSubType, Set<String> valueStrings) {
        this.exceptionType = exceptionType;
        this.exceptionSubType = exceptionSubType;
        // The set form stores an empty string rather than null.
        this.valueString = "";
        this.valueStrings = valueStrings;
    }
    
    @Override
	public String toString() {
		return "CustomerizedException{" +
                "exceptionType=" + exceptionType +
                ", exceptionSubType=" + exceptionSubType +
                ", valueString=" + valueString +
                ", valueStrings=" + valueStrings +
                '}';
	}
}
