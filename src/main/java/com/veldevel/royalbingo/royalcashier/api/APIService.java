/*
 * Declares the cashier's HTTP calls as a Retrofit interface. Each method returns an unexecuted
 * Call, which the caller runs with execute() or enqueue(), and Retrofit converts the response body
 * into the named response type. The paths have no leading slash, so they resolve beneath the path
 * of the base URL that the Retrofit instance is built with. POST and PATCH calls take a prebuilt
 * okhttp RequestBody, so the caller picks the content type and encoding. GET calls send no body.
 */
package com.veldevel.royalbingo.royalcashier.api;

import com.veldevel.royalbingo.royalcashier.model.Sample;
import com.veldevel.royalbingo.royalcashier.model.api.response.BuyCardResponse;
import com.veldevel.royalbingo.royalcashier.model.api.response.CardCheckResponse;
import com.veldevel.royalbingo.royalcashier.model.api.response.CardCheckoutResponse;
import com.veldevel.royalbingo.royalcashier.model.api.response.CardReprintResponse;
import com.veldevel.royalbingo.royalcashier.model.api.response.CashCloseResponse;
import com.veldevel.royalbingo.royalcashier.model.api.response.CashFundResponse;
import com.veldevel.royalbingo.royalcashier.model.api.response.CashLoginResponse;
import com.veldevel.royalbingo.royalcashier.model.api.response.DrawResultResponse;
import com.veldevel.royalbingo.royalcashier.model.api.response.DrawsResponse;
import com.veldevel.royalbingo.royalcashier.model.api.response.GenericResponse;
import com.veldevel.royalbingo.royalcashier.model.api.response.InsertCreditsResponse;
import com.veldevel.royalbingo.royalcashier.model.api.response.LoginResponse;
import com.veldevel.royalbingo.royalcashier.model.api.response.RegisterTemporaryResponse;
import com.veldevel.royalbingo.royalcashier.model.api.response.ReportResponse;
import com.veldevel.royalbingo.royalcashier.model.api.response.StatusResponse;
import com.veldevel.royalbingo.royalcashier.model.api.response.SyncResponse;
import com.veldevel.royalbingo.royalcashier.model.api.response.UpdateResponse;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.PATCH;
import retrofit2.http.POST;

/**
 * Retrofit builds the implementation at runtime from these annotations, so changing a path or verb
 * here changes the request that is actually sent.
 */
public interface APIService {
  @POST("register/card") Call<BuyCardResponse> buyCards(@Body RequestBody body);

  @POST("pos/status") Call<StatusResponse> getStatus(@Body RequestBody body);

  @POST("pos/card/check") Call<CardCheckResponse> cardCheck(@Body RequestBody body);

  @POST("pos/card/checkout") Call<CardCheckoutResponse> cardCheckout(@Body RequestBody body);

  @POST("pos/cash/login") Call<CashLoginResponse> cashLogin(@Body RequestBody body);

  @GET("pos/card/reprint") Call<CardReprintResponse> cardReprint();

  @POST("register/temporary") Call<RegisterTemporaryResponse> registerTemporary(
      @Body RequestBody body);

  @GET("pos/sync") Call<SyncResponse> synchronize();

  @GET("pos/ping") Call<GenericResponse> ping();

  @POST("pos/login") Call<LoginResponse> login(@Body RequestBody body);

  @POST("pos/credits/recharge") Call<InsertCreditsResponse> insertCredits(@Body RequestBody body);

  /**
   * The parameter name differs from the others, but it is still sent as the raw request body, and
   * the reply maps to Sample instead of a response type.
   */
  @POST("pos/test") Call<Sample> test(@Body RequestBody serviceInfo);

  @POST("pos/report") Call<ReportResponse> reportResponse(@Body RequestBody body);

  @POST("update") Call<UpdateResponse> update(@Body RequestBody body);

  /**
   * Closing and funding the cash use PATCH rather than POST, so the server route must accept that
   * verb.
   */
  @PATCH("pos/cash/close") Call<CashCloseResponse> cashClose(@Body RequestBody body);

  @PATCH("pos/cash/fund") Call<CashFundResponse> cashFund(@Body RequestBody body);

  /**
   * Both draw queries are parameterless GETs, so any filtering is up to the server.
   */
  @GET("pos/draws") Call<DrawsResponse> getDraws();

  @GET("pos/draw/result") Call<DrawResultResponse> getDrawResult();
}
