/*
 * Receives the four outcomes that Api.VolleyCallBack reports, each as one string.
 */
package com.galsavio.dell.swminspectionjava.API;

public interface VolleyCallback {
    public void onSuccess(String successresponse);
    void onFailure(String failureresponse);
    void onError(String errorresponse);
    void onException(String exceptionresponse);
}
