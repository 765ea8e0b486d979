/*
 * Listens for connectivity-change broadcasts and acts only when a Wi-Fi or mobile connection is
 * present. It re-runs SdkManager initialization when the SDK is not ready and its last attempt
 * failed, and passes the outcome to the callback registered on SdkModule. Connectivity is checked
 * in two steps: getNetworkType reduces the active network to one of three codes, and
 * isNetworkConnected turns that code into a boolean.
 */
package com.solritor.inland.net;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.solritor.core.utils.DebugLog;
import com.solritor.exc.SdkModule;
import com.solritor.inland.manager.SdkManager;

public class NetWorkStateReceiver extends BroadcastReceiver
{
    /**
     * These codes are private to getNetworkType; only WIFI and MOBILE count as connected.
     */
    private final static int NETWORK_MOBILE = 0;
    private final static int NETWORK_WIFI = 1;
    private final static int NETWORK_NONE = -1;

    @Override
    public void onReceive(final Context context, Intent intent)
    {
        // Any other action delivered to this receiver is ignored.
        if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION))
        {
            if (!isNetworkConnected(getNetworkType(context))) {
                DebugLog.debug("NetBroadcastReceiver", "没有网络");
            }
            else{
                DebugLog.debug("NetBroadcastReceiver", "有网络");
                // With no callback registered there is nothing to report to, so no
                // re-initialization is attempted.
                if(SdkModule.getCallback() == null)
                {
                    return;
                }
                // Retry a failed initialization once the network is back
                if(!SdkManager.getInstance().isReady())
                {
                    // A manager that is not ready but is not marked as failed is left alone, so a
                    // new init starts only after a recorded failure.
                    if(SdkManager.getInstance().isInitFailed())
                    {
                        // getCallback() is read again inside each callback instead of being
                        // captured here, so the result goes to whichever callback is registered
                        // when init finishes.
                        SdkManager.getInstance().init(context, new SdkManager.InitCallback() {
                            @Override
                            public void onSuccess() {
                                SdkModule.getCallback().onSuccess();
                            }

                            @Override
                            public void onFailure() {
                                SdkModule.getCallback().onFailure();
                            }
                        });
                    }
                }
            }
        }
    }

    /**
     * Returns NETWORK_WIFI or NETWORK_MOBILE for a connected network of those types, and
     * NETWORK_NONE when there is no active network, when it is not connected, or when it is any
     * other type.
     */
    public int getNetworkType(Context context)
    {
        int netType = NETWORK_NONE;
        ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        if (networkInfo == null || !networkInfo.isConnected()) {
            return netType;
        }
        if(networkInfo.getType()==ConnectivityManager.TYPE_WIFI)
        {
            netType = NETWORK_WIFI;
        }
        else if(networkInfo.getType()==ConnectivityManager.TYPE_MOBILE)
        {
            netType = NETWORK_MOBILE;
        }
        return netType;
    }

    public boolean isNetworkConnected(int status) {
        if (status == NETWORK_WIFI) {
            return true;
        } else if (status == NETWORK_MOBILE) {
            return true;
        } else if (status == NETWORK_NONE) {
            return false;
        }
        return false;
    }
}
