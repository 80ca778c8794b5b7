/*
 * Wraps each server endpoint the driver app calls in a static method. Each method builds its own
 * AsyncHttpClient, sets an Accept header asking for JSON, packs its arguments into form parameters
 * and sends them to a path joined onto apiUrl by getApiPath. activationSms uses GET; every other
 * method uses POST. No client or other state is shared between calls, and the only static field is
 * the base URL. Calls return at once and the reply reaches the caller's JsonHttpResponseHandler
 * later, so callers must keep any needed order, such as starting a trip before ending it. Only
 * getUserProfile parses the reply itself and passes typed fields to a UserProfileCallback.
 */
package com.torleren.androidDriver.helpers;

import com.google.android.gms.maps.model.LatLng;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class WebApiHelper {
    /**
     * Receives the fields getUserProfile extracts from a successful reply, in the order its
     * handler passes them. It is called at most once per request, and not at all when the request
     * fails or a required JSON field is missing.
     */
    public interface UserProfileCallback {
        void onUserProfile(String email, String firstName, String lastName, String phoneNumber, String countryPhoneCode, String profileImage, int tripCount,
                           int tripDistance, double averagePoint, int totalPointCount, boolean banned, boolean showEarningMenu);
    }

    /**
     * Set once, when the class is initialized, from the system property tutus.api.url, with a
     * built-in default. Because the field is final, setting the property after the class has
     * loaded has no effect. The value has no trailing slash, and every relative path below begins
     * with one.
     */
    public static final String apiUrl = System.getProperty("tutus.api.url", "https://api.ride-service.example/api");

    public static String getApiPath(String relative) {
        // Joins the strings with no separator, so a base B and "/driver/login" give
        // "B/driver/login". A relative path without a leading slash would run into the last
        // segment of the base.
        return apiUrl + relative;
    }

    public static void register(String facebookId, String facebookAccessToken, String firstName, String lastName, String email, String countryPhoneCode, String phone,
                                String password, JsonHttpResponseHandler httpResponseHandler) {
        // A new client per call keeps headers and settings such as timeouts from carrying over
        // between requests; every method below repeats this pattern.
        AsyncHttpClient httpClient = new AsyncHttpClient();
        httpClient.addHeader("Accept", "application/json");
        RequestParams params = new RequestParams();
        params.put("firstName", firstName);
        params.put("lastName", lastName);
        params.put("email", email);
        params.put("countryPhoneCode", countryPhoneCode);
        params.put("phone", phone);
        params.put("password", password);
        params.put("facebookId", facebookId);
        params.put("facebookAccessToken", facebookAccessToken);
        // clientType is sent as the fixed value 1 here, in login and in updateUser. The facebook
        // fields are always added, even for a plain email sign-up.
        params.put("clientType", 1);

        // post returns at once; the handler's success or failure callbacks run later with the
        // server reply or the error.
        httpClient.post(getApiPath("/user/register"), params, httpResponseHandler);
    }

    public static void login(String email, String password, JsonHttpResponseHandler httpResponseHandler) {
        AsyncHttpClient httpClient = new AsyncHttpClient();
        httpClient.addHeader("Accept", "application/json");
        RequestParams params = new RequestParams();
        params.put("email", email);
        params.put("password", password);
        params.put("clientType", 1);

        // Logs in under the /driver route group, while register posts under /user, so the two
        // calls use different route groups.
        httpClient.post(getApiPath("/driver/login"), params, httpResponseHandler);
    }

    public static void forgetPassword(String email, JsonHttpResponseHandler httpResponseHandler) {
        AsyncHttpClient httpClient = new AsyncHttpClient();
        httpClient.addHeader("Accept", "application/json");
        RequestParams params = new RequestParams();
        params.put("email", email);

        // Only the email is posted. resetPassword is the separate call that later submits a
        // passwordToken together with the new password.
        httpClient.post(getApiPath("/driver/forgot/password"), params, httpResponseHandler);
    }

    public static void activationSms(String token, JsonHttpResponseHandler httpResponseHandler) {
        // token gönder ardından karşı taraf tekrar activation sms gönderecek.
        AsyncHttpClient httpClient = new AsyncHttpClient();
        httpClient.addHeader("Accept", "application/json");

        // This is the only GET in the helper. The token becomes the last path segment and no form
        // body is sent, so a token "abc" requests "/user/activation-sms/abc".
        httpClient.get(getApiPath("/user/activation-sms/" + token), null, httpResponseHandler);
    }

    public static void getMyHistory(String token, JsonHttpResponseHandler httpResponseHandler) {
        // token gönder ardından ona ait tüm trip-history'i döner.
        AsyncHttpClient httpClient  = new AsyncHttpClient();
        httpClient.addHeader("Accept", "application/json");
        RequestParams params = new RequestParams();
        params.put("token", token);

        // Posts to the same path that getTripHistoryById extends with a trip id. Here no id is
        // appended, and the token travels in the body instead of the URL.
        httpClient.post(getApiPath("/driver/trip-history"), params, httpResponseHandler);
    }

    public static void activate(String token, String code, JsonHttpResponseHandler httpResponseHandler) {
        AsyncHttpClient httpClient  = new AsyncHttpClient();
        httpClient.addHeader("Accept", "application/json");
        RequestParams params = new RequestParams();
        params.put("token", token);
        // The code is sent under the key activationCode, so the server's field name differs from
        // the parameter name.
        params.put("activationCode", code);

        httpClient.post(getApiPath("/user/activate"), params, httpResponseHandler);
    }

    public static void resetPassword(String passwordToken, String newPassword, JsonHttpResponseHandler httpResponseHandler) {
        AsyncHttpClient httpClient = new AsyncHttpClient();
        httpClient.addHeader("Accept", "application/json");
        RequestParams params = new RequestParams();
        params.put("passwordToken", passwordToken);
        params.put("newPassword", newPassword);

        httpClient.post(getApiPath("/driver/reset/password"), params, httpResponseHandler);
    }

    public static void request(String token, LatLng fromLatLng, LatLng toLatLng,
                               String fromAddress, String toAddress, String countryCode,
                               int estimatedDistance, double estimatedPrice, int estimatedTime, String overviewPolyline, JsonHttpResponseHandler httpResponseHandler) {
        AsyncHttpClient client = new AsyncHttpClient();
        client.addHeader("Accept", "application/json");
        // The varargs constructor reads its arguments as alternating key and value, so adding a
        // field means adding both in that order. fromLatLng and toLatLng are read here, so a null
        // point throws before anything is sent.
        RequestParams params = new RequestParams(
                "token", token,
                "fromAddress", fromAddress,
                "toAddress", toAddress,
                "countryCode", countryCode,
                "fromLat", fromLatLng.latitude,
                "fromLng", fromLatLng.longitude,
                "toLat", toLatLng.latitude,
                "toLng", toLatLng.longitude,
                "estimatedDistance", estimatedDistance,
                "estimatedPrice", estimatedPrice,
                "estimatedTime", estimatedTime,
                "overviewPolyline", overviewPolyline);

        // The ten trip fields and the token go out in a single form post. The reply is handled
        // entirely by the caller's handler.
        client.post(getApiPath("/v2/request/create"), params, httpResponseHandler);
    }

    public static void estimatedPrice(String token, int estimatedDistance, int estimatedTime,
                                      String fromAddressCountryCode, JsonHttpResponseHandler httpResponseHandler) {
        AsyncHttpClient client = new AsyncHttpClient();
        client.addHeader("Accept", "application/json");
        // Distance and time are ints, the same types request sends. The country code goes under
        // fromAddressCountryCode, while request uses the key countryCode.
        RequestParams params = new RequestParams("token", token,
                "estimatedDistance", estimatedDistance,
                "estimatedTime", estimatedTime,
                "fromAddressCountryCode", fromAddressCountryCode);
        client.post(getApiPath("/request/estimated-price"), params, httpResponseHandler);
    }

    public static void activeRequest(String token, JsonHttpResponseHandler httpResponseHandler) {
        AsyncHttpClient client = new AsyncHttpClient();
        client.addHeader("Accept", "application/json");
        // Token-only call built with the single-pair constructor form; the reply is passed to the
        // handler unchanged.
        RequestParams params = new RequestParams("token", token);
        client.post(getApiPath("/request/active-request"), params, httpResponseHandler);
    }

    public static void updateUser(String token, String firstName, String lastName, String email, String countryPhoneCode, String phone,
                                  JsonHttpResponseHandler httpResponseHandler) {
        AsyncHttpClient httpClient = new AsyncHttpClient();
        httpClient.addHeader("Accept", "application/json");

        RequestParams params = new RequestParams();
        params.put("token", token);
        params.put("firstName", firstName);
        params.put("lastName", lastName);
        params.put("email", email);
        params.put("countryPhoneCode", countryPhoneCode);
        params.put("phone", phone);
        // Sends the same profile fields as register, without password and the facebook fields, and
        // adds the token. clientType is again fixed at 1.
        params.put("clientType", 1);

        httpClient.post(getApiPath("/driver/update"), params, httpResponseHandler);
    }

    public static void cancelActiveRequest(String token, JsonHttpResponseHandler httpResponseHandler) {
        AsyncHttpClient httpClient = new AsyncHttpClient();
        httpClient.addHeader("Accept", "application/json");

        // No request id is sent; the token alone tells the server what to cancel.
        RequestParams params = new RequestParams("token", token);

        httpClient.post(getApiPath("/request/cancel-active-request"), params, httpResponseHandler);
    }

    public static void response(String token, int responseId, JsonHttpResponseHandler httpResponseHandler) {
        AsyncHttpClient httpClient = new AsyncHttpClient();
        httpClient.addHeader("Accept", "application/json");

        // Packs the token and an int responseId in one constructor call.
        RequestParams params = new RequestParams("token", token, "responseId", responseId);

        httpClient.post(getApiPath("/request/response"), params, httpResponseHandler);
    }

    public static void updateUserProfileImage(String token, String imageStream, JsonHttpResponseHandler httpResponseHandler)
    {
        AsyncHttpClient httpClient = new AsyncHttpClient();
        httpClient.addHeader("Accept", "application/json");

        // The image arrives as a String and is posted as an ordinary form field named
        // profileImage, not as a file part. Any encoding must therefore happen before this call.
        RequestParams params = new RequestParams("token", token, "profileImage", imageStream);

        httpClient.post(getApiPath("/driver/update/profile-image"), params, httpResponseHandler);
    }

    public static void updateUserPassword(String oldPassword,String newPassword,String newPasswordAgain,String token, JsonHttpResponseHandler httpResponseHandler)
    {
        AsyncHttpClient client = new AsyncHttpClient();
        client.addHeader("Accept", "application/json");
        // The token comes last in the parameter list here, unlike most methods in this file. Both
        // new-password values are forwarded as given, and no comparison is made here.
        RequestParams params = new RequestParams("token", token, "oldPassword", oldPassword, "newPassword", newPassword, "newPasswordAgain", newPasswordAgain);
        client.post(getApiPath("/driver/change-password"), params, httpResponseHandler);
    }

    public static void getUserProfile(String token, final UserProfileCallback userProfileCallback) {
        AsyncHttpClient httpClient = new AsyncHttpClient();
        httpClient.addHeader("Accept", "application/json");
        RequestParams params = new RequestParams("token", token);
        // Unlike every other method, this one builds its own handler and turns the reply into a
        // callback, so callers never see the raw JSON.
        httpClient.post(getApiPath("/driver"), params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    // settings and user are required nested objects; if either is missing,
                    // getJSONObject throws JSONException and the callback is skipped.
                    JSONObject settingsJsonObject = response.getJSONObject("settings");
                    JSONObject userJsonObject = response.getJSONObject("user");
                    String email = userJsonObject.getString("email");
                    String name = userJsonObject.getString("firstName");
                    String surname = userJsonObject.getString("lastName");
                    String phone = userJsonObject.getString("phoneNumber");
                    String countryPhoneCode = userJsonObject.getString("countryPhoneCode");
                    String profileImage = userJsonObject.getString("profileImage");
                    // The counters and the banned flag are read from the top level of the reply,
                    // not from user. getInt truncates numbers, so 12.7 arrives as 12.
                    int tripCount = response.getInt("tripCount");
                    int tripDistance = response.getInt("tripDistance");
                    // The key is read exactly as avaragePoint and passed to the callback as
                    // averagePoint.
                    double averagePoint = response.getDouble("avaragePoint");
                    int totalPointCount = response.getInt("totalPointCount");
                    boolean banned = response.getBoolean("banned");
                    // This is the only lenient read. A settings object without showEarningMenu
                    // yields true, while any other missing field stops parsing.
                    boolean showEarningMenu = settingsJsonObject.optBoolean("showEarningMenu", true);

                    // Arguments follow the interface's declared order; the local variables name
                    // and surname hold firstName and lastName.
                    userProfileCallback.onUserProfile(email, name, surname, phone, countryPhoneCode, profileImage, tripCount, tripDistance, averagePoint, totalPointCount,
                            banned, showEarningMenu);
                } catch (JSONException e) {
                    // A parse failure is only printed, so userProfileCallback is not invoked for
                    // this reply.
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // Only the base handler runs, so a failed request never reaches
                // userProfileCallback either.
                super.onFailure(statusCode, headers, responseString, throwable);
            }
        });
    }

    public static void getTripHistoryById(Integer tripId, String token, JsonHttpResponseHandler httpResponseHandler)
    {
    //Kişiye ait, trip_id ile tekil trip-history döner
        AsyncHttpClient httpclient= new AsyncHttpClient();
        httpclient.addHeader("Accept", "application/json");
        RequestParams params = new RequestParams();
        params.put("token", token);
        // The id is joined into the path, so tripId 42 posts to "/driver/trip-history/42". The
        // token still goes in the body.
        httpclient.post(getApiPath("/driver/trip-history"+"/"+tripId), params, httpResponseHandler);
    }

    public static void sendMailAgain(Integer tripId, String token, JsonHttpResponseHandler httpResponseHandler) {
    //Trip için mail atar
        AsyncHttpClient httpClient = new AsyncHttpClient();
        httpClient.addHeader("Accept", "application/json");

        RequestParams params = new RequestParams();

        params.put("token", token);

        // Follows the same pattern: tripId 42 posts to "/driver/trip/resend-receipt/42" with only
        // the token in the body.
        httpClient.post(getApiPath("/driver/trip/resend-receipt/"+tripId), params, httpResponseHandler);
    }

    public static void getPaymentCards(String token, JsonHttpResponseHandler httpResponseHandler)
    {
        AsyncHttpClient httpclient= new AsyncHttpClient();
        httpclient.addHeader("Accept","application/json");
        RequestParams params = new RequestParams();
        params.put("token",token);
        // Token-only request to the /user route group; the list in the reply is left for the
        // handler to parse.
        httpclient.post(getApiPath("/user/payment-methods"),params,httpResponseHandler);
    }

    public static void removeCard(String token, Integer creditCardId, JsonHttpResponseHandler httpResponseHandler) {
        //Sistemden karttı siler
        AsyncHttpClient httpClient = new AsyncHttpClient();
        httpClient.addHeader("Accept", "application/json");
        RequestParams params = new RequestParams();
        params.put("token", token);
        // The card is chosen by creditCardId alone; no card number is sent for removal.
        params.put("creditCardId", creditCardId);
        httpClient.post(getApiPath("/user/remove-credit-card"), params, httpResponseHandler);
    }
     public static void addCreditCard(String token, String cardNumber, Integer expiryMonth, Integer expiryYear, String cvv, String cardHolderName, JsonHttpResponseHandler httpResponseHandler) {
    //Kart sisteme ekler
        AsyncHttpClient httpClient = new AsyncHttpClient();
        httpClient.addHeader("Accept", "application/json");

        RequestParams params = new RequestParams();

        params.put("token", token);
        // Expiry month and year go as separate Integer fields. cvv and cardHolderName are
        // forwarded unchanged.
        params.put("expiryMonth", expiryMonth);
        // Only spaces are stripped, so "1234 5678" is sent as "12345678" while other separators
        // stay. A null cardNumber throws here, before the post.
        params.put("cardNumber", cardNumber.replace(" ", ""));
        params.put("expiryYear", expiryYear);
        params.put("cvv", cvv);
        params.put("cardHolderName", cardHolderName);

        httpClient.post(getApiPath("/user/add-credit-card"), params, httpResponseHandler);
    }

    public static void removePaypal(String token, JsonHttpResponseHandler httpResponseHandler) {
    //PayPal bilgileri sistemden silinir.
        AsyncHttpClient httpClient = new AsyncHttpClient();
        httpClient.addHeader("Accept", "application/json");

        RequestParams params = new RequestParams();
        params.put("token", token);

        // Only the token is sent, so nothing in this call selects a particular account.
        httpClient.post(getApiPath("/user/unassign-paypal-account"), params, httpResponseHandler);
    }

    public static void addPaypal (String token, String authorizationToken, JsonHttpResponseHandler httpResponseHandler) {
    //PayPal bilgileri sisteme eklenir
        AsyncHttpClient httpClient = new AsyncHttpClient();
        httpClient.addHeader("Accept", "application/json");

        RequestParams params = new RequestParams();
        params.put("token", token);
        // authorizationToken is separate from the session token and is forwarded exactly as given.
        params.put("authorizationToken", authorizationToken);

        httpClient.post(getApiPath("/user/assign-paypal-account"), params, httpResponseHandler);
    }

    public static void driverDetail (String token, Integer responseId ,JsonHttpResponseHandler httpResponseHandler)
    {
        //responseId'nin içerisindeki driver bilgilerini getirir.
        AsyncHttpClient client = new AsyncHttpClient();
        client.addHeader("Accept", "application/json");

        RequestParams params = new RequestParams();
        params.put("token", token);
        params.put("responseId", responseId);

        // Uses the same path and field names as response; only the id's type differs, Integer here
        // and int there.
        client.post(getApiPath("/request/response"), params, httpResponseHandler);
    }

    public static void odeme(String token, Integer responseId, Integer paymentMethod, Integer cardId , JsonHttpResponseHandler httpResponseHandler)
    {
        //seçilen ödeme yöntemiyle response'u onaylar
        AsyncHttpClient httpClient = new AsyncHttpClient();
        httpClient.addHeader("Accept", "application/json");
        // Raises the timeout to 60000 milliseconds, one minute, for this confirmation call only.
        // No other method in this file changes the timeout.
        httpClient.setTimeout(60000);
        RequestParams params = new RequestParams();

        params.put("token", token);
        // paymentMethod and cardId are independent fields; nothing here checks that cardId fits
        // the chosen method.
        params.put("paymentMethod", paymentMethod);
        params.put("cardId", cardId);
        params.put("responseId", responseId);
        httpClient.post(getApiPath("/request/confirm"), params, httpResponseHandler);
    }

    public static void getIptalSecenekleri(String token, JsonHttpResponseHandler httpResponseHandler)
    {
        //trip iptali için gerekli olan iptal sebeplerini döner.
        AsyncHttpClient client = new AsyncHttpClient();
        client.addHeader("Accept", "application/json");
        RequestParams params = new RequestParams();
        params.put("token", token);
        // Sends only the token to the try-cancel route. TripCancel is the call that then posts a
        // chosen reasonId.
        client.post(getApiPath("/request/trip/try-cancel"), params, httpResponseHandler);
    }

    public static void TripCancel(String token, Integer reasonId ,JsonHttpResponseHandler httpResponseHandler)
    {
        //iptal sebebine göre tripin iptalini sağlar.
        AsyncHttpClient client = new AsyncHttpClient();
        client.addHeader("Accept", "application/json");
        RequestParams params = new RequestParams();
        params.put("token", token);
        // No trip id is sent; the body carries only the token and reasonId.
        params.put("reasonId", reasonId);
        client.post(getApiPath("/request/trip/cancel"), params, httpResponseHandler);    }

    public static void Request(String userToken, String requestToken, JsonHttpResponseHandler httpResponseHandler)
    {
        AsyncHttpClient client = new AsyncHttpClient();
        client.addHeader("Accept", "application/json");
        RequestParams params = new RequestParams();
        params.put("userToken", userToken);
        params.put("requestToken", requestToken);

        // Uses two tokens, userToken and requestToken, instead of the single token field.
        // getRequest builds the same request to the same path.
        client.post(getApiPath("/request"), params, httpResponseHandler);
    }

    public static void rateRider(String token, String requestToken, Boolean anonymous, String review, Integer point, JsonHttpResponseHandler httpResponseHandler)
    {
        AsyncHttpClient httpClient = new AsyncHttpClient();
        httpClient.addHeader("Accept","application/json");
        RequestParams params = new RequestParams();
        params.put("token",token);
        params.put("requestToken",requestToken);
        // The rated ride is identified by requestToken. anonymous and point are boxed values added
        // as object parameters.
        params.put("anonymous",anonymous);
        params.put("point",point);
        params.put("review", review);

        httpClient.post(getApiPath("/request/rate-user"),params,httpResponseHandler);
    }

    public static void iDealOdeme(String token, Integer responseId, JsonHttpResponseHandler httpResponseHandler)
    {
        AsyncHttpClient httpClient = new AsyncHttpClient();
        httpClient.addHeader("Accept","application/json");
        RequestParams params = new RequestParams();

        params.put("token",token);
        params.put("responseId",responseId);

        // Only token and responseId are sent, with no paymentMethod, no cardId and no raised
        // timeout, unlike odeme.
        httpClient.post(getApiPath("/payment/get-ideal-payment-url"),params,httpResponseHandler);
    }

    public static void SupportCreate(Integer requestId, String description,Integer supportType, String token, JsonHttpResponseHandler httpResponseHandler)
    {
    //Şoför için ticket create eder
        AsyncHttpClient httpClient = new AsyncHttpClient();
        httpClient.addHeader("Accept","application/json");
        RequestParams params = new RequestParams();

        params.put("requestId",requestId);
        params.put("description",description);
        params.put("supportType",supportType);
        // All four arguments are forwarded as given; requestId and supportType are Integers whose
        // values the caller supplies.
        params.put("token",token);

        httpClient.post(getApiPath("/support/driver/create-ticket"),params,httpResponseHandler);
    }

    public static void getActiveDrivers(double latitude, double longitude, String token, JsonHttpResponseHandler httpResponseHandler)
    {
    // Konuma göre yakınlardaki aktif şoförleri döner.
        AsyncHttpClient httpclient= new AsyncHttpClient();
        httpclient.addHeader("Accept","application/json");
        RequestParams params = new RequestParams();
        // Coordinates come as plain doubles rather than a LatLng, unlike request and
        // ArrivedToUserDestination.
        params.put("latitude",latitude);
        params.put("longitude",longitude);
        params.put("token",token);
        httpclient.post(getApiPath("/driver/nearby-drivers"),params,httpResponseHandler);
    }

    public static void Loginfacebook(String facebookId, String accessToken, JsonHttpResponseHandler httpResponseHandler)
    {
        AsyncHttpClient httpclient= new AsyncHttpClient();
        httpclient.addHeader("Accept","application/json");
        RequestParams params = new RequestParams();
        params.put("facebookId",facebookId);
        // The access token goes under the key accessToken, while register uses
        // facebookAccessToken. No clientType is sent here, unlike login.
        params.put("accessToken",accessToken);
        httpclient.post(getApiPath("/user/facebook-login"),params,httpResponseHandler);
    }

    public static void AddDriverToFavorites (Integer driverId, String token, JsonHttpResponseHandler httpResponseHandler)
    {
        // Driver ı favoriye ekler
        AsyncHttpClient httpclient= new AsyncHttpClient();
        httpclient.addHeader("Accept","application/json");
        RequestParams params = new RequestParams();
        params.put("driverId",driverId);
        params.put("token",token);
        // Adds driverId and the token as form fields; RemoveDriverFromFavorites sends the same two
        // fields to a sibling route.
        httpclient.post(getApiPath("/user/add-driver-to-favorites"),params,httpResponseHandler);
    }

    public static void RemoveDriverFromFavorites(Integer driverId, String token, JsonHttpResponseHandler httpResponseHandler)
    {
        //Driver ı favoriden kaldırır
        AsyncHttpClient httpclient= new AsyncHttpClient();
        httpclient.addHeader("Accept","application/json");
        RequestParams params = new RequestParams();
        params.put("driverId",driverId);
        params.put("token",token);
        // Same fields as AddDriverToFavorites; only the route differs.
        httpclient.post(getApiPath("/user/remove-driver-from-favorites"),params,httpResponseHandler);
    }

    public static void DriverVehicles(String token,JsonHttpResponseHandler httpResponseHandler) {
        // Token tanımlanmış şoförün araç bilgileriyle birlikte listesini döner.
        AsyncHttpClient httpclient = new AsyncHttpClient();
        httpclient.addHeader("Accept", "application/json");
        RequestParams params = new RequestParams();
        params.put("token", token);
        // Token-only request; the vehicle list in the reply is passed to the handler untouched.
        httpclient.post(getApiPath("/driver/vehicles"), params ,httpResponseHandler);
    }

    public static void DriverVehiclePhotos(Integer vehicleId,String token,JsonHttpResponseHandler httpResponseHandler)
    {
    //Token tanımlanmış kullanıcı ve vehicle id ile şoföre ait aracın resimlerini döner
        AsyncHttpClient httpclient = new AsyncHttpClient();
        httpclient.addHeader("Accept", "application/json");
        RequestParams params = new RequestParams();
        params.put("vehicleId", vehicleId);
        params.put("token", token);
        // Reads the photos of one vehicle. DeleteVehiclePhoto and AddVehiclePhoto post to sibling
        // paths under "/driver/vehicle/images".
        httpclient.post(getApiPath("/driver/vehicle/images"), params, httpResponseHandler);
    }

    public static void DriverEarning(String token,JsonHttpResponseHandler httpResponseHandler)
    {
        //Token tanımlanmış şoförün kazanç bilgilerini döner
        AsyncHttpClient httpclient = new AsyncHttpClient();
        httpclient.addHeader("Accept", "application/json");
        RequestParams params = new RequestParams();
        params.put("token", token);
        // Token-only request for the earning data, with no date range or other filter.
        httpclient.post(getApiPath("/driver/earning"), params, httpResponseHandler);
    }

    public static void  DeleteVehiclePhoto(Integer vehicleId,String token, ArrayList<Integer> vehicleImageIds, JsonHttpResponseHandler httpResponseHandler)
    {
    //Token tanımlanmış kullanıcı ve vehicle id ve image id sine göre aracın resmini siler
        AsyncHttpClient httpclient = new AsyncHttpClient();
        httpclient.addHeader("Accept", "application/json");
        RequestParams params = new RequestParams();
        params.put("token", token);
        params.put("vehicleId", vehicleId);
        // The whole id list is added as one object-valued parameter, so the library decides how
        // the ids are spread into form fields.
        params.put("vehicleImageIds", vehicleImageIds);
        httpclient.post(getApiPath("/driver/vehicle/images/remove"), params, httpResponseHandler);
    }

    public static void AddVehiclePhoto(Integer vehicleId,String token,ArrayList<String> vehicleImages,JsonHttpResponseHandler httpResponseHandler)
    {
    //Token tanımlanmış kullanıcı ve vehicleid ye göre araca resim ekler
        AsyncHttpClient httpclient = new AsyncHttpClient();
        httpclient.addHeader("Accept", "application/json");
        RequestParams params = new RequestParams();
        params.put("token", token);
        params.put("vehicleId", vehicleId);
        // Images travel as Strings in one list parameter, like the profile image, so they must
        // already be encoded text.
        params.put("vehicleImages", vehicleImages);
        httpclient.post(getApiPath("/driver/vehicle/images/add"), params, httpResponseHandler);
    }

    public static void getRequest(String userToken, String requestToken, JsonHttpResponseHandler httpResponseHandler) {
        AsyncHttpClient client = new AsyncHttpClient();
        client.addHeader("Accept", "application/json");
        RequestParams params = new RequestParams();
        params.put("userToken", userToken);
        params.put("requestToken", requestToken);

        // Same path and field names as Request.
        client.post(getApiPath("/request"), params, httpResponseHandler);
    }

    public static void beOnline(Integer vehicleId,String token,JsonHttpResponseHandler httpResponseHandler)
    {
    //Kullanıcıya ait aracı aktif eder.
        AsyncHttpClient httpclient = new AsyncHttpClient();
        httpclient.addHeader("Accept", "application/json");
        RequestParams params = new RequestParams();
        params.put("vehicleId",vehicleId);
        params.put("token",token);
        // Sends the chosen vehicleId with the token; no location is included.
        httpclient.post(getApiPath("/driver/be-online"), params, httpResponseHandler);
    }

    public static void ResponseCreate(String token, String requestToken, double offeredPrice, Integer eta, Integer distanceToUser, double vehicleLat, double vehicleLng, Integer vehicleId, JsonHttpResponseHandler httpResponseHandler)
    {
        AsyncHttpClient httpclient = new AsyncHttpClient();
        httpclient.addHeader("Accept", "application/json");
        RequestParams params = new RequestParams();
        params.put("requestToken",requestToken);
        params.put("token",token);
        // The eta argument is sent under the upper-case key ETA; every other key matches its
        // argument's name.
        params.put("ETA",eta);
        params.put("distanceToUser",distanceToUser);
        // The vehicle's position goes as two double fields, and offeredPrice is also a double.
        params.put("vehicleLat",vehicleLat);
        params.put("offeredPrice", offeredPrice);
        params.put("vehicleLng",vehicleLng);
        params.put("vehicleId",vehicleId);
        httpclient.post(getApiPath("/response/create"),params,httpResponseHandler);
    }

    public static void ActiveResponses(String token, JsonHttpResponseHandler httpResponseHandler)
    {
        AsyncHttpClient httpclient = new AsyncHttpClient();
        httpclient.addHeader("Accept", "application/json");
        RequestParams params = new RequestParams();
        params.put("token",token);
        // Token-only listing. CancelActiveResponse then needs the id of one specific response.
        httpclient.post(getApiPath("/response/active-responses"),params,httpResponseHandler);
    }



    public static void CancelActiveResponse(Integer responseId,String token,JsonHttpResponseHandler httpResponseHandler)
    {
        AsyncHttpClient httpclient = new AsyncHttpClient();
        httpclient.addHeader("Accept", "application/json");
        RequestParams params = new RequestParams();
        params.put("responseId",responseId);
        params.put("token",token);
        // Unlike cancelActiveRequest, which sends only the token, this call names the response to
        // cancel by its id.
        httpclient.post(getApiPath("/response/cancel-active-response"),params,httpResponseHandler);
    }

    public static void ConfirmedResponse(String token, JsonHttpResponseHandler httpResponseHandler)
    {
        AsyncHttpClient httpclient = new AsyncHttpClient();
        httpclient.addHeader("Accept", "application/json");
        RequestParams params = new RequestParams();
        params.put("token",token);
        // Token-only request; the reply is left to the caller's handler.
        httpclient.post(getApiPath("/response/confirmed-response"),params,httpResponseHandler);
    }

    public static void ArrivedToUserDestination(String token,LatLng vehicleLatLng, String requestToken, JsonHttpResponseHandler httpResponseHandler) {
        AsyncHttpClient client = new AsyncHttpClient();
        client.addHeader("Accept", "application/json");
        RequestParams params = new RequestParams();
        // The position is read from the LatLng fields, so a null vehicleLatLng throws before
        // sending.
        params.put("vehicleLat", vehicleLatLng.latitude);
        params.put("vehicleLng",vehicleLatLng.longitude);
        params.put("token", token);
        params.put("requestToken", requestToken);
        client.post(getApiPath("/request/arrived-to-user-destination"), params, httpResponseHandler);
    }

    public static void StartTrip(String requestToken, String token, JsonHttpResponseHandler httpResponseHandler) {
        AsyncHttpClient client = new AsyncHttpClient();
        client.addHeader("Accept", "application/json");
        RequestParams params = new RequestParams();
        params.put("requestToken", requestToken);
        params.put("token", token);
        // Takes requestToken before token, the reverse of ArrivedToUserDestination. Nothing here
        // tracks trip state, so the caller must keep the call order.
        client.post(getApiPath("/request/start-trip"), params, httpResponseHandler);
    }

    public static void EndTrip(String requestToken, String token, JsonHttpResponseHandler httpResponseHandler) {
        AsyncHttpClient client = new AsyncHttpClient();
        client.addHeader("Accept", "application/json");
        RequestParams params = new RequestParams();
        params.put("requestToken", requestToken);
        params.put("token", token);
        // Same fields as StartTrip, posted to the end-trip route.
        client.post(getApiPath("/request/end-trip"), params, httpResponseHandler);
    }


    public static void DestekAnasayfa2 (Integer helpSubjectId, String language, JsonHttpResponseHandler httpResponseHandler) {
        AsyncHttpClient client = new AsyncHttpClient();
        client.addHeader("Accept", "application/json");
        RequestParams params = new RequestParams();
        params.put("helpSubjectId", helpSubjectId);
        params.put("language", language);
        // No session token is sent; the help content is chosen only by helpSubjectId and the
        // language value.
        client.post(getApiPath("/support/driver/help-contents"), params, httpResponseHandler);
    }
}
