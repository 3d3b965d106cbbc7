/*
 * A screen with no behaviour beyond BaseActivity's start-up, theme and lock.
 */
package com.dordavio.quicksimplegallery.activity;

public class FileOperationActivity extends BaseActivity {
}
