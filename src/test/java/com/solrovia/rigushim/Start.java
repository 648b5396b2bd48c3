/*
 * Runs the gallery screen by hand under Robolectric with native graphics, so drawing produces real
 * pixels: it sets a logged-in user with one folder of the comma-separated pictures property,
 * launches with product, min and max from system properties, waits for images, prints the texts
 * and chosen folder, and saves the window as a PNG. Without -Dpictures, split is called on null
 * and the run fails.
 */
package com.solrovia.rigushim;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import com.solrovia.rigushim.activity.UserGalleryForProductActivity;
import com.solrovia.rigushim.entity.FolderInfo;
import com.solrovia.rigushim.entity.UserInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Arrays;

import static com.solrovia.rigushim.activity.UserGalleryForProductActivity.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start under Robolectric (run by name): in place of the login screens, a user with the
 * -Dpictures given; then the gallery screen. It prints its texts and writes target/gallery.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    @Test
    public void start() throws Exception {
        WZApplication.userInfo = new UserInfo();
        WZApplication.userInfo.GUID = "user-1";
        FolderInfo folder = new FolderInfo();
        folder.files.addAll(Arrays.asList(System.getProperty("pictures").split(",")));
        WZApplication.userInfo.images.add(folder);
        // Long.getLong and Integer.getInteger fall back to product 7, min 1 and max 0 when a
        // property is absent or not a number; the other tests read a max of 0 as all pictures.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserGalleryForProductActivity.class)
                .putExtra(EXTRA_PRODUCT_ID, Long.getLong("product", 7)).putExtra(EXTRA_TOTAL_PRICE, 25.0)
                .putExtra(EXTRA_MIN_VAL, Integer.getInteger("min", 1)).putExtra(EXTRA_MAX_VAL, Integer.getInteger("max", 0));
        Activity screen = Robolectric.buildActivity(UserGalleryForProductActivity.class, intent).setup().get();
        // Two seconds for Picasso to load the pictures.
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
        for (int id : new int[]{R.id.nav_title, R.id.text_select_description, R.id.text_selected_value, R.id.button_select_all, R.id.btn_add_cart}) {
            System.out.println(((TextView) screen.findViewById(id)).getText());
        }
        System.out.println(((Spinner) screen.findViewById(R.id.spinner_folder)).getSelectedItem());

        View decor = screen.getWindow().getDecorView();
        // The decor view has been laid out by setup, so its size is non-zero; createBitmap throws
        // on a zero size.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // PNG is lossless, so the quality 100 is ignored; the target folder must exist or
        // FileOutputStream throws.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream("target/gallery.png"));
    }
}
