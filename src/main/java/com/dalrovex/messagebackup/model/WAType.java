/*
 * List entry with an id, timestamp, snippet, name, numeric source code and file name.
 * getDateString renders the timestamp with a locale-adjusted pattern, getMessageSource maps the
 * source code to a label, and selection is a version number compared with
 * WATypeListActivity.waTypesAdapter.selectVersion, which setSelected advances.
 */
package com.dalrovex.messagebackup.model;

import android.text.format.DateFormat;

import com.dalrovex.messagebackup.activity.WATypeListActivity;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class WAType {
    public int waType_id = 0;
    public long date = 0;
    public String snippet = "";
    public String name = "";
    public int messageSource = 0;
    public String filename = "";
    public int selectVersion = 1;

    public WAType(int waType_id, long date, String snippet, String name, int messageSource, String filename) {
        this.waType_id = waType_id;
        this.date = date;
        this.snippet = snippet;
        this.name = name;
        this.messageSource = messageSource;
        this.filename = filename;
    }


    private SimpleDateFormat getFormatter(String formatTemplate) {
        String formatString = DateFormat.getBestDateTimePattern(Locale.getDefault(), formatTemplate);
        // Each h or K is replaced with HH one letter at a time, and any AM/PM marker in the
        // pattern is left in place.
        if (DateFormat.is24HourFormat(WATypeListActivity.applicationContext)) {
            // hardcode 24-hour format
            formatString = formatString.replace("h", "HH").replace("K", "HH");
        }
        return new SimpleDateFormat(formatString, Locale.getDefault());
    }

    public String getDateString()
    {
        SimpleDateFormat formatter = getFormatter("HH:mm:ss MMM dd, yyyy");

        return formatter.format(date);
    }

    public String getMessageSource()
    {
        // Only codes 2 and 3 have labels; every other value gives the empty string.
        if (messageSource == 2)
            return "WhatsApp";
        else if (messageSource == 3)
            return "WA Business";
        else
            return "";
    }

    public String getTitle()
    {
        return name;
    }

    public void setSelected(boolean selected)
    {
        // Selecting raises the adapter's shared counter and adopts the new value, so any item
        // selected earlier now sits below it and reads as unselected: with the counter at 4 and
        // item A at 4, selecting B moves both the counter and B to 5 while A stays at 4.
        if (selected) {
            WATypeListActivity.waTypesAdapter.selectVersion = WATypeListActivity.waTypesAdapter.selectVersion + 1;
            selectVersion = WATypeListActivity.waTypesAdapter.selectVersion;
        }
        else
            selectVersion = WATypeListActivity.waTypesAdapter.selectVersion - 1;
    }

    public boolean getSelected()
    {
        boolean ret = true;
        if (selectVersion < WATypeListActivity.waTypesAdapter.selectVersion)
            ret = false;
        return ret;
    }

    @Override
    public String toString() {
        return "WAType{" +
                ", waType_id=" + waType_id +
                ", snippet=" + snippet +
                ", name=" + name +
                ", date=" +  getDateString() +
                ", messageSource=" +  messageSource +
                ", filename=" +  filename +
                '}';
    }
}
