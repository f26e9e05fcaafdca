/*
 * Defines ids 0 and 1, whose names InnerBrLookup in DataBinderMapperImpl repeats.
 */
package com.valrorio.installer;

public class BR {
  public static final int _all = 0;

  public static final int device = 1;
}
