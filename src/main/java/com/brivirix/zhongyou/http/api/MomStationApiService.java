package com.brivirix.zhongyou.http.api;

import com.brivirix.zhongyou.request.CheckWlgsRequest;
import com.brivirix.zhongyou.request.InBoundRequest;
import com.brivirix.zhongyou.request.LoginRequest;
import com.brivirix.zhongyou.request.OutBoundRequest;
import com.brivirix.zhongyou.request.QueryPackDetailRequest;
import com.brivirix.zhongyou.request.QueryPacksRequest;
import com.brivirix.zhongyou.request.ReSendSmsRequest;
import com.brivirix.zhongyou.request.ReturnPackRequest;
import com.brivirix.zhongyou.request.UpdateShelfRowPackStartIndexRequest;
import com.brivirix.zhongyou.request.UploadCheckOutImgRequest;
import com.brivirix.zhongyou.response.MomStationResponse;
import com.brivirix.zhongyou.utils.LoginInfo;

import io.reactivex.Observable;

import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * <p>驿站后台 ZyBuilder 服务的请求接口</p>
 */
public interface MomStationApiService {

    /**
     * 账号密码登录
     * @param loginRequest 登录所用参数
     */
    @POST("ZyBuilder/Login")
    Observable<MomStationResponse> LoginWithPasswd(@Body LoginRequest loginRequest);

    /**
     * 出库前执行接口
     */
    @POST("ZyBuilder/BeforeCheckOut")
    Observable<MomStationResponse> BeforeCheckOut(@Body OutBoundRequest outBoundRequest);

    /**
     * 快件出库接口
     */
    @POST("ZyBuilder/NewCheckOut")
    Observable<MomStationResponse> NewCheckOut(@Body OutBoundRequest outBoundRequest);

    /**
     * 快件入库接口
     */
    @POST("ZyBuilder/CheckIn")
    Observable<MomStationResponse> CheckIn(@Body InBoundRequest check);

    /**
     * 校验物流公司接口参数
     */
    @POST("ZyBuilder/CheckWlgsApiPara")
    Observable<MomStationResponse> CheckWlgsApiPara(@Body CheckWlgsRequest check);

    /**
     * 查询快件列表接口
     */
    @POST("ZyBuilder/QueryPacks")
    Observable<MomStationResponse> QueryPacks(@Body QueryPacksRequest request);

    /**
     * 获取快件详情
     */
    @POST("ZyBuilder/QueryPackDetail")
    Observable<MomStationResponse> QueryPackDetail(@Body QueryPackDetailRequest check);

    /**
     * 更新货架行的包裹起始序号
     */
    @POST("ZyBuilder/UpdateShelfRowPackStartIndex")
    Observable<MomStationResponse> UpdateShelfRowPackStartIndex(@Body UpdateShelfRowPackStartIndexRequest instance);

    /**
     * 入库前的预查询接口
     */
    @POST("ZyBuilder/PreviousCheckIn")
    Observable<MomStationResponse> PreviousCheckIn(@Body LoginInfo request);

    /**
     * 退件接口
     */
    @POST("ZyBuilder/ReturnPack")
    Observable<MomStationResponse> ReturnPack(@Body ReturnPackRequest request);

    /**
     * 重新发送短信通知接口
     */
    @POST("ZyBuilder/ReSendSms")
    Observable<MomStationResponse> ReSendSms(@Body ReSendSmsRequest request);

    /**
     * 邮件入库校验接口
     */
    @POST("ZyBuilder/MailStorageCheckSumApi")
    Observable<MomStationResponse> MailStorageCheckSumApi(@Body InBoundRequest request);

    /**
     * 上传出库图片接口
     */
    @POST("ZyBuilder/UploadCheckOutImg")
    Observable<MomStationResponse> UploadCheckOutImg(@Body UploadCheckOutImgRequest request);
}
