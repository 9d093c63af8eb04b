/*
 * Builds the app's navigation drawer with the MaterialDrawer library and routes item taps to
 * screens, web pages or a dialog. The constructor prepares eleven styled items with identifiers 0
 * to 10 and stores the starting selection. buildDrawer must then be called with the host activity
 * and toolbar to assemble and return the real Drawer, which replaces the one given to the
 * constructor. Taps are dispatched by list position: some positions start an in-app activity
 * through an Intent kept in a field between taps, three open a web page with a VIEW intent, and
 * the last shows a dialog.
 */
package com.torremex.www.wish.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import com.mikepenz.materialdrawer.Drawer;
import com.mikepenz.materialdrawer.model.PrimaryDrawerItem;
import com.mikepenz.materialdrawer.model.interfaces.IDrawerItem;
import com.torremex.www.wish.AboutUs;
import com.torremex.www.wish.ChangeLanguageSettings;
import com.torremex.www.wish.ContactUs;
import com.torremex.www.wish.InviteFriends;
import com.torremex.www.wish.Master;
import com.torremex.www.wish.ProfileActivity;
import com.torremex.www.wish.PromotionActivity;
import com.torremex.www.wish.R;

public class DrawerBuilder {

    /**
     * One item per drawer entry, built once in the constructor; the order they are added in
     * buildDrawer decides the position numbers the click handler switches on.
     */
    private PrimaryDrawerItem homeItem;
    private PrimaryDrawerItem profileItem;
    private PrimaryDrawerItem promotionItem;
    private PrimaryDrawerItem inviteItem;
    private PrimaryDrawerItem contactItem;
    private PrimaryDrawerItem likeUsItem;
    private PrimaryDrawerItem followUsItem;
    private PrimaryDrawerItem websiteItem;
    private PrimaryDrawerItem aboutItem;
    private PrimaryDrawerItem languageItem;
    private PrimaryDrawerItem developedByItem;

    /**
     * Holds the constructor argument until buildDrawer overwrites it with the newly built drawer.
     */
    private Drawer drawer;

    /**
     * Reused across taps: it stays null until the first tap on a position with an activity case,
     * and after that holds the last such Intent.
     */
    private Intent currentIntent;
    /**
     * Position of the item shown as selected when the drawer is built; it is handed to the library
     * only at build time.
     */
    private int selectedIndex;




    /**
     * Only prepares items and stores arguments, so nothing is shown until buildDrawer runs. Every
     * item shares the same selected background and text colours and differs only in name, icon and
     * identifier, so a new entry should copy that styling chain.
     */
    public DrawerBuilder(Drawer drawer, int selectedIndex) {
        //Home
        homeItem = new PrimaryDrawerItem().withName(R.string.app_name).withIdentifier(0L).withSelectedColorRes(R.color.drawerSelectedColor).withIcon(R.drawable.drawer_about_wish).withTextColorRes(R.color.wishGrayDark).withSelectedTextColorRes(R.color.white);
        //Profile
        profileItem = new PrimaryDrawerItem().withName(R.string.MyProfile_st).withIdentifier(1L).withSelectedColorRes(R.color.drawerSelectedColor).withIcon(R.drawable.drawer_my_profile).withTextColorRes(R.color.wishGrayDark).withSelectedTextColorRes(R.color.white);
        //Promotion
        promotionItem = new PrimaryDrawerItem().withName(R.string.Promotion_st).withIdentifier(2L).withSelectedColorRes(R.color.drawerSelectedColor).withIcon(R.drawable.promotion_icon).withTextColorRes(R.color.wishGrayDark).withSelectedTextColorRes(R.color.white);
        //Invite
        inviteItem = new PrimaryDrawerItem().withName(R.string.InviteFriends_st).withIdentifier(3L).withSelectedColorRes(R.color.drawerSelectedColor).withIcon(R.drawable.drawer_invite_friends).withTextColorRes(R.color.wishGrayDark).withSelectedTextColorRes(R.color.white);
        //Contact
        contactItem = new PrimaryDrawerItem().withName(R.string.ContactUs_st).withIdentifier(4L).withSelectedColorRes(R.color.drawerSelectedColor).withIcon(R.drawable.drawer_contact_us).withTextColorRes(R.color.wishGrayDark).withSelectedTextColorRes(R.color.white);
        //Like us
        likeUsItem = new PrimaryDrawerItem().withName(R.string.LikeUs_st).withIdentifier(5L).withSelectedColorRes(R.color.drawerSelectedColor).withIcon(R.drawable.facebook_drawer).withTextColorRes(R.color.wishGrayDark).withSelectedTextColorRes(R.color.white);
        //Follow Us
        followUsItem = new PrimaryDrawerItem().withName(R.string.FollowUs_st).withIdentifier(6L).withSelectedColorRes(R.color.drawerSelectedColor).withIcon(R.drawable.instegram).withTextColorRes(R.color.wishGrayDark).withSelectedTextColorRes(R.color.white);
        //Visit website
        websiteItem = new PrimaryDrawerItem().withName(R.string.VisitWebSite_st).withIdentifier(7L).withSelectedColorRes(R.color.drawerSelectedColor).withIcon(R.drawable.visit_website).withTextColorRes(R.color.wishGrayDark).withSelectedTextColorRes(R.color.white);
        //About
        aboutItem = new PrimaryDrawerItem().withName(R.string.AboutWish_st).withIdentifier(8L).withSelectedColorRes(R.color.drawerSelectedColor).withIcon(R.drawable.drawer_language).withTextColorRes(R.color.wishGrayDark).withSelectedTextColorRes(R.color.white);
        //Language
        languageItem = new PrimaryDrawerItem().withName(R.string.Language_st).withIdentifier(9L).withSelectedColorRes(R.color.drawerSelectedColor).withIcon(R.drawable.drawer_language).withTextColorRes(R.color.wishGrayDark).withSelectedTextColorRes(R.color.white);
        //Developed by
        developedByItem = new PrimaryDrawerItem().withName(R.string.DevelopedBy_st).withIdentifier(10L).withSelectedColorRes(R.color.drawerSelectedColor).withIcon(R.drawable.dev_by).withTextColorRes(R.color.wishGrayDark).withSelectedTextColorRes(R.color.white);


        this.selectedIndex = selectedIndex;
        this.drawer = drawer;
    }


    /**
     * Needs an activity to attach to and a toolbar for the drawer toggle; each call builds a new
     * Drawer and stores it in the field.
     */
    public Drawer buildDrawer(final Activity activity, Toolbar toolbar) {

        // The fully qualified name is needed because this class has the same simple name as the
        // library's builder. Both the Home item's selected flag and selectedIndex request an
        // initial selection.
        com.mikepenz.materialdrawer.DrawerBuilder drawerResult = new com.mikepenz.materialdrawer.DrawerBuilder()
                .withActivity(activity)
                .withSliderBackgroundColorRes(R.color.white)
                .withToolbar(toolbar)
                .withActionBarDrawerToggle(true)
                .addDrawerItems(
                        homeItem.withSetSelected(true),
                        profileItem,
                        promotionItem,
                        inviteItem,
                        contactItem,
                        likeUsItem,
                        followUsItem,
                        websiteItem,
                        aboutItem,
                        languageItem,
                        developedByItem

                )
                .withOnDrawerItemClickListener(new Drawer.OnDrawerItemClickListener() {

                    // Position 0 is Home and the numbers follow the order of addDrawerItems, so
                    // inserting or reordering items shifts every case here.
                    @Override
                    public boolean onItemClick(View view, int position, IDrawerItem drawerItem) {

                        // Positions without a case keep the previously chosen intent
                        switch (position) {
                            case 0:
                                currentIntent = new Intent(activity, Master.class);
                                break;
                            case 1:
                                currentIntent = new Intent(activity, ProfileActivity.class);
                                break;
                            case 2:
                                currentIntent = new Intent(activity, PromotionActivity.class);
                                break;
                            case 3:
                                currentIntent = new Intent(activity, InviteFriends.class);
                                break;
                            case 4:
                                currentIntent = new Intent(activity, ContactUs.class);
                                break;
                            case 8:
                                currentIntent = new Intent(activity, AboutUs.class);
                                break;
                            case 9:
                                currentIntent = new Intent(activity, ChangeLanguageSettings.class);
                                break;

                        }
                        // The three web entries skip currentIntent and launch a VIEW intent at
                        // once; they must be handled before the else branch, which would otherwise
                        // restart the last in-app screen, because the switch set nothing for them.
                        if (position == 5) {
                            Intent intent = new Intent("android.intent.action.VIEW", Uri.parse("https://www.facebook.com/ExampleStorePage"));
                            activity.startActivity(intent);
                        }
                        else if (position == 7) {
                            Intent intent = new Intent("android.intent.action.VIEW", Uri.parse("http://store.example/"));
                            activity.startActivity(intent);
                        }
                        else if (position == 6) {
                            Intent intent = new Intent("android.intent.action.VIEW", Uri.parse("https://www.instagram.com/example_store/"));
                            activity.startActivity(intent);
                        }
                        else if (position == 10) {
                            // Position 10 opens a dialog over the current activity instead of
                            // navigating.
                            DialogUtils.showWebsiteDialog(activity);

                        }
                        else {
                            // Reached for positions 0 to 4, 8 and 9, and for any position outside
                            // 0 to 10; the null check stops a launch when no activity case has
                            // been tapped yet.
                            if (currentIntent != null) {
                                // setFlags replaces all earlier flags, so a reused Intent loses
                                // the CLEAR_TOP added for an earlier Home tap. REORDER_TO_FRONT
                                // brings an existing instance of the target screen forward instead
                                // of stacking a duplicate.
                                currentIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                                // Home also clears the activities above Master, so returning to it
                                // unwinds the back stack.
                                if(position==0) {
                                    currentIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                }
                                activity.startActivity(currentIntent);
                            }
                        }
                        // False does not consume the tap, leaving the library to carry on with its
                        // default handling after the navigation above.
                        return false;
                    }
                })
                .withSelectedItemByPosition(selectedIndex);

        // Replaces the drawer passed to the constructor, so callers should use the returned
        // instance.
        drawer = drawerResult.build();

        // Removes the shadow drawn beside the start-side drawer panel.
        drawer.getDrawerLayout().setDrawerShadow(null, Gravity.START);

        return drawer;
    }
}
