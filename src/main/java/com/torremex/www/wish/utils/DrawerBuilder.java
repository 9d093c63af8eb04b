package com.torremex.www.wish.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import com.torremex.www.wish.AboutUs;
import com.torremex.www.wish.ChangeLanguageSettings;
import com.torremex.www.wish.ContactUs;
import com.torremex.www.wish.InviteFriends;
import com.torremex.www.wish.Master;
import com.torremex.www.wish.ProfileActivity;
import com.torremex.www.wish.PromotionActivity;
import com.torremex.www.wish.R;

/**
 * Holds eleven entries and maps each click position to a screen, an external page or a dialog.
 */
public class DrawerBuilder {

    private c.e.c.r.g_2 homeItem;
    private c.e.c.r.g_2 profileItem;
    private c.e.c.r.g_2 promotionItem;
    private c.e.c.r.g_2 inviteItem;
    private c.e.c.r.g_2 contactItem;
    private c.e.c.r.g_2 likeUsItem;
    private c.e.c.r.g_2 followUsItem;
    private c.e.c.r.g_2 websiteItem;
    private c.e.c.r.g_2 aboutItem;
    private c.e.c.r.g_2 languageItem;
    private c.e.c.r.g_2 developedByItem;

    private c.e.c.b_2 drawer;

    private Intent currentIntent;
    private int selectedIndex;




    /**
     * Entries are only created here; they are attached in buildDrawer, where the drawer argument
     * is replaced by the built result.
     */
    public DrawerBuilder(c.e.c.b_2 drawer, int selectedIndex) {
        //Home
        homeItem = new c.e.c.r.g_2().b(R.string.app_name).a(0L).c(R.color.drawerSelectedColor).a(R.drawable.drawer_about_wish).e(R.color.wishGrayDark).d(R.color.white);
        //Profile
        profileItem = new c.e.c.r.g_2().b(R.string.MyProfile_st).a(1L).c(R.color.drawerSelectedColor).a(R.drawable.drawer_my_profile).e(R.color.wishGrayDark).d(R.color.white);
        //Promotion
        promotionItem = new c.e.c.r.g_2().b(R.string.Promotion_st).a(2L).c(R.color.drawerSelectedColor).a(R.drawable.promotion_icon).e(R.color.wishGrayDark).d(R.color.white);
        //Invite
        inviteItem = new c.e.c.r.g_2().b(R.string.InviteFriends_st).a(3L).c(R.color.drawerSelectedColor).a(R.drawable.drawer_invite_friends).e(R.color.wishGrayDark).d(R.color.white);
        //Contact
        contactItem = new c.e.c.r.g_2().b(R.string.ContactUs_st).a(4L).c(R.color.drawerSelectedColor).a(R.drawable.drawer_contact_us).e(R.color.wishGrayDark).d(R.color.white);
        //Like us
        likeUsItem = new c.e.c.r.g_2().b(R.string.LikeUs_st).a(5L).c(R.color.drawerSelectedColor).a(R.drawable.facebook_drawer).e(R.color.wishGrayDark).d(R.color.white);
        //Follow Us
        followUsItem = new c.e.c.r.g_2().b(R.string.FollowUs_st).a(6L).c(R.color.drawerSelectedColor).a(R.drawable.instegram).e(R.color.wishGrayDark).d(R.color.white);
        //Visit website
        websiteItem = new c.e.c.r.g_2().b(R.string.VisitWebSite_st).a(7L).c(R.color.drawerSelectedColor).a(R.drawable.visit_website).e(R.color.wishGrayDark).d(R.color.white);
        //About
        aboutItem = new c.e.c.r.g_2().b(R.string.AboutWish_st).a(8L).c(R.color.drawerSelectedColor).a(R.drawable.drawer_language).e(R.color.wishGrayDark).d(R.color.white);
        //Language
        languageItem = new c.e.c.r.g_2().b(R.string.Language_st).a(9L).c(R.color.drawerSelectedColor).a(R.drawable.drawer_language).e(R.color.wishGrayDark).d(R.color.white);
        //Developed by
        developedByItem = new c.e.c.r.g_2().b(R.string.DevelopedBy_st).a(10L).c(R.color.drawerSelectedColor).a(R.drawable.dev_by).e(R.color.wishGrayDark).d(R.color.white);


        this.selectedIndex = selectedIndex;
        this.drawer = drawer;
    }


    public c.e.c.b_2 buildDrawer(final Activity activity, Toolbar toolbar) {

        // This item order must stay in step with the positions handled in the click listener,
        // running from home at 0 to developed-by at 10.
        c.e.c.c_2 drawerResult = new c.e.c.c_2()
                .a(activity)
                .c(R.color.white)
                .a(toolbar)
                .a(true)
                .a(
                        homeItem.a(true),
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
                .a(new c.e.c.b_2.a_2() {

                    @Override
                    public boolean a(View view, int position, c.e.c.r.h.c_2 topier) {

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
                        // Positions 5, 6 and 7 open fixed web pages and 10 shows a dialog; none of
                        // them change currentIntent.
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
                            DialogUtils.showWebsiteDialog(activity);

                        }
                        else {
                            // Reached for 0 to 4, 8, 9 and any other position. currentIntent stays
                            // null until a switch case has run, so an earlier unmatched click does
                            // nothing.
                            if (currentIntent != null) {
                                // setFlags replaces all flags, so a reused intent does not keep
                                // the clear-top flag from an earlier home click.
                                currentIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                                if(position==0) {
                                    // Going home removes the screens stacked above Master instead
                                    // of only bringing it forward.
                                    currentIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                }
                                activity.startActivity(currentIntent);
                            }
                        }
                        return false;
                    }
                })
                .a(selectedIndex);

        // The built result replaces the drawer given to the constructor; callers should use the
        // returned one.
        drawer = drawerResult.a();

        // A null drawable leaves the start edge without a drawer shadow.
        drawer.c().setDrawerShadow(null, Gravity.START);

        return drawer;
    }
}
