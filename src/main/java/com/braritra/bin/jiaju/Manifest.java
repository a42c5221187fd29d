package com.braritra.bin.jiaju;

/**
 * Automatically generated. Do not modify.
 */
public final class Manifest {
  public static final class permission {
    public static final String JPUSH_MESSAGE = "com.braritra.bin.jiaju.permission.JPUSH_MESSAGE";
  }
}
