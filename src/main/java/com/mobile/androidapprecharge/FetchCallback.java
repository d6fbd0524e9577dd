/*
 * Receives LoginRequestTask's outcome: the body text, or a failure without detail.
 */
package com.mobile.androidapprecharge;

public interface FetchCallback {

    void onSuccess(String responseData);

    void onFailure();
}
