/*
 * Builds Volley HTTP requests for the store's API, sending a Gson-serialized body and parsing the
 * JSON reply into a caller-chosen class. Static factory methods pick the URL, HTTP method, body,
 * tag and response class, and the caller then passes the result to enqueue with a RequestQueue.
 * Each instance gets the same retry policy and skips Volley's response cache. One static access
 * token, set by participateContest, is shared by all instances and added as a header to every
 * request sent after it is set. parseNetworkResponse decodes the body and converts it with Gson,
 * turning decoding or syntax failures into a ParseError.
 */
package com.drararel.saravanastores.api;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonRequest;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.drararel.saravanastores.AppConstants;
import com.drararel.saravanastores.Model.AbstractResponse;
import com.drararel.saravanastores.Model.AddContest;
import com.drararel.saravanastores.Model.FeedbackRequest;
import com.drararel.saravanastores.Model.LoginResponse;
import com.drararel.saravanastores.Model.NotificationLogRequest;
import com.drararel.saravanastores.Model.OtpRequest;
import com.drararel.saravanastores.Model.ParticipateResponse;
import com.drararel.saravanastores.Model.PreferedStoreRequest;
import com.drararel.saravanastores.Model.VerifyBill;
import com.drararel.saravanastores.Model.VerifyBillResponse;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

/**
 * Gson-backed JSON request with chainable tag and response class setters.
 *
 * @param <T> Response class
 */
public class ApiRequest<T> extends JsonRequest {
    /**
     * Shared by every instance: participateContest writes it and getHeaders reads it, so once set
     * it goes out with all later requests, not only the participate call.
     */
    private static String accessToken;

    private static final Gson gson = new Gson();

    private static String baseUrl = AppConstants.BASE_URL + "sss/v3/";

    private static final String generateOtpUrl = baseUrl + "generateOtp";
    /**
     * Needs an integer filled in with String.format before use.
     */
    private static final String claimsUrl = baseUrl + "%d/claims";
    private static final String trxNoUrl = baseUrl + "customer/points/trxno";
    private static final String billNoUrl = baseUrl + "customer/points/billno";
    private static final String contestUrl = baseUrl + "customerID/contest";
    /**
     * Formatted with the customer id and the contest entry id, e.g. 7 and "12" give
     * ".../contest/participate/7/12".
     */
    private static final String participateUrl = baseUrl + "contest/participate/%d/%s";
    private static final String deviceTokenUrl = baseUrl + "push/devicetoken";
    private static final String preferredStoreUrl = baseUrl + "PreferredStore";
    private static final String feedbackUrl = baseUrl + "feedback";

    /**
     * Gson's target type in parseNetworkResponse, so it must be set before the request is
     * enqueued.
     */
    private Class<T> responseClass;

    /**
     * Get request by path url
     *
     * @param url
     * @param listener
     * @param errorListener
     */
    public ApiRequest(final String url, final Response.Listener<T> listener, final Response.ErrorListener errorListener) {
        // Uses GET with no body.
        this(Method.GET, url, listener, errorListener);
    }

    public ApiRequest(final int requestMethod, final String url, final Response.Listener<T> listener, final Response.ErrorListener errorListener) {
        this(requestMethod, url, null, listener, errorListener);
    }

    public ApiRequest(final int requestMethod, final String url, final Object postObject, final Response.Listener<T> listener, final Response.ErrorListener errorListener) {
        // The body is the Gson JSON form of postObject.
        super(requestMethod, url, gson.toJson(postObject), listener, errorListener);

        // Starts with a 5000 ms timeout and allows 3 retries; Volley adds timeout times the
        // multiplier on each retry, so a multiplier of 1.0 doubles it: 5 s, 10 s, 20 s, 40 s over
        // up to four attempts.
        setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1.0F));
        // Replies are never stored in or served from Volley's cache, so each call reaches the
        // server.
        setShouldCache(false);
    }

    /**
     * Returns the raw type so calls can chain after withTag.
     */
    public ApiRequest setResponseClass(Class<T> clazz) {
        responseClass = clazz;
        return this;
    }

    // Cancels any pending request with the same tag before adding this one.
    public void enqueue(RequestQueue queue) {
        // Volley rejects a null tag here, so withTag must be called first; any pending request
        // with the same tag is dropped, leaving only the newest one per tag.
        queue.cancelAll(getTag());
        queue.add(this);
    }

    public ApiRequest withTag(String tag) {
        super.setTag(tag);
        return this;
    }


    /**
     * Shares the "profileDetails" tag with verifyBillByTrx, so enqueuing either cancels a pending
     * request from the other.
     */
    public static ApiRequest verifyBillByBillNo(VerifyBill verifyBill, Response.Listener<VerifyBillResponse> listener, GenericErrorListener errorListener) {
        return new ApiRequest<>(Method.POST, billNoUrl, verifyBill, listener, errorListener)
                .withTag("profileDetails")
                .setResponseClass(VerifyBillResponse.class);
    }

    public static ApiRequest verifyBillByTrx(VerifyBill verifyBill, Response.Listener<VerifyBillResponse> listener, GenericErrorListener errorListener) {
        return new ApiRequest<>(Method.POST, trxNoUrl, verifyBill, listener, errorListener)
                .withTag("profileDetails")
                .setResponseClass(VerifyBillResponse.class);
    }

    public static ApiRequest setPreferredStore(PreferedStoreRequest preferedStoreRequest, Response.Listener<AbstractResponse> listener, Response.ErrorListener errorListener) {
        return new ApiRequest<>(Method.POST, preferredStoreUrl, preferedStoreRequest, listener, errorListener)
                .withTag("PREFERRED STORE")
                .setResponseClass(AbstractResponse.class);
    }

    /**
     * Shares its tag with loginWithUrl, so an OTP request and a login request cancel each other
     * when enqueued.
     */
    public static ApiRequest requestOtp(OtpRequest otpRequest, Response.Listener<LoginResponse> listener, Response.ErrorListener errorListener) {
        return new ApiRequest(Method.POST, generateOtpUrl, otpRequest, listener, errorListener)
                .withTag(OtpRequest.class.getSimpleName())
                .setResponseClass(LoginResponse.class);
    }

    /**
     * A plain GET to a full URL given by the caller, parsed as a LoginResponse.
     */
    public static ApiRequest loginWithUrl(String loginUrl, Response.Listener<LoginResponse> listener, Response.ErrorListener errorListener) {
        return new ApiRequest(loginUrl, listener, errorListener)
                .withTag(OtpRequest.class.getSimpleName())
                .setResponseClass(LoginResponse.class);
    }

    /**
     * Uses the same "ADD CONTEST" tag as addContest, so the two cancel each other when enqueued.
     */
    public static ApiRequest registerDeviceToken(NotificationLogRequest notificationLogRequest, Response.Listener<AbstractResponse> listener, Response.ErrorListener errorListener) {
        return new ApiRequest(Method.POST, deviceTokenUrl, notificationLogRequest, listener, errorListener)
                .withTag("ADD CONTEST")
                .setResponseClass(AbstractResponse.class);
    }

    public static ApiRequest submitFeedback(FeedbackRequest notificationLogRequest, Response.Listener<AbstractResponse> listener, Response.ErrorListener errorListener) {
        return new ApiRequest(Method.POST, feedbackUrl, notificationLogRequest, listener, errorListener)
                .withTag("FEEDBACK")
                .setResponseClass(AbstractResponse.class);
    }

    public static ApiRequest addContest(AddContest addContest, Response.Listener<AbstractResponse> listener, GenericErrorListener errorListener) {
        return new ApiRequest(Method.POST, contestUrl, addContest, listener, errorListener)
                .withTag("ADD CONTEST")
                .setResponseClass(AbstractResponse.class);
    }

    public static ApiRequest participateContest(int customerId, String contestEntryId, String accessToken, Response.Listener<ParticipateResponse> listener, Response.ErrorListener errorListener) {
        final String PARTICIPATE_TAG = "ContestEntryID";
        // For example, customerId 7 and contestEntryId "12" give baseUrl +
        // "contest/participate/7/12".
        String participateUrlFormatted = String.format(participateUrl, customerId, contestEntryId);
        // Sets the static token before the request is built, so this request and every later one
        // send the "accesstoken" header.
        ApiRequest.accessToken = accessToken;
        return new ApiRequest(participateUrlFormatted, listener, errorListener)
                .withTag(PARTICIPATE_TAG)
                .setResponseClass(ParticipateResponse.class);
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        try {
            // Decodes the bytes with the charset from the Content-Type header; Volley falls back
            // to ISO-8859-1 when the header names none.
            String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
            return Response.success(gson.fromJson(json, responseClass), HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            // Both failure kinds become a ParseError, so the error listener receives them instead
            // of the success listener.
            return Response.error(new ParseError(e));
        } catch (JsonSyntaxException e) {
            return Response.error(new ParseError(e));
        }
    }


    @Override
    public int compareTo(Object o) {
        // Every request compares equal, so priority and sequence number no longer decide the order
        // in which requests leave Volley's queue.
        return 0;
    }

    @Override
    public Map<String, String> getHeaders() {
        // A new map on each call; without a token, the request is sent with no extra headers.
        HashMap<String, String> headers = new HashMap<>();
        if (accessToken != null) {
            headers.put("accesstoken", accessToken);
        }
        return headers;
    }
}
