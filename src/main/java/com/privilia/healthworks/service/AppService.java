package com.privilia.healthworks.service;

import com.google.gson.JsonObject;
import com.privilia.healthworks.model.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * The employer's server: one call looks up the user, the event or the pass, the other submits an
 * assessment.
 */
public interface AppService {

    /**
     * Paths are relative to the base URL; both calls answer with an untyped JSON object.
     */
    @POST("lookupuser")
    Call<JsonObject> lookUpUser(@Body RequestBody body);

    @POST("submit")
    Call<JsonObject> submit(@Body RequestBody body);
}
