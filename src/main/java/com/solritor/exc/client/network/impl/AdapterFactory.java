/*
 * Retrofit call adapter factory that lets service methods return NewCall types. For such a return
 * type it wraps the underlying Retrofit Call in a NewCaller. The response type handed to Retrofit
 * is the second type argument, matching NewCaller's ParamT, DataT order.
 */
package com.solritor.exc.client.network.impl;

import com.solritor.exc.client.network.retrofit2.Call;
import com.solritor.exc.client.network.retrofit2.CallAdapter;
import com.solritor.exc.client.network.retrofit2.Retrofit;

import java.lang.annotation.Annotation;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

public class AdapterFactory extends CallAdapter.Factory {

    @Override
    public CallAdapter<?, NewCall> get(Type returnType, Annotation[] annotations, Retrofit retrofit) {
        // Declines every return type that is not a NewCall, so Retrofit's own adapters take it.
        Class<?> rawType = getRawType(returnType);
        if (!NewCall.class.isAssignableFrom(rawType)) {
            return null;
        }
        final Type responseType = getCallResponseType(returnType);
        return new CallAdapter<Object, NewCall>() {
            @Override
            public Type responseType() {
                return responseType;
            }

            @Override
            public NewCall adapt(Call call) {
                return new NewCaller(call);
            }
        };
    }

    private static Type getCallResponseType(Type returnType) {
        if (!(returnType instanceof ParameterizedType)) {
            throw new IllegalArgumentException(
                    "Call return type must be parameterized as Call<Foo> or Call<? extends Foo>");
        }
        // Index 1 picks DataT, so the return type needs a second type argument; for example,
        // NewCaller<LoginReq, ApiResponse<User>> makes the converter parse ApiResponse<User>.
        return getParameterUpperBound(1, (ParameterizedType) returnType);
    }
}
