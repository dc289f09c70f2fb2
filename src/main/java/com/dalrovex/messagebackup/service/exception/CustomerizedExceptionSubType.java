/*
 * Values for CustomerizedException.exceptionSubType, alongside its type. Twelve constants are
 * declared, six of them sharing the MISSPERMISSION prefix.
 */
package com.dalrovex.messagebackup.service.exception;

public enum CustomerizedExceptionSubType {
    CustomerizedExceptionSubType_MISSPERMISSION_COMMON,
    CustomerizedExceptionSubType_MISSPERMISSION_CONTACT,
    CustomerizedExceptionSubType_MISSPERMISSION_SMS,
    CustomerizedExceptionSubType_MISSPERMISSION_INSTALL,
    CustomerizedExceptionSubType_MISSPERMISSION_WhatsAppStorage,
    CustomerizedExceptionSubType_MISSPERMISSION_MANAGEEXTERNALSTORAGE,
    CustomerizedExceptionSubType_CHANGE_DEFAULTSMSAPP,
    CustomerizedExceptionSubType_RESTORE_DEFAULTSMSAPP_BEFOREQ,
    CustomerizedExceptionSubType_RESTORE_DEFAULTSMSAPP_FROMQ,
    CustomerizedExceptionSubType_LOCK,
    CustomerizedExceptionSubType_NOTIFYUPDATE,
    CustomerizedExceptionSubType_NONE;
}
