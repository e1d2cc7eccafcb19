/*
 * Shows a fixed set of promo images, one per position, each taken from a drawable resource named
 * by that position and loaded through Universal Image Loader with caching off. The item count is
 * read from a string resource, and a tap opens a link from a string resource also named by the
 * position. The constructor sets up the loader's shared singleton before any bind can use it.
 */
package com.caltetix.smsapplication.adapters;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.caltetix.smsapplication.R;

public class PromoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context mContext;
    private ImageLoader imageLoader;
    private DisplayImageOptions loaderDisplayOptions;

    public PromoAdapter(Context context) {

        mContext = context;

        // The loader singleton must be initialised before displayImage is called, so this runs in
        // the constructor, ahead of any bind.
        ImageLoaderConfiguration loaderConfiguration = new ImageLoaderConfiguration.Builder(mContext).build();

        // No memory or disk cache, so each bind decodes the drawable again; EXIF orientation is
        // honoured.
        loaderDisplayOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(false)
                .cacheOnDisk(false)
                .considerExifParams(true)
                .build();

        ImageLoader.getInstance().init(loaderConfiguration);
        imageLoader = ImageLoader.getInstance();

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.promo_item, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        MyViewHolder viewHolder = (MyViewHolder) holder;
        // The image URI is the drawable scheme plus a resource id found by name, e.g. position 2
        // loads the drawable promo_2.
        imageLoader.displayImage("drawable://" + mContext.getResources().getIdentifier("promo_" + position, "drawable", mContext.getPackageName()), viewHolder.mImageView, loaderDisplayOptions);
    }

    @Override
    public int getItemCount() {
        // The count lives in a string resource and is parsed as an int, so it must hold only
        // digits or parseInt throws NumberFormatException.
        return Integer.parseInt(mContext.getString(R.string.promo_items_count));
    }

    private class MyViewHolder extends RecyclerView.ViewHolder {

        ImageView mImageView;

        MyViewHolder(View itemView) {
            super(itemView);

            mImageView = itemView.findViewById(R.id.imgPromo);

            mImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The link is chosen by the holder's position at tap time, e.g. position 1
                    // opens the URL in the string promo_item_link_1.
                    mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(mContext.getString(mContext.getResources().getIdentifier("promo_item_link_" + getAdapterPosition(), "string", mContext.getPackageName())))));
                    Log.e("Promo Activity", "Item Clicked: " + getAdapterPosition());
                }
            });
        }

    }
}
