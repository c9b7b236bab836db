// Stand-in for the Huawei HMS task library (hmf-tasks), written for this app: the callback a
// Task runs once it has finished, successfully or not.
package com.huawei.hmf.tasks;

public interface OnCompleteListener<TResult> {

    void onComplete(Task<TResult> task);
}
