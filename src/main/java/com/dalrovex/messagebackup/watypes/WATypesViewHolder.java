/*
 * Holds the views of one WAType list row, the container, radio button and three text views, found
 * once so WATypesAdapter can bind text and attach listeners without repeated lookups.
 */
package com.dalrovex.messagebackup.watypes;

import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dalrovex.messagebackup.R;

public class WATypesViewHolder extends RecyclerView.ViewHolder{
    public View containerView;
    TextView date;
    TextView snippet;
    RadioButton radiobox;
    TextView contactName;

    public WATypesViewHolder(View v){
        super( v );
        containerView = v;

        snippet = v.findViewById( R.id.id_watype_snippet );
        date = v.findViewById( R.id.id_watype_date );
        contactName = v.findViewById( R.id.id_watype_contactname );
        radiobox = v.findViewById( R.id.id_watype_radiobox );

    }
}
