/*
 * Sets up process-wide state when the app starts: it keeps the application context in a static
 * field for classes that have no context of their own, then registers the device with the cloud
 * push service and only logs whether registration worked.
 */
package cn.com.raldalio;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.alibaba.sdk.android.push.CloudPushService;
import com.alibaba.sdk.android.push.CommonCallback;
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;

public class MainApplication extends Application {
    private static Context mAppContext;
    private static final String TAG = "Init";

    @Override
    public void onCreate() {
        super.onCreate();
        // Must be set before RegisterAccount or StartActivity is loaded, since their static
        // cache-directory fields read this context during class initialization.
        mAppContext = getApplicationContext();
        //初始化云推送通道
        initCloudChannel(this);
    }

    /*
     * 获取全局上下文对象
     * @return Context
     */
    public static Context getAppContext() {
        return mAppContext;
    }

    /**
     * 初始化云推送通道
     */
    private void initCloudChannel(Context applicationContext) {
    	PushServiceFactory.init(applicationContext);
    	CloudPushService pushService = PushServiceFactory.getCloudPushService();
    	pushService.register(applicationContext, new CommonCallback() {
            @Override
            public void onSuccess(String response) {
                Log.d(TAG, "初始化成功");
            }
            @Override
            public void onFailed(String errorCode, String errorMessage) {
                Log.d(TAG, "初始化失败 -- errorcode:" + errorCode + " -- errorMessage:" + errorMessage);
            }
        });
    }
}
