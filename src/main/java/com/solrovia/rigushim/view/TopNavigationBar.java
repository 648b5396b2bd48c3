/*
 * Inflates its layout into itself and lets a screen set the title and a tinted icon on each side;
 * both icon setters go through setImage.
 */
package com.solrovia.rigushim.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solrovia.rigushim.R;

/**
 * The screens' top bar: a left image, a title and a right image. A tap on an image calls the
 * activity's onTopLeftClick or onTopRightClick.
 */
public class TopNavigationBar extends LinearLayout {
    public TopNavigationBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // With this as root the inflated views join the bar, so the setters' findViewById finds
        // them.
        inflate(context, R.layout.top_navigation_bar, this);
    }

    public void setLeftImage(int drawable, String colour) {
        setImage(R.id.nav_left, drawable, colour);
    }

    public void setRightImage(int drawable, String colour) {
        setImage(R.id.nav_right, drawable, colour);
    }

    private void setImage(int id, int drawable, String colour) {
        ImageView image = findViewById(id);
        image.setImageResource(drawable);
        // parseColor accepts forms such as #RRGGBB or #AARRGGBB and throws
        // IllegalArgumentException for an unknown string.
        image.setColorFilter(Color.parseColor(colour));
    }

    public void setTitle(String title) {
        ((TextView) findViewById(R.id.nav_title)).setText(title);
    }
}
