/*
 * Samples chat traffic once a minute and, on minutes divisible by five, records statistics for
 * every chat group and each of its rooms. Daily entries are written only when users are present.
 * Weekly, monthly and yearly entries are written on half-hour, even-hour and midnight boundaries,
 * judged in each group's time zone. The loop ends when the thread is interrupted; any other
 * exception is logged and the loop continues.
 */
package unnamed;

import java.util.Calendar;
import java.util.Date;

import org.apache.log4j.Logger;

import com.alsara.core.util.DelayLoggerTask;
import com.alsara.core.util.LogSource;
import com.alsara.core.util.TaskExecutor;
import com.alsara.jchat.JChatServerConfig;

public class TrafficTaskThread extends Thread
{
  private static Logger logger = Logger.getLogger(TrafficTaskThread.class);

  protected TrafficTaskThread()
  {
    this.setName("TrafficTask Thread");
  }

  public void run()
  {
    Calendar calendar;
    int minute;
    // An interrupt, even during sleep, stops the loop, because the catch block restores the flag.
    while (!Thread.currentThread().isInterrupted())
    {
      try
      {
        // The check runs about once a minute, so drift in sleep can skip a five-minute mark.
        Thread.sleep(60 * 1000);

        calendar = Calendar.getInstance();

        // The minute is read in the default time zone before any group's zone is applied; for
        // example, 10:35 qualifies and 10:36 does not.
        if ((minute = calendar.get(Calendar.MINUTE)) % 5 == 0)
        {
          // Formatting and then parsing with timestampFormat cuts the time down to that format's
          // precision, so every group and room in one pass shares one timestamp.
          long currentTime = JChatServerConfig.timestampFormat.parse(
              JChatServerConfig.timestampFormat.format(new Date())).getTime();

          for (ChatGroup group : ChatGroup.getAllGroups())
          {
            // The shared Calendar is switched to each group's zone, so the boundary checks see
            // that group's local time while the instant stays the same.
            calendar.setTimeZone(group.getRoomConfig().getTimeZone());

            // If there are current users in the chat group,
            // record statistics for every chat group

            long timestamp = currentTime;

            Calendar cal = calendar;

            ChatGroup g = group;

            TrafficTaskThread task = TrafficTaskThread.this;

            final int ccount = g.countMembers();

            boolean isActive = ccount > 0;

            if (isActive)
            {
              // The group's daily record is written only when at least one member is present.
              g.getServerLink().addGroupTrafficDaily(ccount, timestamp);
            }

            // record half hour statistics
            if (isHalfHour(cal)) g.getServerLink().addGroupTrafficWeekly(timestamp);
            // record even hour statistics
            if (isEvenHour(cal)) g.getServerLink().addGroupTrafficMonthly(timestamp);
            // record midnight hour statistics
            if (isMidnight(cal)) g.getServerLink().addGroupTrafficYearly(timestamp);

            // Room records use the same calendar and timestamp as the group's record.
            this.recordTraffic(group, calendar, currentTime);
          }
        }
      }
      catch (Exception ex)
      {
        // Restores the flag that the interrupted sleep cleared, so the while condition ends the
        // loop; the error is still logged once.
        if (ex instanceof InterruptedException)
        {
          Thread.currentThread().interrupt();
        }

        Exception error = ex;

        TaskExecutor.getInstance()
            .execute(
                new DelayLoggerTask(new LogSource(logger), "Traffic task error: " + error, 2));
      }
    }
  }

  private void recordTraffic(ChatGroup group, Calendar calendar, long timestamp)
  {
    ChatRoom2[] rooms = group.getRooms();

    for (ChatRoom2 room : rooms)
    {
      // The base shouldRecord accepts every room.
      if (this.shouldRecord(room))
      {
        final int ucount = room.getUserCounter();

        boolean isActive = ucount > 0;

        // If the chat room is active, record users statistics
        if (isActive)
        {
          group.getServerLink().addRoomTrafficDaily(room, timestamp);
        }

        // Record half hour statistics
        if (isHalfHour(calendar)) group.getServerLink().addRoomTrafficWeekly(room, timestamp);

        // Record even hour statistics
        if (isEvenHour(calendar)) group.getServerLink().addRoomTrafficMonthly(room, timestamp);

        // Record midnight hour statistics
        if (isMidnight(calendar)) group.getServerLink().addRoomTrafficYearly(room, timestamp);
      }
    }
  }

  /**
   * Subclasses can override this to leave rooms out of the statistics.
   */
  protected boolean shouldRecord(ChatRoom2 room)
  {
    return true;
  }

  /**
   * True at minutes 0 and 30 of every hour.
   */
  private static boolean isHalfHour(Calendar calendar)
  {
    if (calendar.get(Calendar.MINUTE) % 30 == 0) return true;

    return false;
  }

  /**
   * For example, 14:00 passes, while 15:00 and 14:30 do not.
   */
  private static boolean isEvenHour(Calendar calendar)
  {
    if (calendar.get(Calendar.HOUR_OF_DAY) % 2 == 0 && calendar.get(Calendar.MINUTE) == 0)
      return true;

    return false;
  }

  /**
   * Only 00:00 local time passes, which a five-minute schedule reaches at most once a day for each
   * zone.
   */
  private static boolean isMidnight(Calendar calendar)
  {
    if (calendar.get(Calendar.HOUR_OF_DAY) == 0 && calendar.get(Calendar.MINUTE) == 0) return true;

    return false;
  }
}
