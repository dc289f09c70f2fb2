// Stand-in for the image slider library's page adapter (stubs/slider).
package com.smarteist.autoimageslider;

import android.view.View;
import android.view.ViewGroup;

/**
 * Stand-in for the image slider library's page adapter. A subclass gives the page count, creates a
 * page's view holder and binds a page to it; notifyDataSetChanged makes the SliderView showing this
 * adapter bind its page again.
 */
public abstract class SliderViewAdapter<VH extends SliderViewAdapter.ViewHolder> {

    /* The SliderView that shows this adapter; only the last one set is told about changes. */
    private Runnable dataSetObserver = null;

    public abstract int getCount();

    public abstract VH onCreateViewHolder(ViewGroup parent);

    public abstract void onBindViewHolder(VH viewHolder, int position);

    public void notifyDataSetChanged() {
        if (dataSetObserver != null) {
            dataSetObserver.run();
        }
    }

    void setDataSetObserver(Runnable observer) {
        this.dataSetObserver = observer;
    }

    /**
     * Holds one page's view. SliderView adds itemView as its child.
     */
    public abstract static class ViewHolder {

        final View itemView;

        public ViewHolder(View itemView) {
            this.itemView = itemView;
        }
    }
}
