package io.mimi.ht;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "io.mimi.ht";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "chinaProd";
  public static final int VERSION_CODE = 4120;
  public static final String VERSION_NAME = "4.1.2-zh";
  public static final String FLAVOR_region = "china";
  public static final String FLAVOR_type = "prod";
  public static final String MIXPANEL_TOKEN = "YOUR_MIXPANEL_TOKEN";
}
