package org.cocos2dx.wordsoup;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "org.cocos2dx.wordsoup";
  public static final String BUILD_TYPE = "release";
  public static final String VERSION_NAME = "1.240.8";
  public static final int VERSION_CODE = 10240083;
}
