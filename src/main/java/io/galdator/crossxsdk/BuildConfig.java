package io.galdator.crossxsdk;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "io.galdator.crossxsdk";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "stage";
  public static final String CROSSX_API_BASE_URL = "https://stg-api.example";
  public static final String CROSSX_OAUTH_SERVICE_URL = "https://stg-oauth.example";
  public static final String CROSSX_WALLET_BASE_URL = "https://stg-wallet-gateway.example";
}
