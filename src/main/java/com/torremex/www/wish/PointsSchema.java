/*
 * Shows a swipeable pager with one fragment per tier. onCreate sets up a back arrow that finishes
 * the activity. It then installs a FragmentPagerAdapter whose count, fragments and titles all
 * follow positions in TITLES.
 */
package com.torremex.www.wish;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.balysv.materialmenu.MaterialMenuDrawable;
import com.torremex.www.wish.pointsschema.Tier1PointsFragment;
import com.torremex.www.wish.pointsschema.Tier2PointsFragment;
import com.torremex.www.wish.pointsschema.Tier3PointsFragment;
import com.torremex.www.wish.utils.AppConfig;
import com.torremex.www.wish.utils.AppUtils;
import com.torremex.www.wish.utils.CrashHandler;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/* PointsSchema shows each tier's conversion values, one page per tier */
public class PointsSchema extends AppCompatActivity {
    /**
     * The length of this array sets the page count. Its order must match the fragment order in
     * getItem, where position 0 is tier one.
     */
    private static final int[] TITLES = {R.string.TierOne_st, R.string.TierTow_st, R.string.TierThree_st};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this, PointsSchema.class, "PointsSchema"));
        setContentView(R.layout.activity_points_schema);
        AppUtils.loadTokens(this);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        findViewById(R.id.notification).setVisibility(View.GONE);
        MaterialMenuDrawable menuIcon = new MaterialMenuDrawable(this, Color.parseColor("#b7b7bc"), MaterialMenuDrawable.Stroke.THIN);
        menuIcon.setIconState(MaterialMenuDrawable.IconState.ARROW);
        menuIcon.setRTLEnabled("ar".equals(AppConfig.languageCode));
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(menuIcon);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        if (getSupportActionBar() != null)
            getSupportActionBar().setTitle("");
        ViewPager pager = (ViewPager) findViewById(R.id.pager);
        // With BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, only the page on screen reaches the resumed
        // state; its neighbours stay started.
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @Override
            public Fragment getItem(int position) {
                // FragmentPagerAdapter calls getItem only when no fragment exists yet for a
                // position. Any position other than 0 or 1 gets the tier-three fragment.
                return position == 0 ? new Tier1PointsFragment() : position == 1 ? new Tier2PointsFragment() : new Tier3PointsFragment();
            }

            @Override
            public int getCount() {
                return TITLES.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                // This indexes TITLES directly, so a position of 3 or more would throw
                // ArrayIndexOutOfBoundsException. getCount keeps the pager within 0 to 2.
                return getString(TITLES[position]);
            }
        });
    }

    @Override
    protected void attachBaseContext(Context base) {
        // Wraps the base context with Calligraphy before the activity uses it, so the layout set
        // in onCreate is inflated through the wrapper.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(base));
    }
}
