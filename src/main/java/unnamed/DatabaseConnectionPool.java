/*
 * Passes an AbstractConnectionPool to DatabasePool unchanged and adds no behavior of its own.
 */
package unnamed;

public final class DatabaseConnectionPool extends DatabasePool {
   public DatabaseConnectionPool(AbstractConnectionPool cp) {
      super(cp);
   }
}
