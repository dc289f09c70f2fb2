/*
 * Shows a list of WAType entries in a RecyclerView with one radio button each, and reports a pick
 * by posting a BackupState select event. Entries live in waTypeMap keyed by the string form of
 * waType_id, while waTypeIDList holds the display order. initWAType must run first to create or
 * empty both; addWAType then fills the map, and sortWATypeAll rebuilds the order newest date first
 * and marks the first entry selected. Position lookups go list then map. Sorting reads entries
 * through the static WATypeListActivity.waTypesAdapter, so that field must refer to this adapter
 * when sorting.
 */
package com.dalrovex.messagebackup.watypes;

import android.content.ContentResolver;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dalrovex.messagebackup.App;
import com.dalrovex.messagebackup.R;
import com.dalrovex.messagebackup.activity.MainActivity;
import com.dalrovex.messagebackup.activity.WATypeListActivity;
import com.dalrovex.messagebackup.model.WAType;
import com.dalrovex.messagebackup.service.state.BackupState;
import com.dalrovex.messagebackup.service.state.SmsSyncState;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

public class WATypesAdapter extends RecyclerView.Adapter<WATypesViewHolder> {
    /**
     * Position of the last row picked by a click; starts at 0, matching the first entry that
     * sortWATypeAll marks selected.
     */
    private int selectedPosition = 0;
    public HashMap<String, WAType> waTypeMap = null;
    public List<String> waTypeIDList = null;

    ContentResolver resolver = null;
    public int selectVersion = 1;

    public WATypesAdapter(){
        // Stable ids let RecyclerView track rows across notify calls; getItemId supplies waType_id
        // for each position.
        setHasStableIds(true);
    }
    public void initWAType(){
        // Both collections are created together on the first call and cleared together later, so
        // neither is null once this has run.
        if (waTypeMap==null){
            waTypeMap = new HashMap<String, WAType>();
            waTypeIDList = new ArrayList<String >();
        }else{
            waTypeMap.clear();
            waTypeIDList.clear();
        }

        resolver = WATypeListActivity.applicationContext.getContentResolver();
    }

    public void addWAType(WAType waType){
        MainActivity.LogLog(Log.VERBOSE,"addWAType: "+waType.toString());
        // An entry with an already present waType_id replaces the earlier one. Entries only appear
        // in the list after sortWATypeAll rebuilds the ID order.
        waTypeMap.put(String.valueOf(waType.waType_id),waType);
    }

    public void sortWATypeAll(){
        Set<String> ids = waTypeMap.keySet();
        // Replaces the order with a fresh list of the map keys, so the order comes only from the
        // comparator. Example: dates 5, 9, 7 sort as 9, 7, 5.
        waTypeIDList = new ArrayList<String>(ids);
        Collections.sort(waTypeIDList,new WATypeComparator());
        // On an empty map getItem(0) returns null and nothing is marked.
        WAType waType = getItem(0);
        if ( waType != null ) {
            waType.setSelected( true );
        }
    }

    public WAType getWAType(String waTypeID){
        if (waTypeID==null){
            return null;
        }

        return waTypeMap.get( waTypeID );
    }

    public int getItemCount(){
        if (waTypeIDList==null)
            return 0;
        return waTypeIDList.size();
    }

    @NonNull
    @Override
    public WATypesViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View rootView = LayoutInflater.from( parent.getContext() ).inflate( R.layout.watype_list_item, parent, false );
        rootView.setClickable( true );
        WATypesViewHolder watypesViewHolder = new WATypesViewHolder( rootView );
        return watypesViewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull WATypesViewHolder holder, int position) {
        // Null for an out-of-range position, in which case the row keeps its previous content.
        WAType waType = getItem(  position );
        if (waType==null)
            return;

        // The date string goes into the snippet view and the message source into the date view.
        holder.snippet.setText( waType.getDateString() );
        holder.date.setText( waType.getMessageSource() );
        holder.contactName.setText( waType.getTitle() );
        holder.radiobox.setChecked( waType.getSelected() );

            // All four listeners repeat the same steps: mark this entry selected, remember its
            // bind-time position, rebind the previously picked row, tick this radio button, then
            // post the select event.
            holder.containerView.setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int lastPosition = selectedPosition;
                    waType.setSelected(true);
                    selectedPosition = position;
                    // Rebinding the old row makes its radio button show that entry's current
                    // selected flag.
                    notifyItemChanged(lastPosition);
                    holder.radiobox.setChecked(true);

                    if (waType.getSelected()) {
                        App.post(new BackupState(SmsSyncState.State_SHOWWHATSAPP_WATYPELIST_SELECT, 0, 0, null, null));
                    }

                }
            } );
            holder.containerView.setOnLongClickListener(new View.OnLongClickListener(){

                // Returning true consumes the long press so no click is delivered after it.
                public boolean onLongClick(View view){
                    int lastPosition = selectedPosition;
                    waType.setSelected(true);
                    selectedPosition = position;
                    notifyItemChanged(lastPosition);
                    holder.radiobox.setChecked(true);

                    if (waType.getSelected()) {
                        App.post(new BackupState(SmsSyncState.State_SHOWWHATSAPP_WATYPELIST_SELECT, 0, 0, null, null));
                    }
                    return true;

                }
            });
            holder.radiobox.setOnClickListener(
             new View.OnClickListener() {
              @Override
              public void onClick(View v) {
                  int lastPosition = selectedPosition;
                  waType.setSelected(true);
                  selectedPosition = position;
                  notifyItemChanged(lastPosition);
                  holder.radiobox.setChecked(true);

                  if (waType.getSelected()) {
                      App.post(new BackupState(SmsSyncState.State_SHOWWHATSAPP_WATYPELIST_SELECT, 0, 0, null, null));
                  }

              }
             } );
            holder.radiobox.setOnLongClickListener(new View.OnLongClickListener(){
                @Override
                public boolean onLongClick(View view) {
                    int lastPosition = selectedPosition;
                    waType.setSelected(true);
                    selectedPosition = position;
                    notifyItemChanged(lastPosition);
                    holder.radiobox.setChecked(true);

                    if (waType.getSelected()) {
                        App.post(new BackupState(SmsSyncState.State_SHOWWHATSAPP_WATYPELIST_SELECT, 0, 0, null, null));
                    }
                    return true;
                }
            });

    }

    @Override
    public long getItemId(int position){
        WAType waType = getItem( position );
        // -1 stands for a position with no entry.
        if ( waType == null) {
            return -1;
        }
        return waType.waType_id;
    }

    @Override
    public int getItemViewType(int position) {
        final WAType waType = this.getItem( position );
        // 0 for positions without an entry, 1 otherwise; onCreateViewHolder inflates the same
        // layout for both.
        return waType == null ? 0 : 1;
    }

    public WAType getItem(int position){
        // waTypeIDList must already exist here, so initWAType has to run before any position
        // lookup.
        if (position<0 || position>=waTypeIDList.size())
            return null;

        try {
            String waTypeID = waTypeIDList.get( position );
            if ( waTypeID == null ) {
                return null;
            }
            return waTypeMap.get( waTypeID );
        }catch ( Exception e ){
            e.printStackTrace();
            MainActivity.LogLog(Log.ERROR,"WATypesAdapter getItem: "+e.toString());
        }
        return null;
    }

    /**
     * Joins the ids of selected entries with commas in display order, e.g. "12,7"; returns an
     * empty string when none are selected.
     */
    public String getSelectedWATypeIDs(){
        String selectedIDs="";
        for (String waTypeID:waTypeIDList){
            WAType waType = getWAType(waTypeID);
            if ( waType.getSelected() ) {
                if (selectedIDs.length()>0){
                    selectedIDs+=","+waTypeID;
                }else{
                    selectedIDs = waTypeID;
                }
            }
        }
        return selectedIDs;
    }

    public static class WATypeComparator implements Comparator<String> {
        @Override
        public int compare(String s1, String s2) {
            // Entries are looked up through the static adapter field, not through the adapter
            // being sorted.
            WATypesAdapter waTypesAdapter = WATypeListActivity.waTypesAdapter;
            WAType o1 = waTypesAdapter.getWAType(s1);
            WAType o2 = waTypesAdapter.getWAType(s2);
            // Ids with no entry sort after all others.
            if (o1==null)
                return 1;
            if (o2==null)
                return -1;

            // A larger date sorts first, giving newest-first order; equal dates keep their
            // relative order because Collections.sort is stable.
            if (o1.date > o2.date)
                return -1;
            else if (o1.date <o2.date) {
                return 1;
            }
            return 0;
        }
    }

}
