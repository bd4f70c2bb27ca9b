/*
 * Bot connection that talks to Twitter through twitter4j. Enqueued WelcomeTask listeners are
 * started once getThread has created the Twitter client from getName() and getAddress(). After
 * that, updateStatus posts a status and connect sends a direct message; both turn a
 * TwitterException into an IllegalStateException. getStatus reports the size of sentMessages.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;

import twitter4j.Twitter;
import twitter4j.TwitterException;

import com.alsara.core.util.DelayLoggerTask;
import com.alsara.core.util.LogSource;
import com.alsara.core.util.TaskExecutor;

public final class TwitterConnection extends ConnectionBase {
    private static final Logger logger = Logger.getLogger(TwitterConnection.class);

    private List listeners = new ArrayList();
    private ArrayList sentMessages = new ArrayList();
    private Twitter twitter;

    public TwitterConnection(String botname, String email, String token, ChatGroup group) {
        super(botname, email, token, group);
    }

    @Override
	public final void enqueue(RoomController dr) {
        // Any RoomController that is not a WelcomeTask fails here with a ClassCastException.
        listeners.add((WelcomeTask) dr);
    }

    @Override
	public final int getStatus() {
        return sentMessages.size();
    }

    @Override
	public final Thread getThread() {
        // No thread is created and the returned value stays null; the method's effect is setting
        // up the client and starting the listeners.
        Thread cycle = null;
        try {
            twitter = new Twitter(getName(), getAddress());
            //initialize sending;
            for (Iterator i = listeners.iterator(); i.hasNext();) {
                WelcomeTask sd = (WelcomeTask) i.next();
                sd.sendGreeting();
                sd.activate();
            }

        } catch (Exception e) {
            TaskExecutor.getInstance().execute(new DelayLoggerTask(new LogSource(logger), "twitter startup failed: " + e, 2));
            // A failure in creating the client or in a listener's greeting deactivates every
            // enqueued listener, including any that were already activated.
            for (Iterator i = listeners.iterator(); i.hasNext();) {
                WelcomeTask sd = (WelcomeTask) i.next();
                sd.deactivate();
            }
        }
        return cycle;
    }

    @Override
	public final void close() {
    }

    //twitter specific
    public final void updateStatus(String st) {
        try {
            // twitter is assigned only in getThread, so both this method and connect need
            // getThread to have run first.
            twitter.updateStatus(st);
        } catch (TwitterException e) {
            throw new IllegalStateException("twitter status update failed: " + e.getMessage(), e);
        }
    };

    @Override
    public final void connect(String friend, String message) {
        try {
            twitter.sendDirectMessage(friend, message);
        } catch (TwitterException e) {
            throw new IllegalStateException("twitter direct message failed: " + e.getMessage(), e);
        }
    };
}
