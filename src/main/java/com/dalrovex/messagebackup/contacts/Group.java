package com.dalrovex.messagebackup.contacts;

import java.util.Locale;

public class Group
{
	/** unique id */
	final int _id;
	/** group title: String */
	final String title;
	/** number of group members */
	final int count;

	Group(int _id, String title, int count)
	{
		this._id = _id;
		this.title = title;
		this.count = count;
	}

	@Override
	public String toString()
	{
		// A positive count is appended, e.g. "Family (3)"; zero shows the bare title.
		// Locale.ENGLISH keeps the digits ASCII on any device locale.
		if (count > 0) {
			return String.format(Locale.ENGLISH, "%s (%d)", title, count);
		} else {
			return title;
		}
	}
}
