/*
 * Lists the tables the backup handles, each with a numeric id, the action strings that include it,
 * and whether it is treated as an MMS table. The two constructors differ only in the MMS flag,
 * which the shorter one leaves false. startTableID is the one mutable field, and since enum
 * constants are single instances it is shared by all code that uses a given constant.
 */
package com.dalrovex.messagebackup.mail;

import static com.dalrovex.messagebackup.mail.BackupActionType.*;

public enum DataType {

    // table name              table string id         actions
    RAWCONTACTS             (1,                         new String[]{BACKUP_ACTION_SMSTOPC, BACKUP_ACTION_SMSTOCONTACTLIST, BACKUP_ACTION_WHATSAPPTOPC}),
    /**
     * Every entry, from RAWCONTACTS to IMTHREADS, lists BACKUP_ACTION_SMSTOPC.
     * BACKUP_ACTION_SENDLOGTOPC, BACKUP_ACTION_RETRYWHATSAPP64DIGITKEY and
     * BACKUP_ACTION_WHATSAPPTOWATYPELIST appear in none.
     */
    CONTACTS                (2,                         new String[]{BACKUP_ACTION_SMSTOPC, BACKUP_ACTION_SMSTOCONTACTLIST, BACKUP_ACTION_WHATSAPPTOPC}),
    GROUPS                  (3,                         new String[]{BACKUP_ACTION_SMSTOPC, BACKUP_ACTION_SMSTOCONTACTLIST, BACKUP_ACTION_WHATSAPPTOPC}),
    DATA                    (4,                         new String[]{BACKUP_ACTION_SMSTOPC, BACKUP_ACTION_SMSTOCONTACTLIST, BACKUP_ACTION_WHATSAPPTOPC}),
    /**
     * From here on, only SETTINGS and SIMINFO also list BACKUP_ACTION_WHATSAPPTOPC.
     */
    CANONICALADDRESSES      (5,                         new String[]{BACKUP_ACTION_SMSTOPC, BACKUP_ACTION_SMSTOCONTACTLIST}),
    THREADS                 (6,                         new String[]{BACKUP_ACTION_SMSTOPC, BACKUP_ACTION_SMSTOCONTACTLIST}),
    THREADS2                (7,                         new String[]{BACKUP_ACTION_SMSTOPC, BACKUP_ACTION_SMSTOCONTACTLIST}),
    THREADSSMS              (8,                         new String[]{BACKUP_ACTION_SMSTOPC, BACKUP_ACTION_SMSTOCONTACTLIST}),
    SETTINGS                (9  ,                       new String[]{BACKUP_ACTION_SMSTOPC, BACKUP_ACTION_WHATSAPPTOPC}),
    SMS                     (10,                        new String[]{BACKUP_ACTION_SMSTOPC}),
    /**
     * MMS, PART and IMFT are the only entries built with the three-argument constructor, so they
     * are the only ones with isMMSTable true.
     */
    MMS                     (11,                        new String[]{BACKUP_ACTION_SMSTOPC}, true),
    PART                    (12,                        new String[]{BACKUP_ACTION_SMSTOPC}, true),
    PENDING                 (13,                        new String[]{BACKUP_ACTION_SMSTOPC}),
    SIMINFO                 (14,                        new String[]{BACKUP_ACTION_SMSTOPC, BACKUP_ACTION_WHATSAPPTOPC}),
    IMFT                    (15,                        new String[]{BACKUP_ACTION_SMSTOPC}, true),
    IMCHATS                 (16,                        new String[]{BACKUP_ACTION_SMSTOPC }),
    IMTHREADS               (17,                        new String[]{BACKUP_ACTION_SMSTOPC, BACKUP_ACTION_SMSTOCONTACTLIST});

    DataType(int resId, String[] actions) {
        this.resId = resId;
        backupActions = actions;
        isMMSTable = false;
    }

    DataType(int resId, String[] actions, boolean mms) {
        this.resId = resId;
        backupActions = actions;
        isMMSTable = mms;
    }

    /**
     * Runs from 1 to 17 in declaration order, so each value is one more than the constant's
     * ordinal.
     */
    public final int resId;
    public final String[] backupActions;
    public final boolean isMMSTable;
    /**
     * Neither constructor sets this, so it is 0 until code elsewhere assigns it.
     */
    public long startTableID;
}
