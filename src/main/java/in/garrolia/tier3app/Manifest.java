package in.garrolia.tier3app;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class Manifest {
  /**
   * Permission name formed from the application id plus the C2D_MESSAGE suffix.
   */
  public static final class permission {
    public static final String C2D_MESSAGE = "in.garrolia.tier3app.permission.C2D_MESSAGE";
  }
}
