/*
 * Holds string constants for MMS handling; the numeric value is kept as text.
 */
package com.dalrovex.messagebackup;

public interface MmsConsts {
    public final static String DELIVERY_REPORT = "134";
    public final static String INSERT_ADDRESS_TOKEN = "insert-address-token";
}
