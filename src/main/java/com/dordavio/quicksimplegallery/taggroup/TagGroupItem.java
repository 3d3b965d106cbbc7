/*
 * Holds one box shown by TagGroupView. The view stamps its colors into the package-private color
 * fields in setTags, writes boxBounds, isMultiLine and additionalVerticalOffset during layout, and
 * picks colors by tagState when drawing. The copy constructor copies settings and shares the same
 * tagAdapterItem reference, but leaves boxBounds empty and the offset at 0.
 */
package com.dordavio.quicksimplegallery.taggroup;

import android.graphics.Color;
import android.graphics.RectF;

import java.io.Serializable;

public class TagGroupItem implements Serializable
{

	public enum TagState
	{
		tsNormal, tsMixed, tsChecked
	}

	public int id;
	public String text;

	transient int normalTextColor = Color.BLACK;
	transient int normalBackgroundColor = Color.WHITE;

	transient int mixedTextColor = Color.BLACK;
	transient int mixedBackgroundColor = Color.RED;

	transient int checkedTextColor = Color.WHITE;
	transient int checkedBackgroundColor = Color.BLUE;

	transient boolean isMultiLine = false;
	public boolean isMixedOriginally = false;
	public boolean isTaggedOriginally = false;

	public boolean isNewTag = false;

	/**
	 * Box rectangle in view pixels, written by TagGroupView.getRecalculatedHeight; onDraw paints
	 * it and the click handler hit-tests against it.
	 */
	transient RectF boxBounds = new RectF();

	transient float additionalVerticalOffset=0;

	public TagState tagState = TagState.tsNormal;
	public TagAdapterItem tagAdapterItem;

	public TagGroupItem(int id, String str)
	{
		this.id = id;
		this.text = str;
	}

	public TagGroupItem(TagGroupItem t)
	{
		this.id = t.id;
		this.text = t.text;
		this.normalTextColor = t.normalTextColor;
		this.normalBackgroundColor = t.normalBackgroundColor;
		this.mixedTextColor = t.mixedTextColor;
		this.mixedBackgroundColor = t.mixedBackgroundColor;
		this.checkedBackgroundColor = t.checkedBackgroundColor;
		this.checkedTextColor = t.checkedTextColor;
		this.isMultiLine = t.isMultiLine;
		this.isMixedOriginally = t.isMixedOriginally;
		this.isTaggedOriginally = t.isTaggedOriginally;
		this.isNewTag = t.isNewTag;
		this.tagState = t.tagState;
		this.tagAdapterItem = t.tagAdapterItem;
	}

	public void setTagState(TagState state)
	{
		tagState = state;
	}

}
