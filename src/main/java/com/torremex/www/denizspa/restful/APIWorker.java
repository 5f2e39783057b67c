/*
 * Declares the app's HTTP contract as a Retrofit interface: Retrofit generates an implementation
 * in which each method builds one request to a relative endpoint path and returns an unexecuted
 * Call, which the caller either runs with execute() or queues with enqueue(). Values listed in
 * @Headers are fixed and sent on every request of that method. Parameters marked @Header, @Query
 * and @Body fill in the per-call parts: tokens, the UserLanguage int, URL query pairs and a
 * RequestBody the caller builds. The converter configured on the Retrofit instance parses each
 * response into the named item model.
 */
package com.torremex.www.denizspa.restful;

import com.torremex.www.denizspa.branches.BranchesDetailsItems;
import com.torremex.www.denizspa.branches.BranchesListItems;
import com.torremex.www.denizspa.items.AddToBasketNetworkItems;
import com.torremex.www.denizspa.items.AddressItems;
import com.torremex.www.denizspa.items.ApplicationVersion;
import com.torremex.www.denizspa.items.AreaItems;
import com.torremex.www.denizspa.items.BranchesLocation;
import com.torremex.www.denizspa.items.BrandDetails;
import com.torremex.www.denizspa.items.BrandsItems;
import com.torremex.www.denizspa.items.CategoriesItems;
import com.torremex.www.denizspa.items.CheckValidationCode;
import com.torremex.www.denizspa.items.CityItems;
import com.torremex.www.denizspa.items.ContactUsItems;
import com.torremex.www.denizspa.items.CountriesItems;
import com.torremex.www.denizspa.items.DataIntResponse;
import com.torremex.www.denizspa.items.DataResponse;
import com.torremex.www.denizspa.items.DefaultResponse;
import com.torremex.www.denizspa.items.MyPointsItems;
import com.torremex.www.denizspa.items.NotificationItems;
import com.torremex.www.denizspa.items.OrderDetailItems;
import com.torremex.www.denizspa.items.OrderHistoryItems;
import com.torremex.www.denizspa.items.PointSchemaItems;
import com.torremex.www.denizspa.items.ProductsItems;
import com.torremex.www.denizspa.items.ProfileItems;
import com.torremex.www.denizspa.items.PromoCodeModel;
import com.torremex.www.denizspa.items.RedemptionRewardsModel;
import com.torremex.www.denizspa.items.ReorderModel;
import com.torremex.www.denizspa.items.RewardItems;
import com.torremex.www.denizspa.items.SliderItems;
import com.torremex.www.denizspa.items.UnreadNotificationModel;
import com.torremex.www.denizspa.items.UserDataModel;
import com.torremex.www.denizspa.items.UserLoyaltyItems;
import com.torremex.www.denizspa.items.VouchersModel;
import com.torremex.www.denizspa.ordering.OrderSetupItems;
import com.torremex.www.denizspa.payfortModels.AddOrderPayfortModel;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Query;

/**
 * Every path here is relative and resolves against the base URL given to the Retrofit builder. A
 * Call object runs only once, so a retry needs call.clone(). getSystemResource, the first method,
 * sends a resourceGroup query together with the Authorization and UserLanguage headers.
 * getNewAccessToken sends no Authorization at all: it carries only a SessionToken header plus a
 * fixed UserType header, which no other method here sends.
 */
public interface APIWorker {

    // **************** Global Requests **********************

    @GET("Common/GetSystemResource")
    @Headers({
            "UserDevicePlatform: 2",
            "NewMobileVersion: 11",
    })
    Call<DataResponse> getSystemResource(
            @Query("resourceGroup") String resourceGroup,
            @Header("Authorization") String Authorization,
            @Header("UserLanguage") int UserLanguage);

    // **************** Sign Requests **********************

    @Headers({
            "UserType: 1",
            "UserDevicePlatform: 2",
            "NewMobileVersion: 11",
    })
    @GET("Security/Login")
    Call<DataResponse> getNewAccessToken(
            @Header("SessionToken") String SessionToken);

    /**
     * Needs no token. The app id and the current version number travel as query strings, and the
     * result is parsed into ApplicationVersion rather than into the generic DataResponse.
     */
    @Headers({
            "UserDevicePlatform: 2",
            "NewMobileVersion: 11",
    })
    @GET("Common/GetApplicationVersion")
    Call<ApplicationVersion> getApplicationVersion(
            @Query("applicationId") String applicationId,
            @Query("currentVersionNumber") String currentVersionNumber,
            @Header("UserLanguage") int UserLanguage);

    /**
     * Uses the same path as getCitiesByCountryId below but sends no countryId query. It differs by
     * sending an Authorization header, so the server receives no country filter from this method.
     */
    @Headers({
            "UserDevicePlatform: 2",
            "NewMobileVersion: 11",
    })
    @GET("Common/GetCitiesByCountryId")
    Call<CityItems> getCitiesByCountry(
            @Header("Authorization") String Authorization,
            @Header("UserLanguage") int UserLanguage);

    @Headers({
            "UserDevicePlatform: 2",
            "NewMobileVersion: 11",
    })
    @GET("Common/GetCitiesByCountryId")
    Call<CityItems> getCitiesByCountryId(
            @Query("countryId") String countryId,
            @Header("UserLanguage") int UserLanguage);

    /**
     * Areas are looked up by cityId passed as a String. Compare getDeliveryAreasByCityId further
     * down, which takes identical parameters but calls a different path.
     */
    @Headers({
            "UserDevicePlatform: 2",
            "NewMobileVersion: 11",
    })
    @GET("Common/GetAreasByCityId")
    Call<AreaItems> getAreasByCityId(
            @Query("cityId") String cityId,
            @Header("Authorization") String Authorization,
            @Header("UserLanguage") int UserLanguage);


    /**
     * Starts phone verification by POSTing a caller-built RequestBody. Retrofit sends that body
     * unchanged, so the caller sets both its content and its media type. No Authorization header
     * is attached.
     */
    @Headers({
            "UserDevicePlatform: 2",
            "NewMobileVersion: 11",
    })
    @POST("Profile/VerifyMobileNumber")
    Call<DataResponse> postVerifyMobileNumber(
            @Body RequestBody body,
            @Header("UserLanguage") int UserLanguage);

    /**
     * A PUT that carries no body, only a TempSessionToken header. Retrofit sends an empty body for
     * a PUT that declares none.
     */
    @Headers({
            "UserDevicePlatform: 2",
            "NewMobileVersion: 11",
    })
    @PUT("Profile/ResendVerificationCode")
    Call<DefaultResponse> resendSMS(
            @Header("TempSessionToken") String TempSessionToken,
            @Header("UserLanguage") int UserLanguage);

    /**
     * The code goes in the URL as the verificationCode query, even though this is a POST. The same
     * TempSessionToken header as resendSMS accompanies it, and the result is parsed into
     * CheckValidationCode.
     */
    @Headers({
            "UserDevicePlatform: 2",
            "NewMobileVersion: 11",
    })
    @POST("Profile/CheckValidationCode")
    Call<CheckValidationCode> getValidationCode(
            @Query("verificationCode") String verificationCode,
            @Header("TempSessionToken") String tempSessionToken,
            @Header("UserLanguage") int UserLanguage);

    /**
     * Sends the caller-built profile body together with the Authorization token. The reply is
     * parsed into DefaultResponse, so no profile data comes back through this call.
     */
    @Headers({
            "UserDevicePlatform: 2",
            "NewMobileVersion: 11",
    })
    @PUT("Profile/UpdateProfile")
    Call<DefaultResponse> updateProfile(
            @Body RequestBody body,
            @Header("Authorization") String Authorization,
            @Header("UserLanguage") int UserLanguage);

    /**
     * The only method in the interface that sends no UserLanguage header; the language travels
     * instead as the int query languageId. getSliderItems, which follows, sends only UserLanguage
     * and no token.
     */
    @Headers({
            "UserDevicePlatform: 2",
            "NewMobileVersion: 11",
    })
    @PUT("Profile/UpdateLanguage")
    Call<DefaultResponse> updateLanguage(
            @Query("languageId") int languageId,
            @Header("Authorization") String Authorization);

    // Base Requests

    @Headers({
            "UserDevicePlatform: 2",
            "NewMobileVersion: 11",
    })
    @GET("Product/GetSliderItems")
    Call<SliderItems> getSliderItems(
            @Header("UserLanguage") int UserLanguage);


    /**
     * Latitude and longitude are sent as Strings, so the caller decides the number format placed
     * in the URL. Shares the BranchesLocation result type with getClosestBranches but calls a
     * different path. getBrands, below, pages with a String pageNumber.
     */
    @Headers({
            "UserDevicePlatform: 2",
            "NewMobileVersion: 11",
    })
    @GET("Branch/GetRestaurantClosestBranches")
    Call<BranchesLocation> getRestaurantClosestBranches(
            @Query("latitude") String latitude,
            @Query("longitude") String longitude,
            @Header("Authorization") String Authorization,
            @Header("UserLanguage") int UserLanguage);


    // Brands Requests

    @Headers({
            "UserDevicePlatform: 2",
            "NewMobileVersion: 11",
    })
    @GET("Brand/GetMerchantBrands")
    Call<BrandsItems> getBrands(
            @Query("merchantId") String merchantId,
            @Query("pageNumber") String pageNumber,
            @Header("Authorization") String Authorization,
            @Header("UserLanguage") int UserLanguage);


    /**
     * Takes brandId as a String, while the category methods below take brandId as an int.
     * getProfileData, which follows, needs only the token and language headers.
     */
    @Headers({
            "UserDevicePlatform: 2",
            "NewMobileVersion: 11",
    })
    @GET("Brand/GetBrandDetails")
    Call<BrandDetails> getBrandDetails(
            @Query("brandId") String brandId,
            @Header("Authorization") String Authorization,
            @Header("UserLanguage") int UserLanguage);

    // Profile Requests

    @Headers({
            "UserDevicePlatform: 2",
            "NewMobileVersion: 11",
    })
    @GET("Profile/GetProfileData")
    Call<ProfileItems> getProfileData(
            @Header("Authorization") String Authorization,
            @Header("UserLanguage") int UserLanguage);

    /**
     * Parsed into UserDataModel, unlike getProfileData just above, which returns ProfileItems. It
     * sends only the token and language headers.
     */
    @Headers({
            "UserDevicePlatform: 2",
            "NewMobileVersion: 11",
    })
    @GET("Profile/GetBarcodeUserData")
    Call<UserDataModel> getBarcodeUserData(
            @Header("Authorization") String Authorization,
            @Header("UserLanguage") int UserLanguage);

    /**
     * Returns the generic DataResponse, so the caller reads the tier from that wrapper's fields
     * rather than from a dedicated model.
     */
    @Headers({
            "UserDevicePlatform: 2",
            "NewMobileVersion: 11",
    })
    @GET("Profile/GetProfileCurrentTier")
    Call<DataResponse> getProfileCurrentTier(
            @Header("Authorization") String Authorization,
            @Header("UserLanguage") int UserLanguage);

    /**
     * Paged by a String pageNumber query. Results are parsed into MyPointsItems.
     */
    @Headers({
            "UserDevicePlatform: 2",
            "NewMobileVersion: 11",
    })
    @GET("Profile/GetUserBalanceHistory")
    Call<MyPointsItems> getUserBalanceHistory(
            @Query("pageNumber") String pageNumber,
            @Header("Authorization") String Authorization,
            @Header("UserLanguage") int UserLanguage);

    /**
     * Sends only the token and language headers. The code comes back inside the generic
     * DataResponse.
     */
    @Headers({
            "UserDevicePlatform: 2",
            "NewMobileVersion: 11",
    })
    @GET("Profile/GetUserCode")
    Call<DataResponse> getUserCode(
            @Header("Authorization") String Authorization,
            @Header("UserLanguage") int UserLanguage);

    /**
     * Parsed into UserLoyaltyItems. Like the other profile reads, it requires the Authorization
     * header.
     */
    @Headers({
            "UserDevicePlatform: 2",
            "NewMobileVersion: 11",
    })
    @GET("Profile/GetUserLoyaltyData")
    Call<UserLoyaltyItems> getUserLoyaltyData(
            @Header("Authorization") String Authorization,
            @Header("UserLanguage") int UserLanguage);

    /**
     * A PUT whose only data is the referralId query, so Retrofit sends an empty body.
     */
    @Headers({
            "UserDevicePlatform: 2",
            "NewMobileVersion: 11",
    })
    @PUT("Profile/AddReferralCode")
    Call<DefaultResponse> putReferralCode(
            @Query("referralId") String referralId,
            @Header("Authorization") String Authorization,
            @Header("UserLanguage") int UserLanguage);

    /**
     * Needs no Authorization header; only the language is sent. The conversion values come back as
     * PointSchemaItems.
     */
    @Headers({
            "UserDevicePlatform: 2",
            "NewMobileVersion: 11",
    })
    @GET("PointsSchema/GetTierConversionValues")
    Call<PointSchemaItems> getTierConversionValues(
            @Header("UserLanguage") int UserLanguage);

    /**
     * The transfer details travel in a caller-built body, and the outcome returns as DataResponse.
     * getBrandCategories, below, sends no token and uses int brandId and pageNumber queries.
     */
    @Headers({
            "UserDevicePlatform: 2",
            "NewMobileVersion: 11",
    })
    @POST("Profile/TransferCustomerBalance")
    Call<DataResponse> postTransferPoints(
            @Body RequestBody body,
            @Header("Authorization") String Authorization,
            @Header("UserLanguage") int UserLanguage);

    // Category Requests

    @Headers({
            "UserDevicePlatform: 2",
            "NewMobileVersion: 11",
    })
    @GET("Category/GetBrandCategories")
    Call<CategoriesItems> getBrandCategories(
            @Query("brandId") int brandId,
            @Query("pageNumber") int pageNumber,
            @Header("UserLanguage") int UserLanguage);

    /**
     * Pages through the children of parentCategoryId. It shares the CategoriesItems result with
     * getBrandCategories, so a single parser handles both levels.
     */
    @Headers({
            "UserDevicePlatform: 2",
            "NewMobileVersion: 11",
    })
    @GET("Category/GetSubCategories")
    Call<CategoriesItems> getSubCategories(
            @Query("parentCategoryId") int parentCategoryId,
            @Query("pageNumber") int pageNumber,
            @Header("UserLanguage") int UserLanguage);

    // Branch Requests

    @Headers({
            "UserDevicePlatform: 2",
            "NewMobileVersion: 11",
    })
    @GET("Branch/GetBranches")
    Call<BranchesListItems> getBranchesByBrandId(
            @Query("merchantId") int merchantId,
            @Query("pageNumber") int pageNumber,
            @Header("UserLanguage") int UserLanguage);

    /**
     * Needs no token. branchId is sent as an int query here, but postCheckInUser below takes
     * branchId as a String.
     */
    @Headers({
            "UserDevicePlatform: 2",
            "NewMobileVersion: 11",
    })
    @GET("Branch/GetBranchDetails")
    Call<BranchesDetailsItems> getBranchDetails(
            @Query("branchId") int branchId,
            @Header("UserLanguage") int UserLanguage);

    /**
     * A POST that carries branchId only as a query and has no body, so Retrofit sends an empty
     * body.
     */
    @Headers({
            "UserDevicePlatform: 2",
            "NewMobileVersion: 11",
    })
    @POST("Branch/CheckInUser")
    Call<DefaultResponse> postCheckInUser(
            @Query("branchId") String branchId,
            @Header("Authorization") String Authorization,
            @Header("UserLanguage") int UserLanguage);

    /**
     * Unlike postCheckInUser, this check-in sends its data in a caller-built body. The path
     * spelling "Resturant" is part of the server route and must match it exactly.
     */
    @Headers({
            "UserDevicePlatform: 2",
            "NewMobileVersion: 11",
    })
    @POST("Branch/CheckInResturantCustomer")
    Call<DefaultResponse> postCheckInResturantCustomer(
            @Body RequestBody body,
            @Header("Authorization") String Authorization,
            @Header("UserLanguage") int UserLanguage);

    /**
     * Takes the same parameters and result type as getRestaurantClosestBranches but calls
     * Branch/GetClosestBranches.
     */
    @Headers({
            "UserDevicePlatform: 2",
            "NewMobileVersion: 11",
    })
    @GET("Branch/GetClosestBranches")
    Call<BranchesLocation> getClosestBranches(
            @Query("latitude") String latitude,
            @Query("longitude") String longitude,
            @Header("Authorization") String Authorization,
            @Header("UserLanguage") int UserLanguage);

    /**
     * Sends brandId and pageNumber as Strings. Compare getBranchesByBrandId, which pages by an int
     * merchantId.
     */
    @Headers({
            "UserDevicePlatform: 2",
            "NewMobileVersion: 11",
    })
    @GET("Branch/GetBranchesThatHasOrdering")
    Call<BranchesListItems> getBranchesThatHasOrdering(
            @Query("brandId") String brandId,
            @Query("pageNumber") String pageNumber,
            @Header("Authorization") String Authorization,
            @Header("UserLanguage") int UserLanguage);


    /**
     * The rating travels in the body and the reply in DataResponse. getCategoryItemsByCity, below,
     * is the first method to add the fixed UserCity header, which is the same for every caller.
     */
    @Headers({
            "UserDevicePlatform: 2",
            "NewMobileVersion: 11",
    })
    @POST("Branch/RateUs")
    Call<DataResponse> rateBranch(
            @Body RequestBody body,
            @Header("Authorization") String Authorization,
            @Header("UserLanguage") int UserLanguage);

    // Items Requests

    @Headers({
            "UserDevicePlatform: 2",
            "UserCity: 1",
            "NewMobileVersion: 11",
    })
    @GET("Product/GetCategoryItemsByCity")
    Call<ProductsItems> getCategoryItemsByCity(
            @Query("categoryId") int categoryId,
            @Query("pageNumber") int pageNumber,
            @Header("UserLanguage") int UserLanguage);

    /**
     * Sends the same fixed UserCity header as the other product-listing methods. The method name
     * repeats "get" but the path is Product/GetMostPopularItems.
     */
    @Headers({
            "UserDevicePlatform: 2",
            "UserCity: 1",
            "NewMobileVersion: 11",
    })
    @GET("Product/GetMostPopularItems")
    Call<ProductsItems> getGetMostPopularItems(
            @Query("brandId") String brandId,
            @Query("pageNumber") int pageNumber,
            @Header("UserLanguage") int UserLanguage);


    /**
     * The only product-listing method that also sends Authorization. Its pageNumber is a String,
     * where the sibling listing methods use an int.
     */
    @Headers({
            "UserDevicePlatform: 2",
            "UserCity: 1",
            "NewMobileVersion: 11",
    })
    @GET("Product/GetAlsoPeopleAddedItems")
    Call<ProductsItems> getAlsoPeopleAddedItems(
            @Query("brandId") String brandId,
            @Query("pageNumber") String pageNumber,
            @Header("Authorization") String Authorization,
            @Header("UserLanguage") int UserLanguage);

    // AddToBasket Requests

    @Headers({
            "UserDevicePlatform: 2",
            "UserCity: 1",
            "NewMobileVersion: 11",
    })
    @GET("Product/GetProductFullDetails")
    Call<AddToBasketNetworkItems> getProductFullDetails(
            @Query("productId") int productId,
            @Header("UserLanguage") int UserLanguage);

    // Notification Requests

    @Headers({
            "UserDevicePlatform: 2",
            "NewMobileVersion: 11",
    })
    @GET("Notification/GetNumberofUnreadNotification")
    Call<UnreadNotificationModel> getUnreadNotificationNumber(
            @Header("Authorization") String Authorization,
            @Header("UserLanguage") int UserLanguage);

    /**
     * Paged by a String pageNumber. getUnreadNotificationNumber, just above, returns only the
     * count in UnreadNotificationModel.
     */
    @Headers({
            "UserDevicePlatform: 2",
            "NewMobileVersion: 11",
    })
    @GET("Notification/GetUserNotifications")
    Call<NotificationItems> getUserNotifications(
            @Query("pageNumber") String pageNumber,
            @Header("Authorization") String Authorization,
            @Header("UserLanguage") int UserLanguage);

    /**
     * notificationIds is a single String query. Joining several ids into that string is up to the
     * caller, and Retrofit URL-encodes whatever is passed.
     */
    @Headers({
            "UserDevicePlatform: 2",
            "NewMobileVersion: 11",
    })
    @PUT("Notification/UpdateSubscriberNotificationStatus")
    Call<DefaultResponse> updateNotificationStatus(
            @Query("notificationIds") String notificationIds,
            @Header("Authorization") String Authorization,
            @Header("UserLanguage") int UserLanguage);

    /**
     * Sends the push token as a query value on a PUT with no body, so the token appears in the
     * request URL. getCustomerProduct, below, pages with an int.
     */
    @Headers({
            "UserDevicePlatform: 2",
            "NewMobileVersion: 11",
    })
    @PUT("Notification/UpdateNotificationToken")
    Call<DataResponse> putUpdateNotiToken(
            @Query("updateNotificationToken") String updateNotificationToken,
            @Header("Authorization") String Authorization,
            @Header("UserLanguage") int UserLanguage);

    //Rewards & Vouchers Requests

    @Headers({
            "UserDevicePlatform: 2",
            "NewMobileVersion: 11",
    })
    @GET("Product/GetCustomerProduct")
    Call<VouchersModel> getCustomerProduct(
            @Query("pageNumber") int pageNumber,
            @Header("Authorization") String Authorization,
            @Header("UserLanguage") int UserLanguage);

    /**
     * Paged with a String pageNumber and parsed into RewardItems. Compare getRedemptionRewards,
     * which has no paging.
     */
    @Headers({
            "UserDevicePlatform: 2",
            "NewMobileVersion: 11",
    })
    @GET("Reward/GetRewards")
    Call<RewardItems> getRewards(
            @Query("pageNumber") String pageNumber,
            @Header("Authorization") String Authorization,
            @Header("UserLanguage") int UserLanguage);

    /**
     * Takes no paging or filter arguments; the whole list comes back in one
     * RedemptionRewardsModel.
     */
    @Headers({
            "UserDevicePlatform: 2",
            "NewMobileVersion: 11",
    })
    @GET("Reward/GetRedemptionRewards")
    Call<RedemptionRewardsModel> getRedemptionRewards(
            @Header("Authorization") String Authorization,
            @Header("UserLanguage") int UserLanguage);

    /**
     * A POST that carries the reward id only as the id query, so Retrofit sends an empty body.
     * addOrder, below, sends NewMobileVersion 17 and SupportOldPaymentVersion false instead of the
     * value 11 sent elsewhere, and returns AddOrderPayfortModel.
     */
    @Headers({
            "UserDevicePlatform: 2",
            "NewMobileVersion: 11",
    })
    @POST("Reward/RedeemReward")
    Call<DefaultResponse> redeemReward(
            @Query("id") String id,
            @Header("Authorization") String Authorization,
            @Header("UserLanguage") int UserLanguage);

    // Order / Payment Requests

    @Headers({
            "UserDevicePlatform: 2",
            "NewMobileVersion: 17",
            "SupportOldPaymentVersion: false"
    })
    @POST("Order/AddOrder")
    Call<AddOrderPayfortModel> addOrder(
            @Body RequestBody body,
            @Header("Authorization") String Authorization,
            @Header("UserLanguage") int UserLanguage);

    /**
     * Sends the order id as a String query and is parsed into OrderDetailItems. reOrder, further
     * down, sends the same id query to a different path.
     */
    @Headers({
            "UserDevicePlatform: 2",
            "NewMobileVersion: 11",
    })
    @GET("Order/GetOrderWithItemOptionsDetails")
    Call<OrderDetailItems> getOrderDetails(
            @Query("id") String id,
            @Header("Authorization") String Authorization,
            @Header("UserLanguage") int UserLanguage);

    /**
     * Paged by a String pageNumber. The results are parsed into OrderHistoryItems.
     */
    @Headers({
            "UserDevicePlatform: 2",
            "NewMobileVersion: 11",
    })
    @GET("Order/GetUserOrders")
    Call<OrderHistoryItems> getOrderHistory(
            @Query("pageNumber") String pageNumber,
            @Header("Authorization") String Authorization,
            @Header("UserLanguage") int UserLanguage);

    /**
     * Not paged; every saved address comes back in one AddressItems response.
     */
    @Headers({
            "UserDevicePlatform: 2",
            "NewMobileVersion: 11",
    })
    @GET("Order/GetUserAddresses")
    Call<AddressItems> getUserAddresses(
            @Header("Authorization") String Authorization,
            @Header("UserLanguage") int UserLanguage);

    /**
     * Both the code and the order amount go in the URL as Strings, so the caller sets the decimal
     * format the server parses.
     */
    @Headers({
            "UserDevicePlatform: 2",
            "NewMobileVersion: 11",
    })
    @GET("Order/CheckPromotionCode")
    Call<PromoCodeModel> getPromoValidity(
            @Query("promotionCode") String promotionCode,
            @Query("orderAmount") String orderAmount,
            @Header("Authorization") String Authorization,
            @Header("UserLanguage") int UserLanguage);

    /**
     * The new address travels in the body. Any id or message in the reply comes back inside
     * DataResponse.
     */
    @Headers({
            "UserDevicePlatform: 2",
            "NewMobileVersion: 11",
    })
    @POST("Order/AddNewCustomerAddress")
    Call<DataResponse> addNewAddress(
            @Body RequestBody body,
            @Header("Authorization") String Authorization,
            @Header("UserLanguage") int UserLanguage);

    /**
     * No Authorization header is sent. Shares the CityItems model with the Common city lookups but
     * calls an Order path.
     */
    @Headers({
            "UserDevicePlatform: 2",
            "NewMobileVersion: 11",
    })
    @GET("Order/GetAddressCities")
    Call<CityItems> getAddressCities(
            @Query("countryId") String countryId,
            @Header("UserLanguage") int UserLanguage);

    /**
     * Parsed into OrderSetupItems, the only model here imported from the ordering package.
     */
    @Headers({
            "UserDevicePlatform: 2",
            "NewMobileVersion: 11",
    })
    @GET("Order/GetOrderSetupData")
    Call<OrderSetupItems> getOrderSetupData(
            @Header("Authorization") String Authorization,
            @Header("UserLanguage") int UserLanguage);

    /**
     * Needs no token, only the language. The result is parsed into CountriesItems.
     */
    @Headers({
            "UserDevicePlatform: 2",
            "NewMobileVersion: 11",
    })
    @GET("Common/GetAllCountriesWithCallingCode")
    Call<CountriesItems> getCountries(
            @Header("UserLanguage") int UserLanguage);

    // Contact Requests

    @Headers({
            "UserDevicePlatform: 2",
            "NewMobileVersion: 11",
    })
    @POST("Common/SendContactMessage")
    Call<DataResponse> sendContactMessage(
            @Body RequestBody body,
            @Header("Authorization") String Authorization,
            @Header("UserLanguage") int UserLanguage);

    /**
     * Sends the token and language headers. SendContactMessage, just above, POSTs a caller-built
     * body and returns DataResponse.
     */
    @Headers({
            "UserDevicePlatform: 2",
            "NewMobileVersion: 11",
    })
    @GET("Common/GetContactInfo")
    Call<ContactUsItems> getContactInfo(
            @Header("Authorization") String Authorization,
            @Header("UserLanguage") int UserLanguage);

    // Reorder Request

    @Headers({
            "UserDevicePlatform: 2",
            "NewMobileVersion: 11",
    })
    @GET("Order/GetReorderDetails")
    Call<ReorderModel> reOrder(
            @Query("id") String id,
            @Header("Authorization") String Authorization,
            @Header("UserLanguage") int UserLanguage);

    /**
     * The rating content travels in the caller-built body. The reply is the generic DataResponse.
     */
    @Headers({
            "UserDevicePlatform: 2",
            "NewMobileVersion: 11",
    })
    @POST("Order/RateOrder")
    Call<DataResponse> rateOrder(
            @Body RequestBody body,
            @Header("Authorization") String Authorization,
            @Header("UserLanguage") int UserLanguage);

    /**
     * Sends no Authorization header, so it can be called without a token. The exception details
     * travel in the body.
     */
    @Headers({
            "UserDevicePlatform: 2",
            "NewMobileVersion: 11",
    })
    @POST("Common/ApplicationLogException")
    Call<DefaultResponse> postException(
            @Body RequestBody body,
            @Header("UserLanguage") int UserLanguage);


    /**
     * Same parameters and result type as getAreasByCityId but calls Common/GetDeliveryAreas.
     */
    @Headers({
            "UserDevicePlatform: 2",
            "NewMobileVersion: 11",
    })
    @GET("Common/GetDeliveryAreas")
    Call<AreaItems> getDeliveryAreasByCityId(
            @Query("cityId") String cityId,
            @Header("Authorization") String Authorization,
            @Header("UserLanguage") int UserLanguage);

    /**
     * The first of three payment calls that share addOrder's fixed header set: NewMobileVersion 17
     * and SupportOldPaymentVersion false.
     */
    @Headers({
            "UserDevicePlatform: 2",
            "NewMobileVersion: 17",
            "SupportOldPaymentVersion: false"
    })
    @POST("Payment/LogPaymentFailure")
    Call<DataResponse> failedPayment(
            @Body RequestBody body,
            @Header("Authorization") String Authorization,
            @Header("UserLanguage") int UserLanguage);

    /**
     * The status check is a POST with a body. Its reply is parsed into DataIntResponse, which no
     * other method here uses.
     */
    @Headers({
            "UserDevicePlatform: 2",
            "NewMobileVersion: 17",
            "SupportOldPaymentVersion: false"
    })
    @POST("Payment/CheckOrderPaymentStatus")
    Call<DataIntResponse> getOrderPaymentStatus(
            @Body RequestBody body,
            @Header("Authorization") String Authorization,
            @Header("UserLanguage") int UserLanguage);

    /**
     * The paymentToken goes in the URL as a query on a POST with no body, so Retrofit sends an
     * empty body. It sends the same fixed payment headers as addOrder.
     */
    @Headers({
            "UserDevicePlatform: 2",
            "NewMobileVersion: 17",
            "SupportOldPaymentVersion: false"
    })
    @POST("Payment/CancelOrderPayment")
    Call<DataResponse> cancelOrderPayment(
            @Query("paymentToken") String paymentToken,
            @Header("Authorization") String Authorization,
            @Header("UserLanguage") int UserLanguage);

}
