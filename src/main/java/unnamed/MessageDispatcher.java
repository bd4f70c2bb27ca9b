/*
 * Routes room creation and room update requests. Each path gets a state from the inherited
 * validation, and only a count of 12 sends the group's filled template through AuthDispatcher with
 * that state. Any other state goes straight to the handler with null data.
 */
package unnamed;

public final class MessageDispatcher
	extends
		ChatSessionBase
{
	//*************************************************************************
	// PUBLIC METHODS
	//*************************************************************************
	
	public final void dispatch(
		ConfigState result, final String userName, final String message, final ChatGroup context,
		final ChatRoom2 room, final Session2 speaker, final ResponseHandler handler)
	{
		// A state supplied by the caller skips the create validation entirely.
		if (result == null)
		{
			result = this.validateCreateRoom(userName,message,context,room);
		}
		
		if (result.getCount() == 12)
		{
			AuthDispatcher.dispatch(context.getEncoding(), context.fillTemplate(userName,message),
					handler,result);
		}
		else
		{
			handler.onResult(result,null);
		}
	}
	
	public final void dispatch(final String name, final ChatGroup context, final ChatRoom2 room,
			final Session2 speaker, final ResponseHandler handler)
	{
		// Update validation takes the speaker into account, and the template is filled with an
		// empty message.
		ConfigState result = this.validateRoomUpdate(name,context,speaker);
		if (result.getCount() == 12)
		{
			AuthDispatcher.dispatch(context.getEncoding(),context.fillTemplate(name, ""), handler, result);
		} // end of if ()
		else
		{
			handler.onResult(result, null);
		} // end of else
	}
}
