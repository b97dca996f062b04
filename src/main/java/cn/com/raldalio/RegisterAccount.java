/*
 * Exposes methods to a WebView's JavaScript that bind or unbind a push-service account and pull
 * web-content updates. update fetches a download listing page, collects zip links named with the
 * "ldc-" prefix, and compares their version strings with the one stored in version.txt in the
 * cache directory. When a newer one exists, loadFile downloads that zip, unpacks it into an h5
 * folder beside version.txt, records the new version and asks MainActivity to reload. Both network
 * steps run asynchronously through OkHttp callbacks, and failures are only printed.
 */
package cn.com.raldalio;

import android.util.Log;
import android.webkit.JavascriptInterface;

import com.alibaba.sdk.android.push.CloudPushService;
import com.alibaba.sdk.android.push.CommonCallback;
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;
import com.squareup.okhttp.Call;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Comparator;
import java.util.Date;
import java.util.TreeSet;

import org.apache.commons.io.FileUtils;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class RegisterAccount {
	CloudPushService pushService = PushServiceFactory.getCloudPushService();
    private static final String downloadUrl = "http://updates.example/dl/app";
    private static final String prefix = "ldc-";
    
    @JavascriptInterface
    public void registerAccount(final String account) {
	    // Binding is asynchronous and the result only reaches the log, so the JavaScript caller
	    // gets no success or failure back.
	    pushService.bindAccount(account, new CommonCallback(){
            @Override
            public void onSuccess(String response) {
            	Log.d("register", "注册账号成功：" + account);
            }
            @Override
            public void onFailed(String errorCode, String errorMessage) {
            	Log.d("register", "注册账号失败：" + account);
            }
        });
	}
	@JavascriptInterface
	public void unbindAccount(final String account) {
	    pushService.unbindAccount(new CommonCallback() {
	        @Override
	        public void onSuccess(String response) {
            	Log.d("unbindAccount", "解绑账号成功："+account);
	        }
	        @Override
	        public void onFailed(String errorCode, String errorMessage) {
            	Log.d("unbindAccount", "解绑账号失败："+account);
	        }
 	    });
	}
	/**
	 * Formats the fallback version as a 14-digit timestamp, year through seconds, so it compares
	 * as a string against listed versions.
	 */
	final static SimpleDateFormat sf = new SimpleDateFormat("yyyyMMddHHmmss");
    /**
     * Both directories are resolved when the class loads, so MainApplication.getAppContext must
     * already return a context by then. The external cache is preferred; the internal one is used
     * only when the external directory does not exist.
     */
    final static File extCacheDir = MainApplication.getAppContext().getExternalCacheDir();
    final static File cacheDir = MainApplication.getAppContext().getCacheDir();
    
	@JavascriptInterface
	public static void update() {
		System.out.println("mc update");
		final Date currTime = new Date();
		//联网取得版本列表
		OkHttpClient client = new OkHttpClient();
		Request request = new Request.Builder().url(downloadUrl).get().build();
		Call call = client.newCall(request);
		call.enqueue(new Callback() {
			@Override
			public void onFailure(Request request, IOException e) {
				System.out.println("mc000" + e.fillInStackTrace());
			}
			@Override
			public void onResponse(Response response) throws IOException {
				Document document = Jsoup.parse(response.body().string());
				Elements ele = document.select("a");
				if (ele != null && ele.size() > 0) {
					File versionFile = null;
					if (extCacheDir.exists()) {
						versionFile = new File(extCacheDir, "version.txt");
					} else if (cacheDir.exists()) {
						versionFile = new File(cacheDir, "version.txt");
					}
					System.out.println("版本记录文件路径："+versionFile.getAbsolutePath());
					if (!versionFile.exists()) {
						// 没有版本文件，则初始化版本
						versionFile.createNewFile();
					}
					// 读取存储的版本号
					BufferedReader in = new BufferedReader(new FileReader(versionFile));
					String version;
					version = in.readLine();
					in.close();
					// A missing or blank file yields the timestamp as the baseline; it is not
					// written back, since only loadFile writes version.txt.
					if (version == null || "".equals(version.trim())) {
						version = sf.format(currTime);
					}
					System.out.println("当前版本：" + version);
					
					// The reverse comparator keeps the set in descending string order and drops
					// duplicate names.
					TreeSet<String> versions = new TreeSet<String>(new Comparator<String>() {
						@Override
						public int compare(String o1, String o2) {
							return o2.compareTo(o1);
						}
					});
					for (Element element : ele) {
						String href = element.attr("href");
						// Links that also start with BuildConfig.download_prefix are excluded.
						// Example: "ldc-105.zip" becomes "105" once prefix and extension are
						// stripped.
						if (href.startsWith(prefix) && !href.startsWith(BuildConfig.download_prefix)) {
							 href = href.replace("ldc-", "").replace(".zip", "");
							 versions.add(href);
						}
					}
					System.out.println("版本列表:"+versions);
					// Because the set is descending, the first entry greater than the stored
					// version is the newest; if the first is not greater, none is. Example: stored
					// "110" with entries [120, 115] loads "120".
					for (String newVersion : versions) {
						if (version.compareTo(newVersion) < 0) {
							// 有新版本
							System.out.println("最新版本：" + newVersion);
							// Rebuilds the server file name from the stripped version, so "120"
							// requests "ldc-120.zip".
							loadFile(prefix + newVersion + ".zip",newVersion);
							break;
						}
					}
				}
			}
		});
	}
	
	private static void loadFile(final String file, final String version) {
		System.out.println("mc loadFile");
		OkHttpClient client = new OkHttpClient();
		Request request = new Request.Builder().url(downloadUrl + "/" +file).get().build();
		Call call = client.newCall(request);
		call.enqueue(new Callback() {
			@Override
			public void onFailure(Request request, IOException e) {
				System.out.println("mc000" + e.fillInStackTrace());
			}
			@Override
			public void onResponse(Response response) throws IOException {
				System.out.println("ExternalCacheDir:" + extCacheDir.getAbsolutePath() + ",exists:"+extCacheDir.exists());
				System.out.println("CacheDir:" + cacheDir.getAbsolutePath() + ",exists:"+cacheDir.exists());
				File patchFile = null;
				File h5RootFile = null;
				if (extCacheDir.exists()) {
					patchFile = new File(extCacheDir, file);
					h5RootFile = new File(extCacheDir, "h5");
				} else if (cacheDir.exists()) {
					patchFile = new File(cacheDir, file);
					h5RootFile = new File(cacheDir, "h5");
				}
				// The body is saved into the chosen cache directory, unpacked into h5 and deleted;
				// version.txt is written only after these steps complete.
				FileUtils.copyInputStreamToFile(response.body().byteStream(), patchFile);
				// 解压到 h5 目录
				Zipper.unzip(patchFile.getAbsolutePath(), h5RootFile.getAbsolutePath());
				// 删除补丁文件
				FileUtils.deleteQuietly(patchFile);
				File versionFile = null;
				if (extCacheDir.exists()) {
					versionFile = new File(extCacheDir, "version.txt");
				} else if (cacheDir.exists()) {
					versionFile = new File(cacheDir, "version.txt");
				}
				FileUtils.write(versionFile, version, "UTF-8");
				// Called from the OkHttp callback once the new files and version are in place.
				MainActivity.reLoad();
			}
		});
	}
}
