package com.veltato.pet.owner;

/**
 * Wrapper class for the statically defined permissions from the manifest. Instead of doing
 * reflection or a runtime autogeneration of this class, it's simpler to just defer to build-time
 * tooling for statically including them here.
 * <p/>
 * This will fix "Class Manifest not found" errors in library projects.
 */
public final class Manifest {
  /**
   * Custom permission for JPush messages; its name starts with the application id.
   */
  public static final class permission {
    public static final String JPUSH_MESSAGE="com.veltato.pet.owner.permission.JPUSH_MESSAGE";
  }
}
