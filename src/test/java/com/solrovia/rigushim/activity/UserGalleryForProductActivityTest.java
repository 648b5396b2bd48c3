/*
 * Drives the gallery screen under Robolectric against the local ShopServer. setUp starts the
 * server once on the port of the server_url resource, then before each test empties its carts and
 * resets the shared photographer and user statics. Helpers launch the screen with fixed extras,
 * read texts and drawables, click and idle the main looper, and poll for asynchronous results such
 * as server answers and Picasso loads. The tests cover texts in both directions, login, selection
 * limits, saving, cropping, the back arrow and recreation.
 */
package com.solrovia.rigushim.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.*;
import android.widget.*;

import com.solrovia.rigushim.R;
import com.solrovia.rigushim.WZApplication;
import com.solrovia.rigushim.entity.*;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.Callable;

import stubs.ShopServer;

import static com.solrovia.rigushim.activity.UserGalleryForProductActivity.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UserGalleryForProductActivityTest {
    /**
     * A file URI to a picture in the app's own resources, so Picasso loads it without a network;
     * the crop test takes it as 48 pixels wide.
     */
    private static final String PICTURE = new File("src/main/res/drawable/ic_button_drawer.png").toURI().toString();
    /**
     * Static so later tests skip starting a second server on the same port.
     */
    private static boolean serverStarted;
    private UserGalleryForProductActivity activity;

    @Before
    public void setUp() throws Exception {
        if (!serverStarted) {
            ShopServer.start(Uri.parse(RuntimeEnvironment.getApplication().getString(R.string.server_url)).getPort());
            serverStarted = true;
        }
        // Reset before each test because CARTS and WZApplication's fields are static and would
        // carry one test's state into the next.
        ShopServer.CARTS.clear();
        WZApplication.photographerInfo = new PhotographerInfo();
        WZApplication.userInfo = new UserInfo();
        WZApplication.userInfo.GUID = "user-1";
        // Two folders, of two pictures and one.
        for (int files = 2; files > 0; files--) {
            FolderInfo folder = new FolderInfo();
            // subList takes two addresses on the first pass and one on the second: three pictures,
            // at grid positions 0 to 2.
            folder.files.addAll(Arrays.asList(PICTURE, PICTURE).subList(0, files));
            WZApplication.userInfo.images.add(folder);
        }
    }

    /**
     * Every launch uses min 1, the options JSON with size 10x15, price 25 and crop value 3; only
     * product, max and crop vary. Each call replaces the activity field.
     */
    private ActivityController<UserGalleryForProductActivity> launch(long productId, int max, boolean crop) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserGalleryForProductActivity.class)
                .putExtra(EXTRA_PRODUCT_ID, productId).putExtra(EXTRA_MIN_VAL, 1).putExtra(EXTRA_MAX_VAL, max)
                .putExtra(EXTRA_JSON_OPTIONS, "{\"size\":\"10x15\"}").putExtra(EXTRA_TOTAL_PRICE, 25.0)
                .putExtra(EXTRA_NEED_CROPPING, crop).putExtra(EXTRA_CROPPING_PROPERTIES, 3);
        ActivityController<UserGalleryForProductActivity> controller = Robolectric.buildActivity(UserGalleryForProductActivity.class, intent).setup();
        activity = controller.get();
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private int imageOf(int id) {
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private View item(int position, int id) {
        RecyclerView grid = activity.findViewById(R.id.folder_grid);
        return grid.findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static boolean logged(String message) {
        // Matches whole messages under MyLog's tag, so the expected text must equal the formatted
        // line.
        return ShadowLog.getLogsForTag("Rigushim").stream().anyMatch(log -> log.msg.equals(message));
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        // idleFor also moves the clock that Picasso's looper waits on.
        for (int i = 0; i < 500 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
        // After at most 500 rounds of 10 ms, about five seconds, a condition that never holds
        // fails the test here instead of hanging.
        assertTrue(condition.call());
    }

    private JSONObject savedEntry() throws Exception {
        // Waits for the screen to finish, which in these tests follows a stored entry, then parses
        // user-1's first entry; with none stored, get on the absent list throws
        // NullPointerException.
        waitFor(() -> activity.isFinishing());
        return new JSONObject(ShopServer.CARTS.get("user-1").get(0));
    }

    @Test
    public void opensWithTheTextsInEitherDirectionAndIsTracked() {
        launch(7, 2, false);
        assertEquals("Shopping cart All Add to cart", text(R.id.nav_title) + " " + text(R.id.button_select_all) + " " + text(R.id.btn_add_cart));
        assertEquals("Select folder...", ((Spinner) activity.findViewById(R.id.spinner_folder)).getSelectedItem());
        assertEquals(R.drawable.back_arrow, imageOf(R.id.nav_left));
        assertTrue(logged("Analytics screen: UserGalleryForProductActivity"));
        assertEquals(View.LAYOUT_DIRECTION_LTR, activity.findViewById(R.id.folder_grid).getLayoutDirection());

        // Right to left, the back arrow moves to the right.
        WZApplication.photographerInfo.language = "he";
        // The language was changed on the shared PhotographerInfo, so this second screen reads he
        // and lays out right to left.
        launch(7, 2, false);
        assertEquals(View.LAYOUT_DIRECTION_RTL, activity.findViewById(R.id.folder_grid).getLayoutDirection());
        assertEquals(R.drawable.back_arrow, imageOf(R.id.nav_right));
        assertTrue(activity.findViewById(R.id.nav_right).getLeft() > activity.findViewById(R.id.nav_left).getLeft());
    }

    @Test
    public void leavesAtOnceWithoutALoggedInUser() {
        WZApplication.userInfo = null;
        // Only create runs; with no user the screen must already be finishing at the end of
        // onCreate.
        assertTrue(Robolectric.buildActivity(UserGalleryForProductActivity.class).create().get().isFinishing());
    }

    @Test
    public void showsAllFoldersInTwoColumnsWithMaxZeroAsAll() {
        launch(7, 0, false);
        RecyclerView grid = activity.findViewById(R.id.folder_grid);
        // Two folders, of two pictures and one, give three items in one grid, and with max 0 the
        // description's upper limit is three.
        assertEquals(3, grid.getAdapter().getItemCount());
        assertEquals(2, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        assertEquals("Select from 1 up to 3 pictures", text(R.id.text_select_description));
        assertEquals("Selected: 0", text(R.id.text_selected_value));
    }

    @Test
    public void selectsAndUnselectsWithinTheMax() {
        launch(7, 1, false);
        // Tapping an unselected picture selects it and swaps its container background to the
        // selected border.
        item(0, R.id.image_view).performClick();
        assertEquals("Selected: 1", text(R.id.text_selected_value));
        assertEquals(R.drawable.green_border_rectangle_selected_images,
                shadowOf(item(0, R.id.layout_container).getBackground()).getCreatedFromResId());

        // Past the max: the image's tap is refused before the toggle, the checkbox's after it.
        item(1, R.id.image_view).performClick();
        item(1, R.id.checkbox).performClick();
        // One toast for each refusal; the checkbox ends unchecked and the count stays at 1.
        assertEquals(2, ShadowToast.shownToastCount());
        assertFalse(((CheckBox) item(1, R.id.checkbox)).isChecked());
        assertEquals("Selected: 1", text(R.id.text_selected_value));

        item(0, R.id.checkbox).performClick();
        assertEquals("Selected: 0", text(R.id.text_selected_value));
    }

    @Test
    public void selectAllTogglesAndIsRefusedPastTheMax() {
        launch(7, 0, false);
        // With max 0 meaning all three, select all picks every picture and a second tap clears
        // them.
        click(R.id.button_select_all);
        assertEquals("Selected: 3", text(R.id.text_selected_value));
        click(R.id.button_select_all);
        assertEquals("Selected: 0", text(R.id.text_selected_value));

        launch(7, 2, false);
        // With max 2 and three pictures, select all is refused whole rather than picking two, and
        // shows the limits text.
        click(R.id.button_select_all);
        assertEquals("Select from 1 up to 2 pictures", ShadowToast.getTextOfLatestToast());
        assertEquals("Selected: 0", text(R.id.text_selected_value));
    }

    @Test
    public void addsPicturesToTheServersCartAndOpensIt() throws Exception {
        launch(7, 0, false);
        item(0, R.id.image_view).performClick();
        // Positions 0 and 2 lie in different folders, so one entry spans both.
        item(2, R.id.image_view).performClick();
        click(R.id.btn_add_cart);
        JSONObject entry = savedEntry();
        assertEquals("7 10x15", entry.getString("productID") + " " + entry.getJSONObject("options").getString("size"));
        // The pictures field is a string: braces around the JSON array of the two addresses, which
        // the cart line shows later.
        assertEquals("{" + new JSONArray(Arrays.asList(PICTURE, PICTURE)) + "}", entry.getString("pictures"));
        assertTrue(logged("Analytics event: UserProduct / Add Product To Cart / ProductID: 7 Price:25.00"));

        Intent cart = shadowOf(activity).getNextStartedActivity();
        // The started intent is replayed into UserCartActivity, which reads user-1's entries back
        // from the server with a GET.
        Activity cartScreen = Robolectric.buildActivity(UserCartActivity.class, cart).setup().get();
        ListView list = (ListView) ((ViewGroup) cartScreen.findViewById(android.R.id.content)).getChildAt(0);
        waitFor(() -> list.getAdapter() != null);
        assertEquals(1, list.getAdapter().getCount());
        assertTrue(list.getAdapter().getItem(0).toString().startsWith("7  25.00  {["));
    }

    @Test
    public void savesNothingOutsideTheLimitsOrForAnUnknownProduct() throws Exception {
        launch(7, 0, false);
        click(R.id.btn_add_cart);
        // No picture is below min 1, so the add is refused with the limits text.
        assertEquals("Select from 1 up to 3 pictures", ShadowToast.getTextOfLatestToast());

        // Product 99 is not in the server's catalogue, so its properties request gets 404 and the
        // error toast; nothing is stored.
        launch(99, 0, false);
        item(0, R.id.image_view).performClick();
        click(R.id.btn_add_cart);
        waitFor(() -> "The shop's server did not answer.".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(ShopServer.CARTS.isEmpty());

        // The server refuses an entry without a user.
        WZApplication.userInfo.GUID = "";
        // An empty GUID is still non-null, so UserInfo counts the user as logged in and the add
        // goes ahead; the server answers 400, giving this test's third toast, and the screen stays
        // open.
        launch(7, 0, false);
        item(0, R.id.image_view).performClick();
        click(R.id.btn_add_cart);
        waitFor(() -> ShadowToast.shownToastCount() == 3);
        assertFalse(activity.isFinishing());
    }

    @Test
    public void cropsOnePictureBeforeTheCart() throws Exception {
        launch(7, 1, true);
        item(1, R.id.image_view).performClick();
        // With crop on and max 1, adding the picture opens ImageCroppingActivity instead of
        // saving.
        click(R.id.btn_add_cart);
        Intent cropIntent = shadowOf(activity).getNextStartedActivity();
        assertEquals(ImageCroppingActivity.class.getName(), cropIntent.getComponent().getClassName());

        // A cancelled crop saves nothing and leaves no dialog open.
        shadowOf(activity).receiveResult(cropIntent, Activity.RESULT_CANCELED, null);
        assertNull(ShadowDialog.getLatestDialog());

        Activity crop = Robolectric.buildActivity(ImageCroppingActivity.class, cropIntent).setup().get();
        ImageView image = crop.findViewById(R.id.crop_image);
        waitFor(() -> image.getDrawable() != null);
        // The 48 pixels wide picture fills the view's width; drag over its top left quarter.
        float scale = image.getWidth() / 48f;
        // The fitted picture is centred vertically, so top is the band above it: a 480 by 800 view
        // gives scale 10 and top 160.
        float top = (image.getHeight() - 48 * scale) / 2;
        // Down at the picture's top left and up 24 picture pixels across and down; with no move
        // event, the up event alone sets the box.
        image.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, top, 0));
        image.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 24 * scale, top + 24 * scale, 0));
        crop.findViewById(R.id.btn_crop).performClick();

        shadowOf(activity).receiveResult(cropIntent, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
        JSONObject entry = savedEntry();
        assertEquals(PICTURE + " 25.0", entry.getString("picture") + " " + entry.getDouble("totalPrice"));
        // The box maps back to 24 by 24 picture pixels at the origin, whatever the view's size.
        assertEquals("{\"x\":0,\"y\":0,\"width\":24,\"height\":24}", entry.getJSONObject("croppingData").toString());
    }

    @Test
    public void topBarsBackArrowGoesBack() {
        launch(7, 2, false);
        // Left to right, the right icon has no back action, so the screen stays open.
        click(R.id.nav_right);
        assertFalse(activity.isFinishing());
        click(R.id.nav_left);
        assertTrue(activity.isFinishing());

        WZApplication.photographerInfo.language = "he";
        launch(7, 2, false);
        click(R.id.nav_right);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void recreationKeepsProductLimitsOptionsAndPrice() throws Exception {
        ActivityController<UserGalleryForProductActivity> controller = launch(7, 2, false);
        // recreate tears the activity down and builds a new one as a configuration change does;
        // the limits, options and price must survive.
        activity = controller.recreate().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Select from 1 up to 2 pictures", text(R.id.text_select_description));
        item(0, R.id.image_view).performClick();
        click(R.id.btn_add_cart);
        JSONObject entry = savedEntry();
        assertEquals("7 25.0 10x15", entry.getString("productID") + " " + entry.getDouble("totalPrice")
                + " " + entry.getJSONObject("options").getString("size"));
    }
}
