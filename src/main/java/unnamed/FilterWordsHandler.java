/*
 * Handles a request that replaces a chat group's filter word list. The shared singleton first
 * checks the speaker. It then rewrites the FilterWords node in the group's loaded config under the
 * group member lock. Only when that config saves does it apply the new replacement text and
 * compiled patterns to the group's text filter. Once past the checks, the speaker gets the request
 * back with a result code, and a successful change is also broadcast to the group. compileFilters
 * can be called on its own with any FilterWords node.
 */
package unnamed;

import com.alsara.core.util.DelayLoggerTask;
import com.alsara.core.util.LogSource;
import com.alsara.core.util.TaskExecutor;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;

public class FilterWordsHandler
	extends
		AbstractRequestHandler
{
	//*************************************************************************
	// CONSTANT
	//*************************************************************************
	
	private static final Logger logger = Logger.getLogger(FilterWordsHandler.class);
	
	/**
	 * Indexed by the result code computed in handle: 0 for a saved change, 1 for a failed save.
	 */
	private static String[] filterResultMessages = {"SET_FILTER_WORDS_SUCCESS","SET_FILTER_WORDS_ERROR"};
	
	/**
	 * Singleton instance.
	 */
	private static final FilterWordsHandler instance = new FilterWordsHandler();
	
	/**
	 * Return the <b>instance</b> property.
	 * @return the instance
	 */
	public static FilterWordsHandler getInstance()
	{
		return instance;
	}
	//*************************************************************************
	// CONSTRUCTORS
	//*************************************************************************
	
	private FilterWordsHandler()
	{
		//Empty Constructor
	}
	
	//*************************************************************************
	// OVERRIDE
	//*************************************************************************
	
	public final void handle(ProtocolSession connection, Object packet)
	{
		final Message2 request = (Message2)packet;
		final Session2 speaker = findUser(connection,packet);
		// With no session for this connection, the request is dropped and nothing is sent.
		if (speaker == null)
		{
			return;
		}
		// A session that is not logged in is disconnected instead of served.
		if (!speaker.isLoggedIn())
		{
			ClientModes.onDisconnect(connection);
			return;
		}
		
		final String speakerName = speaker.getName();
		final UserGroup profile = speaker.getProfile();
		// Without the permission, the attempt is only logged; the sender gets no reply.
		if (!profile.getPermissions().canSetFilterWords())
		{
			TaskExecutor.getInstance().execute(
					new DelayLoggerTask(new LogSource(logger), "Set filter words, no permission - " + speakerName, 0));
			return;
		}
		
		final ChatGroup group = speaker.getContext();
		final String replaceStr = request.getParam("replace").getValue();
		
		int result = 0;
		// Removing the old node, adding the new one and saving all run as one block under the
		// group's member lock.
		synchronized (group.getMemberLock())
		{
			// The old node is cloned before it is removed, so it can be put back if the save
			// fails.
			Message2 oldNode = group.getMailer().loadConfig(true).getChild("FilterWords").clone();
			group.getMailer().loadConfig(true).removeChildByName("FilterWords");
			final Message2 filterElem = new Message2("FilterWords");
			filterElem.addParam("replace",replaceStr);
			// The user-name filter flag is copied from the live text filter, so it survives the
			// rewrite. The request's children become the new word entries.
			filterElem.addParam("enableFilterUserName",group.getTextFilter().isEnabled()?"On":"Off");
			filterElem.addChildren(request.copyChildren());
			group.getMailer().loadConfig(true).addChild(filterElem);
			
			// The live filter changes only after the config has saved; on failure the old node is
			// put back into the loaded config and the filter is left as it was.
			if (group.getMailer().save(group.getMailer().loadConfig(true)))
			{
				group.getTextFilter().setReplacement(replaceStr);
				compileFilters(group,filterElem);
			}
			else
			{
				// restore the previous filter words
				group.getMailer().loadConfig(true).removeChild(filterElem);
				group.getMailer().loadConfig(true).addChild(oldNode);
				result = 1;
			}
		}
		
		// respond.
		final Message2 response = request.clone();
		response.addParam("result",String.valueOf(result));
		speaker.getMessageListener().send(response);
		
		// broadcast.
		if (result == 0)
		{
			// The original request, without the result param that was added to the response clone,
			// goes to everyone in the group.
			final Message2 broadcast = request.clone();
			group.broadcaster.sendToAll(broadcast,true);
		}
		
		// log
		group.log(speaker.getName() + "[ip: " + speaker.getClientName() + "] set filter words -- "
				+ FilterWordsHandler.filterResultMessages[result]);
	}
	
	/**
	 * Builds two parallel lists from the node's children: the raw words and one case-insensitive
	 * pattern per word. Values that are empty or longer than 512 characters are left out of both
	 * lists. Each '*' becomes '.*', and then '..*' is reduced to '.*'. So 'bad*' gives 'bad.*',
	 * and 'bad.*' first becomes 'bad..*' and is then reduced back to 'bad.*'. The rest of the
	 * value is treated as a regular expression.
	 */
	public static void compileFilters(final ChatGroup group, final Message2 filterElem)
	{
		List filters = filterElem.getChildren();
		ArrayList<String> rawFilters = new ArrayList<String>();
		ArrayList<Pattern> patterns = new ArrayList<Pattern>();
		
		for (Message2 node : (List<Message2>)filters)
		{
			String value = node.getValue();
			if (value.length() > 0 && value.length() <= 512)
			{
				rawFilters.add(value);
				String pattern = value;
				try
				{
					if (pattern.indexOf("*") != -1)
					{
						pattern = pattern.replaceAll("\\*",".*");
					}
					if (pattern.indexOf("..*") != -1)
					{
						pattern = pattern.replaceAll("\\.\\.\\*",".*");
					}
					patterns.add(Pattern.compile(pattern,Pattern.CASE_INSENSITIVE));
				}
				catch (Exception e)
				{
					// not a valid expression, match it literally
					pattern = Pattern.quote(value);
					// For example, 'a(b' fails to compile, so it ends up matching the literal text
					// a(b in any letter case.
					patterns.add(Pattern.compile(pattern,Pattern.CASE_INSENSITIVE));
				}
			}
		}
		// Both lists replace the filter's previous ones; a node with no usable children leaves the
		// filter with no words and no patterns.
		group.getTextFilter().setWords(rawFilters);
		group.getTextFilter().setPatterns(patterns);
	}
}
