/*
 * Holds the app's custom permission name for receiving maps as a string constant.
 */
package com.valrelin.miphoto;

public final class Manifest {

  public static final class permission {

    public static final String MAPS_RECEIVE =
        "com.valrelin.miphoto.permission.MAPS_RECEIVE";
  }
}
