package com.velvalix.mobile;

/** Stores constants. */
public final class BuildConfig {
  public static final boolean DEBUG = true ;
}
