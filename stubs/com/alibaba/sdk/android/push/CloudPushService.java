/*
 * Stand-in for the Alibaba Cloud push SDK's CloudPushService, which no registry serves here:
 * the calls the app makes; PushServiceFactory hands out the one in-memory service.
 */
package com.alibaba.sdk.android.push;

import android.content.Context;

public interface CloudPushService {
    void register(Context context, CommonCallback callback);

    void bindAccount(String account, CommonCallback callback);

    void unbindAccount(CommonCallback callback);
}
