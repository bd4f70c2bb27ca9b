package unnamed;

import org.apache.log4j.Logger;

public abstract class GroupAndRoomTask extends Thread {

    private static Logger logger =Logger.getLogger(GroupAndRoomTask.class);

    public GroupAndRoomTask() {
        super.setName("GroupAndRoomTask Thread");
    }

    /**
     * Sleeps first, so the first executeTask call comes 60 s after start and then once a minute.
     * Exceptions are logged and the loop continues; an interrupt ends it.
     */
    public void    run() {
        while (!Thread.currentThread().isInterrupted()) {
            try {
                Thread.sleep(60000);
                executeTask();
            }
            catch (Exception e) {
                if ((e instanceof InterruptedException)) {
                    Thread.currentThread().interrupt();
                }
                com.alsara.core.util.TaskExecutor.getInstance().execute(new com.alsara.core.util.DelayLoggerTask(new com.alsara.core.util.LogSource(
                    logger),"GroupAndRoomTask error: " + e,2));
            }
        }
    }
    
    public abstract void executeTask();    
}
