package com.dordavio.quicksimplegallery.classes;

import android.widget.TextView;

/**
 * One step of a breadcrumb path: the shown text and the object it stands for (a storage root is
 * null, a folder is a File or a FolderAdapterItem). BreadcrumbLayout sets the views.
 */
public class BreadcrumbItem {
    public String mText;
    public Object mObject;
    public TextView mTextView;
    public TextView mDelimiter;

    public BreadcrumbItem(String text, Object object) {
        mText = text;
        mObject = object;
    }
}
