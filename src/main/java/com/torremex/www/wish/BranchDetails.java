/*
 * Shows one branch: its name, description, opening hours, address, a swipeable row of images, and
 * buttons that open a map or the phone dialer. onCreate reads the "Title" and "id" extras, builds
 * the toolbar with most widgets hidden, then sends the details request for that id.
 * BranchDetailsCallback stores the answer in the shared details field and calls showDetails to
 * fill the screen. The image pager adapter and the map and dial listeners all read details, so
 * they are created only after it is set. The arrow buttons step the pager one image at a time.
 */
package com.torremex.www.wish;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.balysv.materialmenu.MaterialMenuDrawable;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.torremex.www.wish.api.ApiClient;
import com.torremex.www.wish.items.BranchesDetailsItems;
import com.torremex.www.wish.utils.AppConfig;
import com.torremex.www.wish.utils.AppUtils;
import com.torremex.www.wish.utils.CrashHandler;
import com.torremex.www.wish.utils.DialogUtils;
import com.squareup.picasso.Picasso;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.util.Locale;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class BranchDetails extends AppCompatActivity {

    private TextView titleText, descriptionText, openingText, addressText;
    private Toolbar toolbar;
    /**
     * title becomes the action bar text; id is the branch key sent to the details request.
     */
    private String title, id;
    /**
     * Null until the details request answers; every reader runs after BranchDetailsCallback sets
     * it.
     */
    private BranchesDetailsItems details;
    private ViewPager pager;
    private BranchImagePagerAdapter pagerAdapter;
    private ImageView leftArrow, rightArrow, logoImage, notificationIcon, locationImage, callImage;
    private ProgressBar progressBar;
    private MaterialMenuDrawable menuIcon;
    /**
     * A single callback instance serves the one details request sent from onCreate.
     */
    private BranchDetailsCallback detailsCallback = new BranchDetailsCallback();

    private void readIntentExtras() {
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        // Both keys must hold String extras, as Branches.onItemClick puts them; an int extra under
        // "id" would read back as null here.
        title = extras.getString("Title");
        id = extras.getString("id");

    }

    /**
     * Needs the layout from setContentView, so setupViews calls it right after inflating.
     */
    private void bindViews() {
        toolbar = findViewById(R.id.toolbar);
        logoImage = findViewById(R.id.logo);
        notificationIcon = findViewById(R.id.notification);
        locationImage = findViewById(R.id.LocationImage);
        callImage = findViewById(R.id.CallImage);
        titleText = findViewById(R.id.txtTitle);
        descriptionText = findViewById(R.id.txtDescription);
        openingText = findViewById(R.id.OpeningText);
        addressText = findViewById(R.id.AddressText);
        pager = findViewById(R.id.pager);
        rightArrow = findViewById(R.id.rightArrow);
        leftArrow = findViewById(R.id.leftArrow);
        progressBar = findViewById(R.id.progressBar);

    }

    /**
     * Relies on title having been read already, since the action bar title is set from it here.
     */
    private void setupViews() {

        overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
        // Replaces the default handler for every thread in the process, not only this screen's.
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this, BranchDetails.class , "BranchDetails"));
        setContentView(R.layout.activity_branch_details);
        bindViews();

        menuIcon = new MaterialMenuDrawable(this, Color.parseColor("#b7b7bc"), MaterialMenuDrawable.Stroke.THIN);
        menuIcon.setIconState(MaterialMenuDrawable.IconState.ARROW);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(menuIcon);
        // 0xFF is full opacity; onResume sets it again each time the screen returns.
        toolbar.getBackground().setAlpha(0xFF);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Only "ar" and "en" change the menu icon's direction; any other code leaves the
        // drawable's default.
        if (AppConfig.languageCode != null)

            if (AppConfig.languageCode.equals("ar")) {
                menuIcon.setRTLEnabled(true);
            } else if (AppConfig.languageCode.equals("en")) {
                menuIcon.setRTLEnabled(false);
            }


        if (getSupportActionBar() != null)
            getSupportActionBar().setTitle(title);


        // Location and call buttons are INVISIBLE rather than GONE, so they keep their space in
        // the layout until showDetails fades them in.
        logoImage.setVisibility(View.GONE);
        notificationIcon.setVisibility(View.GONE);
        locationImage.setVisibility(View.INVISIBLE);
        callImage.setVisibility(View.INVISIBLE);


        // The arrows stay hidden unless showDetails finds more than one image, which also keeps
        // them from being tapped before the pager has an adapter.
        rightArrow.setVisibility(View.GONE);
        leftArrow.setVisibility(View.GONE);


        // For Arabic the two drawables are swapped, so the left button shows a right-pointing
        // arrow; the click handlers set in onCreate still send left to the previous image and
        // right to the next in both cases.
        if (AppConfig.languageCode != null && AppConfig.languageCode.equals("ar")) {

            AppUtils.tintImage(leftArrow, getResources().getDrawable(R.drawable.right_arrow), Color.WHITE);
            AppUtils.tintImage(rightArrow, getResources().getDrawable(R.drawable.left_arrow), Color.WHITE);

        } else {
            AppUtils.tintImage(leftArrow, getResources().getDrawable(R.drawable.left_arrow), Color.WHITE);
            AppUtils.tintImage(rightArrow, getResources().getDrawable(R.drawable.right_arrow), Color.WHITE);

        }

        // MULTIPLY blends the spinner's drawable with colorPrimaryDark.
        progressBar.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.colorPrimaryDark), android.graphics.PorterDuff.Mode.MULTIPLY);


    }

    private void showDetails() {

        // The two checks use different thresholds: one image is enough for a pager, but two are
        // needed for the arrows. With 1 image the pager shows it and the arrows stay hidden; with
        // 3 images both arrows appear.
        if (details.getImages() != null && details.getImages().size() > 0) {
            pagerAdapter = new BranchImagePagerAdapter(BranchDetails.this);
            pager.setAdapter(pagerAdapter);
        }
        if (details.getImages() !=null && details.getImages().size() > 1) {
            rightArrow.setVisibility(View.VISIBLE);
            leftArrow.setVisibility(View.VISIBLE);
        }


        titleText.setText(details.getName());
        descriptionText.setVisibility(View.VISIBLE);
        descriptionText.setText(details.getDescription());
        openingText.setText(details.getOpeningHours());
        addressText.setText(details.getAddress());

        locationImage.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {


                String format = "http://maps.google.com/maps?q=loc:%s,%s (%s)";

                // Locale.ENGLISH fixes the formatting locale instead of using the device's.
                String geoUri = String.format(Locale.ENGLISH, format, details.getLatitude(), details.getLongitude(), details.getName());


                Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(geoUri));
                startActivity(intent);
            }
        });


        callImage.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // With no phone number the tap does nothing.
                if (details.getPhone() != null) {
                    // ACTION_DIAL only opens the dialer with the number filled in; it places no
                    // call.
                    Intent intent = new Intent(Intent.ACTION_DIAL);
                    intent.setData(Uri.parse("tel:" + details.getPhone()));
                    startActivity(intent);
                }
            }
        });


        // Both buttons become visible together 500 ms after the data arrives, sliding in from
        // opposite sides; their listeners are already set above.
        locationImage.postDelayed(new Runnable() {
            @Override
            public void run() {
                locationImage.setVisibility(View.VISIBLE);
                YoYo.with(Techniques.FadeInRight)
                        .playOn(locationImage);

            }


        }, 500);

        callImage.postDelayed(new Runnable() {
            @Override
            public void run() {


                callImage.setVisibility(View.VISIBLE);
                YoYo.with(Techniques.FadeInLeft)
                        .playOn(callImage);

            }


        }, 500);


    }

    /**
     * Wraps the context with Calligraphy so views inflated by this activity take the library's
     * font settings.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setupViews, which uses title, and before the request, which uses id.
        readIntentExtras();

        // Called before the request that reads AppConfig.accessToken.
        AppUtils.loadTokens((Context) this);

        setupViews();

        // BranchDetailsCallback hides it again when the request answers or fails.
        progressBar.setVisibility(View.VISIBLE);
        // When this returns false no request is sent, so details stays null and showDetails never
        // runs.
        if (DialogUtils.checkInternetConnection(this, true)) {
            ApiClient.getInstance(this).getService()
                    .getBranchDetails(id, AppConfig.accessToken, AppConfig.languageId).enqueue(detailsCallback);

        }

        // ViewPager clamps the index to the adapter's range, so pressing past the last or first
        // image leaves the pager where it is.
        rightArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pager.setCurrentItem(pager.getCurrentItem() + 1);

            }
        });
        leftArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                pager.setCurrentItem(pager.getCurrentItem() - 1);
            }
        });
    }


    /**
     * Retrofit delivers enqueue callbacks on the Android main thread, so both methods can touch
     * views directly.
     */
    class BranchDetailsCallback implements Callback<BranchesDetailsItems> {

        @Override
        public void onResponse(Call<BranchesDetailsItems> call, Response<BranchesDetailsItems> response) {

            progressBar.setVisibility(View.GONE);
            // An error status gives a null body; the spinner is then hidden and the screen stays
            // without data and without a message.
            if (response.body() != null) {
                details = response.body();
                if (details != null) {
                    showDetails();

                }
            }


        }

        @Override
        public void onFailure(Call<BranchesDetailsItems> call, Throwable t) {
            progressBar.setVisibility(View.GONE);
            // Any failure, not only a lost connection, shows the no-internet message.
            AppUtils.showToast(BranchDetails.this, getString(R.string.NoInternet_st));
        }
    }

    /**
     * Serves one page per image in details; it is created only when that list is non-empty, so
     * getCount never sees null.
     */
    class BranchImagePagerAdapter extends PagerAdapter {

        Context context;
        LayoutInflater inflater;
        /**
         * Overwritten on each instantiateItem call, so these hold only the views of the page built
         * last.
         */
        ImageView imageView;
        ProgressBar loadingBar;

        public BranchImagePagerAdapter(Context context) {
            this.context = context;
            inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return details.getImages().size();
        }

        /**
         * instantiateItem returns the page's root view itself as the key, so an identity
         * comparison is enough.
         */
        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == ((RelativeLayout) object);
        }

        @Override
        public Object instantiateItem(final ViewGroup container, final int position) {


            // The root of pager_item must be a RelativeLayout, since isViewFromObject and
            // destroyItem cast the key to that type.
            View imageLayout = inflater.inflate(R.layout.pager_item, container, false);
            imageView = imageLayout.findViewById(R.id.imageView);
            loadingBar = imageLayout.findViewById(R.id.progressBar);
            loadingBar.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.colorPrimaryDark), android.graphics.PorterDuff.Mode.MULTIPLY);


            // Picasso loads asynchronously and sets the image once the download finishes.
            Picasso.get()
                    .load(details.getImages().get(position).getImageUrl())
                    .into( imageView);


            // The page must be added to the container here; the pager itself only keeps the
            // returned key.
            container.addView(imageLayout);
            return imageLayout;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the same view instantiateItem added, once the page leaves the range the
            // pager keeps.
            container.removeView((RelativeLayout) object);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Applies the slide animations again when this screen is left or covered.
        overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
    }

    @Override
    protected void onResume() {
        super.onResume();
        toolbar.getBackground().setAlpha(0xFF);
    }

}
