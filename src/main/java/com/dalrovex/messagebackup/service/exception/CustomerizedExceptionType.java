/*
 * Values for CustomerizedException.exceptionType; ten constants are declared, and the trailing
 * comma after the last one is legal Java.
 */
package com.dalrovex.messagebackup.service.exception;

public enum CustomerizedExceptionType {
    CustomerizedExceptionType_WIFICHECK_MainActivity,
    CustomerizedExceptionType_WIFICHECK_ContactListActivity,
    CustomerizedExceptionType_MISSPERMISSION,
    CustomerizedExceptionType_NEEDUPDATE,

    CustomerizedExceptionType_UPDATEFAILED,

    CustomerizedExceptionType_ERRORMESSAGE_MainActivity,
    CustomerizedExceptionType_ERRORMESSAGE_ContactListActivity,
    CustomerizedExceptionType_ERRORMESSAGE_WATypeListActivity,

    CustomerizedExceptionType_SERVERCOMMUNICATION,

    CustomerizedExceptionType_BACKTOHOME,

}
