package in.prirero.messenger;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "in.prirero.messenger";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 3009;
  public static final String VERSION_NAME = "30.9";
}
