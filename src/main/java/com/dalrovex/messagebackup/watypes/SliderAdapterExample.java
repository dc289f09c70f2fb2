/*
 * Feeds an image slider from a list of SliderItem entries, each naming a drawable resource that is
 * looked up by name at bind time and loaded with Glide into the page's image view. The list can be
 * replaced wholesale or edited in place, and every edit calls notifyDataSetChanged so the slider
 * redraws all pages. Page views are inflated once per view holder, which caches the image and text
 * views for binding.
 */
package com.dalrovex.messagebackup.watypes;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.smarteist.autoimageslider.SliderViewAdapter;
import com.dalrovex.messagebackup.R;
import com.dalrovex.messagebackup.model.SliderItem;
import com.dalrovex.messagebackup.utils.CommonUtils;

import java.util.ArrayList;
import java.util.List;

public class SliderAdapterExample extends
        SliderViewAdapter<SliderAdapterExample.SliderAdapterVH> {

    /**
     * Starts empty so getCount returns 0 before any items arrive; renewItems stores the caller's
     * list reference, so later deleteItem/addItem/clearItems calls change that same list.
     */
    private List<SliderItem> mSliderItems = new ArrayList<>();
    private Context context;

    public SliderAdapterExample(Context context) {
        this.context = context;
    }

    public void renewItems(List<SliderItem> sliderItems) {
        this.mSliderItems = sliderItems;
        notifyDataSetChanged();
    }

    /* 删除指定位置的页面 */
    public void deleteItem(int position) {
        // remove(int) throws IndexOutOfBoundsException when position is outside 0 to size-1.
        this.mSliderItems.remove(position);
        notifyDataSetChanged();
    }

    /* 清空页面 */
    public void clearItems() {
        this.mSliderItems.clear();
        notifyDataSetChanged();
    }

    /* 在列表尾部插入一个 */
    public void addItem(SliderItem sliderItem) {
        this.mSliderItems.add(sliderItem);
        notifyDataSetChanged();
    }

    public SliderItem getItem(int position){
        return this.mSliderItems.get(position);
    }

    @Override
    public SliderAdapterVH onCreateViewHolder(ViewGroup parent) {
        // Inflated with a null parent, so no parent layout parameters are applied to the page
        // root.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.image_slider_layout_item, null);
        return new SliderAdapterVH(view);
    }

    @Override
    public void onBindViewHolder(SliderAdapterVH viewHolder, final int position) {
        final SliderItem sliderItem = mSliderItems.get(position);
        viewHolder.textViewDescription.setTextSize(16);
        viewHolder.textViewDescription.setTextColor(Color.WHITE);
        // When CommonUtils.getContext returns null, binding stops after the text styling and the
        // page keeps whatever image it showed before.
        final Context appContext = CommonUtils.getContext();
        if (appContext==null){
            return;
        }
        // Resolves the drawable by its name at runtime; getIdentifier returns 0 when no drawable
        // of that name exists in the package.
        @SuppressLint("DiscouragedApi") int resId = appContext.getResources().getIdentifier(sliderItem.getImageName(), "drawable", appContext.getPackageName());
        RequestBuilder<Drawable> loadImage = Glide.with(viewHolder.itemView)
                .load(resId)
                .fitCenter();
        loadImage.into(viewHolder.imageViewBackground);

        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }

    @Override
    public int getCount() {
        //slider view count could be dynamic size
        return mSliderItems.size();
    }

    /**
     * Holds the views found once per inflated page so binding does no repeated findViewById
     * lookups.
     */
    class SliderAdapterVH extends ViewHolder {

        View itemView;
        ImageView imageViewBackground;
        ImageView imageGifContainer;
        TextView textViewDescription;

        public SliderAdapterVH(View itemView) {
            super(itemView);
            imageViewBackground = itemView.findViewById(R.id.iv_auto_image_slider);
            imageGifContainer = itemView.findViewById(R.id.iv_gif_container);
            textViewDescription = itemView.findViewById(R.id.tv_auto_image_slider);
            this.itemView = itemView;
        }
    }



}
