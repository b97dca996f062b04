/*
 * Splash screen that fades in its root layout and, while the fade runs, checks a download listing
 * for a newer web-content package before opening MainActivity. checkVersion and checkApkVersion
 * parse links named "ldc-pro-<label>-<version>" into a descending map and post a message to
 * mHandler when one is newer than the current version; the handler shows a dialog whose confirm
 * button calls downLoadFile. The download unpacks the zip into an h5 folder in the cache
 * directory, records the version in version.txt and enters home. Declined updates and network
 * failures also end in enterHome, which replaces this activity with MainActivity.
 */
package cn.com.raldalio;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.RequiresApi;
import android.support.v7.app.AppCompatActivity;
import android.view.animation.AlphaAnimation;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.squareup.okhttp.Call;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.zyao89.view.zloading.ZLoadingDialog;
import com.zyao89.view.zloading.Z_TYPE;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.Comparator;
import java.util.Map;
import java.util.TreeMap;

import org.apache.commons.io.FileUtils;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class StartActivity extends AppCompatActivity {
	private RelativeLayout rl_root;
	/**
	 * Message codes for mHandler; each branch ends either in the update dialog or in enterHome.
	 */
	protected static final int UPDATE_APK_VERSION = 99;
	protected static final int UPDATE_VERSION = 100;
	protected static final int ENTER_HOME = 101;
	protected static final int URL_ERROR = 102;
	protected static final int IO_ERROR = 103;
	protected static final int JSON_ERROR = 104;
	private static final String downloadUrl = "http://updates.example/dl/app";
	/**
	 * Links must start with this prefix to count as versions, and downLoadFile requests are
	 * rebuilt with it.
	 */
	private static final String prefix = "ldc-pro-";
	// 服务器返回的信息
	private static String message;
	/**
	 * Resolved at class load from MainApplication's context; the external cache is preferred and
	 * the internal one is used only when the external directory does not exist.
	 */
	static final File extCacheDir = MainApplication.getAppContext().getExternalCacheDir();
	static final File cacheDir = MainApplication.getAppContext().getCacheDir();

	/**
	 * Network callbacks run off the main thread, so results are posted here to show dialogs and
	 * toasts on the thread this Handler was created on.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Both update codes show the same dialog, built from the version and versionStr
			// entries of the message data.
			case UPDATE_APK_VERSION:
				// 显示升级对话框
				showUpdateDialog(String.valueOf(msg.getData().get("version")),String.valueOf(msg.getData().get("versionStr")));
				break;
			case UPDATE_VERSION:
				// 显示升级对话框
				showUpdateDialog(String.valueOf(msg.getData().get("version")),String.valueOf(msg.getData().get("versionStr")));
				break;
			case ENTER_HOME:
				// 进入 主界面
				enterHome();
				break;
			// Error codes show a short toast and still continue to MainActivity, so a failed check
			// does not stop startup.
			case URL_ERROR:
				Toast.makeText(StartActivity.this, "url异常", Toast.LENGTH_SHORT).show();
				enterHome();
				break;
			case IO_ERROR:
				Toast.makeText(StartActivity.this, "读取异常", Toast.LENGTH_SHORT).show();
				enterHome();
				break;
			case JSON_ERROR:
				Toast.makeText(StartActivity.this, "json解析异常", Toast.LENGTH_SHORT).show();
				enterHome();
				break;
			}
		}
	};

	// 升级对话框
	protected void showUpdateDialog(final String version,final String versionStr) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("发现新版本："+versionStr);
		builder.setMessage(message);
		// 当点确定按钮时,开始更新
		builder.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// 从服务器下载更新包
				ZLoadingDialog d = new ZLoadingDialog(StartActivity.this);
				d.setLoadingBuilder(Z_TYPE.SNAKE_CIRCLE)//设置类型
			     .setLoadingColor(Color.BLUE)//颜色
			     .setHintText("Loading...")
			     .setHintTextSize(16) // 设置字体大小
			     .setHintTextColor(Color.GRAY)  // 设置字体颜色
			     .setDurationTime(0.5) // 设置动画时间百分比 - 0.5倍
			     .setDialogBackgroundColor(Color.parseColor("#111111")) // 设置背景色
			     .show();
				// Rebuilds the file name from its parsed parts: versionStr "2.1" and version "105"
				// give "ldc-pro-2.1-105.zip".
				downLoadFile(prefix+versionStr+"-"+version + ".zip",version);
			}
		});
		// 当点取消按钮时进行
		builder.setNegativeButton("稍后再说 ", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// 取消升级,直接进入主界面
				enterHome();
			}
		});
		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				// 取消升级,直接进入主界面
				enterHome();
				dialog.dismiss();
			}
		});
		builder.show();
	}

	public void checkVersion() {
		System.out.println("mc update");
		// One message is obtained per check and sent at most once, because the loop below breaks
		// after the first match.
		final Message msg = Message.obtain();
		//联网取得版本列表
		OkHttpClient client = new OkHttpClient();
		Request request = new Request.Builder().url(downloadUrl).get().build();
		Call call = client.newCall(request);
		call.enqueue(new com.squareup.okhttp.Callback() {
			@Override
			public void onFailure(Request request, IOException e) {
				System.out.println("mc000" + e.fillInStackTrace());
				mHandler.sendEmptyMessage(IO_ERROR);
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
					// First run: the file is created holding BuildConfig.curr_version and the
					// check stops there, so no update is offered until a later launch.
					if (!versionFile.exists()) {
						// 没有版本文件，则创建并写入初始版本
						versionFile.createNewFile();
						FileUtils.write(versionFile, BuildConfig.curr_version+"", "UTF-8");
						enterHome();
						return;
					}
					// 读取存储的版本号
					BufferedReader in = new BufferedReader(new FileReader(versionFile));
					String version;
					version = in.readLine();
					in.close();
					if (version == null || "".equals(version.trim())) {
						version = BuildConfig.curr_version+"";
					}
					System.out.println("当前版本：" + version);
					
					// Descending key order through a reverse comparator; a repeated version key
					// keeps the label from the last link that carried it.
					TreeMap<String,String> versionMap = new TreeMap<String,String>(new Comparator<String>() {
						@Override
						public int compare(String o1, String o2) {
							return o2.compareTo(o1);
						}
					});
					for (Element element : ele) {
						String href = element.attr("href");
						// Accepted names have exactly two dash-separated parts after the prefix.
						// Example: "ldc-pro-2.1-105.zip" becomes "2.1-105", split into ["2.1",
						// "105"], stored as key "105" with label "2.1"; "ldc-pro-2.1-rc-105.zip"
						// gives three parts and is skipped.
						if (href.startsWith(prefix) && href.endsWith(".zip")) {
							 String[] splits = href.replace(prefix, "").replace(".zip", "").split("-");
							 if (splits != null && splits.length == 2) {
								 versionMap.put(splits[1], splits[0]);
							 }
						}
					}
					System.out.println("版本列表:"+versionMap);
					boolean isFind = false;
					// Keys are compared as strings; since the map is descending, the first key
					// greater than the stored version is the newest, and if the first is not
					// greater none is. Example: stored "100" with keys [105, 103] posts version
					// "105".
					for (Map.Entry<String,String> entry : versionMap.entrySet()) {
						if (version.compareTo(entry.getKey()) < 0) {
							isFind = true;
							// 有新版本
							msg.what = UPDATE_VERSION;
							Bundle bun = new Bundle();
							bun.putString("version", entry.getKey());
							bun.putString("versionStr", entry.getValue());
							msg.setData(bun);
							System.out.println("最新版本：" + entry);
							mHandler.sendMessage(msg);
							break;
						}
					}
					// With no newer version, or no links at all, startup goes straight to
					// MainActivity.
					if (!isFind) {
						enterHome();
					}
				} else {
					enterHome();
				}
			}
		});
	}
	
	/**
	 * Same flow as checkVersion, but reads ".apk" links and compares them with
	 * BuildConfig.VERSION_CODE instead of version.txt, posting UPDATE_APK_VERSION.
	 */
	public void checkApkVersion() {
		System.out.println("check apk update");
		final Message msg = Message.obtain();
		//联网取得版本列表
		OkHttpClient client = new OkHttpClient();
		Request request = new Request.Builder().url(downloadUrl).get().build();
		Call call = client.newCall(request);
		call.enqueue(new com.squareup.okhttp.Callback() {
			@Override
			public void onFailure(Request request, IOException e) {
				System.out.println("mc000" + e.fillInStackTrace());
				mHandler.sendEmptyMessage(IO_ERROR);
			}
			@Override
			public void onResponse(Response response) throws IOException {
				Document document = Jsoup.parse(response.body().string());
				Elements ele = document.select("a");
				if (ele != null && ele.size() > 0) {
					// 当前安装包的版本号
					String version = BuildConfig.VERSION_CODE+"";
					System.out.println("当前版本：" + version);
					
					TreeMap<String,String> versionMap = new TreeMap<String,String>(new Comparator<String>() {
						@Override
						public int compare(String o1, String o2) {
							return o2.compareTo(o1);
						}
					});
					for (Element element : ele) {
						String href = element.attr("href");
						if (href.startsWith(prefix) && href.endsWith(".apk")) {
							 String[] splits = href.replace(prefix, "").replace(".apk", "").split("-");
							 if (splits != null && splits.length == 2) {
								 versionMap.put(splits[1], splits[0]);
							 }
						}
					}
					System.out.println("版本列表:"+versionMap);
					boolean isFind = false;
					for (Map.Entry<String,String> entry : versionMap.entrySet()) {
						if (version.compareTo(entry.getKey()) < 0) {
							isFind = true;
							// 有新版本
							msg.what = UPDATE_APK_VERSION;
							Bundle bun = new Bundle();
							bun.putString("version", entry.getKey());
							bun.putString("versionStr", entry.getValue());
							msg.setData(bun);
							System.out.println("最新版本：" + entry);
							mHandler.sendMessage(msg);
							break;
						}
					}
					if (!isFind) {
						enterHome();
					}
				} else {
					enterHome();
				}
			}
		});
	}

	/**
	 * Downloads the named package from under the listing URL and records version before entering
	 * home; a network failure posts IO_ERROR instead.
	 */
	private void downLoadFile(final String file, final String version) {
		System.out.println("mc loadFile");
		OkHttpClient client = new OkHttpClient();
		Request request = new Request.Builder().url(downloadUrl + "/" +file).get().build();
		Call call = client.newCall(request);
		call.enqueue(new com.squareup.okhttp.Callback() {
			@Override
			public void onFailure(Request request, IOException e) {
				System.out.println("mc000" + e.fillInStackTrace());
				mHandler.sendEmptyMessage(IO_ERROR);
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
				// The zip is saved into the chosen cache directory, unpacked into its h5 folder
				// and then deleted; version.txt is written only after these steps complete.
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
				enterHome();
			}
		});
	}

	/**
	 * Starting MainActivity and then finishing removes the splash screen from the back stack, so
	 * Back does not return to it.
	 */
	protected void enterHome() {
		final Intent intent = new Intent(this, MainActivity.class);
		startActivity(intent);
		finish();
	}
	
	@RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_start);
		rl_root = findViewById(R.id.rl_root);
		initAnimation();
		// The check starts right after the animation begins, so the request runs during the 3000
		// ms fade and enterHome may fire before the fade ends.
		checkVersion();
	}
	
	private void initAnimation() {
		AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1);
		alphaAnimation.setDuration(3000); // 动画执行的时间
		rl_root.startAnimation(alphaAnimation); // 在根布局上执行动画
	}
}
