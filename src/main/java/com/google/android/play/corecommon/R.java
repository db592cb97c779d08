package com.google.android.play.corecommon;

/** Simple class that is used to store some resources. */
public final class R {
  private R() {}

  /** Simple class that is used to store styles. */
  public static final class style {
    private style() {}

    public static int Theme_PlayCore_Transparent = 2131952156;
  }
}
