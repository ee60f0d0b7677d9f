/*
 * Wraps the app's student-side web requests: cart, orders, addresses, country/state/city lookups,
 * result analytics, OTP text messages, coupons and package listings. Each public request method
 * builds its parameters as a map, a query string or a path, then hands them to the shared
 * ApiClient with a lambda that routes the reply to a private static handler. Most handlers turn
 * rawBody into a model with Gson only when status is 1; a few keep the raw text, read one JSON
 * field or pass the reply through untouched. Every handler ends by calling the caller's
 * ResponseCallback. If building or dispatching a request throws, the method reports a status 0
 * ApiResponse with a localized error message through the same callback.
 */
package com.dalverix.studybuddy.student.api;

import android.content.Context;
import android.text.TextUtils;

import com.dalverix.studybuddy.R;
import com.dalverix.studybuddy.callback.ResponseCallback;
import com.dalverix.studybuddy.student.model.AddCartData;
import com.dalverix.studybuddy.student.model.AddressData;
import com.dalverix.studybuddy.student.model.CartData;
import com.dalverix.studybuddy.student.model.Chapter_Analitics;
import com.dalverix.studybuddy.student.model.Create_CartData;
import com.dalverix.studybuddy.student.model.CouponResponse;
import com.dalverix.studybuddy.student.model.CustomTestPack;
import com.dalverix.studybuddy.student.model.Delete_cart;
import com.dalverix.studybuddy.student.model.MyOrderData;
import com.dalverix.studybuddy.student.model.NameListResponse;
import com.dalverix.studybuddy.student.model.OptionListResponse;
import com.dalverix.studybuddy.student.model.PackageQAcount;
import com.dalverix.studybuddy.student.model.Testwise_Analitics;
import com.dalverix.studybuddy.utils.AppConstants;
import com.dalverix.studybuddy.webservice.ApiClient;
import com.dalverix.studybuddy.webservice.ApiResponse;
import com.google.gson.Gson;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import org.json.JSONObject;

/**
 * Callers learn the outcome only through ResponseCallback.onCallComplete. They should read
 * ApiResponse.result only when status is 1, because a failed parse leaves result as it was and the
 * error paths never set it.
 */
public class StudentApiClient {

    /**
     * Shared web client that performs every request here; each call passes the base URL, a path or
     * query part, and a handler lambda.
     */
    private final ApiClient webService;
    /**
     * Used only to resolve string resources: the internal error message in each catch block and
     * the two OTP message texts.
     */
    private final Context   context;

    /**
     * The web client comes from ApiClient.getInstance with the same context, so this class builds
     * no network setup of its own.
     */
    public StudentApiClient(Context context){
        this.context    = context;
        this.webService = ApiClient.getInstance(context);
    }

    /**
     * Fetches a user's cart as a query string, for example "id=42&productId=" followed by
     * AppConstants.productId, with the base URL passed separately.
     */
    public void fetchUserCart(String userId, ResponseCallback callback){
        try {
            webService.get(
                    "https://api.learning.example/cart/user?",
                    "id="+userId+"&productId="+AppConstants.productId,
                    response -> parseUserCart(callback,response)
            );
        } catch (Exception e) {
            e.printStackTrace();
            // Reached only when something throws before or during dispatch, such as a null
            // argument in string building. A fresh ApiResponse with status 0 and the localized
            // internal error text goes to the same callback, so the caller sees one failure shape
            // whatever the cause.
            ApiResponse response = new ApiResponse();
            response.status  = 0;
            response.message = context.getString(R.string.internal_server_error);
            callback.onCallComplete(response);
        }
    }

    /**
     * Turns a successful reply into CartData. For any other status the ApiResponse is forwarded as
     * the web client produced it.
     */
    private static void parseUserCart(ResponseCallback callback, ApiResponse response) {
        if(response.status == 1){
            try {
                response.result     = new Gson().fromJson(response.rawBody,CartData.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Runs on both the success and failure paths, so the caller is notified once the handler
        // is reached.
        callback.onCallComplete(response);

    }

    /**
     * Creates a cart for the user, posting a form map with the user id and the app's product id to
     * "cart/create".
     */
    public void createCart(String userId, ResponseCallback callback){
        try {
            Map<String,String> params = new HashMap<>();
            params.put("user",userId);
            params.put("productId",""+AppConstants.productId);
            webService.post(
                    "https://api.learning.example/",
                    "cart/create",
                    params,
                    response -> parseCreateCart(callback,response)
            );
        } catch (Exception e) {
            e.printStackTrace();
            ApiResponse response = new ApiResponse();
            response.status  = 0;
            response.message = context.getString(R.string.internal_server_error);
            callback.onCallComplete(response);
        }
    }

    /**
     * Parses the create-cart reply into Create_CartData when status is 1.
     */
    private static void parseCreateCart(ResponseCallback callback, ApiResponse response) {
        if(response.status == 1){
            try {
                response.result     = new Gson().fromJson(response.rawBody,Create_CartData.class);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        callback.onCallComplete(response);

    }

    /**
     * Adds one package to an existing cart. cart_id is expected from an earlier cart fetch or
     * creation reply; this method does not check it.
     */
    public void addProductToCart(int cart_id, String package_id, String orderTypeid,
                                 String bmpPackageId, ResponseCallback callback){
        try {

            Map<String,String> params = new HashMap<>();
            params.put("cart_id",""+cart_id);
            params.put("package_id",package_id);
            params.put("order_type_id",orderTypeid);
            // Quantity is fixed at one; callers cannot add several copies in one call.
            params.put("quantity","1");
            params.put("product_id",""+AppConstants.productId);
            // TextUtils.isEmpty treats null and "" alike, so the bmp_package field is omitted in
            // both cases and sent only when it has text.
            if(!TextUtils.isEmpty(bmpPackageId)){
                params.put("bmp_package",bmpPackageId);
            }

            webService.post(
                    "https://api.learning.example/",
                    "cart/addProduct",
                    params,
                    response -> parseAddProductToCart(callback,response)
            );
        } catch (Exception e) {
            e.printStackTrace();
            ApiResponse response = new ApiResponse();
            response.status  = 0;
            response.message = context.getString(R.string.internal_server_error);
            callback.onCallComplete(response);
        }
    }

    /**
     * Parses the add-product reply into AddCartData when status is 1.
     */
    private static void parseAddProductToCart(ResponseCallback callback, ApiResponse response) {
        if(response.status == 1){
            try {
                response.result     = new Gson().fromJson(response.rawBody,AddCartData.class);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        callback.onCallComplete(response);

    }

    /**
     * Updates a cart line through a PUT. It uses the keys "cart" and "qty" rather than the
     * "cart_id" and "quantity" keys that addProductToCart sends.
     */
    public void updateCartDetails(int cart_id, String package_id, String bmpPackageId,  ResponseCallback callback){
        try {

            Map<String,String> params = new HashMap<>();
            params.put("cart",""+cart_id);
            params.put("package_id",package_id);
            params.put("qty","1");
            // Unlike addProductToCart, bmp_package is put whatever its value, including null or
            // "".
            params.put("bmp_package",bmpPackageId);
            webService.put(
                    "https://api.learning.example/",
                    "cart/updateCartDetails",
                    params,
                    response -> parseUpdateCartDetails(callback,response)
            );
        } catch (Exception e) {
            e.printStackTrace();
            ApiResponse response = new ApiResponse();
            response.status  = 0;
            response.message = context.getString(R.string.internal_server_error);
            callback.onCallComplete(response);
        }
    }

    /**
     * Reuses AddCartData for the update reply, so both cart-line endpoints feed the same model.
     */
    private static void parseUpdateCartDetails(ResponseCallback callback, ApiResponse response) {
        if(response.status == 1){
            try {
                response.result     = new Gson().fromJson(response.rawBody,AddCartData.class);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        callback.onCallComplete(response);

    }

    /**
     * Removes one or more packages from a user's cart with a DELETE whose body is a form-style
     * string, not a map.
     */
    public void deleteCartProducts(String userId, String packages_id, int order_type_id,
                                   ResponseCallback callback){

        try {
            // packages_id is a comma separated list, sent as indexed package_id[n] fields
            String[] packageIdArray = packages_id.split(",");
            // Accumulates one "&package_id[i]=" pair per id, indexed from zero in input order.
            String s="";
            for(int i=0;i<packageIdArray.length;i++){
                s += "&package_id["+i+"]="+packageIdArray[i];
            }
            s += "&product_id="+AppConstants.productId;
            // For userId "7", order_type_id 2 and packages_id "12,15" the data is
            // "user_id=7&order_type_id=2&package_id[0]=12&package_id[1]=15&product_id=" followed
            // by the product id.
            String data = "user_id="+userId+"&order_type_id="+order_type_id+s;
            webService.delete(
                    "https://api.learning.example/",
                    "cart/deleteProduct",
                    data,
                    response -> parseDeleteCartProducts(callback,response)
            );

        } catch (Exception e) {
            e.printStackTrace();
            ApiResponse response = new ApiResponse();
            response.status  = 0;
            response.message = context.getString(R.string.internal_server_error);
            callback.onCallComplete(response);
        }

    }

    /**
     * Parses the delete reply into Delete_cart when status is 1.
     */
    private static void parseDeleteCartProducts(ResponseCallback callback, ApiResponse response) {
        if(response.status == 1){
            try {
                response.result     = new Gson().fromJson(response.rawBody,Delete_cart.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        callback.onCallComplete(response);
    }

    /**
     * Asks whether the user already ordered a package, encoding every argument as a path segment.
     * The callback comes before forceAdd in the parameter list.
     */
    public void checkOrdered(String userId, String packageId, String orderTypeId,
                             ResponseCallback callback, String forceAdd){
        try {
            // For userId "7", packageId "3", orderTypeId "1" and forceAdd "0" the request path
            // becomes "orders/isordered/userId/7/packageId/3/orderTypeId/1/forceAdd/0".
            String data = userId+"/packageId/"+packageId+"/orderTypeId/"+orderTypeId+"/forceAdd/"+forceAdd;
            webService.get(
                    "https://api.learning.example/",
                    "orders/isordered/userId/"+data,
                    response -> parseCheckOrdered(callback,response)
            );
        } catch (Exception e) {
            e.printStackTrace();
            ApiResponse response = new ApiResponse();
            response.status  = 0;
            response.message = context.getString(R.string.internal_server_error);
            callback.onCallComplete(response);
        }
    }

    /**
     * Instead of a model, this handler extracts a single value from the reply.
     */
    private static void parseCheckOrdered(ResponseCallback callback, ApiResponse response) {

        if(response.status == 1){
            try {
                // Reads data.cnt from the JSON body as a String, so callers receive text, not a
                // number. If either key is missing the exception is printed and result stays
                // unset.
                response.result     = new JSONObject(response.rawBody).getJSONObject("data").getString("cnt");

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        callback.onCallComplete(response);
    }


    /**
     * Fetches a user's orders with a query string built from the user id, a fixed user type and
     * the product id.
     */
    public void fetchMyOrders(String userid, ResponseCallback callback) {

        try {
            // user_type_id is hard-coded to 4 for every order lookup from this client.
            String data = "id="+userid+"&user_type_id=4&product_id="+AppConstants.productId;
            webService.get(
                    "https://api.learning.example/orders/user?",
                    data,
                    response -> parseMyOrders(callback, response)
            );
        } catch (Exception e) {
            e.printStackTrace();
            ApiResponse response = new ApiResponse();
            response.status  = 0;
            response.message = context.getString(R.string.internal_server_error);
            callback.onCallComplete(response);
        }
    }

    /**
     * Parses the orders reply into MyOrderData when status is 1.
     */
    private static void parseMyOrders(ResponseCallback callback, ApiResponse response) {

        if (response.status == 1) {
            try {
                response.result = new Gson().fromJson(response.rawBody, MyOrderData.class);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        callback.onCallComplete(response);
    }


    /**
     * Fetches a user's saved addresses, with the user id placed in the path
     * "address/user/id/{userId}".
     */
    public void fetchAddresses(String userId, ResponseCallback callback){
        try {
            webService.get(
                    "https://api.learning.example/",
                    "address/user/id/"+userId,
                    response -> parseAddresses(callback,response)
            );
        } catch (Exception e) {
            e.printStackTrace();
            ApiResponse response = new ApiResponse();
            response.status  = 0;
            response.message = context.getString(R.string.internal_server_error);
            callback.onCallComplete(response);
        }
    }

    /**
     * Parses the address list into AddressData when status is 1.
     */
    private static void parseAddresses(ResponseCallback callback, ApiResponse response) {
        if(response.status == 1){
            try {
                response.result = new Gson().fromJson(response.rawBody,AddressData.class);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        callback.onCallComplete(response);
    }

    /**
     * Posts a new address. Country, state and city are passed as ids, which fetchStates and
     * fetchCities supply as lookup lists.
     */
    public void addAddress(String userId,  String personName, String line1, String line2,String country_id,
                           String state_id,String city_id,String zip,String contact_no,boolean isDefault,
                           ResponseCallback callback) {
        try {
            Map<String, String> params = new HashMap<>();
            // String concatenation turns a null argument into the text "null", so these fields are
            // never null in the map. person and phone are put as given and may be null.
            params.put("userId", "" + userId);
            params.put("line_one", "" + line1);
            params.put("line_two", "" + line2);
            params.put("country_id", "" + country_id);
            params.put("state_id", "" + state_id);
            params.put("city_id", "" + city_id);
            params.put("zip", "" + zip);
            params.put("person", personName);
            params.put("phone", contact_no);
            // The boolean is sent as the text "true" or "false".
            params.put("is_default", "" + isDefault);


            webService.post(
                    "https://api.learning.example/",
                    "address/add",
                    params,
                    response -> parseAddAddress(callback, response)
            );
        } catch (Exception e) {
            e.printStackTrace();
            ApiResponse response = new ApiResponse();
            response.status = 0;
            response.message = context.getString(R.string.internal_server_error);
            callback.onCallComplete(response);
        }
    }

    /**
     * Keeps the raw reply text as result without parsing it, so callers must read any id or
     * message from it themselves.
     */
    private static void parseAddAddress(ResponseCallback callback, ApiResponse response) {
        if (response.status == 1) {
            try {
                response.result = response.rawBody;

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        callback.onCallComplete(response);
    }

    /**
     * Looks up the states of a country, with the country id placed in the path.
     */
    public void fetchStates(String country_id, ResponseCallback callback) {
        try {
            webService.get(
                    "https://api.learning.example/",
                    "country/state/id/" + country_id,
                    response -> parseStates(callback, response)
            );
        } catch (Exception e) {
            e.printStackTrace();
            ApiResponse response = new ApiResponse();
            response.status  = 0;
            response.message = context.getString(R.string.internal_server_error);
            callback.onCallComplete(response);
        }
    }

    /**
     * States parse into OptionListResponse, while cities use NameListResponse, so the two lookups
     * return different model types.
     */
    private static void parseStates(ResponseCallback callback,ApiResponse response) {
        if(response.status == 1){
            try {
                response.result = new Gson().fromJson(response.rawBody,
                        OptionListResponse.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        callback.onCallComplete(response);
    }

     /**
      * Looks up the cities of a state, with the state id placed in the path.
      */
     public void fetchCities(String state_id, ResponseCallback callback) {

        try {
            webService.get(
                    "https://api.learning.example/",
                    "state/city/id/" + state_id,
                    response -> parseCities(callback, response)
            );
        } catch (Exception e) {
            e.printStackTrace();
            ApiResponse response = new ApiResponse();
            response.status  = 0;
            response.message = context.getString(R.string.internal_server_error);
            callback.onCallComplete(response);
        }
    }

    /**
     * Parses the city list into NameListResponse when status is 1.
     */
    private static void parseCities(ResponseCallback callback,ApiResponse response) {
        if(response.status == 1){
            try {
                response.result = new Gson().fromJson(response.rawBody,
                        NameListResponse.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        callback.onCallComplete(response);
    }


    /**
     * Edits an existing address through a PUT. The parameter order differs from addAddress: zip
     * comes before country_id here, so positional callers must match each signature separately.
     */
    public void updateAddress(String id,String userId,String personName, String line1, String line2,String zip,String country_id,
                              String state_id,String city_id,String contact_no,boolean isDefault,
                              ResponseCallback callback) {
        try {
            Map<String, String> params = new HashMap<>();
            // The address id identifies the row to change; the other fields mirror the keys sent
            // by addAddress.
            params.put("id", "" + id);
            params.put("userId", "" + userId);
            params.put("line_one", "" + line1);
            params.put("line_two", "" + line2);
            params.put("country_id", "" + country_id);
            params.put("state_id", "" + state_id);
            params.put("city_id", "" + city_id);
            params.put("zip", "" + zip);
            params.put("person", personName);
            params.put("phone", contact_no);
            params.put("is_default", "" + isDefault);


           // The path ends with a slash, unlike the other relative paths in this class.
           webService.put(
                    "https://api.learning.example/",
                    "address/update/",
                    params,
                    response -> parseUpdateAddress(callback, response)
           );

        } catch (Exception e) {
            e.printStackTrace();
            ApiResponse response = new ApiResponse();
            response.status  = 0;
            response.message = context.getString(R.string.internal_server_error);
            callback.onCallComplete(response);
        }
    }

    /**
     * Like the add handler, it exposes the unparsed reply text as result.
     */
    private static void parseUpdateAddress(ResponseCallback callback, ApiResponse response) {
        if (response.status == 1) {
            try {
                response.result = response.rawBody;

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        callback.onCallComplete(response);
    }




    /**
     * Deletes one address by numeric id, sent as a DELETE body string.
     */
    public void deleteAddress(int id,ResponseCallback callback){
        try {
            // For id 5 the body is "id=5".
            String data = "id="+id;
            webService.delete(
                    "https://api.learning.example/",
                    "address/delete",
                    data,
                    response -> parseDeleteAddress(callback,response)
            );
        } catch (Exception e) {
            e.printStackTrace();
            ApiResponse response = new ApiResponse();
            response.status  = 0;
            response.message = context.getString(R.string.internal_server_error);
            callback.onCallComplete(response);
        }

    }

    /**
     * Passes the raw reply text through as result on success.
     */
    private static void parseDeleteAddress(ResponseCallback callback, ApiResponse response) {
        if(response.status == 1){
            try {
                response.result = response.rawBody;

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        callback.onCallComplete(response);
    }

    /**
     * Places an order through "orders/create" using fixed values that mark it as a free coupon
     * order, with no external payment step.
     */
    public void createFreeCouponOrder(String user_id, String cart_id, String amount, int disc,
                                      String contact_no, String browser_info, String ip, String coupon_code,
                                      ResponseCallback callback){

        try {
            Map<String,String> params = new HashMap<>();
            params.put("userId",""+user_id);
            params.put("amount_paid",""+disc);
            params.put("discount",""+amount);
            params.put("cart_id",""+cart_id);
            params.put("coupon_code",coupon_code);
            // Payment method id 6, the fixed txnId and the "Free" method label are what
            // distinguish this order type from the cash-on-delivery call, which posts to the same
            // endpoint.
            params.put("payment_method_id","6");
            params.put("note","");
            params.put("status","1");
            params.put("created_by",user_id);
            // Builds the order number from a fixed prefix, the user id, "P" and the current epoch
            // milliseconds. For user "42" at 1234567 ms it is "SBM42P1234567".
            params.put("orderNumber","SBM"+user_id+"P"+System.currentTimeMillis());
            params.put("txnId","FREE_COUPON");
            params.put("payment_method","Free");
            // A fixed JSON literal is sent as the payment response in place of a gateway reply.
            params.put("payment_response","{\"status\":true,\"orderStatus\":\"In Process\",\"data\":{\"payment_mode\":\"online\"}}"+"");
            params.put("phone",""+contact_no);
            params.put("browser",""+browser_info);
            params.put("ip_address",""+ip);
            params.put("orderFrom","M");
            params.put("product", ""+AppConstants.productId);

            webService.post(
                    "https://api.learning.example/",
                    "orders/create",
                    params,
                    response -> parseCreateFreeCouponOrder(callback,response)
            );

        } catch (Exception e) {
            e.printStackTrace();
            ApiResponse response = new ApiResponse();
            response.status  = 0;
            response.message = context.getString(R.string.internal_server_error);
            callback.onCallComplete(response);
        }
    }

    /**
     * Returns the raw create-order reply text on success.
     */
    private static void parseCreateFreeCouponOrder(ResponseCallback callback, ApiResponse response) {
        if(response.status == 1){
            try {
                response.result = response.rawBody;

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        callback.onCallComplete(response);
    }

    /**
     * Places a cash-on-delivery order through the same "orders/create" endpoint as the free coupon
     * order, with payment method id 3.
     */
    public void createCashOnDeliveryOrder(String user_id, String cart_id, String txn_id, String amount, int disc,
                                             String contact_no, String browser_info, String ip, String coupon_code,
                                             ResponseCallback callback) {
        try {

            Map<String,String> params = new HashMap<>();
            params.put("userId",""+user_id);
            params.put("amount_paid",""+disc);
            params.put("discount",""+amount);
            params.put("cart_id",""+cart_id);

            // Null and empty coupon codes both become "", so the coupon_code key is present with a
            // non-null value.
            if(TextUtils.isEmpty(coupon_code)){
                params.put("coupon_code","");
            }else {
                params.put("coupon_code",coupon_code);
            }
            params.put("payment_method_id","3");
            params.put("note","");
            params.put("status","1");
            params.put("created_by",user_id);
            // Random.nextInt(99999999) returns 0 to 99999998, so after adding one the order number
            // lies between 1 and 99999999.
            params.put("orderNumber",""+(new Random().nextInt(99999999)+ 1));
            // The transaction id is the current epoch milliseconds as text, since there is no
            // gateway transaction.
            params.put("txnId",""+System.currentTimeMillis());
            params.put("payment_method","Cash On Delivry");
            params.put("payment_response","{\"status\":true,\"orderStatus\":\"In Process\",\"data\":{\"payment_mode\":\"online\"}}"+"");
            params.put("phone",""+contact_no);
            params.put("browser",""+browser_info);
            params.put("ip_address",""+ip);
            params.put("orderFrom","M");
            params.put("product",""+AppConstants.productId);

            webService.post(
                    "https://api.learning.example/",
                    "orders/create",
                    params,
                    response -> parseCashOnDeliveryOrder(callback,response)
            );
        } catch (Exception e) {
            e.printStackTrace();
            ApiResponse response = new ApiResponse();
            response.status  = 0;
            response.message = context.getString(R.string.internal_server_error);
            callback.onCallComplete(response);
        }
    }

    /**
     * Returns the raw create-order reply text on success.
     */
    private static void parseCashOnDeliveryOrder(ResponseCallback callback,ApiResponse response) {
        if(response.status == 1){
            try {
                response.result = response.rawBody;

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        callback.onCallComplete(response);
    }


    /**
     * Posts the package and user ids to fetch per-subject result analysis.
     */
    public void fetchSubjectAnalysis(String user_id, String package_id,
                                            ResponseCallback callback){
        try {
            Map<String,String> params = new HashMap<>();
            params.put("packageId",""+package_id);
            params.put("userId",""+user_id);
            webService.post(
                    "https://api.learning.example/",
                    "result/getSubjectAnalysis",
                    params,
                    response -> parseSubjectAnalysis(callback,response)
            );
        } catch (Exception e) {
            e.printStackTrace();
            ApiResponse response = new ApiResponse();
            response.status  = 0;
            response.message = context.getString(R.string.internal_server_error);
            callback.onCallComplete(response);
        }
    }

    /**
     * Subject analysis parses into Chapter_Analitics when status is 1.
     */
    private static void parseSubjectAnalysis(ResponseCallback callback, ApiResponse response) {
        if(response.status == 1){
            try {
                response.result     = new Gson().fromJson(response.rawBody,Chapter_Analitics.class);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        callback.onCallComplete(response);
    }

    /**
     * Sends the same two fields as fetchSubjectAnalysis, but to the quiz analysis endpoint.
     */
    public void fetchSubjectQuizAnalysis(String user_id, String package_id,
                                            ResponseCallback callback){
        try {
            Map<String,String> params = new HashMap<>();
            params.put("packageId",""+package_id);
            params.put("userId",""+user_id);
            webService.post(
                    "https://api.learning.example/",
                    "result/getSubjectQuizAnalysis",
                    params,
                    response -> parseSubjectQuizAnalysis(callback,response)
            );
        } catch (Exception e) {
            e.printStackTrace();
            ApiResponse response = new ApiResponse();
            response.status  = 0;
            response.message = context.getString(R.string.internal_server_error);
            callback.onCallComplete(response);
        }
    }

    /**
     * Quiz analysis parses into Testwise_Analitics, so the two analysis calls yield different
     * models.
     */
    private static void parseSubjectQuizAnalysis(ResponseCallback callback, ApiResponse response) {
        if(response.status == 1){
            try {
                response.result     = new Gson().fromJson(response.rawBody,Testwise_Analitics.class);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        callback.onCallComplete(response);
    }


    /**
     * Sends the same package and user fields to fetch question and answer counts for a package.
     */
    public void fetchPackageQaCount(String user_id, String package_id,
                                             ResponseCallback callback){
        try {
            Map<String,String> params = new HashMap<>();
            params.put("packageId",""+package_id);
            params.put("userId",""+user_id);
            webService.post(
                    "https://api.learning.example/",
                    "result/getPkgQACount",
                    params,
                    response -> parsePackageQaCount(callback,response)
            );
        } catch (Exception e) {
            e.printStackTrace();
           ApiResponse response = new ApiResponse();
            response.status  = 0;
            response.message = context.getString(R.string.internal_server_error);
            callback.onCallComplete(response);
        }
    }

    /**
     * Parses the count reply into PackageQAcount when status is 1.
     */
    private static void parsePackageQaCount(ResponseCallback callback,ApiResponse response) {
        if(response.status == 1){
            try {
                response.result     = new Gson().fromJson(response.rawBody,PackageQAcount.class);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        callback.onCallComplete(response);

    }
    /**
     * OTP
     * */
    private static void handleOtpSent(ResponseCallback callback, ApiResponse response) {
        // Hands the gateway reply on unchanged; no status check or parsing is done for a sent OTP.
        callback.onCallComplete(response);
    }

    /**
     * Sends an OTP text through an external SMS gateway. The message is the numeric OTP followed
     * by a localized string chosen by purpose, then the phone number and sender fields, split
     * across the two arguments of the get call.
     */
    public void sendOtp(boolean isForLogin, String phone, int otp, ResponseCallback callback){

        try {
            // Login and registration differ only in the string resource appended after the OTP and
            // in the handler; both handlers forward the reply unchanged.
            if(isForLogin) {
                webService.get(
                        "https://sms-gateway.example/httpmsgid/SMSSenders.aspx?UserID=YOUR_USER_ID&UserPass=YOUR_PASSWORD&Message=",
                        otp+context.getString(R.string.otp_req_cod) + phone + "&GSMID=YOUR_SENDER_ID",
                        response -> handleOtpSent(callback,response)
                );
            }else {
                webService.get(
                        "https://sms-gateway.example/httpmsgid/SMSSenders.aspx?UserID=YOUR_USER_ID&UserPass=YOUR_PASSWORD&Message=",
                        otp+context.getString(R.string.otp_req_reg) + phone + "&GSMID=YOUR_SENDER_ID",
                        response -> handleOtpResult(callback,response)
                );
            }
        } catch (Exception e) {
            e.printStackTrace();
            ApiResponse response = new ApiResponse();
            response.status  = 0;
            response.message = context.getString(R.string.internal_server_error);
            callback.onCallComplete(response);
        }
    }


    /**
     * Registration counterpart of handleOtpSent, with identical pass-through behavior.
     */
    private static void handleOtpResult(ResponseCallback callback, ApiResponse response) {
        callback.onCallComplete(response);

    }

    /**
     * Looks up a coupon by code through a GET with the query appended to the relative path.
     */
    public void fetchCouponInfo(String coupon, ResponseCallback callback){

        try {
            // Only the coupon is URL-encoded with UTF-8, so "SAVE 10" is sent as "SAVE+10". A null
            // coupon throws and is reported through the catch block.
            String data = "code="+ URLEncoder.encode(coupon,"UTF-8");
            webService.get(
                    "https://api.learning.example/",
                    "coupon/info?"+data,
                    response -> parseCouponInfo(callback,response)
            );
        } catch (Exception e) {
            e.printStackTrace();
            ApiResponse response = new ApiResponse();
            response.status  = 0;
            response.message = context.getString(R.string.internal_server_error);
            callback.onCallComplete(response);
        }
    }

    /**
     * Parses the coupon reply into CouponResponse when status is 1.
     */
    private static void parseCouponInfo(ResponseCallback callback,ApiResponse response) {
        if(response.status == 1){
            try {
                response.result     = new Gson().fromJson(response.rawBody,CouponResponse.class);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        callback.onCallComplete(response);
    }

    /**
     * Lists packages for a standard, optionally for a specific user.
     */
    public void fetchPackages(int standard, String userId, ResponseCallback callback){
        try {
            String data = "standardId="+standard;
            // An empty userId omits the user filter: standard 10 with "" gives "standardId=10",
            // while userId "42" gives "standardId=10&userId=42". A null userId throws and reaches
            // the catch block.
            if(!userId.equalsIgnoreCase("")){
                data += "&userId="+userId;
            }
            webService.get(
                    "https://api.learning.example/Subject/getPackagesByStandardSemester?",
                    data,
                    response -> parsePackages(callback,response)
            );
        } catch (Exception e) {
            e.printStackTrace();
            ApiResponse response = new ApiResponse();
            response.status  = 0;
            response.message = context.getString(R.string.internal_server_error);
            callback.onCallComplete(response);
        }
    }

    /**
     * Parses the package list into CustomTestPack when status is 1.
     */
    private static void parsePackages(ResponseCallback callback,ApiResponse response) {
        if(response.status == 1){
            try {
                response.result     = new Gson().fromJson(response.rawBody,CustomTestPack.class);

            }catch (Exception e){
                e.printStackTrace();
            }
        }
        callback.onCallComplete(response);
    }

    /**
     * Posts a caller-built parameter map to "orders/prePayment"; this client adds no fields of its
     * own.
     */
    public void prePayment(Map<String,String> params, ResponseCallback callback){
        try {
          webService.post(
                    "https://api.learning.example/",
                    "orders/prePayment",
                    params,
                    response -> handlePrePayment(callback,response)
            );
        } catch (Exception e) {
            e.printStackTrace();
            ApiResponse response = new ApiResponse();
            response.status  = 0;
            response.message = context.getString(R.string.internal_server_error);
            callback.onCallComplete(response);
        }

    }

    /**
     * Forwards the reply to the callback unchanged, so callers read status and rawBody directly.
     */
    private static void handlePrePayment(ResponseCallback callback,ApiResponse response) {
        callback.onCallComplete(response);
        int status = response.status;

    }


}
