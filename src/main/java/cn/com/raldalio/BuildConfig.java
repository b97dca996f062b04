package cn.com.raldalio;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "cn.com.raldalio";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "ldc_生产";
  public static final int VERSION_CODE = 20180505;
  public static final String VERSION_NAME = "1.5";
  /**
   * 程序初始的版本
   */
  public static final long curr_version = 20180426230000l;
  /***int:版本类型，用于区分不同版本种类
  */
  public static final int ENV_TYPE = 4;
  /***
   * 版本下载时的文件名前缀
   */
  public static final String download_prefix = "ldc-pro-";
}
