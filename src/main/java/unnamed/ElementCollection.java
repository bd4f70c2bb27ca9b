/*
 * Keeps KeyValuePair items in a CopyOnWriteArrayList, so adds and clears may run while another
 * thread holds an array from getItems. The static builders turn one pair into either an i element
 * with n and s params or an item element with name and src params. Each returns null if building
 * throws.
 */
package unnamed;

import java.util.concurrent.CopyOnWriteArrayList;

public class ElementCollection {
   private CopyOnWriteArrayList listeners;
   
   public ElementCollection() {
      listeners = new CopyOnWriteArrayList();
   }
   
   public final void add(KeyValuePair item) {
      listeners.add(item);
   }
   
   public final KeyValuePair[] getItems() {
      return (KeyValuePair[])listeners.toArray(new KeyValuePair[0]);
   }
   
   public final void clear() {
      listeners.clear();
   }
   
   protected static Message2 buildInfoElement(KeyValuePair item){
	   Message2 element = null;
	   try{
	         element = new Message2("i");
	         element.addParam("n", item.getKey());
	         element.addParam("s", item.getValue());
	   } catch (Exception e){
		   element = null;
	   }
      return element;
   }
   
   protected static Message2 buildItemElement(KeyValuePair item) {
      Message2 element = null;
      try{
    	  element = new Message2("item");
    	  element.addParam("name", item.getKey());
    	  element.addParam("src", item.getValue());
      } catch (Exception e){
    	  element = null;
      }
      return element;
   }
}
