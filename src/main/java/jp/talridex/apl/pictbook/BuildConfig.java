package jp.talridex.apl.pictbook;

public final class BuildConfig {
  public final static boolean DEBUG = true;
}
