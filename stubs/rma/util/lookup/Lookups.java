/*
 * Stand-in replacement for the outside lookup library (rma.util.lookup), which cannot be had here:
 * only the members that this project calls, written from its callers.
 */
package rma.util.lookup;

/**
 * Makes lookups.
 */
public final class Lookups {

  private Lookups() {
  }

  /**
   * A lookup over a fixed set of objects, in their order.
   */
  public static Lookup fixed(Object... objects) {
    final Object[] held = objects.clone();
    return new Lookup() {
      @Override
      public <T> T lookup(Class<T> type) {
        for (Object object : held) {
          if (type.isInstance(object)) {
            return type.cast(object);
          }
        }
        return null;
      }
    };
  }
}
