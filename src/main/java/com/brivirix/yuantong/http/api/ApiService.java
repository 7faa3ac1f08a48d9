/*
 * Declares the web service endpoints as Retrofit methods, each returning an RxJava Observable that
 * performs its request when subscribed and emits the parsed BaseResponse. newRandom, sendSms and
 * login take no headers. Every other call takes the same five headers (digest, orgCode, serialNo,
 * stationCode, token) plus a JSON body. Nothing here orders the calls or fills in headers: callers
 * pass every header value on each call.
 */
package com.brivirix.yuantong.http.api;

import com.brivirix.yuantong.request.CheckNormalOutStage;
import com.brivirix.yuantong.request.InBoundCheckRequest;
import com.brivirix.yuantong.request.InBoundRequest;
import com.brivirix.yuantong.request.LoginRequest;
import com.brivirix.yuantong.request.QueryRequest;
import com.brivirix.yuantong.request.ReSendRequest;
import com.brivirix.yuantong.request.RealAbOut;
import com.brivirix.yuantong.request.RealOut;
import com.brivirix.yuantong.request.SendSmsRequest;
import com.brivirix.yuantong.response.BaseResponse;
import com.brivirix.yuantong.response.BillInfoResponse;
import com.brivirix.yuantong.response.LoginResponse;
import com.brivirix.yuantong.response.OutCheckResponse;
import com.brivirix.yuantong.response.QueryResponse;
import com.brivirix.yuantong.response.YzmResponse;

import io.reactivex.Observable;

import java.util.List;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;

/**
 *@description: 远通网络请求接口
 **/
public interface ApiService {
    /**
     * A GET with no parameters; the payload is typed as YzmResponse inside the BaseResponse
     * wrapper.
     */
    @GET("op/newRandom")
    Observable<BaseResponse<YzmResponse>> newRandom();

    /**
     * Uses the raw BaseResponse with no type argument, so callers get no typed payload from this
     * call.
     */
    @POST("op/getSmsCodeByMobile")
    Observable<BaseResponse> sendSms(@Body SendSmsRequest sendSmsRequest);

    /**
     * Sent with no headers. Its LoginResponse payload has the same type that
     * YTConfig.loginResponse holds.
     */
    @POST("op/login")
    Observable<BaseResponse<LoginResponse>> login(@Body LoginRequest loginRequest);

    /**
     * The path is list, not under op/, so it resolves directly beneath the base URL. Each argument
     * is sent under its annotated header name regardless of parameter order, and Retrofit omits a
     * header whose value is null.
     */
    @POST("list")
    Observable<BaseResponse<List<QueryResponse>>> list(@Header("digest") String digest,@Header("orgCode") String orgCode,
                         @Header("serialNo") String serialNo,@Header("stationCode") String stationCode,@Header("token") String token
                         ,@Body QueryRequest queryRequest);
    /**
     * Returns a BillInfoResponse payload for one InBoundCheckRequest. InBoundRequest has a
     * checkFlag field, but nothing here makes this call a prerequisite for inBoundUpload.
     */
    @POST("op/inBoundCheck")
    Observable<BaseResponse<BillInfoResponse>> inBoundCheck(@Header("digest") String digest,@Header("orgCode") String orgCode,
                                                             @Header("serialNo") String serialNo,@Header("stationCode") String stationCode,@Header("token") String token
            ,@Body InBoundCheckRequest queryRequest);
    /**
     * The payload is typed as Object, so no typed result is exposed; callers can rely only on the
     * wrapper.
     */
    @POST("op/inBoundUpload")
    Observable<BaseResponse<Object>> inBoundUpload(@Header("digest") String digest,@Header("orgCode") String orgCode,
                                                            @Header("serialNo") String serialNo,@Header("stationCode") String stationCode,@Header("token") String token
            ,@Body InBoundRequest queryRequest);

    /**
     * Shares its body type and List<OutCheckResponse> payload with checkAbnormalOutStage; only the
     * path differs. Callers choose between the two by method, not by a field in the body.
     */
    @POST("op/checkNormalOutStage")
    Observable<BaseResponse<List<OutCheckResponse>>> checkNormalOutStage(@Header("digest") String digest,
                                                                         @Header("orgCode") String orgCode,
                                                                 @Header("serialNo") String serialNo,@Header("stationCode") String stationCode,@Header("token") String token
            ,@Body CheckNormalOutStage queryRequest);
    /**
     * Takes the same CheckNormalOutStage body as the normal check, despite that class's name.
     */
    @POST("op/checkAbnormalOutStage")
    Observable<BaseResponse<List<OutCheckResponse>>> checkAbnormalOutStage(@Header("digest") String digest,
                                                                         @Header("orgCode") String orgCode,
                                                                         @Header("serialNo") String serialNo,
                                                                         @Header("stationCode") String stationCode,
                                                                         @Header("token") String token
            ,@Body CheckNormalOutStage queryRequest);

    /**
     * Takes RealOut, while abnormalOutStage takes RealAbOut; both return an untyped Object
     * payload.
     */
    @POST("op/normalOutStage")
    Observable<BaseResponse<Object>> normalOutStage(@Header("digest") String digest,
                                                                           @Header("orgCode") String orgCode,
                                                                           @Header("serialNo") String serialNo,@Header("stationCode") String stationCode,@Header("token") String token
            ,@Body RealOut queryRequest);
    @POST("op/abnormalOutStage")
    Observable<BaseResponse<Object>> abnormalOutStage(@Header("digest") String digest,
                                                                           @Header("orgCode") String orgCode,
                                                                           @Header("serialNo") String serialNo,@Header("stationCode") String stationCode,@Header("token") String token
            ,@Body RealAbOut queryRequest);
    /**
     * The request is fixed by the annotation path upStage/batch, which lies outside op/; the Java
     * method name has no effect on what is sent.
     */
    @POST("upStage/batch")
    Observable<BaseResponse<Object>> reSendSms(@Header("digest") String digest,
                                                 @Header("orgCode") String orgCode,
                                                 @Header("serialNo") String serialNo,
                                                 @Header("stationCode") String stationCode,
                                                 @Header("token") String token
            ,@Body ReSendRequest reSendRequest);
}
