/*
 * Holds the content URIs that the message backup code reads SMS, MMS, thread, contact, SIM and
 * chat data through, in one place. Each URI is a blank final static field, assigned exactly once
 * in the static initializer when the class is first used. Some values come from the Android
 * contract classes Telephony and ContactsContract; the rest are parsed from literal strings.
 */
package com.dalrovex.messagebackup;

import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.Telephony;

public final class Consts {
    
    /**
     * The private constructor keeps the class from being created; callers only read its static
     * fields.
     */
    private Consts() {}

    /**
     * These are blank finals, so the compiler requires the static block below to assign each one
     * exactly once; a new field without an assignment there will not compile.
     */
    public final static Uri SMS_PROVIDER;
    public final static Uri MMS_PROVIDER;
    public final static Uri PART_PROVIDER;
    public final static Uri PENDING_PROVIDER;
    public final static Uri THREADS_PROVIDER;
    public final static Uri THREADS2_PROVIDER;
    public final static Uri THREADSSMS_PROVIDER;
    public final static Uri CANONICALADDRESSES_PROVIDER;
    public final static Uri DRAFT_PROVIDER;
    public final static Uri CONTACTS_PROVIDER;
    public final static Uri DATA_PROVIDER;
    public final static Uri RAWCONTACTS_PROVIDER;
    public final static Uri GROUPS_PROVIDER;
    public final static Uri SETTINGS_PROVIDER;
    public final static Uri SIMINFO_PROVIDER;
    public final static Uri IM_FT_PROVIDER;
    public final static Uri IM_FT_FILE_PROVIDER;
    public final static Uri IM_FT_THUMBNAIL_PROVIDER;
    public final static Uri IM_CHATS_PROVIDER;
    public final static Uri IM_THREADS_PROVIDER;
    public final static Uri RCS_URI_CONVERSATIONS;
    public final static Uri RCS_URI_CONVERSATIONS_GROUP_ID;
    public final static Uri RCS_URI_GET_SMS_THREAD;
    public final static Uri RCS_URI_GET_RCS_THREAD;
    public final static Uri RCS_URI_RECIPIENTIDS;
    public final static Uri RCS_URI_THREADS;
    public final static Uri RCS_URI_THREADS_ID;
    public final static Uri RCS_URI_FILE_TRANS;
    public final static Uri RCS_URI_RCS_CONVERSATIONS;
    public final static Uri RCS_URI_RCS_GROUPS;
    public final static Uri RCS_URI_RCS_GROUP_MEMBERS;
    public final static Uri RCS_URI_RCS_GROUP_MESSAGE;
    public final static Uri TEST_PROVIDER;
    
    static  {
        // Platform contract constants are used where Android publishes one.
        SMS_PROVIDER = Telephony.Sms.CONTENT_URI;
        MMS_PROVIDER = Telephony.Mms.CONTENT_URI;
        // Uri.parse only builds the object and checks nothing. Whether any provider serves this
        // authority on a given device is known only when the URI is queried.
        PART_PROVIDER = Uri.parse("content://mms/part");
        PENDING_PROVIDER = Telephony.MmsSms.PendingMessages.CONTENT_URI;
        // This URI and THREADS2_PROVIDER have the same authority and path and differ only in the
        // simple=true query parameter.
        THREADS_PROVIDER = Uri.parse("content://mms-sms/conversations?simple=true");
        THREADS2_PROVIDER = Uri.parse("content://mms-sms/conversations");
        THREADSSMS_PROVIDER = Uri.parse("content://sms/conversations");
        CANONICALADDRESSES_PROVIDER = Uri.parse("content://mms-sms/canonical-addresses");
        DRAFT_PROVIDER = Uri.parse("content://mms/drafts");
        CONTACTS_PROVIDER = ContactsContract.Contacts.CONTENT_URI;
        DATA_PROVIDER = ContactsContract.Data.CONTENT_URI;
        RAWCONTACTS_PROVIDER = ContactsContract.RawContacts.CONTENT_URI;
        GROUPS_PROVIDER = ContactsContract.Groups.CONTENT_URI;
        SETTINGS_PROVIDER = ContactsContract.Settings.CONTENT_URI;
        SIMINFO_PROVIDER = Uri.parse("content://telephony/siminfo");
        IM_FT_PROVIDER = Uri.parse("content://im/ft");
        IM_FT_FILE_PROVIDER = Uri.parse("content://im/ft_file/");
        IM_FT_THUMBNAIL_PROVIDER = Uri.parse("content://im/ft_thumbnail");
        IM_CHATS_PROVIDER = Uri.parse("content://im/chat");
        // Unlike the other IM URIs, this one uses the mms-sms authority rather than im.
        IM_THREADS_PROVIDER = Uri.parse("content://mms-sms/im-threads");
        // This group all uses the rcsim authority, with one path per table or query.
        RCS_URI_CONVERSATIONS = Uri.parse("content://rcsim/conversations");
        RCS_URI_CONVERSATIONS_GROUP_ID = Uri.parse("content://rcsim/conversations_group_id");
        RCS_URI_GET_SMS_THREAD = Uri.parse("content://rcsim/get_sms_thread");
        RCS_URI_GET_RCS_THREAD = Uri.parse("content://rcsim/get_rcs_thread");
        RCS_URI_RECIPIENTIDS = Uri.parse("content://rcsim/recipientids");
        RCS_URI_THREADS = Uri.parse("content://rcsim/threads");
        RCS_URI_THREADS_ID = Uri.parse("content://rcsim/threads_id");
        RCS_URI_FILE_TRANS = Uri.parse("content://rcsim/file_trans");
        RCS_URI_RCS_CONVERSATIONS = Uri.parse("content://rcsim/rcs_conversations");
        RCS_URI_RCS_GROUPS = Uri.parse("content://rcsim/rcs_groups");
        RCS_URI_RCS_GROUP_MEMBERS = Uri.parse("content://rcsim/rcs_group_members");
        RCS_URI_RCS_GROUP_MESSAGE = Uri.parse("content://rcsim/rcs_group_message");
        // TEST_PROVIDER uses the authority rcs, not rcsim, so it reaches a different provider from
        // the RCS_URI_ fields.
        TEST_PROVIDER = Uri.parse("content://rcs/thread");
    }
}
