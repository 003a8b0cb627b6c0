/*
 * Shows store images in a RecyclerView where each item picks between a selected and an unselected
 * image URL and reports taps to a listener supplied by the caller. Creation goes through
 * createStoreImageViewHolder and binding through bindStoreImage, which loads the image with the
 * shared Volley ImageLoader and attaches a new click handler to the row on every bind. The adapter
 * itself never changes the list or which store is selected; a tap leaves it only through the
 * listener.
 */
package com.drararel.saravanastores.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.drararel.saravanastores.Model.MyStoresImages;
import com.drararel.saravanastores.R;
import com.drararel.saravanastores.image.ImageLoaderManager;

import java.util.List;

public class MyStoresImageAdapter extends RecyclerView.Adapter {

    ImageLoader imageLoader;
    private Context context;
    private List<MyStoresImages> images;
    private OnItemClickListener listener;

    public MyStoresImageAdapter(Context context, List<MyStoresImages> images, OnItemClickListener listener) {
        this.context = context;
        this.images = images;
        this.listener = listener;
        // The loader comes from the ImageLoaderManager singleton; bindStoreImage fetches it again
        // only if it is still null.
        imageLoader = ImageLoaderManager.getInstance(this.context).getImageLoader();
    }

    @Override
    public int getItemCount() {
        return this.images.size();
    }

    @NonNull
    public MyStoresImageViewHolder createStoreImageViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(this.context);
        View view = layoutInflater.inflate(R.layout.mystore_image_layout, parent, false);
        MyStoresImageViewHolder myStoresImageViewHolder = new MyStoresImageViewHolder(view);
        return myStoresImageViewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever creates MyStoresImageViewHolder.
        bindStoreImage((MyStoresImageViewHolder) holder, position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createStoreImageViewHolder(parent, viewType);
    }

    public void bindStoreImage(MyStoresImageViewHolder holder, int position) {
        MyStoresImages myStoresImages = images.get(position);
        if (imageLoader == null)
            imageLoader = ImageLoaderManager.getInstance(context).getImageLoader();
        // Only the exact lowercase string "yes" counts as selected; any other value, such as "Yes"
        // or "no", shows the unselected image, and a null value throws here.
        if (myStoresImages.getStoreSelected().equals("yes")) {
            holder.imageView.setImageUrl(myStoresImages.getSelectedStoreImage(), imageLoader);
        } else {
            holder.imageView.setImageUrl(myStoresImages.getUnSelectedStoreImage(), imageLoader);
        }
        // The handler is replaced on every bind, so a recycled row reports the item now at its
        // position rather than the one it first showed.
        holder.bindClickListener(myStoresImages, listener);
    }

    /**
     * Receives the MyStoresImages object bound to the tapped row.
     */
    public interface OnItemClickListener {
        void onItemClick(MyStoresImages item);
    }

    public static class MyStoresImageViewHolder extends RecyclerView.ViewHolder {
        public NetworkImageView imageView;

        public MyStoresImageViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.myStores_image_view);
        }

        public void bindClickListener(MyStoresImages item, OnItemClickListener listener) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is used as given, so the constructor must receive a non-null
                    // one or a tap throws.
                    listener.onItemClick(item);
                }
            });
        }
    }
}
