/*
 * Builds service proxies whose methods add body replacement and retries on top of Retrofit. create
 * wraps the Retrofit implementation in a dynamic proxy. Each proxied call first invokes the
 * Retrofit method to get a NewCaller, through AdapterFactory. It then attaches a CallFactory that
 * can invoke that method again with a substituted @Body argument, plus a new DelegateCallback of
 * the given class. Callers may set retry limits with retryOnSuccess and retryOnFailed, then call
 * enqueue, which copies everything into the delegate and starts the first call.
 */
package com.solritor.exc.client.network.impl;

import com.solritor.core.utils.DebugLog;
import com.solritor.exc.client.network.retrofit2.Call;
import com.solritor.exc.client.network.retrofit2.Retrofit;
import com.solritor.exc.client.network.retrofit2.http.Body;

import java.lang.annotation.Annotation;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

public class NewCaller<ParamT, DataT> extends NewCall {
    private DelegateCallback delegateCallback;
    private CallFactory callFactory;
    private int retryTimesOnSuccess;
    private DelegateCallback.RetryInterval retryIntervalOnSuccess;
    private int retryTimesOnFailed;
    private DelegateCallback.RetryInterval retryIntervalOnFailed;

    protected NewCaller(Call call) {
        super(call);
    }

    /**
     * Every method of service must return a NewCaller type, because the handler casts each
     * Retrofit result to NewCaller.
     */
    public static <T> T create(final Class<T> service, final Retrofit retrofit, final Class<? extends DelegateCallback> delegateCallbackClass) {
        final Object retrofitApi = retrofit.create(service);

        return (T)Proxy.newProxyInstance(service.getClassLoader(),
                new Class[] { service },
                new InvocationHandler() {
                    @Override
                    public Object invoke(Object proxy, final Method method, final Object[] args) throws IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException {

                        // Finds the first parameter annotated with @Body; bodyIndex stays -1 when
                        // there is none.
                        boolean hasBody = false;
                        int bodyIndex = -1;
                        for (int j = 0; j < method.getParameterAnnotations().length; j++) {
                            Annotation[] annotations = method.getParameterAnnotations()[j];
                            for (Annotation annotation : annotations) {
                                if (annotation instanceof Body) {
                                    hasBody = true;
                                    bodyIndex = j;
                                }
                            }
                            if (hasBody) {
                                break;
                            }
                        }

                        final int finalBodyIndex = bodyIndex;
                        CallFactory callFactory = new CallFactory() {
                            @Override
                            public Call build() {
                                // Copies args before substituting so the original array is left
                                // unchanged; for example, with (token, body) and bodyIndex 1, the
                                // copy becomes (token, current params).
                                Object[] newArgs = args;
                                // With no args or no @Body parameter, the original arguments are
                                // sent unchanged.
                                if (args != null && finalBodyIndex != -1) {
                                    newArgs = args.clone();
                                    for (int i = 0; i < args.length; i++) {
                                        if (i == finalBodyIndex) {
                                            newArgs[i] = getParams();
                                        }
                                    }
                                }

                                try {
                                    // Looks up the same method on the Retrofit implementation by
                                    // name and parameter types, invokes it, and unwraps the new
                                    // Retrofit Call.
                                    NewCall newCall = (NewCall) retrofitApi.getClass().getMethod(method.getName(), method.getParameterTypes()).invoke(retrofitApi, newArgs);
                                    return newCall.getCall();
                                } catch (Exception e) {
                                    // A failed rebuild is logged and build returns null.
                                    DebugLog.error("NewCall", "callFactory build error", e);
                                }

                                return null;
                            }
                        };

                        if (bodyIndex != -1) {
                            // Seeds the factory with the body actually passed, so rebuilds resend
                            // it unless it is replaced.
                            callFactory.setParams(args[bodyIndex]);
                        }

                        // This first invocation uses the caller's own args, and its wrapped Call
                        // is what enqueue sends first.
                        NewCaller caller = (NewCaller) retrofitApi.getClass().getMethod(method.getName(), method.getParameterTypes()).invoke(retrofitApi, args);
                        caller.callFactory = callFactory;
                        // Each proxied invocation gets its own delegate, so retry counters and
                        // isRetrying are not shared between requests.
                        caller.delegateCallback = delegateCallbackClass.newInstance();
                        return caller;
                    }
                });
    }

    /**
     * Limits resends requested through CallbackCall.retry; the values are only stored here and
     * take effect when enqueue runs.
     */
    public NewCaller<ParamT, DataT> retryOnSuccess(int retryTimes,
                  DelegateCallback.RetryInterval retryInterval) {
        this.retryTimesOnSuccess = retryTimes;
        this.retryIntervalOnSuccess = retryInterval;
        return this;
    }

    /**
     * The defaults, 0 with a null interval, mean no failure retries; for example, retryOnFailed(2,
     * n -> n * 1000) waits 1 s, then 2 s.
     */
    public NewCaller<ParamT, DataT> retryOnFailed(int retryTimes,
                                DelegateCallback.RetryInterval retryInterval) {
        this.retryTimesOnFailed = retryTimes;
        this.retryIntervalOnFailed = retryInterval;
        return this;
    }

    /**
     * A Throwable thrown before the request is enqueued goes straight to callback.onFailed on the
     * calling thread, without being posted to the main thread.
     */
    public void enqueue(NetworkCallback<ParamT, DataT> callback) {
        try {
            if (this.callFactory == null) {
                // A NewCaller made only through the constructor, such as by AdapterFactory, has no
                // factory or delegate and fails here.
                throw new Throwable("callFactory is null");
            }

            if (this.delegateCallback == null) {
                throw new Throwable("delegateCallback is null");
            }

            // Retry options are rebuilt on every enqueue, so both counters start again at zero.
            this.delegateCallback.setCallFactory(callFactory);
            this.delegateCallback.setCallback(callback);
            this.delegateCallback.setRetryOptionsOnSuccess(
                    new DelegateCallback.RetryOptions(retryTimesOnSuccess, retryIntervalOnSuccess));
            this.delegateCallback.setRetryOptionsOnFailed(
                    new DelegateCallback.RetryOptions(retryTimesOnFailed, retryIntervalOnFailed));

            getCall().enqueue(this.delegateCallback);
        } catch (Throwable e) {
            callback.onFailed(getCall(), e);
        }
    }

    /**
     * Holds the current body and rebuilds the underlying Retrofit call; build runs again for every
     * retry.
     */
    static abstract class CallFactory<ParamT, DataT> {
        private ParamT params = null;

        public CallFactory<ParamT, DataT> setParams(ParamT params) {
            this.params = params;
            return this;
        }

        public ParamT getParams() {
            return this.params;
        }

        public abstract Call<DataT> build();
    }
}
