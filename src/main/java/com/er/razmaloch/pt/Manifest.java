/*
 * Holds the package's permission name string for cloud-to-device messages as a constant.
 */
package com.er.razmaloch.pt;

public final class Manifest {
  
  public Manifest() {}
  
  public static final class permission {
    
    public static final String C2D_MESSAGE = "com.er.razmaloch.pt.permission.C2D_MESSAGE";
    
    public permission() {}
  }
}
