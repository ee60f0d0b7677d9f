/*
 * Single-method callback through which API calls hand their ApiResponse back to the caller.
 */
package com.dalverix.studybuddy.callback;

import com.dalverix.studybuddy.webservice.ApiResponse;

/**
 * Receives the outcome of one API call, success or failure, as an ApiResponse.
 */
public interface ResponseCallback {

    void onCallComplete(ApiResponse response);
}
