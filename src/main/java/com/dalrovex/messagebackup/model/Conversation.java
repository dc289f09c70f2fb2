/*
 * Models one message thread for a list screen: timestamp, snippet, message count and either a
 * space-separated list of recipient ids or a single address. The update methods merge newer data
 * into an existing instance. Titles, search matches and avatar bitmaps are built on demand by
 * turning each recipient id into a canonical address and then into contacts through the
 * AndroidPhoneData singleton, with recipient_ids taking precedence over address. Selection is
 * stored as a version number compared with counters on ContactListActivity.conversationsAdapter,
 * so raising the adapter's counter makes every lower-versioned item read as unselected at once.
 */
package com.dalrovex.messagebackup.model;

import android.content.ContentResolver;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.format.DateFormat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;

import com.dalrovex.messagebackup.R;
import com.dalrovex.messagebackup.activity.ContactListActivity;
import com.dalrovex.messagebackup.activity.MainActivity;
import com.dalrovex.messagebackup.conversations.ContactIconView;

import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class Conversation {
    public long thread_id = 0;
    public long date = 0;
    /**
     * These default to true, but both constructors overwrite them.
     */
    public boolean archived = true;
    public boolean blocked = true;
    public boolean pinned = true;
    public String snippet = "";
    public String draft = "";
    /**
     * Space-separated ids, each resolved with getCanonicalAddresses; when non-empty it wins over
     * address in getTitle, loadContactIcon and search.
     */
    public String recipient_ids = "";
    /**
     * Never lowered: the constructors keep 0 for non-positive counts and both update methods only
     * raise it.
     */
    public int message_count = 0;

    public String name = "";
    /**
     * Set only by the address constructor and the address overload of update.
     */
    public String address = "";

    /**
     * The item counts as selected while this is at least the adapter's selectVersion (see
     * getSelected).
     */
    public int selectVersion = 1;

    /**
     * Address-based thread: recipient_ids stays empty, so titles, icons and search fall through to
     * address.
     */
    public Conversation(long thread_id, long date, boolean  archived, boolean  blocked,boolean  pinned,
                        String snippet, String draft, String name, String address, String recipient_ids, int message_count) {
        this.thread_id = thread_id;
        this.date = date;
        this.archived = archived;
        this.blocked = blocked;
        this.pinned = pinned;
        this.snippet = snippet;
        this.draft = draft;
        this.name = name;
        this.address = address;

        if (message_count > 0)
            this.message_count = message_count;
    }

    /**
     * Recipient-id thread: address stays empty, so recipient_ids drives everything derived.
     */
    public Conversation(long thread_id, long date, boolean  archived, boolean  blocked,boolean  pinned,
                        String snippet, String draft, String name, String recipient_ids, int message_count) {
        this.thread_id = thread_id;
        this.date = date;
        this.archived = archived;
        this.blocked = blocked;
        this.pinned = pinned;
        this.snippet = snippet;
        this.draft = draft;
        this.name = name;
        this.recipient_ids = recipient_ids;

        if (message_count > 0)
        this.message_count = message_count;
    }

    /**
     * Date only moves forward and must be positive, and snippet is replaced only together with a
     * newer date and only when non-empty. recipient_ids is replaced only when the new value is
     * non-empty and of a different length, so a different list of equal length is kept: current "3
     * 7" is replaced by "3 12" but not by "3 8".
     */
    public void update(long date, String snippet, String recipient_ids, int message_count) {
        if (this.date < date && date > 0)
        {
            this.date = date;
            if (snippet != null && snippet.length() > 0)
            {
                this.snippet = snippet;
            }
        }

        if (recipient_ids != null && recipient_ids.length() > 0 && this.recipient_ids.length() != recipient_ids.length()) {
            this.recipient_ids = recipient_ids;
        }
        if (message_count > this.message_count)
            this.message_count = message_count;
    }

    /**
     * Applies the same merge rules as the recipient-id overload, with address in place of
     * recipient_ids.
     */
    public void update(long date, String snippet, String address, String name, int message_count) {

        if (this.date < date && date > 0) {
            this.date = date;
            if (snippet != null && snippet.length() > 0)
            {
                this.snippet = snippet;
            }
        }
        if (address != null && address.length() > 0 && this.address.length() != address.length())
            this.address = address;

        if (message_count > this.message_count)
            this.message_count = message_count;
    }


    private SimpleDateFormat getFormatter(String formatTemplate) {
        // Gets the locale's best pattern for the skeleton, so field order and separators follow
        // the device locale; after the 24-hour rewrite below, a pattern such as "h:mm a" ends up
        // as "HH:mm".
        String formatString = DateFormat.getBestDateTimePattern(Locale.getDefault(), formatTemplate);
        // On 24-hour devices the 12-hour hour letters are rewritten to "HH" and the AM/PM marker
        // dropped with the spaces around it.
        if (DateFormat.is24HourFormat(MainActivity.applicationContext)) {
            // hardcode 24-hour format
            formatString = formatString.replaceAll("h+|K+", "HH").replaceAll("\\p{Z}*a\\p{Z}*", "").trim();
        }
        return new SimpleDateFormat(formatString, Locale.getDefault());
    }

    /**
     * Picks the coarsest format that still places the time relative to now: same calendar day
     * gives the time, same week the weekday, same year month and day, anything older a numeric
     * date. The tests run in that order, so a time from earlier today shows as a time even though
     * it is also in the same week and year.
     */
    public String getDateString()
    {
        // Now is read on each call, so the same conversation can render differently as time
        // passes.
        Calendar now = Calendar.getInstance();
        Calendar messageTime = Calendar.getInstance();
        messageTime.setTimeInMillis(date);

        SimpleDateFormat formatter;

        if (isSameDay(now, messageTime)) {
            formatter = getFormatter("h:mm a");
        } else if (isSameWeek(now, messageTime)) {
            formatter = getFormatter("E");
        } else if (isSameYear(now, messageTime)) {
            formatter = getFormatter("MMM d");
        } else {
            formatter = getFormatter("MM/d/yy");
        }

        return formatter.format(date);
    }

    /**
     * recipient_ids wins over address; with both empty the title is the empty string.
     */
    public String getTitle()
    {
        if (recipient_ids.length() > 0)
        {
           return getTitleFromRecipientIds();
        }
        else if (address.length() > 0)
        {
           return getTitleFromAddress();
        }
        return "";
    }

    /**
     * Splits recipient_ids on single spaces, maps each id to its canonical address and appends
     * either every matching contact name or, with no contacts, the address itself, joined by
     * commas without spaces. Example: ids "3 7", where id 3's address has one contact and id 7's
     * has none, give that contact's name, a comma, then id 7's address.
     */
    private String getTitleFromRecipientIds()
    {
        String title = "";
        AndroidPhoneData androidPhoneData = AndroidPhoneData.getInstance();

        List<String> recipient_ids_array = Arrays.asList(recipient_ids.split(" "));
        for (String item : recipient_ids_array) {
            String address = androidPhoneData.getCanonicalAddresses(item);

            List<Contact> contacts = androidPhoneData.getContacts(address);
            if (contacts != null && contacts.size() > 0)
            {
                for (Contact contact : contacts) {
                    if (title.length() > 0)
                        title += "," + contact.name;
                    else
                        title = contact.name;
                }
            }
            else
            {
                if (title.length() > 0)
                    title += "," + address;
                else
                    title = address;
            }
        }

        return title;
    }

    /**
     * Single-address form of the same rule: all matching contact names comma-joined, or the raw
     * address when no contact matches.
     */
    private String getTitleFromAddress()
    {
        AndroidPhoneData androidPhoneData = AndroidPhoneData.getInstance();
        List<Contact> contacts = androidPhoneData.getContacts(address);
        if (contacts != null && contacts.size() > 0)
        {
            String title = "";
            for (Contact contact : contacts) {
                if (title.length() > 0)
                    title += "," + contact.name;
                else
                    title = contact.name;
            }
            return title;
        }
        else
            return address;
    }

    /**
     * Uses the same precedence as getTitle; when both are empty imageView is not touched at all.
     */
    public void loadContactIcon(ContentResolver contentResolver, ContactIconView imageView)
    {
        if (recipient_ids.length() > 0)
        {
            loadContactIconFromRecipientIds(contentResolver, imageView);
        }
        else if (address.length() > 0)
        {
            loadContactIconFromAddress(contentResolver, imageView);
        }
    }

    /**
     * Builds a square 56 dp avatar from up to four participants. Each usable id yields one slot
     * bitmap, either the decoded photo of its first contact or a coloured placeholder, and the
     * filled slots are then laid out on one canvas. Any exception is logged and leaves
     * imageView.bitmap null, since it is cleared first and assigned only at the end.
     */
    public void loadContactIconFromRecipientIds(ContentResolver contentResolver, ContactIconView imageView)
    {
       try {
           // 56 dp in pixels, rounded to nearest: at density 2.0 this gives 112, at 2.625 it gives
           // 147.0 + 0.5 truncated to 147.
           float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 56, Resources.getSystem().getDisplayMetrics());
           int Width = (int) (px + 0.5f);

           imageView.bitmap = null;

           // Raw phone #
           AndroidPhoneData androidPhoneData = AndroidPhoneData.getInstance();
           List<String> recipient_ids_array = Arrays.asList(recipient_ids.split(" "));
           Bitmap bmp1 = null;
           Bitmap bmp2 = null;
           Bitmap bmp3 = null;
           Bitmap bmp4 = null;
           for (String item : recipient_ids_array) {
               boolean isPhone = false;
               long id = 0;
               try {
                   // Ids that are not numeric, do not fit in an int or are not positive leave id
                   // at 0 and are skipped without taking a slot.
                   id = Integer.parseInt(item);
               } catch (NumberFormatException e) {
               }
               if (id <= 0)
                   continue;

               String address = androidPhoneData.getCanonicalAddresses(item);

               List<Contact> contacts = androidPhoneData.getContacts(address);
               if (contacts != null && contacts.size() > 0) {
                   // Only the first contact of each address is examined: both branches below end
                   // with break.
                   for (Contact contact : contacts) {
                       // search contacts
                       String photoUri = contact.photoUri;

                       InputStream photo_stream = null;
                       if (photoUri != null && photoUri.length() > 0) {
                           photo_stream = contentResolver.openInputStream(Uri.parse(photoUri));
                       }
                       // Slots fill in order bmp1 to bmp4. A decode that returns null leaves the
                       // slot free for the next participant, so the filled slots always form a
                       // prefix, which the layout branches below rely on. With all four full, the
                       // stream is closed and the photo dropped.
                       if (photo_stream != null) {
                           // find photo
                           if (bmp1 == null) {
                               bmp1 = BitmapFactory.decodeStream(photo_stream);
                               photo_stream.close();
                           } else if (bmp2 == null) {
                               bmp2 = BitmapFactory.decodeStream(photo_stream);
                               photo_stream.close();
                           } else if (bmp3 == null) {
                               bmp3 = BitmapFactory.decodeStream(photo_stream);
                               photo_stream.close();
                           } else if (bmp4 == null) {
                               bmp4 = BitmapFactory.decodeStream(photo_stream);
                               photo_stream.close();
                           } else {
                               photo_stream.close();
                           }
                           break;
                       } else {
                           // just create default photo
                           isPhone = true;
                           break;
                       }
                   }
               } else {
                   // just create default photo
                   isPhone = true;
               }

               // Placeholder slot coloured by the recipient id; once all four slots hold bitmaps,
               // the loop stops here.
               if (isPhone)
               {
                   if (bmp1 == null) {
                       bmp1 = Bitmap.createBitmap(Width, Width, Bitmap.Config.ARGB_8888);
                       setContactIconBackgroundColor(bmp1, id);
                   }
                    else if (bmp2 == null) {
                       bmp2 = Bitmap.createBitmap(Width, Width, Bitmap.Config.ARGB_8888);
                       setContactIconBackgroundColor(bmp2, id);
                   }
                   else if (bmp3 == null) {
                       bmp3 = Bitmap.createBitmap(Width, Width, Bitmap.Config.ARGB_8888);
                       setContactIconBackgroundColor(bmp3, id);
                   }
                   else if (bmp4 == null) {
                       bmp4 = Bitmap.createBitmap(Width, Width, Bitmap.Config.ARGB_8888);
                       setContactIconBackgroundColor(bmp4, id);
                   }
                   else
                       break;
               }
           }

           // Four slots make a 2x2 grid: bmp1 top-left, bmp2 bottom-left, bmp3 bottom-right, bmp4
           // top-right. Each quadrant stops one pixel short of the midline or starts one past it,
           // and Rect's right and bottom are exclusive, so at 112 px the halves cover pixels 0 to
           // 54 and 57 to 111, leaving a two-pixel gap. Each source is scaled into its quadrant
           // and recycled once drawn.
           if (bmp1 != null && bmp2 != null && bmp3 != null && bmp4 != null) {

               imageView.bitmap = Bitmap.createBitmap(Width, Width, Bitmap.Config.ARGB_8888);

               Canvas canvas = new Canvas(imageView.bitmap);

               // first image
               Rect src1 = new Rect(0, 0, bmp1.getWidth(), bmp1.getHeight());
               Rect dst1 = new Rect(0, 0, imageView.bitmap.getWidth() / 2 - 1, imageView.bitmap.getHeight() / 2 - 1);
               canvas.drawBitmap(bmp1, src1, dst1, null);
               bmp1.recycle();
               bmp1 = null;

               // second image
               Rect src2 = new Rect(0, 0, bmp2.getWidth(), bmp2.getHeight());
               Rect dst2 = new Rect(0, imageView.bitmap.getHeight() / 2 + 1, imageView.bitmap.getWidth() / 2 - 1, imageView.bitmap.getHeight());
               canvas.drawBitmap(bmp2, src2, dst2, null);
               bmp2.recycle();
               bmp2 = null;

               // third image
               Rect src3 = new Rect(0, 0, bmp3.getWidth(), bmp3.getHeight());
               Rect dst3 = new Rect(imageView.bitmap.getWidth() / 2 + 1, imageView.bitmap.getHeight() / 2 + 1, imageView.bitmap.getWidth(), imageView.bitmap.getHeight());
               canvas.drawBitmap(bmp3, src3, dst3, null);
               bmp3.recycle();
               bmp3 = null;

               // fourth image
               Rect src4 = new Rect(0, 0, bmp4.getWidth(), bmp4.getHeight());
               Rect dst4 = new Rect(imageView.bitmap.getWidth() / 2 + 1, 0, imageView.bitmap.getWidth(), imageView.bitmap.getHeight() / 2 - 1);
               canvas.drawBitmap(bmp4, src4, dst4, null);
               bmp4.recycle();
               bmp4 = null;
           } else if (bmp1 != null && bmp2 != null && bmp3 != null) {

               // Three slots: bmp1 fills the whole left half, bmp2 the bottom-right and bmp3 the
               // top-right quadrant.
               imageView.bitmap = Bitmap.createBitmap(Width, Width, Bitmap.Config.ARGB_8888);

               Canvas canvas = new Canvas(imageView.bitmap);

               // first image
               Rect src1 = new Rect(0, 0, bmp1.getWidth(), bmp1.getHeight());
               Rect dst1 = new Rect(0, 0, imageView.bitmap.getWidth() / 2 - 1, imageView.bitmap.getHeight());
               canvas.drawBitmap(bmp1, src1, dst1, null);
               bmp1.recycle();
               bmp1 = null;

               // second image
               Rect src2 = new Rect(0, 0, bmp2.getWidth(), bmp2.getHeight());
               Rect dst2 = new Rect(imageView.bitmap.getWidth() / 2 + 1, imageView.bitmap.getHeight() / 2 + 1, imageView.bitmap.getWidth(), imageView.bitmap.getHeight());
               canvas.drawBitmap(bmp2, src2, dst2, null);
               bmp2.recycle();
               bmp2 = null;

               // third image
               Rect src3 = new Rect(0, 0, bmp3.getWidth(), bmp3.getHeight());
               Rect dst3 = new Rect(imageView.bitmap.getWidth() / 2 + 1, 0, imageView.bitmap.getWidth(), imageView.bitmap.getHeight() / 2 - 1);
               canvas.drawBitmap(bmp3, src3, dst3, null);
               bmp3.recycle();
               bmp3 = null;
           } else if (bmp1 != null && bmp2 != null) {
               // Two slots: bmp1 takes the left half and bmp2 the right half, both at full height.
               imageView.bitmap = Bitmap.createBitmap(Width, Width, Bitmap.Config.ARGB_8888);

               Canvas canvas = new Canvas(imageView.bitmap);

               // first image
               Rect src1 = new Rect(0, 0, bmp1.getWidth(), bmp1.getHeight());
               Rect dst1 = new Rect(0, 0, imageView.bitmap.getWidth() / 2 - 1, imageView.bitmap.getHeight());
               canvas.drawBitmap(bmp1, src1, dst1, null);
               bmp1.recycle();
               bmp1 = null;

               // second image
               Rect src2 = new Rect(0, 0, bmp2.getWidth(), bmp2.getHeight());
               Rect dst2 = new Rect(imageView.bitmap.getWidth() / 2 + 1, 0, imageView.bitmap.getWidth(), imageView.bitmap.getHeight());
               canvas.drawBitmap(bmp2, src2, dst2, null);
               bmp2.recycle();
               bmp2 = null;
           } else if (bmp1 != null) {
               // A single slot is used as is without scaling, so a decoded photo keeps its own
               // pixel size rather than the 56 dp square.
               imageView.bitmap = bmp1;
               bmp1 = null;
           } else {
               // Reached when no id was usable.
               imageView.bitmap = null;
           }
       }
       catch (Exception e) {
          MainActivity.LogLog(Log.ERROR, "loadContactIcon Exception: " + e.toString());
       }
    }

    /**
     * Single-address variant: only the first contact is examined, and a placeholder always uses
     * colour index 1 rather than one derived from an id. If the photo stream opens but decodes to
     * null, isPhone stays false and the view gets no bitmap.
     */
    public void loadContactIconFromAddress(ContentResolver contentResolver, ContactIconView imageView)
    {
        try {
            DisplayMetrics dm = Resources.getSystem().getDisplayMetrics();
            float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 56, dm);
            int Width = (int) (px + 0.5f);

            imageView.bitmap = null;

            // Raw phone #
            AndroidPhoneData androidPhoneData = AndroidPhoneData.getInstance();
            boolean isPhone = false;
            Bitmap bmp = null;
            long id = 0;
            List<Contact> contacts = androidPhoneData.getContacts(address);
            if (contacts != null && contacts.size() > 0) {
                for (Contact contact : contacts) {
                    // search contacts
                    String photoUri = contact.photoUri;
                    id = contact.id;

                    InputStream photo_stream = null;
                    if (photoUri != null && photoUri.length() > 0) {
                        photo_stream = contentResolver.openInputStream(Uri.parse(photoUri));
                    }
                    if (photo_stream != null) {
                        // find photo
                        if (bmp == null) {
                            bmp = BitmapFactory.decodeStream(photo_stream);
                            photo_stream.close();
                        }
                        break;
                    } else {
                        // just create default photo
                        isPhone = true;
                        break;
                    }
                }
            } else {
                // just create default photo
                isPhone = true;
            }

            if (isPhone)
            {
                // just create default photo
                if (bmp == null) {
                    bmp = Bitmap.createBitmap(Width, Width, Bitmap.Config.ARGB_8888);

                    setContactIconBackgroundColor(bmp, 1);
                }
            }

            imageView.bitmap = bmp;
        }
        catch (Exception e) {
            MainActivity.LogLog(Log.ERROR, "loadContactIcon Exception: " + e.toString());
        }
    }

    /**
     * Fills the whole bitmap with an opaque colour chosen by id modulo 10, then draws the
     * conversation_contact drawable on top. Indices 7, 8 and 9 repeat the colours of 0, 1 and 2,
     * so there are seven distinct colours: id 23 gives index 3, while id 17 gives index 7 and
     * shares index 0's colour.
     */
    public void setContactIconBackgroundColor(Bitmap bmp, long id)
    {
        Canvas canvas = new Canvas(bmp);

        int colorIndex = (int) (id % 10);
        if (colorIndex == 0)
            canvas.drawARGB(255, 249, 144, 62);
        else if (colorIndex == 1)
            canvas.drawARGB(255, 91, 185, 116);
        else if (colorIndex == 2)
            canvas.drawARGB(255, 255, 99, 184);
        else if (colorIndex == 3)
            canvas.drawARGB(255, 79, 205, 229);
        else if (colorIndex == 4)
            canvas.drawARGB(255, 237, 103, 92);
        else if (colorIndex == 5)
            canvas.drawARGB(255, 252, 201, 53);
        else if (colorIndex == 6)
            canvas.drawARGB(255, 175, 92, 247);
        else if (colorIndex == 7)
            canvas.drawARGB(255, 249, 144, 62);
        else if (colorIndex == 8)
            canvas.drawARGB(255, 91, 185, 116);
        else
            canvas.drawARGB(255, 255, 99, 184);

        // Draw contact icon
        Resources resources = MainActivity.applicationContext.getResources();
        // Resources come from MainActivity.applicationContext, which must already be set before
        // any placeholder is drawn.
        Drawable drawable = resources.getDrawable(R.drawable.conversation_contact, null);
        if (drawable != null) {
            drawableToCanvas(drawable, canvas, bmp.getWidth(), bmp.getHeight());
        }
    }

    /**
     * Centres the drawable at its intrinsic size without scaling. The offset x is computed from
     * width only and used for both left and top, which centres vertically only because the bitmaps
     * created in this class are square. Example: a 147 px bitmap and a 48 px icon give x = 49; an
     * icon larger than the bitmap gives a negative x and is clipped.
     */
    private void drawableToCanvas(Drawable drawable, Canvas canvas, int width, int height) {
        int iconWidth = drawable.getIntrinsicWidth();
        int iconHeight = drawable.getIntrinsicHeight();
        int x = (width - iconWidth) / 2;
        drawable.setBounds(x, x, x + iconWidth, x + iconHeight);
        drawable.draw(canvas);
    }


    /**
     * Returns true on the first match. Addresses are matched case-sensitively and contact names
     * case-insensitively. An empty query matches any thread, since contains("") is always true.
     */
    public boolean search(String query) {
        boolean isSearch = false;

        AndroidPhoneData androidPhoneData = AndroidPhoneData.getInstance();

        // Each id's canonical address is tested first and then the names of all its contacts; the
        // first hit breaks out of both loops. With both recipient_ids and address empty the result
        // is false.
        if (recipient_ids.length() > 0)
        {
            List<String> recipient_ids_array = Arrays.asList(recipient_ids.split(" "));
            for (String item : recipient_ids_array) {
                String address = androidPhoneData.getCanonicalAddresses(item);

                isSearch = address.contains(query);
                if (isSearch)
                    break;

                List<Contact> contacts = androidPhoneData.getContacts(address);
                if (contacts != null && contacts.size() > 0)
                {
                    for (Contact contact : contacts) {
                        if (contact != null)
                        {
                            isSearch = contact.name.toLowerCase().contains(query.toLowerCase());
                            if (isSearch)
                                break;
                        }
                    }
                    if (isSearch)
                        break;
                }
            }
        }
        else if (address.length() > 0)
        {
            // Address-only threads get the same two checks against the single address.
            isSearch = address.contains(query);
            if (isSearch)
                return isSearch;

            List<Contact> contacts = androidPhoneData.getContacts(address);
            if (contacts != null && contacts.size() > 0)
            {
                for (Contact contact : contacts) {
                    if (contact != null)
                    {
                        isSearch = contact.name.toLowerCase().contains(query.toLowerCase());
                        if (isSearch)
                            return isSearch;
                    }
                }
            }
        }

        return isSearch;
    }

    private boolean isSameDay(Calendar cal1, Calendar cal2) {
        return cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR) &&
                cal1.get(Calendar.DAY_OF_YEAR) == cal2.get(Calendar.DAY_OF_YEAR);
    }

    /**
     * Calendar fields use the default time zone, and WEEK_OF_YEAR also depends on the locale's
     * first day of the week, so the same two instants can fall in one week in one locale and not
     * in another.
     */
    private boolean isSameWeek(Calendar cal1, Calendar cal2) {
        return cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR) &&
                cal1.get(Calendar.WEEK_OF_YEAR) == cal2.get(Calendar.WEEK_OF_YEAR);
    }

    private boolean isSameYear(Calendar cal1, Calendar cal2) {
        return cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR);
    }

    /**
     * Selecting takes the adapter's selectVersionMax; deselecting takes one less than the
     * adapter's selectVersion, which fails getSelected's test, and lowers selectVersionMin if the
     * new value is below it. Example: with adapter selectVersion 5 and max 9, this item gets 9
     * when selected and 4 when deselected.
     */
    public void setSelected(boolean selected)
    {
        if (selected)
            selectVersion = ContactListActivity.conversationsAdapter.selectVersionMax;
        else
        {
            selectVersion = ContactListActivity.conversationsAdapter.selectVersion - 1;
            if (selectVersion < ContactListActivity.conversationsAdapter.selectVersionMin)
                ContactListActivity.conversationsAdapter.selectVersionMin = selectVersion;
        }
    }

    /**
     * Selected exactly when this item's version is at least the adapter's selectVersion.
     */
    public boolean getSelected()
    {
        boolean ret = true;
        if (selectVersion < ContactListActivity.conversationsAdapter.selectVersion)
            ret = false;
        return ret;
    }

    @Override
    public String toString() {
        // Builds the text through getDateString and getTitle, so it needs
        // MainActivity.applicationContext set and performs contact lookups through
        // AndroidPhoneData.
        return "Conversation{" +
            "thread_id=" + thread_id +
                ", snippet=" + snippet +
                ", message_count=" +  message_count +
                ", recipient_ids=" + recipient_ids +
                ", selectVersion=" +  selectVersion +
                ", date=" +  getDateString() +
                ", getTitle=" +  getTitle() +
                '}';
    }
}
