package com.dordavio.quicksimplegallery.classes;

/**
 * One token of a batch rename pattern: its BatchRenameManager id, the text replaced in the
 * pattern, and the description shown when picking it.
 */
public class BatchRenameItem {
    public int id;
    public String text;
    public String description;

    public BatchRenameItem(int id, String text, String description) {
        this.id = id;
        this.text = text;
        this.description = description;
    }
}
