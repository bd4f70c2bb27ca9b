/*
 * Immutable name and value pair; the constructor's int argument t is not stored.
 */
package unnamed;

public final class NameValuePair {
   private final String name;
   private final String value;
   
   public final String getName() {
      return this.name;
   }
   
   public final String getValue() {
      return this.value;
   }

   public NameValuePair(int t, String name, String value) {
        this.name = name;
        this.value = value;
   }
}
