/*
 * Holds one contact's id, display fields and phone numbers as AndroidPhoneData fills them. The
 * number list is created on the first non-null addPhoneNumber call, so a contact never given a
 * number keeps numbers null.
 */
package com.dalrovex.messagebackup.model;

import java.util.ArrayList;
import java.util.List;

public class Contact {
    public long id = 0;
    public List<PhoneNumber> numbers = null;
    public String name = "";
    public String photoUri = null;
    public Boolean starred = false;
    public long lastUpdate;


    public Contact(long id, String name, String photoUri, Boolean starred, long lastUpdate){
        this.id = id;
        this.name = name;
        this.photoUri = photoUri;
        this.starred = starred;
        this.lastUpdate = lastUpdate;
    }

    public void addPhoneNumber(PhoneNumber phoneNumber) {
        if(phoneNumber == null){
            return;
        }

        if(numbers == null ){
            numbers = new ArrayList<PhoneNumber>();
        }
        numbers.add(phoneNumber);
    }
}
