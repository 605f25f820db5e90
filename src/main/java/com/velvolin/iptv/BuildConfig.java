package com.velvolin.iptv;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.velvolin.iptv";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "trex";
  public static final int VERSION_CODE = 97;
  public static final String VERSION_NAME = "1.1.40";
  public static final String API_BASE = "https://app.service.example/";
  public static final Boolean HOTEL_MODE = false;
  public static final String USER_AGENT = "TREX-IPTV";
}
