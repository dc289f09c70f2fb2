/*
 * Holds one conversation row and caches its snippet, date, contact name, circular icon and
 * checkbox, looked up by id once at construction, so ConversationsAdapter can fill and wire them
 * on every bind without searching the view tree again.
 */
package com.dalrovex.messagebackup.conversations;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dalrovex.messagebackup.R;

public class ConversationsViewHolder extends RecyclerView.ViewHolder {

	public View containerView;

	TextView snippet;
	TextView date;
	TextView contactName;
	ContactIconView contactIcon;
	CheckBox checkbox;

	public ConversationsViewHolder(View containerView) {
		super(containerView);
		this.containerView = containerView;

		snippet = containerView.findViewById(R.id.id_conversation_snippet);
		date = containerView.findViewById(R.id.id_conversation_date);
		contactName = containerView.findViewById(R.id.id_conversation_contactname);
		contactIcon = containerView.findViewById(R.id.id_conversation_icon);
		checkbox = containerView.findViewById(R.id.id_conversation_checkbox);
	}
}
