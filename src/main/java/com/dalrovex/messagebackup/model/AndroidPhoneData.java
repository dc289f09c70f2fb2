/*
 * Keeps an in-memory index of phone contacts and canonical addresses so that a message address can
 * be traced back to the contacts who own it. A single lazily created instance is shared. init
 * creates the three maps and must run before addContact, addCanonicalAddresses or the getters;
 * calling it again empties the maps. addContact registers contacts by id, and addData then
 * attaches phone numbers and files each number under its last four digits. getContacts uses that
 * key to narrow the candidates before comparing full numbers with the platform's PhoneNumberUtils
 * and libphonenumber.
 */
package com.dalrovex.messagebackup.model;

import android.content.Context;
import android.os.Build;
import android.provider.ContactsContract;
import android.telephony.PhoneNumberUtils;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.dalrovex.messagebackup.activity.MainActivity;

import io.michaelrocks.libphonenumber.android.PhoneNumberUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class AndroidPhoneData {

    /**
     * Keyed by the contact id written as a decimal string, the form that getContact and
     * getContacts look up.
     */
    private HashMap<String, Contact> contactList = null;
    private HashMap<String, String> canonicalAddresses = null;
    /**
     * Maps the last four characters of a cleaned address, or all of a shorter one, to a
     * space-separated list of contact ids. For example "5551234567" gives the key "4567" with the
     * value "12 40".
     */
    private HashMap<String, String> lastFourToContactID = null;

    private PhoneNumberUtil phoneNumberUtil = null;

    private AndroidPhoneData() {
        // Reads MainActivity.applicationContext, so that field must be set before getInstance is
        // first called.
        phoneNumberUtil = PhoneNumberUtil.createInstance(MainActivity.applicationContext);
    }

    public static AndroidPhoneData getInstance(){
        return AndroidPhoneDataHolder.INSTANCE;
    }

    /**
     * The JVM initializes this holder class only on first access, so the instance is built lazily
     * and once, without explicit locking.
     */
    private static class AndroidPhoneDataHolder {
        private static final AndroidPhoneData INSTANCE = new AndroidPhoneData();
    }

    public void init(){
        if(contactList == null){
            contactList = new HashMap<String, Contact>();
        }else {
            contactList.clear();
        }

        if(lastFourToContactID == null){
            lastFourToContactID = new HashMap<String, String>();
        }else {
            lastFourToContactID.clear();
        }

        if(canonicalAddresses == null){
            canonicalAddresses = new HashMap<String, String>();
        }else {
            canonicalAddresses.clear();
        }
    }

    /**
     * Replaces any contact already stored under this id, together with the numbers it had
     * gathered, so contacts must be added before their data rows.
     */
    public void addContact(long contact_id, String contact_name, String contact_pic_uri){
        Contact contact = new Contact(contact_id, contact_name, contact_pic_uri, false, 0);

        contactList.put(String.valueOf(contact_id), contact);
    }

    /**
     * Only phone rows are handled. The contact is looked up by contact_id, and the row's own data_id
     * goes to the PhoneNumber. name, pic_uri and data1 must not be null.
     */
    public void addData(long data_id, long contact_id, String contact_mime, String data1, String data2, String data3, String name, String pic_uri, String account_type){
        // Does nothing before init. contact_mime must be non-null, because equalsIgnoreCase is
        // called on it.
        if(contactList == null) return;
        if(contact_mime.equalsIgnoreCase(ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)){
            Contact contact = contactList.get(String.valueOf(contact_id));
            if (contact != null) {
                // An empty name or pic_uri keeps the value given to addContact.
                if (name.length() > 0)
                    contact.name = name;

                if (pic_uri.length() > 0)
                    contact.photoUri = pic_uri;

                if (data1.length() > 0) {
                    // If data2 is null or not numeric, type 0 (the custom phone type) goes to
                    // getTypeLabel, so data3 acts as the label.
                    Integer value_data2 = 0;
                    try {
                        value_data2 = Integer.valueOf(data2);
                    } catch (final NumberFormatException e) {
                        MainActivity.LogLog(Log.ERROR, "addData value_data2 exception");
                    }

                    PhoneNumber phoneNumber = new PhoneNumber(data_id,
                            account_type,
                            data1,
                            ContactsContract.CommonDataKinds.Phone.getTypeLabel(MainActivity.applicationContext.getResources(),
                                    value_data2, data3).toString(),
                                    false);
                    contact.addPhoneNumber(phoneNumber);

                    // Passes the raw data1, because addLastFourToContactID does its own cleaning.
                    addLastFourToContactID(data1, String.valueOf(contact_id));
                }
                contactList.put(String.valueOf(contact_id), contact);
            }
            else{
                // A phone row whose contact was never added is logged and dropped.
                MainActivity.LogLog(Log.ERROR, "addData error value_mime: " + contact_mime);
                MainActivity.LogLog(Log.ERROR, "addData error: " + String.valueOf(contact_id));
            }
        }
    }

    /**
     * Example: "(555) 123-4567" cleans to "5551234567", giving the key "4567". If that key holds
     * "12" and id is "40", the stored value becomes "12 40". If id is "12", the value is left as
     * it is.
     */
    public void addLastFourToContactID(String address, String id){
        address = getCleanAddress(address);
        if(address.length() >= 4){
            address = address.substring(address.length() - 4);
        }
        // An address that cleans to empty is not indexed. One of one to three characters is used
        // whole as its key.
        if(address.length() >= 1){
            boolean hasIt = false;
            String existingIds = lastFourToContactID.get(address);

            if(existingIds != null){
                // Ids are compared as whole tokens, so id "1" does not match an existing "12".
                List<String> contactIds = Arrays.asList(existingIds.split(" "));
                for (String item : contactIds) {
                    if(item.equals(id)){
                        hasIt = true;
                        break;
                    }
                }
            }

            if(!hasIt){
                id = (existingIds != null)? (existingIds + " " + id): id;
            }else{
                id = existingIds;
            }

            if(address.length() > 0)
                lastFourToContactID.put(address, id);
        }
    }

    /**
     * Returns null when init has not run, when the address is null or empty, or when no key
     * matches. Otherwise it returns a list, possibly empty, of the indexed contacts whose numbers
     * match the address.
     */
    public List<Contact> getContacts(String address) {
        if (lastFourToContactID == null) {
            return null;
        }

        if (address == null || address.length() <= 0){
            return null;
        }

        String cleanedAddress = getCleanAddress(address);
        String lastFour = cleanedAddress;
        List<Contact> matchingContacts = null;

        if (cleanedAddress.length() >= 4) {
            lastFour =  cleanedAddress.substring(cleanedAddress.length() - 4);
        }

        String contactIds = lastFourToContactID.get(lastFour);

        if (contactIds == null) {
            return null;
        }

        matchingContacts = new ArrayList<>();

        List<String> contactIdsArray = Arrays.asList(contactIds.split(" "));
        for (String contactId : contactIdsArray) {
            Contact contact = getContact(contactId);
            if (contact == null){
               continue;
            }

            // The cleaned strings are compared first. Only when they differ are the raw strings
            // handed to isSamePhoneNumber.
            for (PhoneNumber phoneNumber : contact.numbers) {
                if (cleanedAddress.equalsIgnoreCase(getCleanAddress(phoneNumber.address))) {
                    matchingContacts.add(contact);
                    break;
                } else if(isSamePhoneNumber(address, phoneNumber.address)) {
                    matchingContacts.add(contact);
                    break;
                }
            }
        }

        return matchingContacts;
    }

    /**
     * A match needs both the platform check and libphonenumber's isNumberMatch to agree.
     * EXACT_MATCH, NSN_MATCH and SHORT_NSN_MATCH count; NO_MATCH and NOT_A_NUMBER do not.
     */
    private boolean isSamePhoneNumber(String phoneNumber1, String phoneNumber2){
        if(phoneNumber1 == null || phoneNumber2 == null){
            return false;
        }

        boolean isSame = false;
        // From API level 31 the platform comparison also takes the network country ISO. That value
        // stays null if no TelephonyManager is available.
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.S) {
            String iso = null;
            TelephonyManager telephonyManager = (TelephonyManager) MainActivity.applicationContext.getSystemService(Context.TELEPHONY_SERVICE);
            if (null != telephonyManager){
                iso = telephonyManager.getNetworkCountryIso();
            }
            isSame =  PhoneNumberUtils.areSamePhoneNumber(phoneNumber1, phoneNumber2, iso);
            if (isSame){
                PhoneNumberUtil.MatchType ret = phoneNumberUtil.isNumberMatch(phoneNumber1, phoneNumber2);
                if(ret == PhoneNumberUtil.MatchType.EXACT_MATCH || ret == PhoneNumberUtil.MatchType.NSN_MATCH || ret == PhoneNumberUtil.MatchType.SHORT_NSN_MATCH){
                    return true;
                }else {
                    return false;
                }
            }
            return false;

        } else {
            // Below API level 31 the platform comparison takes no country code.
            isSame = PhoneNumberUtils.compare(phoneNumber1, phoneNumber2);
            if(isSame){
                PhoneNumberUtil.MatchType ret = phoneNumberUtil.isNumberMatch(phoneNumber1, phoneNumber2);
                if(ret == PhoneNumberUtil.MatchType.EXACT_MATCH || ret == PhoneNumberUtil.MatchType.NSN_MATCH || ret == PhoneNumberUtil.MatchType.SHORT_NSN_MATCH){
                    return true;
                }else {
                    return false;
                }
            }
            else {
                return false;
            }
        }
    }

    public Contact getContact(String id){
        return contactList.get(id);
    }

    /**
     * Stores the key as a decimal string, so lookups must use the same form. A repeated key
     * replaces the earlier value.
     */
    public void addCanonicalAddresses(long key,String addresses){
        canonicalAddresses.put(String.valueOf(key), addresses);
    }

    /**
     * A missing key gives an empty string instead of null.
     */
    public String getCanonicalAddresses(String key){
        String ret = canonicalAddresses.get(key);
        if(ret == null)
            ret = "";
        return ret;
    }

    /**
     * Strips spaces, brackets, dashes, underscores, plus, star and hash, so "+1 (555) 123-4567"
     * becomes "15551234567". Letters and dots are kept, and null gives an empty string.
     */
    public String getCleanAddress(String address){
        if(address == null){
            return "";
        }

        address = address.replace(" ", "");
        address = address.replace("(", "");
        address = address.replace(")", "");
        address = address.replace("-", "");
        address = address.replace("_", "");
        address = address.replace("+", "");
        address = address.replace("*", "");
        address = address.replace("#", "");
        return address;
    }
}
