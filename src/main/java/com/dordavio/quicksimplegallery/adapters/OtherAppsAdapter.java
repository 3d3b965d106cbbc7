/*
 * Shows a fixed list of four other apps, each with a title, description, image and package name.
 * init fills the list once from the constructor. Tapping a row passes that app's package name,
 * with the stored context, to CommonFunctions.openPlayStore. The list never changes after
 * construction, so no notify calls are made.
 */
package com.dordavio.quicksimplegallery.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dordavio.quicksimplegallery.R;
import com.dordavio.quicksimplegallery.classes.CommonFunctions;
import com.dordavio.quicksimplegallery.viewHolders.OtherAppsViewHolder;

import java.util.ArrayList;

public class OtherAppsAdapter extends RecyclerView.Adapter<OtherAppsViewHolder>
{
    ArrayList<OtherAppItem> mItems = new ArrayList<>();
    Context mContext;

    /**
     * The list must be filled here, before the adapter is attached, because getItemCount reads it
     * directly and nothing notifies the view later.
     */
    public OtherAppsAdapter(Context context)
    {
        mContext = context;

        init();
    }

    @NonNull
    @Override
    public OtherAppsViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
    {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.other_apps_adapter_item, parent, false);

        return new OtherAppsViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull OtherAppsViewHolder holder, int position)
    {
        position = holder.getAdapterPosition();

        final OtherAppItem item = mItems.get(position);

        holder.mTitleTextView.setText(item.mTitle);
        holder.mDescriptionTextView.setText(item.mDescription);
        holder.mImageView.setImageResource(item.mImageId);
        // A new listener is set on each bind and captures the current item, so a recycled row
        // opens the package it now shows.
        holder.mMainLayout.setOnClickListener((v) -> {
            CommonFunctions.openPlayStore(mContext, item.mPackageName);
        });
    }

    @Override
    public int getItemCount()
    {
        return mItems.size();
    }

    /**
     * The order of the add calls is the display order. In each call the title, description,
     * drawable id and package name belong to the same app.
     */
    private void init()
    {
        mItems.add(new OtherAppItem("F-Stop image gallery", "Our premium image gallery app. Probably the most feature rich image gallery and organizing app on the Play Store. " +
                "It has features like tagging, rating, albums, smart albums, favorites. bookmarks, it can show your images on map, and many many more. Give it a try.",
                R.drawable.fstop, "com.evsario.photo"));

        mItems.add(new OtherAppItem("Gallery Elite", "Based on new architecture, this is gallery for local files, packed with customizations like customizable toolbars." +
                " It is suitable for one handed operation. Most likely it will soon be second most feature rich Gallery app on Android (after F-Stop).",
                R.drawable.gallery_elite, "com.dordavio.gallery.elite.pro"));

        mItems.add(new OtherAppItem("EZ Gallery", "Beautiful simple gallery. Uses new bottom navigation for simple one handed usage. If you are not satisfied with your default gallery, " +
                "try this one. Please don't expect advanced features like cloud connectivity, as this is EZ = easy = simple Gallery, meant to replace your stock gallery.",
                R.drawable.ezgallery, "com.dordavio.essentialgallery"));

        mItems.add(new OtherAppItem("Photo resize", "This is our app for simple batch image resizing. Select images (or use sharing from other apps) you want to resize, set how you want to resize them and " +
                "let the app do it's magic. At the end you can easily share images. Easy to use, but still powerful enough.",
                R.drawable.photoresizer, "com.dordavio.photo.resize"));
    }

    /**
     * Holds one row's data; its fields are set only in the constructor.
     */
    static class OtherAppItem
    {
        public OtherAppItem(String title, String description, int imageId, String packageName)
        {
            mTitle = title;
            mDescription = description;
            mImageId = imageId;
            mPackageName = packageName;
        }

        String mTitle;
        String mDescription;
        int mImageId;
        String mPackageName;
    }
}
