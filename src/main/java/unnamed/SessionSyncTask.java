/*
 * Keeps the ban entries held by DataAccess in step with the group's server link. syncAll loads
 * each BanRecord keyed by a NumericRange. onAdd, onRemove and onClear change the store and push
 * getData() to the link through updateBanList; the first two push only when something changed.
 * onTick expires entries at the current time and pushes only when any expired. The return codes
 * are 0 for success, 1 when an add fails and 3 when nothing was removed.
 */
package unnamed;

import java.util.Iterator;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.log4j.Logger;

public class SessionSyncTask extends DataAccess {
    private static final Logger logger = Logger.getLogger(SessionSyncTask.class);
    
	private ChatGroup owner;

	public SessionSyncTask(ChatGroup roomStore) {
		this.owner = roomStore;
	}
	
	@Override
	public final void syncAll() {
		CopyOnWriteArrayList<BanRecord> banIps = owner.getServerLink().getBanRecords();
        for(Iterator<BanRecord> it = banIps.iterator(); it.hasNext(); )  {
        	BanRecord banIp = (BanRecord)it.next();
        	// Empty fields become null in the key; e.g. username "bob" with empty IP and session
        	// id gives NumericRange("bob", null, null).
        	NumericRange range = new NumericRange(
        			banIp.getUsername().length() > 0 ? banIp.getUsername() : null,
        			banIp.getUserIp().length() > 0 ? banIp.getUserIp() : null,
        			banIp.getSessionId().length() > 0 ? banIp.getSessionId() : null);
        	
        	// syncAll adds without calling updateBanList.
        	add(range, banIp);
        }
	}
	
    @Override
    public final int onAdd(NumericRange range, BanRecord host) {
        int result = 0;

    	boolean success = add(range, host);
        if (success) {
    		owner.getServerLink().updateBanList(getData());
        } else {
        	result = 1;
        }
        return result;	
    }

    @Override
    public final int onRemove(NumericRange range) {
        int result = 0;

        BanRecord removed = remove(range);

        if (removed != null) {
    		owner.getServerLink().updateBanList(getData());
        } else {
        	result = 3;
        }
        return result;
    }

    @Override
    public final int onClear() {
        this.clear();
        owner.getServerLink().updateBanList(getData());
        return 0;
    }

    @Override
    public final void onTick() {
    	// expire returns the entries that expired at the given time; an empty result pushes
    	// nothing.
    	if (store.expire(System.currentTimeMillis()).size() > 0) {
    		owner.getServerLink().updateBanList(getData());
    	}	
    }
}
