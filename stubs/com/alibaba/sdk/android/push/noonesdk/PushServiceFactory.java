/*
 * Stand-in for the Alibaba Cloud push SDK's PushServiceFactory, which no registry serves here.
 * It hands out one push service that keeps its state in memory, reaches no cloud and answers
 * each call through the callback it was given.
 */
package com.alibaba.sdk.android.push.noonesdk;

import android.content.Context;

import com.alibaba.sdk.android.push.CloudPushService;
import com.alibaba.sdk.android.push.CommonCallback;

public class PushServiceFactory {
    private static Context appContext;
    private static boolean registered;
    private static String boundAccount;

    private static final CloudPushService SERVICE = new CloudPushService() {
        @Override
        public void register(Context context, CommonCallback callback) {
            if (appContext == null) {
                callback.onFailed("NOT_INIT", "PushServiceFactory.init was not called");
                return;
            }
            registered = true;
            callback.onSuccess("registered " + appContext.getPackageName());
        }

        @Override
        public void bindAccount(String account, CommonCallback callback) {
            if (!registered) {
                callback.onFailed("NOT_REGISTERED", "register was not called");
            } else if (account == null || account.isEmpty()) {
                callback.onFailed("EMPTY_ACCOUNT", "account is empty");
            } else {
                boundAccount = account;
                callback.onSuccess("bound " + account);
            }
        }

        @Override
        public void unbindAccount(CommonCallback callback) {
            if (boundAccount == null) {
                callback.onFailed("NO_ACCOUNT", "no account is bound");
                return;
            }
            callback.onSuccess("unbound " + boundAccount);
            boundAccount = null;
        }
    };

    public static void init(Context context) {
        appContext = context;
    }

    public static CloudPushService getCloudPushService() {
        return SERVICE;
    }
}
