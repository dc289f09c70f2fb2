/*
 * Public holder for one phone number entry: id, account type, address, type label and a default
 * flag, all set by the constructor.
 */
package com.dalrovex.messagebackup.model;

public class PhoneNumber {
    public long id;
    public String accountType;
    public String  address;
    public String  type;
    public boolean isDefault = false;

    public PhoneNumber(long id, String accountType, String address, String type, boolean isDefault) {
        this.id = id;
        this.accountType = accountType;
        this.address = address;
        this.type = type;
        this.isDefault = isDefault;
    }
}
