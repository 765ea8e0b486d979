/*
 * Declares the six POST endpoints the client calls. PropertyApiClient builds the implementation
 * with NewCaller.create, so each method returns a NewCaller typed by its request body and by the
 * ApiResponse wrapper that the reply is parsed into.
 */
package com.solritor.inland.net;

import com.solritor.exc.client.c.ApiResponse;
import com.solritor.exc.client.network.impl.NewCaller;
import com.solritor.exc.client.network.retrofit2.http.Body;
import com.solritor.exc.client.network.retrofit2.http.POST;
import com.solritor.inland.model.AppInfo;
import com.solritor.inland.model.AuthCode;
import com.solritor.inland.model.ExchangeRecord;
import com.solritor.inland.model.ExchangeStatus;
import com.solritor.inland.model.PropertyData;
import com.solritor.inland.model.PropertyProgress;
import com.solritor.inland.model.TaskBrief;
import com.solritor.inland.model.TaskData;
import com.solritor.inland.model.WechatUser;

import java.util.List;

public interface ApiService {
    /**
     * Paths are relative and are resolved against the base URL of the Retrofit instance the
     * implementation is built from. They are constants so the annotations below can refer to them.
     */
    String PATH_REFRESH_TOKEN = "sys/refreshToken";
    String PATH_INIT = "sys/android_init";
    String PATH_PROPERTY_UPDATE = "property/update";
    String PATH_EXCHANGE = "task/android_exchange";
    String PATH_BIND_WECHAT = "sys/android_bindwx";
    String PATH_ALL_HISTORY = "task/allHistory";

    /**
     * This request takes no body, so the parameter type is Object and the reply is read as a raw
     * ApiResponse with no data type.
     */
    @POST(PATH_REFRESH_TOKEN)
    NewCaller<Object, ApiResponse> refreshToken();

    @POST(PATH_INIT)
    NewCaller<AppInfo, ApiResponse<TaskData>> initDevice(@Body AppInfo appInfo);

    @POST(PATH_PROPERTY_UPDATE)
    NewCaller<PropertyProgress, ApiResponse<PropertyData>> updateProperty(@Body PropertyProgress propertyProgress);

    @POST(PATH_EXCHANGE)
    NewCaller<TaskBrief, ApiResponse<ExchangeStatus>> exchangeTask(@Body TaskBrief taskBrief);

    @POST(PATH_BIND_WECHAT)
    NewCaller<AuthCode, ApiResponse<WechatUser>> bindWechat(@Body AuthCode authCode);

    @POST(PATH_ALL_HISTORY)
    NewCaller<Object, ApiResponse<List<ExchangeRecord>>> getAllHistory();
}
