/*
 * Wraps ApiService calls with retry settings and delivers each result or error through a
 * ResponseDispatcher listener. Property updates are posted to one worker thread. Each holds
 * updateLock from just before sending until its final success or failure callback, so later
 * updates wait there. Each update sends lastSyncVersion as its dataVer. initDevice seeds that
 * value, property replies refresh it, and a -1001 status replays the update with the refreshed
 * value.
 */
package com.solritor.inland.net;

import android.os.Handler;
import android.os.HandlerThread;

import com.solritor.core.utils.Mutex;
import com.solritor.exc.client.b.ResponseDispatcher;
import com.solritor.exc.client.c.ApiResponse;
import com.solritor.exc.client.network.impl.CallbackCall;
import com.solritor.exc.client.network.impl.DelegateCallback;
import com.solritor.exc.client.network.impl.NetworkCallback;
import com.solritor.exc.client.network.impl.NewCaller;
import com.solritor.exc.client.network.retrofit2.Call;
import com.solritor.exc.client.network.retrofit2.Response;
import com.solritor.inland.manager.ApiClient;
import com.solritor.inland.model.AppInfo;
import com.solritor.inland.model.AuthCode;
import com.solritor.inland.model.ExchangeRecord;
import com.solritor.inland.model.ExchangeStatus;
import com.solritor.inland.model.PropertyData;
import com.solritor.inland.model.PropertyProgress;
import com.solritor.inland.model.TaskBrief;
import com.solritor.inland.model.TaskData;
import com.solritor.inland.model.WechatUser;

import java.util.ArrayList;
import java.util.List;

public class PropertyApiClient {
    /**
     * Acquired on workerThread before each update is sent. It is released from a network callback,
     * not on the thread that took it, once the update ends in a success other than -1001 or in a
     * failure.
     */
    private Mutex updateLock = new Mutex();
    /**
     * Created lazily on the first updateProperty call. workerThread was started in the
     * constructor, so getLooper() has a looper to return.
     */
    private Handler handler;
    private HandlerThread workerThread = new HandlerThread("propertyUpdate");
    private ApiService apiService;
    /**
     * Builds the single instance: it starts the worker thread and creates the ApiService proxy
     * from ApiClient's Retrofit, passing TokenRefreshCallback as the callback class.
     */
    private PropertyApiClient() {
        workerThread.start();
        apiService = NewCaller.create(ApiService.class,
                ApiClient.getInstance().getRetrofit(), TokenRefreshCallback.class);
    }

    public static PropertyApiClient getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Holder idiom: INSTANCE is created when this class is first loaded, which happens on the
     * first getInstance call.
     */
    static class InstanceHolder {
        public static PropertyApiClient INSTANCE = new PropertyApiClient();
    }

    /**
     * retryOnSuccess allows up to 3 retries 2000 ms apart, and retryOnFailed allows up to 10. The
     * call.retry() below asks for a retry when a reply is incomplete.
     */
    public void initDevice(final AppInfo appInfo, final ResponseDispatcher.Listener<TaskData> listener) {
        apiService.initDevice(appInfo)
            .retryOnSuccess(3, new DelegateCallback.RetryInterval() {
                @Override
                public long retryInterval(int retryTimes) {
                    return 2000;
                }
            })
            .retryOnFailed(10, new DelegateCallback.RetryInterval() {
                @Override
                public long retryInterval(int retryTimes) {
                    // Failure delay grows linearly with retryTimes; for example, 3 waits 6000 ms.
                    return 2000 * retryTimes;
                }
            })
            .enqueue(new NetworkCallback<AppInfo, ApiResponse<TaskData>>() {
                @Override
                public void onSuccess(CallbackCall<AppInfo, ApiResponse<TaskData>> call, Response<ApiResponse<TaskData>> response) {
                    ApiResponse<TaskData> res = response.body();
                    TaskData data = res.data;
                    // A reply is accepted only if it succeeded and carries all four parts.
                    // Anything else is retried instead of being passed to the listener.
                    if (!res.isSuccess() || data == null
                            || data.onlineParams == null || data.taskGroups == null
                            || data.userInfo == null || data.wxInfo == null ) {
                        call.retry();
                        return;
                    }
                    // Seeds the version that later property updates send as dataVer.
                    lastSyncVersion = data.getDataVer();
                    ResponseDispatcher.dispatch(listener, res);
                }

                @Override
                public void onFailed(Call<ApiResponse<TaskData>> call, Throwable throwable) {
                    ResponseDispatcher.dispatchError(listener, throwable);
                }
            });
    }

    public void updateProperty(final PropertyProgress propertyProgress, final ResponseDispatcher.Listener<PropertyData> listener) {
        if ( handler == null )
            handler = new Handler(workerThread.getLooper());

        // The lock is acquired on the worker thread, so a blocking acquire never stalls the
        // caller.
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    updateLock.acquire();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    updateLock.release();
                }
                // This is read after the lock is held, so the update sends the version left by the
                // previous update's reply.
                propertyProgress.dataVer = lastSyncVersion;
                apiService.updateProperty(propertyProgress)
                    .retryOnSuccess(2, null)
                    .enqueue(new NetworkCallback<PropertyProgress, ApiResponse<PropertyData>>() {
                        @Override
                        public void onSuccess(CallbackCall<PropertyProgress, ApiResponse<PropertyData>> call, Response<ApiResponse<PropertyData>> response) {
                            // This runs before the status check, so a -1001 replay below sends the
                            // version this reply carries.
                            applyVersionFromResponse(response);
                            ApiResponse<PropertyData> res = response.body();
                            // Stale data version: retry with the version the server returned
                            if (res.hasStatus(-1001)) {
                                PropertyProgress params = call.getParams();
                                params.dataVer = lastSyncVersion;
                                // The lock stays held across the replay, so later updates keep
                                // waiting.
                                call.setParams(params).retry();
                                return;
                            }
                            // The lock is released before dispatching, so the next queued update
                            // can take it as soon as this result is known.
                            updateLock.release();
                            ResponseDispatcher.dispatch(listener, res);
                        }

                        @Override
                        public void onFailed(Call<ApiResponse<PropertyData>> call, Throwable throwable) {
                            updateLock.release();
                            ResponseDispatcher.dispatchError(listener, throwable);
                        }
                    });
            }
        });
    }

    /**
     * Sends the updates one after another, starting each only from the previous one's onResult, so
     * the list is emptied from the front. A null or empty list does nothing, and null entries are
     * skipped. For example, with [a, null, b] it sends a, then after a's result drops null and
     * sends b.
     */
    public void updatePropertiesBatch(final ArrayList<PropertyProgress> propertyProgressList, final ResponseDispatcher.Listener<PropertyData> listener) {
        if (propertyProgressList == null || propertyProgressList.size() == 0) {
            return;
        }
        PropertyProgress nextProgress = propertyProgressList.remove(0);
        if (nextProgress == null) {
            updatePropertiesBatch(propertyProgressList, listener);
            return;
        }
        updateProperty(nextProgress, new ResponseDispatcher.Listener<PropertyData>() {
            @Override
            public void onResult(ResponseDispatcher.ErrorInfo error, PropertyData result) {
                if (listener != null) {
                    listener.onResult(error, result);
                }
                updatePropertiesBatch(propertyProgressList, listener);
            }

            @Override
            public void onError(Throwable t) {
                // There is no recursive call here, so any entries still in the list are not sent.
                ResponseDispatcher.dispatchError(listener, t);
            }
        });
    }

    /**
     * Static, so it is shared by every use of the client. It is written from the init and
     * property-update callbacks.
     */
    private static long lastSyncVersion;

    /**
     * Returns true and stores the version only when the body has data whose dataVer is neither 0
     * nor -1. Otherwise lastSyncVersion keeps its previous value.
     */
    private boolean applyVersionFromResponse(Response<ApiResponse<PropertyData>> response) {
        if (response == null || response.body() == null) {
            return false;
        }
        PropertyData respData = response.body().data;

        if (respData == null || respData.dataVer == 0
                || respData.dataVer == -1)
            return false;

        lastSyncVersion = respData.dataVer;
        return true;
    }

    /**
     * TokenRefreshCallback calls this to renew the token. Failed requests are retried up to 3
     * times, with no interval supplier given.
     */
    public void refreshToken(final ResponseDispatcher.Listener<Object> listener) {
        apiService.refreshToken().retryOnFailed(3, null)
            .enqueue(new NetworkCallback<Object, ApiResponse>() {
                @Override
                public void onSuccess(CallbackCall<Object, ApiResponse> call, Response<ApiResponse> response) {
                    ResponseDispatcher.dispatch(listener, response.body());
                }

                @Override
                public void onFailed(Call<ApiResponse> call, Throwable throwable) {
                    ResponseDispatcher.dispatchError(listener, throwable);
                }
            });
    }

    /**
     * This and the remaining calls follow one pattern: up to 3 retries after failure, then the
     * reply body or the error is handed to the listener unchanged.
     */
    public void exchangeTask(TaskBrief taskBrief, final ResponseDispatcher.Listener<ExchangeStatus> listener) {
        apiService.exchangeTask(taskBrief).retryOnFailed(3, null)
                .enqueue(new NetworkCallback<TaskBrief, ApiResponse<ExchangeStatus>>() {
                    @Override
                    public void onSuccess(CallbackCall<TaskBrief, ApiResponse<ExchangeStatus>> call, Response<ApiResponse<ExchangeStatus>> response) {
                        ResponseDispatcher.dispatch(listener, response.body());
                    }

                    @Override
                    public void onFailed(Call<ApiResponse<ExchangeStatus>> call, Throwable throwable) {
                        ResponseDispatcher.dispatchError(listener, throwable);
                    }
                });
    }

    public void bindWechat(final AuthCode authCode, final ResponseDispatcher.Listener<WechatUser> listener) {
        apiService.bindWechat(authCode).retryOnFailed(3, null)
            .enqueue(new NetworkCallback<AuthCode, ApiResponse<WechatUser>>() {
                @Override
                public void onSuccess(CallbackCall<AuthCode, ApiResponse<WechatUser>> call, Response<ApiResponse<WechatUser>> response) {
                    ResponseDispatcher.dispatch(listener, response.body());
                }

                @Override
                public void onFailed(Call<ApiResponse<WechatUser>> call, Throwable throwable) {
                    ResponseDispatcher.dispatchError(listener, throwable);
                }
            });

    }

    public void getAllHistory(final ResponseDispatcher.Listener<List<ExchangeRecord>> listener) {
        apiService.getAllHistory().retryOnFailed(3, null)
                .enqueue(new NetworkCallback<Object, ApiResponse<List<ExchangeRecord>>>() {
                    @Override
                    public void onSuccess(CallbackCall<Object, ApiResponse<List<ExchangeRecord>>> call, Response<ApiResponse<List<ExchangeRecord>>> response) {
                        ResponseDispatcher.dispatch(listener, response.body());
                    }

                    @Override
                    public void onFailed(Call<ApiResponse<List<ExchangeRecord>>> call, Throwable throwable) {
                        ResponseDispatcher.dispatchError(listener, throwable);
                    }
                });
    }
}
