package com.dordavio.quicksimplegallery.classes;

/**
 * One label and value row of the details dialog.
 */
public class ExifField {
    public String fieldDescription;
    public String fieldValue;

    public ExifField() {
    }

    /**
     * No reader of the third argument exists; every caller passes false.
     */
    public ExifField(String fieldDescription, String fieldValue, boolean unused) {
        this.fieldDescription = fieldDescription;
        this.fieldValue = fieldValue;
    }
}
