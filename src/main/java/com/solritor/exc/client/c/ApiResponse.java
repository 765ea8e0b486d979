/*
 * Maps a JSON reply whose "state" object holds the status and whose "data" field holds the
 * payload; status code 0 means success.
 */
package com.solritor.exc.client.c;

import com.solritor.core.utils.gson.annotations.SerializedName;

public class ApiResponse<D> {

    @SerializedName("state")
    public ApiStatus status;

    @SerializedName("data")
    public D data;

    public boolean isSuccess() {
        return hasStatus(0);
    }

    /**
     * A missing status matches no code, so isSuccess is false as well.
     */
    public boolean hasStatus(int code) {
        if (status == null) {
            return false;
        }
        return status.code == code;
    }
}
