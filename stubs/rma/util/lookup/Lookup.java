/*
 * Stand-in replacement for the outside lookup library (rma.util.lookup), which cannot be had here:
 * only the members that this project calls, written from its callers.
 */
package rma.util.lookup;

/**
 * A set of objects that can be looked up by type.
 */
public interface Lookup {

  /**
   * @return the first object that is an instance of the type, or null.
   */
  <T> T lookup(Class<T> type);
}
