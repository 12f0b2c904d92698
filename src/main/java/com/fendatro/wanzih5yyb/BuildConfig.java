package com.fendatro.wanzih5yyb;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.tencent.tmgp.wzscdzy";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "w_79_gycq_wzscdzy_yyb";
  public static final int VERSION_CODE = 112;
  public static final String VERSION_NAME = "1.1.2";
}
