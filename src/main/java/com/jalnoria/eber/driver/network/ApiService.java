/*
 * Retrofit endpoints for the countries list, a verification request with a prebuilt body, and a
 * multipart profile update.
 */
package com.jalnoria.eber.driver.network;

import com.jalnoria.eber.driver.models.responsemodels.CountriesResponse;
import com.jalnoria.eber.driver.models.responsemodels.ProviderDataResponse;
import com.jalnoria.eber.driver.models.responsemodels.VerificationResponse;

import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.PartMap;

public interface ApiService {

    @GET("api/countries")
    Call<CountriesResponse> getCountries();

    @POST("api/verification")
    Call<VerificationResponse> verification(@Body RequestBody body);

    /**
     * Sends the picture as one file part and every other field as a named part from the map. The
     * paths are relative to the base URL set in ApiClient.
     */
    @Multipart
    @POST("api/provider/update")
    Call<ProviderDataResponse> updateProviderProfile(
            @Part MultipartBody.Part picture, @PartMap Map<String, RequestBody> fields);
}
