/*
 * Integer ids for _all and four bindable view flags, shared by setVariable and the mapper's name
 * table.
 */
package com.rennero.locationtracker;

public class BR {
  public static final int _all = 0;

  public static final int showLocationtracking = 1;

  public static final int showMenusLocation = 2;

  public static final int showSearchBox = 3;

  public static final int showStartSession = 4;
}
