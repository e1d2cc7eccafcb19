package com.caltetix.smsapplication.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.caltetix.smsapplication.R;

/**
 * Shows a fixed set of background thumbnails and checks the box of the selected one.
 */
public class BBItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    LayoutInflater inflater;
    Context context;
    int selectedItem;
    private int TYPE;
    private BgItemViewClickListener itemClickListener;
    ImageLoaderConfiguration loaderConfiguration;
    DisplayImageOptions loaderDisplayOptions;
    ImageLoader imageLoader;
    public static final int VIEW_TYPE_BG_ITEM = 1;

    public BBItemAdapter(Context mContext, BgItemViewClickListener itemClickListener, int selectedItem, int threadID, int type) {
        context = mContext;
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.itemClickListener = itemClickListener;
        this.selectedItem = selectedItem;
        loaderConfiguration = new ImageLoaderConfiguration.Builder(context)
                .build();
        // Neither memory nor disk caching is used, so each bind decodes the drawable again.
        loaderDisplayOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(false).cacheOnDisk(false)
                .considerExifParams(true).build();
        ImageLoader.getInstance().init(loaderConfiguration);
        imageLoader = ImageLoader.getInstance();
        TYPE = type;
    }

    public void setSelectedItem(int item) {
        // Both the old and the new position are refreshed so the old checkbox clears and the new
        // one is checked.
        notifyItemChanged(selectedItem);
        selectedItem = item;
        notifyItemChanged(selectedItem);
    }

    public static interface BgItemViewClickListener {
        void listViewClickListener(View v, int position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_layout, parent, false);

        return new ViewHolderBg(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        ViewHolderBg holderBg = (ViewHolderBg) holder;

        // TYPE 1 loads "thumb_bg_N" and any other value loads "ballon_bg_N". Drawables must exist
        // for N from 0 to 5, because getIdentifier returns 0 for a missing name.
        if (TYPE == 1)
            imageLoader.displayImage("drawable://"
                            + context.getResources().getIdentifier("thumb_bg_" + position, "drawable", context.getPackageName())
                    , holderBg.picture, loaderDisplayOptions);
        else
            imageLoader.displayImage("drawable://"
                            + context.getResources().getIdentifier("ballon_bg_" + position, "drawable", context.getPackageName())
                    , holderBg.picture, loaderDisplayOptions);

        if (position == selectedItem)
            holderBg.imageCheckBox.setChecked(true);
        else
            holderBg.imageCheckBox.setChecked(false);

    }

    @Override
    public int getItemCount() {
        // This count must match the number of numbered drawables.
        return 6;
    }

    public class ViewHolderBg extends RecyclerView.ViewHolder implements View.OnClickListener {

        ImageView picture;
        CheckBox imageCheckBox;

        public ViewHolderBg(View itemView) {
            super(itemView);
            picture = itemView.findViewById(R.id.bg_item_image);
            imageCheckBox = itemView.findViewById(R.id.bg_item_check_box);

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {

            // getAdapterPosition can be NO_POSITION (-1) while layout is pending, and that value
            // is passed on unchanged.
            itemClickListener.listViewClickListener(v, getAdapterPosition());

        }
    }
}
