/*
 * Shows a picture loaded by Picasso and lets one drag draw a box on it: the touch listener keeps
 * mRect and the overlay mBox in view coordinates, and onCrop maps mRect into the picture's pixels.
 * A crop before any drag sends a box of zero width and height.
 */
package com.solrovia.rigushim.activity;

import android.content.Intent;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.solrovia.rigushim.R;
import com.squareup.picasso.Picasso;

/**
 * The crop screen: it shows the picture and lets the user drag a box over it. Its button returns
 * that box in the picture's own pixels with the final price; back returns cancelled.
 */
public class ImageCroppingActivity extends BaseActivity {
    private ImageView mImage;
    private View mBox;
    private final RectF mRect = new RectF();
    private float mStartX;
    private float mStartY;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_cropping);
        mImage = findViewById(R.id.crop_image);
        mBox = findViewById(R.id.crop_box);
        Picasso.with(this).load(getIntent().getStringExtra("image")).into(mImage);

        mImage.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    mStartX = event.getX();
                    mStartY = event.getY();
                }
                mRect.set(mStartX, mStartY, event.getX(), event.getY());
                // A drag up or to the left inverts the edges and sort swaps them: a press at (100,
                // 80) and a release at (40, 20) give the box (40, 20) to (100, 80).
                mRect.sort();
                mBox.setX(mRect.left);
                mBox.setY(mRect.top);
                mBox.getLayoutParams().width = (int) mRect.width();
                mBox.getLayoutParams().height = (int) mRect.height();
                mBox.requestLayout();
                // Returning true claims the gesture, so the view keeps receiving the move and up
                // events.
                return true;
            }
        });
    }

    public void onCrop(View view) {
        Drawable picture = mImage.getDrawable();
        if (picture == null) {
            return;
        }
        // From the view's coordinates to the picture's pixels, kept within the picture.
        RectF box = new RectF(mRect);
        Matrix toPicture = new Matrix();
        // The image matrix maps picture pixels to the view, so its inverse maps the box back: at
        // ten times scale a 240 wide box becomes 24.
        mImage.getImageMatrix().invert(toPicture);
        toPicture.mapRect(box);
        // Trims the box to the picture; a box wholly outside it is left unchanged, as intersect
        // then returns false.
        box.intersect(0, 0, picture.getIntrinsicWidth(), picture.getIntrinsicHeight());

        Intent result = new Intent();
        result.putExtra("fromX", Math.round(box.left));
        result.putExtra("fromY", Math.round(box.top));
        result.putExtra("width", Math.round(box.width()));
        result.putExtra("height", Math.round(box.height()));
        // Nothing here changes the price.
        result.putExtra("finalPrice", getIntent().getDoubleExtra("startPrice", 0));
        setResult(RESULT_OK, result);
        finish();
    }
}
