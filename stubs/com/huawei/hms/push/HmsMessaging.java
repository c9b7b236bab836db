// Stand-in for the Huawei HMS Push Kit, written for this app: turns push delivery on. The task
// succeeds when HuaweiMobileServicesUtil reports SUCCESS and fails with an ApiException otherwise.
package com.huawei.hms.push;

import android.content.Context;

import com.huawei.hmf.tasks.Task;
import com.huawei.hmf.tasks.TaskCompletionSource;
import com.huawei.hms.api.ConnectionResult;
import com.huawei.hms.api.HuaweiMobileServicesUtil;
import com.huawei.hms.common.ApiException;

public class HmsMessaging {

    private final Context context;

    private HmsMessaging(Context context) {
        this.context = context;
    }

    public static HmsMessaging getInstance(Context context) {
        Context application = context.getApplicationContext();
        return new HmsMessaging(application != null ? application : context);
    }

    public Task<Void> turnOnPush() {
        TaskCompletionSource<Void> source = new TaskCompletionSource<>();
        // No push service is contacted and the task is finished before it is returned; the
        // library's task completes asynchronously.
        int status = HuaweiMobileServicesUtil.isHuaweiMobileServicesAvailable(context);
        if (status == ConnectionResult.SUCCESS) {
            source.setResult(null);
        } else {
            source.setException(new ApiException(status, "HMS Core is not available"));
        }
        return source.getTask();
    }
}
