// Stand-in for MaterialFancyButton (com.rilixtech.materialfancybutton): a plain button view, with the text
// a layout gives it through android:text.
package com.rilixtech.materialfancybutton;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

public class MaterialFancyButton extends AppCompatButton {
    public MaterialFancyButton(Context context) {
        super(context);
    }

    public MaterialFancyButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
