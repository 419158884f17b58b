package chat.meet.date.me;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "chat.meet.date.me";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 2264;
  public static final String VERSION_NAME = "2.8.7";
}
