package unnamed;

/**
 * Base class which holds a {@link ChatSessionBase} handler.
 */
abstract class HandlerHolder extends AbstractHandler {
	private final ChatSessionBase handler;
	
	public final ChatSessionBase getHandler(){
		return handler;
	}
	
	public HandlerHolder(ChatSessionBase handler){
		super();
		this.handler = handler;
	}
}
