/*
 * Shows a contact form that sends an email address and a message as JSON to the contact service,
 * along with a dial button whose number is fetched from the server. onCreate builds the UI with a
 * transparent toolbar and a navigation drawer, loads tokens, requests the contact info in the
 * background and then wires the listeners. phoneNumber is set only by a successful contact-info
 * reply, and the call icon does nothing until then. Sends go through VerifyMobileCallback, which
 * closes the loading dialog and then either thanks the user and clears the form or shows a toast.
 */
package com.torremex.www.wish;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.afollestad.materialdialogs.MaterialDialog;

import com.balysv.materialmenu.MaterialMenuDrawable;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.google.android.material.textfield.TextInputLayout;
import com.mikepenz.materialdrawer.Drawer;
import com.torremex.www.wish.items.ContactUsItems;
import com.torremex.www.wish.items.VerifyMobileNumber;
import com.torremex.www.wish.api.ApiClient;
import com.torremex.www.wish.utils.AppUtils;
import com.torremex.www.wish.utils.Colors;
import com.torremex.www.wish.utils.DialogUtils;
import com.torremex.www.wish.utils.AppConfig;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import org.json.JSONException;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class ContactUs extends AppCompatActivity {

    //ImageView
    private ImageView logoImage,notificationIcon,callImage;
    //EditText edittexts
    private EditText emailEdit,messageEdit;

    //Toolbar
    private Toolbar toolbar;

    //Material Menu
    private MaterialMenuDrawable menuIcon;

    //Navigation Drawer
    private Drawer drawer;

    //Verify Callback
    private VerifyMobileCallback verifyCallback = new VerifyMobileCallback();

    //ProgressDialog
    private MaterialDialog progressDialog;

    //Phone Number String
    private String phoneNumber;

    //ScrollView
    private ScrollView scrollView;

    //Button
    private Button sendButton;

    //TextInputLayouts
    private TextInputLayout emailLayout,messageLayout;

    /**
     * Must run after setContentView in setupUi, because every later method uses these fields.
     */
    private void bindViews(){
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        logoImage = (ImageView) findViewById(R.id.logo);
        notificationIcon = (ImageView) findViewById(R.id.notification);
        emailEdit = (EditText) findViewById(R.id.emailEdit);
        messageEdit = (EditText) findViewById(R.id.messageEdit);
        callImage = (ImageView) findViewById(R.id.CallImage);
        scrollView = (ScrollView) findViewById(R.id.scrollContact);
        sendButton = (Button) findViewById(R.id.sendButton);
        emailLayout = (TextInputLayout) findViewById(R.id.emailInput);
        messageLayout = (TextInputLayout) findViewById(R.id.messageInput);
    }

    private void setupUi(){
        overridePendingTransition(R.anim.slide_in,R.anim.slide_out);
        // Replaces the process-wide uncaught exception handler with one bound to this activity and
        // class.
        Thread.setDefaultUncaughtExceptionHandler(new com.torremex.www.wish.utils.CrashHandler(ContactUs.this,
                ContactUs.class, "ContactUs"));
        setContentView(R.layout.activity_contact_us);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        bindViews();
        menuIcon = new MaterialMenuDrawable(ContactUs.this, Color.WHITE,
                MaterialMenuDrawable.Stroke.THIN);
        menuIcon.setIconState(MaterialMenuDrawable.IconState.BURGER);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(menuIcon);
        // Alpha 0 makes the toolbar background transparent; onResume sets it again each time the
        // screen returns.
        toolbar.getBackground().setAlpha(0);
        // The drawer is built around this toolbar and passed 4, the same value onResume passes to
        // setSelection.
        drawer = new com.torremex.www.wish.utils.DrawerBuilder(drawer,4).buildDrawer(ContactUs.this,toolbar);
        if (getSupportActionBar()!=null){
            getSupportActionBar().setTitle(getResources().getString(R.string.ContactUs_st));
        }
        logoImage.setVisibility(View.GONE);
        notificationIcon.setVisibility(View.GONE);
        // INVISIBLE keeps the icon's space in the layout while it waits for animateCallIcon.
        callImage.setVisibility(View.INVISIBLE);
        AppUtils.tintBackground(emailEdit, Colors.fieldTintColor);
        AppUtils.tintBackground(messageEdit, Colors.fieldTintColor);
        animateCallIcon();
    }

    private void animateCallIcon(){
        // After 500 ms the icon is made visible and faded in; postDelayed runs this on the UI
        // thread.
        callImage.postDelayed(new Runnable() {
            @Override
            public void run() {
                callImage.setVisibility(View.VISIBLE);
                YoYo.with(Techniques.FadeIn).playOn(callImage);
            }
        },500);
    }

    private void loadContactInfo(){
        Call<ContactUsItems> contactUsRequest = ApiClient.getInstance(ContactUs.this).getService()
                .getContactInfo(AppConfig.accessToken,AppConfig.languageId);
        contactUsRequest.enqueue(new Callback<ContactUsItems>() {
            @Override
            public void onResponse(Call<ContactUsItems> call, Response<ContactUsItems> response) {
                // Only a non-null, succeeded reply sets phoneNumber. Any other outcome, including
                // onFailure, leaves it null and the call icon inert.
                if (response.body()!=null) {
                    ContactUsItems contactUsItems = response.body();
                    if (contactUsItems.getIsSucceeded()) {
                        phoneNumber = contactUsItems.getContactCallNumber();
                    }
                }
            }

            @Override
            public void onFailure(Call<ContactUsItems> call, Throwable t) {

            }
        });
    }

    //OnClick events
    private void setupListeners() {
        //Send button
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Validation comes first, then the body, then the connection check. A failure at
                // any step stops before a dialog or request exists.
                if (validateForm()){
                    RequestBody body = buildRequestBody();
                    if (DialogUtils.checkInternetConnection(ContactUs.this,false)){
                        // A new dialog is assigned on each send, so the callback dismisses the
                        // latest one.
                        progressDialog = DialogUtils.showLoadingDialog(ContactUs.this);
                        progressDialog.show();
                        Call<VerifyMobileNumber> contactUs = ApiClient.getInstance(ContactUs.this)
                                .getService().sendContactMessage(body,AppConfig.accessToken,AppConfig.languageId);
                        contactUs.enqueue(verifyCallback);
                    }
                }
            }
        });
        //OnClick call image
        callImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_DIAL only opens the dialer with the number filled in; it places no call
                // and needs no call permission.
                if (phoneNumber!=null) {
                    Intent intent = new Intent(Intent.ACTION_DIAL);
                    intent.setData(Uri.parse("tel:" + phoneNumber));
                    startActivity(intent);
                }
            }
        });
    }

    //Build request body
    private RequestBody buildRequestBody(){
        // Puts the trimmed email and message into one JSON object. The method returns null if a
        // JSONException is caught.
        RequestBody requestBody = null;
        try {
            JSONObject bodyJson = new JSONObject();
            bodyJson.put("Email",emailEdit.getText().toString().trim());
            bodyJson.put("Message", messageEdit.getText().toString().trim());
            requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), bodyJson.toString());
        }catch (JSONException exception){

        }
        return requestBody;
    }

    //Validate Form
    private  boolean validateForm() {
        // Errors from an earlier attempt are cleared first. Checks stop at the first failure:
        // empty email, email rejected by AppUtils.isValidEmail, empty message. For example, "abc"
        // passes the first check and fails the second, so the field is emptied and shows the
        // valid-email error.
        emailLayout.setError(null);
        messageLayout.setError(null);
        if (emailEdit.getText().toString().trim().length() < 1) {
            showFieldError(emailEdit,emailLayout,R.string.pleaseAddEmail_st);
            return false;
        } else if (!AppUtils.isValidEmail(emailEdit.getText().toString().trim().toString())) {
            showFieldError(emailEdit,emailLayout,R.string.pleaseAddValidEmail_st);
            return false;
        }else if (messageEdit.getText().toString().trim().length() < 1) {
            showFieldError(messageEdit,messageLayout,R.string.pleaseAddaMessage_st);
            return false;
        }
        return true;
    }

    //Show shake and error text on edittext field
    private void showFieldError(EditText edit, TextInputLayout layout,int errorId){
        // Besides showing the error text, this erases the field's content, so the user retypes it.
        // The scroll runs at once rather than being posted.
        YoYo.with(Techniques.Shake).playOn(edit);
        edit.setText("");
        layout.setError(getResources().getString(errorId));
        edit.requestFocus();
        scrollView.smoothScrollTo(0,edit.getBottom());
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    //Handle drawer back press
    public void handleBackPress() {
        // An open drawer is closed and the back press goes no further. The activity's normal back
        // runs only when the drawer is closed or absent.
        if (drawer != null && drawer.isDrawerOpen()) {
            drawer.closeDrawer();
            return;
        }
        super.onBackPressed();
    }

    //Close the drawer first if it is open
    @Override
    public void onBackPressed() {
        handleBackPress();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setupUi must come first, because setupListeners uses the views it binds. loadTokens
        // precedes loadContactInfo and any send, both of which read AppConfig.accessToken and
        // languageId.
        setupUi();
        AppUtils.loadTokens(this);
        loadContactInfo();
        setupListeners();
    }

    @Override
    protected void onPause() {
        super.onPause();
        overridePendingTransition(R.anim.slide_in,R.anim.slide_out);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reapplies the transparent toolbar and marks drawer entry 4 as selected each time the
        // screen returns.
        toolbar.getBackground().setAlpha(0);
        if (drawer!=null) drawer.setSelection(4,false);
    }

    /**
     * One instance handles every send. progressDialog is always assigned before the call is
     * queued, so dismiss() has a dialog to close. Nothing runs once the screen is destroyed.
     */
    private class VerifyMobileCallback implements Callback<VerifyMobileNumber>{

        @Override
        public void onResponse(Call<VerifyMobileNumber> call, Response<VerifyMobileNumber> response) {
            // A reply to a screen that is gone (back, rotation) is dropped.
            if (isDestroyed()) return;
            progressDialog.dismiss();
            // A succeeded reply clears both fields and shows a dialog that cannot be cancelled and
            // closes only through OK. A body reporting failure shows a toast, and a null body
            // shows nothing beyond closing the loading dialog.
            if (response.body()!=null) {
                if (response.body().getIsSucceeded()) {
                    emailEdit.setText("");
                    messageEdit.setText("");
                    MaterialDialog.Builder dialogBuilder = new MaterialDialog.Builder(ContactUs.this);
                    dialogBuilder.title(R.string.contactUsSend_st);
                    dialogBuilder.content(R.string.thanksWeWillContact_st);
                    dialogBuilder.contentColor(Colors.dialogColor);
                    dialogBuilder.titleColor(Colors.dialogColor);
                    dialogBuilder.positiveColor(Colors.dialogColor);
                    dialogBuilder.positiveText(R.string.oK_st);
                    dialogBuilder.callback(new MaterialDialog.ButtonCallback() {
                        @Override
                        public void onPositive(MaterialDialog dialog) {
                            dialog.dismiss();
                        }
                    });
                    dialogBuilder.cancelable(false);
                    dialogBuilder.show();
                }else {
                    Toast.makeText(ContactUs.this,"Something went wrong please try again",Toast.LENGTH_SHORT).show();
                }
            }
        }

        @Override
        public void onFailure(Call<VerifyMobileNumber> call, Throwable t) {
            if (isDestroyed()) return;
            // A failure only closes the loading dialog; no message is shown.
            progressDialog.dismiss();
        }
    }
}
