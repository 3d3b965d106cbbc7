/*
 * Resolves colors and drawable ids from the attributes of the Android theme and caches each one in
 * a nullable field, so the theme is queried only on the first call of each getter after
 * construction or reset. Every getter follows the same pattern. If its field is null, it fills a
 * TypedValue by asking the Context's theme to resolve one attribute, stores the color data or the
 * resource id, and returns the cached value. The cache has no key other than the field, so the
 * theme of the Context passed on the first call decides the value until the field is cleared.
 */
package com.dordavio.quicksimplegallery.classes;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.util.TypedValue;

import com.dordavio.quicksimplegallery.R;

public class ThemeItems {
	/**
	 * Boxed Integer fields, so null can mean "not yet looked up" and stay distinct from a resolved
	 * value of 0.
	 */
	private Integer mToolbarIconColor;
	private Integer mMediaViewerToolbarIconColor;
	private Integer mAccentColor;
	private Integer mPrimaryColor;
	private Integer mListBackgroundColor;
	private Integer mStatusBarColor;
	private Integer mGroupHeaderTextColor;
	private Integer mImageViewerBackgroundColor;
	/**
	 * Holds the raw data of the dark-theme attribute, not a boolean; getIsDarkTheme compares it
	 * with 1.
	 */
	private Integer mIsDarkTheme;
	private Integer mListViewTextDarkerColor;
	private Integer mListViewTextLighterColor;
	private Integer mFolderIconColor;
	private Integer mTransparentToolbarColor;
	/**
	 * Resource ids of drawables rather than color values; filled from TypedValue.resourceId.
	 */
	private Integer mTransparentToolbarDrawableId;
	private Integer mTransparentBottomBarDrawableId;

	public ThemeItems() {

	}
	
	/**
	 * Sets the named fields back to null, so the next call of each matching getter resolves it
	 * again from the theme its Context has at that time.
	 */
	public void reset(){
		mToolbarIconColor = null;
		mAccentColor = null;
		mPrimaryColor = null;
		mListBackgroundColor = null;
		mStatusBarColor = null;
		mGroupHeaderTextColor = null;
		mImageViewerBackgroundColor = null;
		mIsDarkTheme = null;
		mListViewTextDarkerColor = null;
		mListViewTextLighterColor = null;
		mFolderIconColor = null;
		mTransparentToolbarColor = null;
	}
	
	public int getToolbarIconColor(Context context){
		if(mToolbarIconColor == null){
			// White is stored before the lookup as the fallback, so a theme without the attribute
			// still yields a color and is not queried again.
			mToolbarIconColor = Color.WHITE;
			Resources.Theme theme = context.getTheme();
			TypedValue typedvalue = new TypedValue();

			// resolveRefs is true, so references are followed and data holds the final color value
			// rather than a reference id.
			boolean found = theme.resolveAttribute(R.attr.toolbarIconColor,typedvalue, true);
			if (found)
				mToolbarIconColor = typedvalue.data;
		}
		return mToolbarIconColor;
	}

	public int getMediaViewerToolbarIconColor(Context context){
		if(mMediaViewerToolbarIconColor == null){
			// Uses the same fallback-to-white scheme as getToolbarIconColor, for the media viewer
			// toolbar.
			mMediaViewerToolbarIconColor = Color.WHITE;
			Resources.Theme theme = context.getTheme();
			TypedValue typedvalue = new TypedValue();

			boolean found = theme.resolveAttribute(R.attr.mediaViewerToolbarIconColor,typedvalue, true);
			if (found)
				mMediaViewerToolbarIconColor = typedvalue.data;
		}
		return mMediaViewerToolbarIconColor;
	}
	
	public int getStatusBarColor(Context context){
		if(mStatusBarColor == null){
			// Falls back to white when the theme does not define the status bar attribute.
			mStatusBarColor = Color.WHITE;
			Resources.Theme theme = context.getTheme();
			TypedValue typedvalue = new TypedValue();

			boolean found = theme.resolveAttribute(R.attr.statusBarColor,typedvalue, true);
			if (found)
				mStatusBarColor = typedvalue.data;
		}
		return mStatusBarColor;
	}
	
	/**
	 * Package-private. Unlike the three getters above, this one and the color getters below have
	 * no fallback: the found flag is ignored and typedvalue.data is cached whatever the lookup
	 * returned.
	 */
	int getThemeAccentColor(Context context) {
		if(mAccentColor == null){
			TypedValue typedvalue = new TypedValue();
			@SuppressWarnings("unused")
			boolean found = context.getTheme().resolveAttribute(R.attr.colorAccent,typedvalue, true);
			mAccentColor = (Integer)typedvalue.data;
		}
		return mAccentColor;
	}

	public int getThemePrimaryColor(Context context) {
		if(mPrimaryColor == null){
			TypedValue typedvalue = new TypedValue();
			@SuppressWarnings("unused")
			boolean found = context.getTheme().resolveAttribute(R.attr.colorPrimary,typedvalue, true);
			mPrimaryColor = (Integer)typedvalue.data;
		}
		return mPrimaryColor;
	}

	public int getListBackgroundColor(Context context) {
		if(mListBackgroundColor == null){
			TypedValue typedvalue = new TypedValue();
			@SuppressWarnings("unused")
			boolean found = context.getTheme().resolveAttribute(R.attr.listBackgroundColor,typedvalue, true);
			mListBackgroundColor = (Integer)typedvalue.data;
		}
		return mListBackgroundColor;
	}
	
	public int getGroupHeaderTextColor(Context context) {
		if(mGroupHeaderTextColor == null){
			TypedValue typedvalue = new TypedValue();
			@SuppressWarnings("unused")
			boolean found = context.getTheme().resolveAttribute(R.attr.groupHeaderTextColor,typedvalue, true);
			mGroupHeaderTextColor = (Integer)typedvalue.data;
		}
		return mGroupHeaderTextColor;
	}
	
	public int getImageViewerBackgroundColor(Context context) {
		if(mImageViewerBackgroundColor == null){
			TypedValue typedvalue = new TypedValue();
			@SuppressWarnings("unused")
			boolean found = context.getTheme().resolveAttribute(R.attr.imageViewerBackgroundColor,typedvalue, true);
			mImageViewerBackgroundColor = (Integer)typedvalue.data;
		}
		return mImageViewerBackgroundColor;
	}
	
	public boolean getIsDarkTheme(Context context) {
		if(mIsDarkTheme == null){
			TypedValue typedvalue = new TypedValue();
			@SuppressWarnings("unused")
			boolean found = context.getTheme().resolveAttribute(R.attr.isDarkTheme,typedvalue, true);
			mIsDarkTheme = (Integer)typedvalue.data;
		}
		// True only when the stored data equals exactly 1; any other value, including other
		// non-zero values, yields false.
		return mIsDarkTheme == 1;
	}
	
	public int getListViewTextDarkerColor(Context context){
		if(mListViewTextDarkerColor == null){
			TypedValue typedvalue = new TypedValue();
			@SuppressWarnings("unused")
			boolean found = context.getTheme().resolveAttribute(R.attr.listViewTextDarkerColor,typedvalue, true);
			mListViewTextDarkerColor = (Integer)typedvalue.data;
		}
		return mListViewTextDarkerColor;
	}
	
	public int getListViewTextLighterColor(Context context){
		if(mListViewTextLighterColor == null){
			TypedValue typedvalue = new TypedValue();
			@SuppressWarnings("unused")
			boolean found = context.getTheme().resolveAttribute(R.attr.listViewTextLighterColor,typedvalue, true);
			mListViewTextLighterColor = (Integer)typedvalue.data;
		}
		return mListViewTextLighterColor;
	}
	
	public int getFolderIconColor(Context context){
		if(mFolderIconColor == null){
			TypedValue typedvalue = new TypedValue();
			@SuppressWarnings("unused")
			boolean found = context.getTheme().resolveAttribute(R.attr.folderIconColor,typedvalue, true);
			mFolderIconColor = (Integer)typedvalue.data;
		}
		return mFolderIconColor;
	}
	
	public int getTransparentToolbarColor(Context context){
		if(mTransparentToolbarColor == null){
			TypedValue typedvalue = new TypedValue();
			@SuppressWarnings("unused")
			boolean found = context.getTheme().resolveAttribute(R.attr.transparentToolbarColor,typedvalue, true);
			mTransparentToolbarColor = (Integer)typedvalue.data;
		}
		return mTransparentToolbarColor;
	}
	
	public int getTransparentToolbarDrawable(Context context){
		if(mTransparentToolbarDrawableId == null){
			TypedValue typedvalue = new TypedValue();
			@SuppressWarnings("unused")
			boolean found = context.getTheme().resolveAttribute(R.attr.transparentToolbarDrawable,typedvalue, true);
			// Reads resourceId instead of data, so the cached value is a drawable resource id, not
			// a color.
			mTransparentToolbarDrawableId = (Integer)typedvalue.resourceId;
		}
		return mTransparentToolbarDrawableId;
	}
	
	public int getTransparentBottomBarDrawable(Context context){
		if(mTransparentBottomBarDrawableId == null){
			TypedValue typedvalue = new TypedValue();
			@SuppressWarnings("unused")
			boolean found = context.getTheme().resolveAttribute(R.attr.transparentBottomBarDrawable,typedvalue, true);
			// Same as getTransparentToolbarDrawable, but for the bottom bar's drawable id.
			mTransparentBottomBarDrawableId = (Integer)typedvalue.resourceId;
		}
		return mTransparentBottomBarDrawableId;
	}
}
