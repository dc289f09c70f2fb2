/*
 * Pairs a sync state with counts, a data type and an optional exception, and answers the questions
 * the screens ask about that exception. New states come from the constructor or from transition,
 * which copies the counts and type onto a new object instead of changing this one. getErrorMessage
 * picks its text by exception kind in a fixed order, and getUpdateURL reads the download address
 * out of the two update exceptions. Every is...Exception predicate goes through hasException,
 * which compares the exception's type and, when asked, its subtype.
 */
package com.dalrovex.messagebackup.service.state;

import android.content.res.Resources;
import android.text.TextUtils;

import com.dalrovex.messagebackup.mail.DataType;
import com.dalrovex.messagebackup.service.exception.CustomerizedException;
import com.dalrovex.messagebackup.service.exception.CustomerizedExceptionSubType;
import com.dalrovex.messagebackup.service.exception.CustomerizedExceptionType;
import com.dalrovex.messagebackup.service.exception.LocalizableException;

/**
 * One progress or error report of a run, posted on the App bus. currentSyncedItems and itemsToSync
 * are counts for the progress states; SERVER_CONNECT carries supportWhatsApp in
 * currentSyncedItems. backupType and exception may be null.
 */
public class BackupState {
    public final SmsSyncState state;
    public final int currentSyncedItems;
    public final int itemsToSync;
    /**
     * Private with no getter; within this class only transition copies it and toString prints it.
     */
    private final DataType backupType;
    /**
     * A CustomerizedException from the constructor; transition may store any exception.
     */
    private Exception exception;

    /**
     * Accepts only a CustomerizedException, so a state built here can always answer the type and
     * subtype predicates; null means no error.
     */
    public BackupState(SmsSyncState state, int currentSyncedItems, int itemsToSync, DataType backupType, CustomerizedException exception) {
        this.state = state;
        this.currentSyncedItems = currentSyncedItems;
        this.itemsToSync = itemsToSync;
        this.backupType = backupType;
        this.exception = exception;
    }

    /**
     * A copy with the new state and exception; the counts and the type are kept.
     */
    public BackupState transition(SmsSyncState newState, Exception e) {
        // Passing null and then assigning lets the copy hold an exception that is not a
        // CustomerizedException, which the constructor's parameter type would refuse.
        BackupState next = new BackupState(newState, currentSyncedItems, itemsToSync, backupType, null);
        next.exception = e;
        return next;
    }

    /**
     * True for any kind of exception, including ones that none of the is...Exception predicates
     * match.
     */
    public boolean isException() {
        return exception != null;
    }

    /**
     * The text to show for the exception: the resource text of a LocalizableException when res is
     * given, else the exception's value string (or its joined value strings), else "".
     */
    public String getErrorMessage(Resources res) {
        if (exception == null) {
            return "";
        }
        // The resource text is used only when res is non-null; with res null the code goes on to
        // the checks below.
        if (res != null && exception instanceof LocalizableException) {
            return res.getString(((LocalizableException) exception).errorResourceId());
        }
        if (exception instanceof CustomerizedException) {
            CustomerizedException e = (CustomerizedException) exception;
            // An empty value string counts as absent, so valueStrings is tried next; for example
            // valueStrings "a" and "b" give "a, b".
            if (e.valueString != null && e.valueString.length() > 0) {
                return e.valueString;
            }
            if (e.valueStrings != null) {
                return TextUtils.join(", ", e.valueStrings);
            }
            // A CustomerizedException with neither value yields "" rather than its message.
            return "";
        }
        // Any other exception shows its message, or its toString when the message is null.
        return exception.getMessage() != null ? exception.getMessage() : exception.toString();
    }

    /**
     * The download address that NEEDUPDATE and the NOTIFYUPDATE server exception carry in their
     * value string; null for any other state.
     */
    public String getUpdateURL() {
        // Both checks first test that the exception is a CustomerizedException, so the cast cannot
        // fail; the address itself may still be null or empty.
        if (isNeedUpdateException() || isServerCommunicationNotifyUpdateException()) {
            return ((CustomerizedException) exception).valueString;
        }
        return null;
    }

    /**
     * Each predicate from here on names one type and, for the MISSPERMISSION and
     * SERVERCOMMUNICATION cases, one subtype; a state whose exception is null or not a
     * CustomerizedException answers false to all of them.
     */
    public boolean isPermissionCommonException() {
        return hasException(CustomerizedExceptionType.CustomerizedExceptionType_MISSPERMISSION, CustomerizedExceptionSubType.CustomerizedExceptionSubType_MISSPERMISSION_COMMON);
    }

    public boolean isPermissionContactException() {
        return hasException(CustomerizedExceptionType.CustomerizedExceptionType_MISSPERMISSION, CustomerizedExceptionSubType.CustomerizedExceptionSubType_MISSPERMISSION_CONTACT);
    }

    public boolean isPermissionSMSException() {
        return hasException(CustomerizedExceptionType.CustomerizedExceptionType_MISSPERMISSION, CustomerizedExceptionSubType.CustomerizedExceptionSubType_MISSPERMISSION_SMS);
    }

    public boolean isPermissionInstallException() {
        return hasException(CustomerizedExceptionType.CustomerizedExceptionType_MISSPERMISSION, CustomerizedExceptionSubType.CustomerizedExceptionSubType_MISSPERMISSION_INSTALL);
    }

    public boolean isPermissionWhatsAppStorageException() {
        return hasException(CustomerizedExceptionType.CustomerizedExceptionType_MISSPERMISSION, CustomerizedExceptionSubType.CustomerizedExceptionSubType_MISSPERMISSION_WhatsAppStorage);
    }

    public boolean isPermissionManageExternalStorageException() {
        return hasException(CustomerizedExceptionType.CustomerizedExceptionType_MISSPERMISSION, CustomerizedExceptionSubType.CustomerizedExceptionSubType_MISSPERMISSION_MANAGEEXTERNALSTORAGE);
    }

    public boolean isChangeDefaultSMSAppException() {
        return hasException(CustomerizedExceptionType.CustomerizedExceptionType_MISSPERMISSION, CustomerizedExceptionSubType.CustomerizedExceptionSubType_CHANGE_DEFAULTSMSAPP);
    }

    public boolean isRestoreDefaultSMSAppExceptionBeforeQ() {
        return hasException(CustomerizedExceptionType.CustomerizedExceptionType_MISSPERMISSION, CustomerizedExceptionSubType.CustomerizedExceptionSubType_RESTORE_DEFAULTSMSAPP_BEFOREQ);
    }

    public boolean isRestoreDefaultSMSAppExceptionFromQ() {
        return hasException(CustomerizedExceptionType.CustomerizedExceptionType_MISSPERMISSION, CustomerizedExceptionSubType.CustomerizedExceptionSubType_RESTORE_DEFAULTSMSAPP_FROMQ);
    }

    /**
     * Type-only checks: passing a null subtype matches whatever subtype the exception carries,
     * including none.
     */
    public boolean isWifiCheckExceptionMainActivity() {
        return hasException(CustomerizedExceptionType.CustomerizedExceptionType_WIFICHECK_MainActivity, null);
    }

    public boolean isWifiCheckExceptionContactListActivity() {
        return hasException(CustomerizedExceptionType.CustomerizedExceptionType_WIFICHECK_ContactListActivity, null);
    }

    public boolean isErrorMessageMainActivity() {
        return hasException(CustomerizedExceptionType.CustomerizedExceptionType_ERRORMESSAGE_MainActivity, null);
    }

    public boolean isErrorMessageContactListActivity() {
        return hasException(CustomerizedExceptionType.CustomerizedExceptionType_ERRORMESSAGE_ContactListActivity, null);
    }

    public boolean isErrorMessageWATypeListActivity() {
        return hasException(CustomerizedExceptionType.CustomerizedExceptionType_ERRORMESSAGE_WATypeListActivity, null);
    }

    /**
     * Pairs with getUpdateURL, which reads the address from the same exception's value string.
     */
    public boolean isNeedUpdateException() {
        return hasException(CustomerizedExceptionType.CustomerizedExceptionType_NEEDUPDATE, null);
    }

    public boolean isUpdateFailedException() {
        return hasException(CustomerizedExceptionType.CustomerizedExceptionType_UPDATEFAILED, null);
    }

    public boolean isBackToHomeException() {
        return hasException(CustomerizedExceptionType.CustomerizedExceptionType_BACKTOHOME, null);
    }

    public boolean isServerCommunicationLockException() {
        return hasException(CustomerizedExceptionType.CustomerizedExceptionType_SERVERCOMMUNICATION, CustomerizedExceptionSubType.CustomerizedExceptionSubType_LOCK);
    }

    public boolean isServerCommunicationNotifyUpdateException() {
        return hasException(CustomerizedExceptionType.CustomerizedExceptionType_SERVERCOMMUNICATION, CustomerizedExceptionSubType.CustomerizedExceptionSubType_NOTIFYUPDATE);
    }

    /**
     * Any subtype, so callers test the LOCK and NOTIFYUPDATE cases first.
     */
    public boolean isServerCommunicationException() {
        return hasException(CustomerizedExceptionType.CustomerizedExceptionType_SERVERCOMMUNICATION, null);
    }

    /**
     * True when the exception is a CustomerizedException of the given type and, unless subType is
     * null, of the given subtype. The exception's own subtype may be null.
     */
    private boolean hasException(CustomerizedExceptionType type, CustomerizedExceptionSubType subType) {
        // instanceof is false for null, so a state without an exception returns here as well.
        if (!(exception instanceof CustomerizedException)) {
            return false;
        }
        CustomerizedException e = (CustomerizedException) exception;
        // Both compared with ==; for example an exception of type SERVERCOMMUNICATION and subtype
        // LOCK matches (SERVERCOMMUNICATION, null) and (SERVERCOMMUNICATION, LOCK) but not
        // (SERVERCOMMUNICATION, NOTIFYUPDATE).
        return e.exceptionType == type && (subType == null || e.exceptionSubType == subType);
    }

    @Override
    public String toString() {
        // For logs; string concatenation prints a null type or exception as "null".
        return "BackupState{" +
                "state=" + state +
                ", currentSyncedItems=" + currentSyncedItems +
                ", itemsToSync=" + itemsToSync +
                ", backupType=" + backupType +
                ", exception=" + exception +
                '}';
    }
}
