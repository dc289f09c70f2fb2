/*
 * Backs the conversation list with two structures: a map of every loaded conversation keyed by
 * thread id string, and an ordered id list of the rows actually shown. Callers run
 * initConversation, add conversations, then sort; searching rebuilds the id list as a filtered
 * subset of the map. Rows bind selection state to a checkbox, and each user selection posts a
 * contact-list-select BackupState. getSelectedThreadIDs turns the selection into a comma-separated
 * id string.
 */
package com.dalrovex.messagebackup.conversations;

import android.content.ContentResolver;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import androidx.recyclerview.widget.RecyclerView;

import com.dalrovex.messagebackup.App;
import com.dalrovex.messagebackup.R;
import com.dalrovex.messagebackup.activity.ContactListActivity;
import com.dalrovex.messagebackup.activity.MainActivity;
import com.dalrovex.messagebackup.model.Conversation;
import com.dalrovex.messagebackup.service.state.BackupState;
import com.dalrovex.messagebackup.service.state.SmsSyncState;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class ConversationsAdapter extends RecyclerView.Adapter<ConversationsViewHolder> {

	public HashMap<String,Conversation> conversationMap = null;
	public List<String> conversationIDList = null;

	ContentResolver resolver = null;

    public int selectVersionMax = 1;
    public int selectVersionMin = 1;
    public int selectVersion = 1;

	public ConversationsAdapter() {
		super();
		setHasStableIds(true);
	}

	/**
	 * Must run before addConversation, since the map starts null; returns false without a context,
	 * leaving resolver unset for icon loading.
	 */
	public boolean initConversation() {

		if(this.conversationMap == null)
		{
			this.conversationMap = new HashMap<String, Conversation>();
		}
		else
		{
			this.conversationMap.clear();
		}

		if(this.conversationIDList == null)
		{
			this.conversationIDList = new ArrayList<String>();
		}
		else
		{
			this.conversationIDList.clear();
		}

		if(MainActivity.applicationContext == null)
			return false;

		resolver = MainActivity.applicationContext.getContentResolver();

		return true;
	}

	public void addConversation(Conversation conversation) {

		// A second conversation with the same thread id replaces the first.
		this.conversationMap.put(String.valueOf(conversation.thread_id),conversation);
	}

	public void sortConversationAll()
	{
		Set<String> keys = this.conversationMap.keySet();
		// Rebuilt from all keys, so any search filter is dropped; no change notification is sent
		// here.
		this.conversationIDList = new ArrayList<String>(keys);

		// The comparator looks conversations up through the static
		// ContactListActivity.conversationsAdapter, so ordering is only right when that refers to
		// this adapter.
		Collections.sort(this.conversationIDList,new ConversationComparator());
	}

	public void sortConversationAllSearch(String key)
	{
		// Quietly does nothing if initConversation has never run.
		if(this.conversationMap == null || this.conversationIDList == null)
			return;

		this.conversationIDList = new ArrayList<String>();

		Iterator<Conversation> mapIter = this.conversationMap.values().iterator();
		Conversation conversation = null;

		while(mapIter.hasNext())
		{
			conversation = mapIter.next();

			if(conversation.search(key))
			{
				this.conversationIDList.add(String.valueOf(conversation.thread_id));
			}
		}

		Collections.sort(this.conversationIDList,new ConversationComparator());
		notifyDataSetChanged();
	}

	public Conversation getConversation(String threadID)
	{
		if(threadID == null)
			return null;
		else
			return this.conversationMap.get(threadID);
	}

	public int getItemCount() {

		if(this.conversationIDList == null)
			return 0;
		else
			return this.conversationIDList.size();
	}

	@Override
	public ConversationsViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {

		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.conversation_list_item, parent, false);
		view.setClickable(true);

		ConversationsViewHolder viewHolder = new ConversationsViewHolder(view);
		return viewHolder;
	}

	@Override
	public void onBindViewHolder(final ConversationsViewHolder holder, int position) {

		Conversation conversation = getItem(position);
		if (conversation == null) {
			return;
		}

		holder.snippet.setText(conversation.snippet);
		holder.date.setText(conversation.getDateString());
		holder.contactName.setText(conversation.getTitle());
		holder.checkbox.setChecked(conversation.getSelected());
		conversation.loadContactIcon(resolver,holder.contactIcon);

		// A fresh listener is set on every bind; the isPressed test ignores setChecked calls made
		// by code, such as on recycling, so only a user tap changes selection.
		holder.checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

				if (buttonView.isPressed()) {
					conversation.setSelected(isChecked);
					// Only selecting posts the event; unchecking posts nothing.
					if (isChecked)
						App.post(new BackupState(SmsSyncState.State_SHOWSMS_CONTACTLIST_SELECT, 0, 0, null,null));
				}
			}
		});

		holder.itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The model toggles first, then the checkbox mirrors it; that setChecked is not a
				// press, so the checkbox listener does not toggle again.
				conversation.setSelected(!conversation.getSelected());
				holder.checkbox.setChecked(conversation.getSelected());

				if(conversation.getSelected())
					App.post(new BackupState(SmsSyncState.State_SHOWSMS_CONTACTLIST_SELECT, 0, 0, null,null));
			}
		}) ;

		holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {

				conversation.setSelected(!conversation.getSelected());
				holder.checkbox.setChecked(conversation.getSelected());

				if(conversation.getSelected())
					App.post(new BackupState(SmsSyncState.State_SHOWSMS_CONTACTLIST_SELECT, 0, 0, null,null));

				// Returning true consumes the long press so the click listener does not also fire
				// and undo the toggle.
				return true;
			}
		});
	}

	@Override
	public long getItemId(int position) {
		Conversation item = getItem(position);
		// Stable ids are the thread ids; -1 marks a position with no conversation.
		if(item == null)
			return -1;
		else
			return item.thread_id;
	}

	@Override
	public int getItemViewType(int position) {
		// Missing items get type 0, but onCreateViewHolder inflates the same layout for both
		// types.
		if (getItem(position) == null) {
			return 0;
		}

		return 1;
	}

	public Conversation getItem(int position) {

		// Out-of-range positions yield null rather than throwing.
		if(position < 0 || position >= this.conversationIDList.size())
			return null;

		try
		{
			String threadID = this.conversationIDList.get(position);
			if(threadID == null)
				return null;
			else
				return this.conversationMap.get(threadID);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			MainActivity.LogLog(Log.ERROR,"ConversationsAdapter getItem: " + e.toString());
		}

		return null;
	}

	public boolean isConversationSelected(String thread_id_in)
	{
		// Conversations hidden by a search count as unselected; a listed id without a map entry
		// counts as selected.
		if(!conversationIDList.contains(thread_id_in))
			return false;

		Conversation conversation = this.getConversation(thread_id_in);
		if(conversation == null)
			return true;
		else
			return conversation.getSelected();
	}

    // Returns "" when every conversation is selected, and "0", which no thread has, when none is
    public String getSelectedThreadIDs()
    {
        String thread_id_str = "";
        boolean vFalseExist = false;

        // Walks only displayed ids in display order; with list 7,3,9 and 7 and 9 selected it
        // builds "7,9". idItem is reset after each pass so every id is read once.
        Iterator<String> iter = this.conversationIDList.iterator();
        String idItem = null;
        Conversation conversation = null;

        while (iter.hasNext())
        {
            if (idItem == null)
                idItem = iter.next();

            conversation = this.getConversation(idItem);

            if(conversation.getSelected())
            {
                if (thread_id_str.length() > 0)
                {
                    thread_id_str = thread_id_str + "," + idItem;
                }
                else
                {
                    thread_id_str = idItem;
                }

                idItem = null;
            }
            else
            {
                vFalseExist = true;
                idItem = null;
            }
        }

        // If a search hides some conversations, the result is treated as partial even when every
        // shown row is selected, so "" is only returned with no filter active.
        if(!vFalseExist && this.conversationIDList.size() != this.conversationMap.size())
            vFalseExist = true;

        if(!vFalseExist)
            thread_id_str = "";
        else if(thread_id_str.length() == 0)
            thread_id_str = "0";
	
	    return thread_id_str;
    }

	/**
	 * Orders by date, newest first: dates 200 and 100 give -1, putting 200 ahead. Ids with no
	 * conversation sort to the end.
	 */
	public static class ConversationComparator implements Comparator<String> {

		@Override
		public int compare(String lhs, String rhs) {

			Conversation lhsItem = ContactListActivity.conversationsAdapter.getConversation(lhs);
			Conversation rhsItem = ContactListActivity.conversationsAdapter.getConversation(rhs);

			if (lhsItem == null) {
				return 1;
			}

			if (rhsItem == null) {
				return -1;
			}

			if (lhsItem.date > rhsItem.date) {
				return -1;
			}

			if (lhsItem.date < rhsItem.date) {
				return 1;
			}

			return 0;
		}
	}
}
