/*
 * Holds one tag's state as a data record. Its id, name, pin flag and checked/changed flags survive
 * Java serialization, while the transient fields (mixed and original states, item count,
 * visibility, thumbnail) do not. assignData copies every field of another item into this object,
 * so existing references to it see the new values.
 */
package com.dordavio.quicksimplegallery.taggroup;

import java.io.Serializable;

public class TagAdapterItem implements Serializable
{
	public int id;
	public boolean isPinned;
	public String tagName;
	public boolean checked = false;
	public boolean hasChanged = false;
	/**
	 * On deserialization, transient fields take the language defaults false, 0 or null, not these
	 * initializers, so visible comes back false.
	 */
	public transient boolean isMixed = false;
	public transient boolean isMixedOriginally = false;
	public transient boolean isTaggedOriginally = false;
	public transient int numItems = 0;
	public transient boolean visible = true;
	public transient int userDefinedThumbnailId = 0;
	public transient String userDefinedThumbnailFullPath = null;

	@Override
	public String toString() { return tagName; };

	public void assignData(TagAdapterItem item)
	{
		this.id = item.id;
		this.isPinned = item.isPinned;
		this.tagName = item.tagName;
		this.checked = item.checked;
		this.hasChanged = item.hasChanged;
		this.isMixed = item.isMixed;
		this.isMixedOriginally = item.isMixedOriginally;
		this.isTaggedOriginally = item.isTaggedOriginally;
		this.numItems = item.numItems;
		this.visible = item.visible;
		this.userDefinedThumbnailId = item.userDefinedThumbnailId;
		this.userDefinedThumbnailFullPath = item.userDefinedThumbnailFullPath;
	}
}
