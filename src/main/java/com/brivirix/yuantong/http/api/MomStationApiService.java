/*
 * Declares the relay's Retrofit endpoints under the MomStation/ prefix, each returning the same
 * MomStationResponse wrapped in an Observable that makes its request when subscribed. The
 * image-code, SMS and login calls are GETs whose values travel as query parameters. The package
 * operations are POSTs with JSON bodies. DoBatchStageRequest and OutBoundUploadRequest extend
 * MomStationBaseRequest, so they carry the user identity inside the body rather than in headers.
 * QueryStationPurse posts a bare ThisUserBean.
 */
package com.brivirix.yuantong.http.api;

import com.brivirix.yuantong.request.DoBatchStageRequest;
import com.brivirix.yuantong.request.MomStationBaseRequest;
import com.brivirix.yuantong.request.OutBoundCheckRequest;
import com.brivirix.yuantong.request.OutBoundUploadRequest;
import com.brivirix.yuantong.request.PutIn1stRequest;
import com.brivirix.yuantong.request.PutIn2ndRequest;
import com.brivirix.yuantong.request.SearchPackageRequest;
import com.brivirix.yuantong.request.SendPickUpMsgRequest;
import com.brivirix.yuantong.request.UpdatePickUpRuleRequest;
import com.brivirix.yuantong.response.MomStationResponse;

import io.reactivex.Observable;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface MomStationApiService {
    @GET("MomStation/GetRandomImg")
    Observable<MomStationResponse> GetRandomImg();

    /**
     * Both values go into the query string, URL-encoded by Retrofit; a null argument drops that
     * parameter from the URL.
     */
    @GET("MomStation/CheckImgCode")
    Observable<MomStationResponse> CheckImgCode(@Query("imgUuid")
 String imgUuid, @Query("imgValue")
                                                String imgValue);

    /**
     * Takes a single phoneNo query parameter; the outcome is reported only through the common
     * MomStationResponse.
     */
    @GET("MomStation/SendMsg")
    Observable<MomStationResponse> SendMsg(@Query("phoneNo")
                                                   String phoneNo);
    /**
     * The third query key is seriaNo exactly as written, and the server receives that key.
     * LoginWithPasswd uses the same key.
     */
    @GET("MomStation/SmsLogin")
    Observable<MomStationResponse> SmsLogin(@Query("phoneNo")
                                     String phoneNo,@Query("smsCode")
                                                   String smsCode,@Query("seriaNo")
                                     String seriaNo);

    /**
     * Same three-parameter shape as SmsLogin, with passwd in place of smsCode; all three values
     * are sent in the query string.
     */
    @GET("MomStation/LoginWithPasswd")
    Observable<MomStationResponse> LoginWithPasswd(@Query("phoneNo")
                                            String phoneNo,@Query("passwd")
                                                   String passwd,@Query("seriaNo")
                                            String seriaNo);

    /**
     * PutIn2nd and PutIn3rd post the same PutIn2ndRequest type to different paths, so callers
     * select the step by method rather than by a field in the body.
     */
    @POST("MomStation/PutIn2nd")
    Observable<MomStationResponse> PutIn2nd(@Body
                                                    PutIn2ndRequest putIn2ndRequest);
    /**
     * Shares its body type with PutIn2nd; only the path differs.
     */
    @POST("MomStation/PutIn3rd")
    Observable<MomStationResponse> PutIn3rd(@Body
                                                    PutIn2ndRequest putIn2ndRequest);

    /**
     * Takes one waybillNo query parameter; its result has the same untyped MomStationResponse type
     * as every other call here.
     */
    @GET("MomStation/GetLogisticsInfo")
    Observable<MomStationResponse> GetLogisticsInfo(@Query("waybillNo")
                                                    String waybillNo);
//运单号查询
    @POST("MomStation/QueryPackageByWaybillNo")
    Observable<MomStationResponse> SearchPackageListByWaybillNo(@Body
                                                        SearchPackageRequest searchPackageRequest);
    //电话号查询
    @POST("MomStation/QueryPackageByPhoneNo")
    Observable<MomStationResponse> SearchPackageListByPhoneNo(@Body
                                                    SearchPackageRequest searchPackageRequest);
    //取件码查询
    @POST("MomStation/QueryPackageByPickUpNo")
    Observable<MomStationResponse> SearchPackageListByPickUpNo(@Body
                                                    SearchPackageRequest searchPackageRequest);
    //重新发送驿站短信
    @POST("MomStation/SendPickUpMsg")
    Observable<MomStationResponse> SendPickUpMsg(@Body
                                                    SendPickUpMsgRequest searchPackageRequest);
    //驿站流水
    @POST("MomStation/QueryStationPurse")
    Observable<MomStationResponse> QueryStationPurse(@Body
                                                             MomStationBaseRequest.ThisUserBean thisUser);
    //收益转余额
    @POST("MomStation/UpdateIncomeSwitch")
    Observable<MomStationResponse> updatePickUpCodeRule(@Body
                                                         UpdatePickUpRuleRequest searchPackageRequest);
    //执行批量入库&&柜机出库操作
    @POST("MomStation/DoBatchStageAndCabinetOutBound")
    Observable<MomStationResponse> DoBatchStageAndCabinetOutBound(@Body
                                                        DoBatchStageRequest doBatchStageRequest);
    //执行入库
    @POST("MomStation/PutIn1st")
    Observable<MomStationResponse> PutIn1st(@Body
                                                        PutIn1stRequest doBatchStageRequest);
    /**
     * Its result has the same generic MomStationResponse type as every relay call; any check data
     * must be extracted by the caller.
     */
    @POST("MomStation/OutBoundCheck")
    Observable<MomStationResponse> OutBoundCheck(@Body
                                                        OutBoundCheckRequest doBatchStageRequest);
    /**
     * The body embeds an OutBoundCheckResDataField0 from the response package, so a caller can
     * place check data into the upload as-is.
     */
    @POST("MomStation/OutBoundUpload")
    Observable<MomStationResponse> OutBoundUpload(@Body
                                                        OutBoundUploadRequest doBatchStageRequest);
}
