/*
 * Lets a logged-in user pick photos from the folders held in WZApplication.userInfo.images for one
 * product, within a minimum and maximum count, and add them to the cart. onCreate reads the
 * product id, limits, options JSON and price, and onResume flattens every folder's files into a
 * two-column grid. The shared checkedPositions set records which grid positions are ticked;
 * checkbox listeners and the select-all button change it, and onAddToCart reads it. When cropping
 * is required and exactly one image is picked, ImageCroppingActivity runs first and its result
 * reaches addToCart through onActivityResult. Otherwise addToCart runs at once, builds the cart
 * JSON, saves it and opens the cart.
 */
package com.solrovia.rigushim.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;
import com.solrovia.rigushim.R;
import com.solrovia.rigushim.WZApplication;
import com.solrovia.rigushim.entity.ColorItem;
import com.solrovia.rigushim.entity.OptionInfo;
import com.solrovia.rigushim.entity.OptionPriceInfo;
import com.solrovia.rigushim.network.GetPropertiesTask;
import com.solrovia.rigushim.network.SaveProductInCartTask;
import com.solrovia.rigushim.utils.MyLog;
import com.solrovia.rigushim.utils.Pair;
import com.solrovia.rigushim.view.TopNavigationBar;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This activity shows the user galleries
 */
public class UserGalleryForProductActivity extends BaseActivity {
    /**
     * These keys name the intent extras and are reused as keys in the saved-instance bundle.
     */
    public static final String EXTRA_PRODUCT_ID = "com.solrovia.rigushim.activity.UserGalleryForProductActivity.EXTRA_PRODUCT_ID";
    public static final String EXTRA_MIN_VAL = "com.solrovia.rigushim.activity.UserGalleryForProductActivity.EXTRA_MIN_VAL";
    public static final String EXTRA_MAX_VAL = "com.solrovia.rigushim.activity.UserGalleryForProductActivity.EXTRA_MAX_VAL";
    public static final String EXTRA_JSON_OPTIONS = "com.solrovia.rigushim.activity.UserGalleryForProductActivity.EXTRA_JSON_OPTIONS";
    public static final String EXTRA_TOTAL_PRICE = "com.solrovia.rigushim.activity.UserGalleryForProductActivity.EXTRA_TOTAL_PRICE";
    /**
     * The two cropping extras are read only from the intent and are not written to the saved
     * state.
     */
    public static final String EXTRA_NEED_CROPPING = "com.solrovia.rigushim.activity.UserGalleryForProductActivity.EXTRA_NEED_CROPPING";
    public static final String EXTRA_CROPPING_PROPERTIES = "com.solrovia.rigushim.activity.UserGalleryForProductActivity.EXTRA_CROPPING_PROPERTIES";
    /**
     * Request code for the cropping screen, checked again in onActivityResult.
     */
    private static final int REQUEST_CROPPING_IMAGE = 1;

    private RecyclerView mProductsRecyclerView;
    /**
     * Holds indexes into listImages for the ticked images. refreshGallery never clears it, so
     * ticks stay in place when the gallery reloads on each resume.
     */
    @NonNull
    private Set<Integer> checkedPositions = new HashSet<>();

    /**
     * -1 marks a missing product id, which makes onCreate call finish().
     */
    private long mProductId;

    TopNavigationBar topNavigationBar;

    private TextView textSelectDescription;

    private TextView textSelectedValue;
    /**
     * HTML pattern whose %s is filled with the checked count. For example, a txtSelected of
     * "Selected" and 3 ticks give "<b>Selected:</b> 3".
     */
    private String mSelectedText;

    private Button btnSelectAll;

    private Spinner spinnerFolder;
    /**
     * A max of 0 means no upper limit was passed. refreshGallery then replaces it with the number
     * of images.
     */
    private int mMinValue;
    private int mMaxValue;
    /**
     * Plain-text limits message shown in every toast that rejects a selection.
     */
    private String mSelectedDescription;
    private String mOptions;
    private double mTotalPrice;
    private String mSelectedDescriptionHtmlFormat;
    private boolean mNeedCropping;
    private int mCroppingProperties;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Non-English profiles get the right-to-left layout. initLayout swaps the navigation icons
        // to match.
        if (WZApplication.photographerInfo.isEnglishVersion()) {
            setContentView(R.layout.activity_gallery_for_product);
        } else {
            setContentView(R.layout.activity_gallery_for_product_rtl);
        }

        // Without a logged-in user, the early return skips all setup, because refreshGallery reads
        // userInfo.images.
        if (WZApplication.userInfo == null || !WZApplication.userInfo.isLogined()) {
            startOver();
            return;
        }

        // A first launch reads the intent. A recreated activity reads the bundle written by
        // onSaveInstanceState.
        if (savedInstanceState == null) {
            mProductId = getIntent().getLongExtra(EXTRA_PRODUCT_ID, -1);
            mMinValue = getIntent().getIntExtra(EXTRA_MIN_VAL, 0);
            mMaxValue = getIntent().getIntExtra(EXTRA_MAX_VAL, 0);
            mOptions = getIntent().getStringExtra(EXTRA_JSON_OPTIONS);
            mTotalPrice = getIntent().getDoubleExtra(EXTRA_TOTAL_PRICE, 0);
        } else {
            mProductId = savedInstanceState.getLong(EXTRA_PRODUCT_ID);
            mMinValue = savedInstanceState.getInt(EXTRA_MIN_VAL);
            mMaxValue = savedInstanceState.getInt(EXTRA_MAX_VAL);
            mOptions = savedInstanceState.getString(EXTRA_JSON_OPTIONS);
            mTotalPrice = savedInstanceState.getDouble(EXTRA_TOTAL_PRICE, 0);
        }
        // getIntent() still returns the launching intent after recreation, so these flags survive
        // without being saved.
        mNeedCropping = getIntent().getBooleanExtra(EXTRA_NEED_CROPPING, false);
        mCroppingProperties = getIntent().getIntExtra(EXTRA_CROPPING_PROPERTIES, 0);

        if (mProductId == -1) {
            finish();
        }

        // The txtSelected label is bolded ahead of the count placeholder.
        mSelectedText = "<b>" + WZApplication.photographerInfo.txtSelected + ":</b> %s";

        topNavigationBar = findViewById(R.id.top_nav_bar);
        textSelectDescription = findViewById(R.id.text_select_description);
        textSelectedValue = findViewById(R.id.text_selected_value);

        mProductsRecyclerView = findViewById(R.id.folder_grid);

        btnSelectAll = findViewById(R.id.button_select_all);
        btnSelectAll.setText(WZApplication.photographerInfo.txtAll);
        btnSelectAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The adapter is null until onResume calls refreshGallery, so an early tap does
                // nothing.
                GalleryRecyclerViewAdapter adapter = (GalleryRecyclerViewAdapter) mProductsRecyclerView.getAdapter();
                if (adapter != null) {
                    adapter.selectAll();
                }
            }
        });

        /* Setup spinner */
        spinnerFolder = findViewById(R.id.spinner_folder);

        ((Button) findViewById(R.id.btn_add_cart)).setText(WZApplication.photographerInfo.txtAddToCart);
        // Two columns, scrolling vertically.
        mProductsRecyclerView.setLayoutManager(new GridLayoutManager(this, 2, GridLayoutManager.VERTICAL, false));

        initLayout();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only these five values are saved. The cropping flags come again from the intent.
        outState.putLong(EXTRA_PRODUCT_ID, mProductId);
        outState.putInt(EXTRA_MIN_VAL, mMinValue);
        outState.putInt(EXTRA_MAX_VAL, mMaxValue);
        outState.putString(EXTRA_JSON_OPTIONS, mOptions);
        outState.putDouble(EXTRA_TOTAL_PRICE, mTotalPrice);
    }

    /**
     * Reload gallery from memory.
     */
    private void refreshGallery() {
        // Each image becomes a (folder, file) index pair. For example, folders with 2 and 3 files
        // give (0,0),(0,1),(1,0),(1,1),(1,2) at positions 0 to 4.
        listImages = new ArrayList<>();
        for (int folder = 0; folder < WZApplication.userInfo.images.size(); ++folder) {
            for (int file = 0; file < WZApplication.userInfo.images.get(folder).files.size(); ++file) {
                listImages.add(Pair.create(folder, file));
            }
        }

        // With no max given and the 5 images above, the max becomes 5. After that it is no longer
        // 0, so later reloads keep it.
        if (mMaxValue == 0) {
            mMaxValue = listImages.size();
        }
        // Fills {min} and {max} twice: as plain text for toasts and, with bold tags, for the
        // header.
        mSelectedDescription = WZApplication.photographerInfo.txtselectUpFrom.replace("{min}", "" + mMinValue).replace("{max}", "" + mMaxValue);
        mSelectedDescriptionHtmlFormat = WZApplication.photographerInfo.txtselectUpFrom.replace("{min}", "<b>" + mMinValue + "</b>").replace("{max}", "<b>" + mMaxValue + "</b>");
        textSelectDescription.setText(Html.fromHtml(mSelectedDescriptionHtmlFormat));
        // The counter text starts at 0 when the list is rebuilt.
        textSelectedValue.setText(Html.fromHtml(String.format(mSelectedText, 0)));

        // A new adapter is built on each reload. The positions in checkedPositions index into this
        // same listImages.
        mProductsRecyclerView.setAdapter(new GalleryRecyclerViewAdapter(getActivity(), listImages));
    }

    private List<Pair<Integer, Integer>> listImages;

    /**
     * Custom Adapter for displaying the images of folder.
     */
    private class GalleryRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        /**
         * The adapter keeps its own reference to the pair list that the activity also uses to
         * resolve positions.
         */
        private final List<Pair<Integer, Integer>> listImages;
        private final Context mContext;

        public GalleryRecyclerViewAdapter(Context context, List<Pair<Integer, Integer>> listImages) {
            this.mContext = context;
            this.listImages = listImages;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.item_product_gallery, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ViewHolder viewHolder = (ViewHolder) holder;
            viewHolder.bind(listImages.get(position));
        }

        @Override
        public int getItemCount() {
            // A null list shows an empty grid.
            return listImages == null ? 0 : listImages.size();
        }

        /**
         * Refuses to select everything when there are more images than the max. Otherwise it
         * toggles: if all are ticked it clears them, else it adds every position. With 5 images,
         * max 5 and 2 ticked, one tap ticks all 5 and a second tap clears them.
         */
        public void selectAll() {
            if (listImages.size() > mMaxValue) {
                Toast.makeText(getActivity(), mSelectedDescription, Toast.LENGTH_SHORT).show();
                return;
            }
            if (checkedPositions.size() == listImages.size()) {
                checkedPositions.clear();
            } else {
                for (int i = 0, count = listImages.size(); i < count; i++) {
                    checkedPositions.add(i);
                }
            }
            // Rebinding calls bind, which sets each checkbox and so fires the change listener that
            // redraws borders and the counter.
            notifyDataSetChanged();
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the stable id.
            return position;
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            private final ImageView ivImage;
            private final CheckBox checkBox;
            private final View layoutContainer;

            public ViewHolder(View itemView) {
                super(itemView);
                ivImage = itemView.findViewById(R.id.image_view);
                checkBox = itemView.findViewById(R.id.checkbox);
                layoutContainer = itemView.findViewById(R.id.layout_container);

                // A tap on the picture toggles its checkbox, but ticking is refused once the count
                // has reached the max. With a max of 3 and 3 ticked, a tap on an unticked image
                // only shows the toast.
                ivImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!checkBox.isChecked()) {
                            if (checkedPositions.size() >= mMaxValue) {
                                Toast.makeText(getActivity(), mSelectedDescription, Toast.LENGTH_SHORT).show();
                                return;
                            }
                        }
                        checkBox.setChecked(!checkBox.isChecked());
                    }
                });

                // By the time onClick runs, the checkbox has already toggled and onCheckedChanged
                // has already added the position, so the count includes this tick. With a max of
                // 3, a fourth tick makes the count 4, which is above 3. Unticking removes it again
                // and the count returns to 3.
                checkBox.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (checkBox.isChecked()) {
                            if (checkedPositions.size() > mMaxValue) {
                                Toast.makeText(getActivity(), mSelectedDescription, Toast.LENGTH_SHORT).show();
                                checkBox.setChecked(false);
                                return;
                            }
                        }

                    }
                });

                // Keeps checkedPositions, the green border and the counter in step with every
                // state change, whether from a tap or from bind.
                checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (isChecked) {
                            checkedPositions.add(getAdapterPosition());
                            layoutContainer.setBackgroundResource(R.drawable.green_border_rectangle_selected_images);

                        } else {
                            checkedPositions.remove(getAdapterPosition());
                            layoutContainer.setBackgroundColor(getResources().getColor(android.R.color.transparent));
                        }
                        textSelectedValue.setText(Html.fromHtml(String.format(mSelectedText, checkedPositions.size())));
                    }
                });
            }

            /**
             * Looks up the file name from the pair, tags the item view with the pair and loads the
             * image with Picasso.
             */
            public void bind(Pair<Integer, Integer> pair) {
                String image = WZApplication.userInfo.images.get(pair.first).files.get(pair.second);
                int pos = image.lastIndexOf(".");
                // Joins the two halves split at the last dot, so the result equals the file name.
                // A name with no dot makes substring(0, -1) throw.
                String rep = image.substring(0, pos) + image.substring(pos);
                MyLog.d("Image = %s", rep);
                itemView.setTag(pair);
                Picasso.with(mContext)
                        .load(rep)
                        .placeholder(android.R.color.transparent)
                        .into(ivImage);

                // Recycled views take their state from the set. setChecked fires the change
                // listener, which re-adds or re-removes the same position and resets the border.
                if (checkedPositions.contains(getAdapterPosition())) {
                    checkBox.setChecked(true);
                } else {
                    checkBox.setChecked(false);
                }
            }
        }
    }

    /**
     * Puts the back arrow on the left for English and on the right otherwise, with the drawer icon
     * on the other side.
     */
    public void initLayout() {

        topNavigationBar = findViewById(R.id.top_nav_bar);
        if (WZApplication.photographerInfo.isEnglishVersion()) {
            topNavigationBar.setLeftImage(R.drawable.back_arrow, WZApplication.photographerInfo.titleFontColor);
            topNavigationBar.setRightImage(R.drawable.ic_button_drawer, WZApplication.photographerInfo.titleFontColor);
        } else {
            topNavigationBar.setLeftImage(R.drawable.ic_button_drawer, WZApplication.photographerInfo.titleFontColor);
            topNavigationBar.setRightImage(R.drawable.back_arrow, WZApplication.photographerInfo.titleFontColor);

        }
        topNavigationBar.setTitle(WZApplication.photographerInfo.txtShoppingCart);

        // The spinner only ever holds this single placeholder entry.
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, new String[]{"Select folder..."});
        spinnerFolder.setAdapter(adapter);

        // Passing null makes onTopLeftClick do nothing, because it acts only when it gets a view.
        onTopLeftClick(null);
    }

    /**
     * The left icon closes the screen only when it is the back arrow, which happens in the English
     * layout.
     */
    @Override
    public void onTopLeftClick(View v) {
        // initLayout's call has no view.
        if (v != null && WZApplication.photographerInfo.isEnglishVersion()) {
            finish();
        }
    }

    @Override
    public void onTopRightClick(View v) {
        // In the right-to-left layout the back arrow sits on the right, so this side closes the
        // screen.
        if (!WZApplication.photographerInfo.isEnglishVersion()) {
            finish();
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        application.handleScreenTrackingAnalytics("UserGalleryForProductActivity");
        // Rebuilds the list and adapter on each resume, so changes to userInfo.images show up when
        // the user returns.
        refreshGallery();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled crop does nothing, and the selection stays as it was.
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_CROPPING_IMAGE) {
                // Missing extras default to 0. The crop box is sent as x, y, width and height
                // together with the price the cropper returns.
                int width = data.getIntExtra("width", 0);
                int height = data.getIntExtra("height", 0);
                int fromX = data.getIntExtra("fromX", 0);
                int fromY = data.getIntExtra("fromY", 0);
                double finalPrice = data.getDoubleExtra("finalPrice", 0);
                JSONObject croppingData = new JSONObject();
                try {
                    croppingData.put("x", fromX);
                    croppingData.put("y", fromY);
                    croppingData.put("width", width);
                    croppingData.put("height", height);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                addToCart(croppingData, finalPrice);
            }
        }
    }

    /**
     * Rejects a count outside [min, max]; for example, with min 1 and max 5, zero ticks only show
     * the toast. A single image that needs cropping goes to the cropper. Everything else goes
     * straight to the cart at the starting price.
     */
    public void onAddToCart(View view) {
        int checkedSize = checkedPositions.size();
        if (checkedSize < mMinValue || checkedSize > mMaxValue) {
            Toast.makeText(getActivity(), mSelectedDescription, Toast.LENGTH_SHORT).show();
        } else if (mNeedCropping && checkedSize == 1) {
            String imageFileName = "";
            // With exactly one element, the iterator returns that single index.
            if (checkedPositions.iterator().hasNext()) {
                Integer position = checkedPositions.iterator().next();
                Pair<Integer, Integer> pair = listImages.get(position);

                imageFileName = WZApplication.userInfo.images.get(pair.first).files.get(pair.second);
            }

            Intent intent = new Intent(this, ImageCroppingActivity.class);
            intent.putExtra("image", imageFileName);
            intent.putExtra("croppingProperty", mCroppingProperties);
            intent.putExtra("productId", mProductId);
            intent.putExtra("positionProduct", 0);
            intent.putExtra("startPrice", mTotalPrice);
            startActivityForResult(intent, REQUEST_CROPPING_IMAGE);
        } else {
            addToCart(null, mTotalPrice);
        }
    }

    /**
     * checkedSize is captured now, but checkedPositions and listImages are read again later in the
     * callback. The callback's own arguments, including its totalPrice, are not used; the price
     * sent is finalPrice.
     */
    private void addToCart(final JSONObject croppingData, final double finalPrice) {
        final int checkedSize = checkedPositions.size();
        /* Get properties for this product */
        new GetPropertiesTask(getActivity(), mProductId, true, new GetPropertiesTask.OnGetPropertieslistener() {
            @Override
            public void onResponse(ArrayList<OptionInfo> options, ArrayList<OptionPriceInfo> optionPrices, ColorItem colorSelected, double totalPrice) {
                JSONObject cartJson = new JSONObject();
                try {
                    cartJson.put("uguid", WZApplication.userInfo.GUID);
                    // The id is sent as a decimal string, for example "42".
                    cartJson.put("productID", String.format("%d", mProductId));
                    cartJson.put("count", 1);
                    cartJson.put("totalPrice", finalPrice);
                    cartJson.put("variant", "{}");
                    if (mOptions != null) {
                        // If mOptions is not valid JSON, the exception skips the remaining puts,
                        // so the picture fields and cropping data are left out.
                        cartJson.put("options", new JSONObject(mOptions));
                    }
                    // One image is sent as a "picture" string. Any other count uses "pictures",
                    // whose order follows HashSet iteration rather than grid order.
                    if (checkedSize == 1) {
                        if (checkedPositions.iterator().hasNext()) {
                            Integer position = checkedPositions.iterator().next();
                            Pair<Integer, Integer> pair = listImages.get(position);
                            cartJson.put("picture", WZApplication.userInfo.images.get(pair.first).files.get(pair.second));
                        }
                    } else {
                        JSONArray pics = new JSONArray();
                        for (Integer position : checkedPositions) {
                            Pair<Integer, Integer> pair = listImages.get(position);
                            pics.put(WZApplication.userInfo.images.get(pair.first).files.get(pair.second));
                        }
                        // The array text is wrapped in braces and sent as a string. Two files
                        // a.jpg and b.jpg give {["a.jpg","b.jpg"]}, and zero ticks give {[]}.
                        cartJson.put("pictures", "{" + pics.toString() + "}");
                    }

                    if (croppingData != null) {
                        cartJson.put("croppingData", croppingData);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                /* Save product in cart */
                new SaveProductInCartTask(getActivity(), cartJson, true, new SaveProductInCartTask.OnSaveProductInCartListner() {
                    @Override
                    public void OnSaveProductInCart(boolean success) {
                        // On failure the screen stays open so the user can try again.
                        if (!success) {
                            return;
                        }
                        // Logs a label such as "ProductID: 42 Price:12.50".
                        application.handleEventTrackingAnalytics("UserProduct", "Add Product To Cart", String.format("ProductID: %s Price:%.2f", mProductId + "", finalPrice));
                        // Closes this screen, then opens the cart.
                        finish();
                        Intent intent = new Intent(getActivity(), UserCartActivity.class);
                        startActivity(intent);
                    }
                }).execute();
            }
        }).execute();
    }
}
