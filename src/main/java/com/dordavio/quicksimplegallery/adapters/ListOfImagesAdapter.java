/*
 * Binds ImageAdapterItems to thumbnail cells in a RecyclerView, taking each bitmap from the global
 * thumbnails manager by the item's image path. Taps and long presses on a thumbnail are passed to
 * the single OnImageItemClickListener set by the owner. setItems copies the given list into the
 * adapter's own list without notifying, and getItems returns that live list.
 */
package com.dordavio.quicksimplegallery.adapters;

import android.graphics.Bitmap;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.dordavio.quicksimplegallery.Globals;
import com.dordavio.quicksimplegallery.R;
import com.dordavio.quicksimplegallery.classes.ImageAdapterItem;
import com.dordavio.quicksimplegallery.interfaces.OnImageItemClickListener;
import com.dordavio.quicksimplegallery.viewHolders.ListOfImagesViewHolder;

import java.util.ArrayList;

public class ListOfImagesAdapter extends RecyclerView.Adapter<ListOfImagesViewHolder>
{
    private ArrayList<ImageAdapterItem> mItems = new ArrayList<>();
    private AppCompatActivity mActivity;
    OnImageItemClickListener mOnImageItemClickListener = null;

    public ListOfImagesAdapter(AppCompatActivity activity)
    {
        mActivity = activity;
    }

    @NonNull
    @Override
    public ListOfImagesViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
    {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.recyclerview_item_list_of_images, parent, false);

        return new ListOfImagesViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ListOfImagesViewHolder holder, int position)
    {
        final ImageAdapterItem item = mItems.get(holder.getAdapterPosition());

        Bitmap thumbnailBitmap = Globals.mThumbnailsManager.getThumbnailForPath(item.imagePath, item, 1);

        holder.mThumbnailImageView.setImageBitmap(thumbnailBitmap);

        // The lambda captures this bind's item, so a recycled holder reports the item it shows
        // now, not an earlier one.
        holder.mThumbnailImageView.setOnClickListener((v) ->
        {
            if (mOnImageItemClickListener != null)
            {
                mOnImageItemClickListener.onImageItemClick(item);
            }
        });

        holder.mThumbnailImageView.setOnLongClickListener((v) ->
        {
            if (mOnImageItemClickListener != null)
            {
                // Haptic feedback is given only when a listener is set to receive the long press.
                v.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
                mOnImageItemClickListener.onImageItemLongPressClick(item);
            }

            // return false, as normal onClick will be done
            return false;
        });
    }

    @Override
    public int getItemCount()
    {
        return mItems.size();
    }

    public ArrayList<ImageAdapterItem> getItems()
    {
        return mItems;
    }

    /**
     * Passing null leaves the list empty. Refreshing the view is left to the caller.
     */
    public void setItems(ArrayList<ImageAdapterItem> imageAdapterItems)
    {
        mItems.clear();
        if (imageAdapterItems != null)
        {
            mItems.addAll(imageAdapterItems);
        }
    }

    public void setOnImageItemClickListener(OnImageItemClickListener listener)
    {
        mOnImageItemClickListener = listener;
    }
}
