/*
 * Shows deal images in a RecyclerView, one NetworkImageView per item, each loaded from the string
 * a DealImage returns through the shared Volley ImageLoader. onCreateViewHolder inflates a row
 * through createDealImageViewHolder, and onBindViewHolder casts the holder back and passes it to
 * bindImage.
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
import com.drararel.saravanastores.Model.DealImage;
import com.drararel.saravanastores.R;
import com.drararel.saravanastores.image.ImageLoaderManager;

import java.util.List;

public class DealImageAdapter extends RecyclerView.Adapter {

    ImageLoader imageLoader;
    private Context context;
    private List<DealImage> images;

    public DealImageAdapter(Context context, List<DealImage> images) {
        this.context = context;
        this.images = images;
        // The loader is fetched once here from the ImageLoaderManager singleton; bindImage fetches
        // it again only if it is still null.
        imageLoader = ImageLoaderManager.getInstance(this.context).getImageLoader();
    }

    @Override
    public int getItemCount() {
        // The list is kept by reference, so a caller that changes it must notify the adapter; a
        // null list would throw here.
        return this.images.size();
    }

    @NonNull
    public DealImageViewHolder createDealImageViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(this.context);
        // attachToRoot is false so RecyclerView adds the view itself while the row still gets the
        // parent's layout params.
        View view = layoutInflater.inflate(R.layout.deal_image_layout, parent, false);
        DealImageViewHolder dealImageViewHolder = new DealImageViewHolder(view);
        return dealImageViewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The raw adapter type hands over untyped holders; the cast holds because
        // onCreateViewHolder only ever creates DealImageViewHolder.
        bindImage((DealImageViewHolder) holder, position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createDealImageViewHolder(parent, viewType);
    }

    public void bindImage(DealImageViewHolder holder, int position) {
        DealImage dealImage = images.get(position);
        if (imageLoader == null)
            imageLoader = ImageLoaderManager.getInstance(context).getImageLoader();
        // The value from getDealimagename is used directly as the image URL, so it must be an
        // address the loader can fetch.
        holder.imageView.setImageUrl(dealImage.getDealimagename(), imageLoader);
    }

    public static class DealImageViewHolder extends RecyclerView.ViewHolder {
        public NetworkImageView imageView;

        public DealImageViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.deal_image_view);
        }
    }
}
