/*
 * Declares the server calls as Retrofit methods, each returning a Call that does nothing until
 * execute() or enqueue(). Paths have no leading slash, so Retrofit appends them to the base URL's
 * path, which is why ApiClient adds a trailing slash. A null @Query or @Header argument is left
 * out of the request rather than sent empty, and @Query values are URL-encoded. The sign-up,
 * country, version and crash calls send no Authorization header; all others do.
 */
package com.torremex.www.wish.api;

import com.torremex.www.wish.items.ApplicationVersion;
import com.torremex.www.wish.items.AreaItems;
import com.torremex.www.wish.items.BranchesDetailsItems;
import com.torremex.www.wish.items.BranchesListItems;
import com.torremex.www.wish.items.BranchesLocation;
import com.torremex.www.wish.items.BrandDetails;
import com.torremex.www.wish.items.BrandsItems;
import com.torremex.www.wish.items.CheckValidationCode;
import com.torremex.www.wish.items.CityItems;
import com.torremex.www.wish.items.ContactUsItems;
import com.torremex.www.wish.items.CountriesItems;
import com.torremex.www.wish.items.DataResponse;
import com.torremex.www.wish.items.MyPointsItems;
import com.torremex.www.wish.items.NotificationItems;
import com.torremex.www.wish.items.PointSchemaItems;
import com.torremex.www.wish.items.ProfileItems;
import com.torremex.www.wish.items.ResendSMS;
import com.torremex.www.wish.items.RewardDialogModel;
import com.torremex.www.wish.items.RewardItems;
import com.torremex.www.wish.items.UnreadNotiModel;
import com.torremex.www.wish.items.UserLoyaltyItems;
import com.torremex.www.wish.items.VerifyMobileNumber;

import okhttp3.RequestBody;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * The app's server endpoints. "Authorization" carries "bearer " + access token, "Language" the
 * language id ("1" ar, "2" en) and "SessionToken" the (temporary) session token. Bodies are JSON.
 */
public interface ApiService {

    // sign-up

    @POST("Account/VerifyMobileNumber")
    Call<VerifyMobileNumber> verifyMobileNumber(@Body RequestBody body, @Header("Language") String lang);

    /**
     * The code travels as a query parameter even though this is a POST, and the temporary session
     * token goes in a header.
     */
    @POST("Account/CheckValidationCode")
    Call<CheckValidationCode> checkValidationCode(@Query("code") String code, @Header("SessionToken") String tempSession, @Header("Language") String lang);

    @POST("Account/ResendSms")
    Call<ResendSMS> resendSms(@Header("SessionToken") String tempSession, @Header("Language") String lang);

    /**
     * Sends only the SessionToken header, with no Language header.
     */
    @POST("Account/GetAccessToken")
    Call<DataResponse> getAccessToken(@Header("SessionToken") String session);

    // profile

    @GET("Lookup/GetCountries")
    Call<CountriesItems> getCountries(@Header("Language") String lang);

    /**
     * Unlike getCountries, cities and areas need the Authorization header.
     */
    @GET("Lookup/GetCities")
    Call<CityItems> getCities(@Header("Authorization") String auth, @Header("Language") String lang);

    /**
     * cityId is passed as text, and a null cityId drops the parameter from the URL.
     */
    @GET("Lookup/GetAreas")
    Call<AreaItems> getAreas(@Query("cityId") String cityId, @Header("Authorization") String auth, @Header("Language") String lang);

    @POST("Profile/CompleteProfile")
    Call<ResendSMS> completeProfile(@Body RequestBody body, @Header("Authorization") String auth, @Header("Language") String lang);

    /**
     * Profile writes, like several other calls here, reuse ResendSMS as their result envelope.
     */
    @POST("Profile/UpdateProfile")
    Call<ResendSMS> updateProfile(@Body RequestBody body, @Header("Authorization") String auth, @Header("Language") String lang);

    @GET("Profile/GetProfile")
    Call<ProfileItems> getProfile(@Header("Authorization") String auth, @Header("Language") String lang);

    @POST("Profile/UpdateLanguage")
    Call<ResendSMS> updateLanguage(@Query("languageId") String languageId, @Header("Authorization") String auth, @Header("Language") String lang);

    /**
     * playerId goes as a query parameter on a POST with no body.
     */
    @POST("Profile/UpdatePlayerId")
    Call<DataResponse> updatePlayerId(@Query("playerId") String playerId, @Header("Authorization") String auth, @Header("Language") String lang);

    @POST("Profile/AddReferralCode")
    Call<ResendSMS> submitReferralCode(@Query("referralId") String code, @Header("Authorization") String auth, @Header("Language") String lang);

    @GET("Profile/GetUserCode")
    Call<VerifyMobileNumber> requestUserCode(@Header("Authorization") String auth, @Header("Language") String lang);

    /**
     * The promo code goes in a raw RequestBody, which Retrofit sends as given without the Gson
     * converter.
     */
    @POST("Promotion/ApplyPromoCode")
    Call<ResendSMS> applyPromoCode(@Body RequestBody body, @Header("Authorization") String auth, @Header("Language") String lang);

    // loyalty

    @GET("Brand/GetMerchantBrands")
    Call<BrandsItems> getBrands(@Query("merchantId") String merchantId, @Query("pageNumber") String page, @Header("Authorization") String auth, @Header("Language") String lang);

    @GET("Brand/GetBrandDetails")
    Call<BrandDetails> getBrandDetails(@Query("brandId") String brandId, @Header("Authorization") String auth, @Header("Language") String lang);

    /**
     * Paged lists (branches, points history, rewards and notifications) take pageNumber as a
     * string. Notifications sends 1-based numbers such as "1".
     */
    @GET("Branch/GetBranchesByBrandId")
    Call<BranchesListItems> getBranches(@Query("brandId") String brandId, @Query("pageNumber") String page, @Header("Authorization") String auth, @Header("Language") String lang);

    @GET("Branch/GetBranchDetails")
    Call<BranchesDetailsItems> getBranchDetails(@Query("branchId") String branchId, @Header("Authorization") String auth, @Header("Language") String lang);

    /**
     * Coordinates are sent as strings, so their decimal format is whatever the caller produces.
     */
    @GET("Branch/GetBranchesByLocation")
    Call<BranchesLocation> getBranchesByLocation(@Query("latitude") String latitude, @Query("longitude") String longitude, @Header("Authorization") String auth, @Header("Language") String lang);

    /**
     * Several calls whose Data is a plain string reuse VerifyMobileNumber as their response type.
     */
    @POST("Branch/RateBranch")
    Call<VerifyMobileNumber> rateBranch(@Body RequestBody body, @Header("Authorization") String auth, @Header("Language") String lang);

    /**
     * A check-in is a POST that carries only the branch id as a query parameter.
     */
    @POST("Loyalty/CheckIn")
    Call<ResendSMS> checkIn(@Query("branchId") String branchId, @Header("Authorization") String auth, @Header("Language") String lang);

    @GET("Loyalty/GetUserTier")
    Call<VerifyMobileNumber> getUserTier(@Header("Authorization") String auth, @Header("Language") String lang);

    @GET("Loyalty/GetUserLoyalty")
    Call<UserLoyaltyItems> getUserLoyalty(@Header("Authorization") String auth, @Header("Language") String lang);

    @GET("Loyalty/GetPointsHistory")
    Call<MyPointsItems> getPointsHistory(@Query("pageNumber") String page, @Header("Authorization") String auth, @Header("Language") String lang);

    /**
     * tierId picks which tier's conversion values are returned.
     */
    @GET("PointsSchema/GetTierConversionValues")
    Call<PointSchemaItems> getTierConversionValues(@Query("tierId") String tierId, @Header("Authorization") String auth, @Header("Language") String lang);

    @GET("Reward/GetUserRewards")
    Call<RewardItems> fetchRewards(@Query("pageNumber") String page, @Header("Authorization") String auth, @Header("Language") String lang);

    /**
     * A POST with no body and no parameters besides the headers.
     */
    @POST("Reward/GetOpenAppReward")
    Call<RewardDialogModel> getOpenAppReward(@Header("Authorization") String auth, @Header("Language") String lang);

    @GET("Notification/GetUnreadCount")
    Call<UnreadNotiModel> getUnreadCount(@Header("Authorization") String auth, @Header("Language") String lang);

    /**
     * Notifications treats a 401 status from this call as a signal to log out.
     */
    @GET("Notification/GetNotifications")
    Call<NotificationItems> getNotifications(@Query("pageNumber") String page, @Header("Authorization") String auth, @Header("Language") String lang);

    // content

    @GET("ContactUs/GetContactInfo")
    Call<ContactUsItems> getContactInfo(@Header("Authorization") String auth, @Header("Language") String lang);

    @POST("ContactUs/SendMessage")
    Call<VerifyMobileNumber> sendContactMessage(@Body RequestBody body, @Header("Authorization") String auth, @Header("Language") String lang);

    @GET("Content/GetAboutUs")
    Call<VerifyMobileNumber> getAboutContent(@Query("merchantId") String merchantId, @Header("Authorization") String auth, @Header("Language") String lang);

    @GET("Content/GetInviteText")
    Call<VerifyMobileNumber> requestInviterCode(@Query("platform") String platform, @Header("Authorization") String auth, @Header("Language") String lang);

    /**
     * Sends no Authorization header, only the merchant id, the version number and Language.
     */
    @GET("Application/GetApplicationVersion")
    Call<ApplicationVersion> getApplicationVersion(@Query("merchantId") String merchantId, @Query("versionNumber") String versionNumber, @Header("Language") String lang);

    /**
     * Crash reports go out with only the Language header, so posting one needs no access token.
     */
    @POST("Application/SendCrashReport")
    Call<ResendSMS> sendCrashReport(@Body RequestBody body, @Header("Language") String lang);
}
