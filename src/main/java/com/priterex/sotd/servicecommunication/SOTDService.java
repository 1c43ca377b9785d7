/*
 * Retrofit endpoint that returns one page of SOTDResponse as an Observable; SOTDManager asks for
 * page 0 with size 400, and the Authorization header is built from SOTDServiceData.API_KEY.
 */
package com.priterex.sotd.servicecommunication;

import com.priterex.sotd.model.SOTDResponse;

import retrofit.http.GET;
import retrofit.http.Headers;
import retrofit.http.Query;

import rx.Observable;

public interface SOTDService {
    @GET("/collections/wjfmvjzo/resources")
    @Headers("Authorization: Token token=" + SOTDServiceData.API_KEY)
    public Observable<SOTDResponse> getSOTDResponse(@Query("page[number]") int page,
                                                    @Query("page[size]") int size);
}
