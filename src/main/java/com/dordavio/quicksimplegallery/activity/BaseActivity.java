package com.dordavio.quicksimplegallery.activity;

import androidx.appcompat.app.AppCompatActivity;

public class BaseActivity extends AppCompatActivity {
    public static final int PICK_INTENT_NO = 0;
    public static final int PICK_INTENT_SINGLE = 1;
    public static final int PICK_INTENT_MULTIPLE = 2;
}
