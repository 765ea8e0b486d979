/*
 * Headless fragment that issues runtime permission requests for its activity and hands each result
 * to the GrantCallback of that request. requestPermission runs a task at once when the fragment is
 * attached, or queues it until onAttach. The task asks only for permissions not yet held and files
 * the callback under the joined names. onRequestPermissionsResult removes the callback by the same
 * key and reports the refused permissions, or reports that none were refused.
 */
package com.base.permission;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.pm.PackageManager;

import com.base.permission.callback.GrantCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PermissionFragment extends Fragment {
    private static final int REQUEST_CODE = 10001;
    /**
     * Tasks queued before attachment. onAttach runs them in order and does not remove them
     * afterwards.
     */
    private ArrayList<Runnable> pendingActions;
    private HashMap<String, GrantCallback> callbacks;
    private boolean attached;
    private String[] permissions;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.attached = true;

        try {
            // An exception from one task is printed, and the tasks after it in the list are not
            // run.
            if (this.pendingActions != null && !this.pendingActions.isEmpty()) {
                for(int i = 0; i < this.pendingActions.size(); ++i) {
                    this.pendingActions.get(i).run();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Activity activity = this.getActivity();
        // Only REQUEST_CODE is handled. Empty result arrays, which arrive when a request is
        // interrupted, are ignored.
        if (requestCode == REQUEST_CODE && grantResults != null && grantResults.length > 0) {
            List<String> refusedPermissions = new ArrayList<>();

            for(int i = 0; i < grantResults.length; ++i) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    refusedPermissions.add(permissions[i]);
                }
            }

            // The key joins the permissions this result answers, the same array the request sent,
            // so each answer reaches the callback of its own request.
            GrantCallback grantCallback = this.callbacks.remove(PermissionUtils.joinPermissions(permissions));
            // A non-empty refused list records the refusal in preferences and is passed to
            // onPermissionGranted. When all were granted, onPermissionDenied is called with no
            // arguments.
            if (refusedPermissions.size() > 0) {
                PermissionUtils.setHasRefused(activity);
                grantCallback.onPermissionGranted(refusedPermissions);
            } else {
                grantCallback.onPermissionDenied();
            }
        }

    }

    /**
     * checkSelfPermission and requestPermissions need API 23. The callback is kept under the key of
     * the permissions actually requested, which the result hands back.
     */
    @TargetApi(23)
    public void requestPermission(final Context context, final GrantCallback callback, final String[] permissions) {
        this.permissions = permissions;
        if (this.pendingActions == null) {
            this.pendingActions = new ArrayList();
        }

        if (this.callbacks == null) {
            this.callbacks = new HashMap();
        }

        Runnable requestTask = new Runnable() {
            public void run() {
                List<String> requestList = new ArrayList<>();
                for (String permission : permissions) {
                    if (context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                        requestList.add(permission);
                    }
                }

                if (requestList.size() > 0) {
                    String[] requested = requestList.toArray(new String[0]);
                    // Requesting the same set again before the answer arrives replaces the earlier
                    // callback in the map, so only the later callback is called.
                    PermissionFragment.this.callbacks.put(PermissionUtils.joinPermissions(requested), callback);
                    PermissionFragment.this.requestPermissions(requested, REQUEST_CODE);
                } else {
                    // Everything is already held, so it answers at once with onPermissionDenied
                    // and skips the system dialog, as PermissionHelper does.
                    callback.onPermissionDenied();
                }

            }
        };
        if (this.attached) {
            requestTask.run();
        } else {
            this.pendingActions.add(requestTask);
        }

    }
}
