package com.dalrovex.messagebackup.service;

import com.dalrovex.messagebackup.mail.DataType;

import java.util.EnumSet;

public class BackupConfig {
    public final boolean debug;
    public final EnumSet<DataType> typesToBackup;
    public final boolean invokePermissionDialog;
    public final boolean toContactList;
    public String backupAction;
    public final boolean isRetry;
    public final boolean toWATypeList;
    public String key64digit;

    BackupConfig(int intentType,
                 EnumSet<DataType> typesToBackup,
                 boolean debug,
                 boolean invokePermissionDialog,
                 boolean toContactList, String backupAction, boolean isRetry) {
        if (typesToBackup == null || typesToBackup.isEmpty()) {
            throw new IllegalArgumentException("need to specify types to backup");
        } else {
            this.debug = debug;
            this.typesToBackup = typesToBackup;
            this.invokePermissionDialog = invokePermissionDialog;
            this.toContactList = toContactList;
            this.backupAction = backupAction;
            this.isRetry = isRetry;
            this.toWATypeList = false;
            this.key64digit = "";
        }
    }

    BackupConfig(int intentType, boolean debug, boolean isToWATypeList, String backupAction,
                 boolean isRetry) {
        this.debug = debug;
        this.typesToBackup = null;
        this.invokePermissionDialog = false;
        this.toContactList = false;
        this.backupAction = backupAction;
        this.isRetry = isRetry;
        this.toWATypeList = isToWATypeList;
        this.key64digit = "";
    }

    BackupConfig(int intentType,
                 EnumSet<DataType> typesToBackup,
                 boolean isNeedWAKeyDB,
                 boolean isToWATypeList,
                 String backupAction,
                 boolean isRetry, String key64digit) {
        this.debug = isNeedWAKeyDB;
        this.typesToBackup = typesToBackup;
        this.invokePermissionDialog = false;
        this.toContactList = false;
        this.backupAction = backupAction;
        this.isRetry = isRetry;
        this.toWATypeList = isToWATypeList;
        this.key64digit = key64digit;
    }

    @Override
    public String toString() {
        return "BackupConfig" +
            "{" +
            ", debug=" + debug +
            ", typesToBackup=" + typesToBackup +
            ", invokePermissionDialog=" + invokePermissionDialog +
            ", toContactList=" + toContactList +
            ", backupAction=" + backupAction +
            ", isRetry=" + isRetry +
            ", toWATypeList=" + toWATypeList +
            '}';
    }
}
