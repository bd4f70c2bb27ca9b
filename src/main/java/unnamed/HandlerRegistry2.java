/*
 * Maps names to ActionHandler objects; registering a name again replaces its handler, and find
 * returns null for unknown names.
 */
package unnamed;

import java.util.HashMap;

public final class HandlerRegistry2 {
	
	private HashMap handlers = new HashMap();
	
	public HandlerRegistry2(){
	}
	
	public final void register(String name, ActionHandler handler){
		this.handlers.put(name, handler);
	}
	
	public final ActionHandler find(String name){
		return (ActionHandler) this.handlers.get(name);
	}
}
