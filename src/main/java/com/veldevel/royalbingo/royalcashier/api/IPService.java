/*
 * Single Retrofit call that fetches the host root, parsed as IpAddressResponse.
 */
package com.veldevel.royalbingo.royalcashier.api;

import com.veldevel.royalbingo.royalcashier.model.api.response.IpAddressResponse;

import retrofit2.Call;
import retrofit2.http.GET;

public interface IPService {

  @GET("/") Call<IpAddressResponse> getIpAddress();
}
