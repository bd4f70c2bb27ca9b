/*
 * Opens or closes a room from a list of time ranges in the group's time zone. loadRanges stores
 * the ranges only while the group's event chat is running. checkSchedule compares the current time
 * with each range by weekday, by day of month, or by a special date span, and uses state 0 for a
 * match. It uses stateOn when ranges exist and none match, then calls applyState for any non-zero
 * state. validate parses the same fields so bad times can be rejected before loading.
 */
package unnamed;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public final class ScheduleChecker {

  private ChatRoom2 channel;
  private CopyOnWriteArrayList ranges = new CopyOnWriteArrayList();
  
  private static final SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:00");
  private static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

  private AtomicInteger matchCount = new AtomicInteger(0);

  public ScheduleChecker(ChatRoom2 channel) {
    this.channel = channel;
  }

  public final void loadRanges(Message2 config) {
    this.ranges.clear();
    // When event chat is not running the list is left empty, which makes checkSchedule set state
    // 0.
    if (this.channel.getGroup().getEventChat().isRunning()) {
      Iterator it = config.getChildren().iterator();
  
      while (it.hasNext()) {
        Message2 record = (Message2) it.next();
        String onSettings = record.getAttribute("o").getValue();
        String onStart = record.getAttribute("s").getValue();
        String onEnd = record.getAttribute("e").getValue();
        TimeRange data = new TimeRange(onSettings, onStart, onEnd);
        this.ranges.add(data);
      }
    }
  }
  
  public final Message2 toElement() {
    Message2 ms = new Message2("roomOpen");
    
    for (TimeRange range : (CopyOnWriteArrayList<TimeRange>) this.ranges) {
      Message2 record = new Message2("Time");
      record.setAttribute("o", range.getMode());
      record.setAttribute("s", range.getStart());
      record.setAttribute("e", range.getEnd());    
      ms.addChild(record.clone());
    }
    
    return ms;
  }
  
  public final void checkSchedule() {
    try {
      this.matchCount.set(0);
      Calendar now = Calendar.getInstance(this.channel.getGroup().getRegionSettings().getTimeZone());
      
      // check each range
      for (TimeRange range : (CopyOnWriteArrayList<TimeRange>) this.ranges) {
        // Once one range has matched, later ranges are skipped by the match-count checks below.
        String start = range.getStart();
        String end = range.getEnd();
        String on = range.getMode();
        
        // schedule is by day of week
        if (on.startsWith("day") && this.matchCount.get()==0) {
          // For mode day3 the number is the text after the first y, 3, and it matches Calendar's
          // DAY_OF_WEEK, where 1 is Sunday, so 3 is Tuesday.
          try {
            int v = Integer.parseInt(on.toLowerCase().substring(on.toLowerCase().indexOf("y")+1));
            int day = now.get(Calendar.DAY_OF_WEEK); 
            
            // day is 1=sunday, 7=saturday
            if (day == v) { 
              int min = now.get(Calendar.MINUTE);
              int hour = now.get(Calendar.HOUR_OF_DAY);
              String p = hour + ":" + min + ":" + "00";
              Date ts, te, t;
              ts = timeFormat.parse(start);
              te = timeFormat.parse(end);
              t = timeFormat.parse(p);

              long sTime = ts.getTime();
              long eTime = te.getTime();
              long tTime = t.getTime();

              if (tTime >= sTime && tTime <= eTime) {
                //create a match
                this.channel.setState(0);
                this.matchCount.incrementAndGet();
              }
            }
          } catch (Exception excp) { ; }
        }
        
        // schedule is the real date
        if (on.startsWith("date") && this.matchCount.get()==0) {
          try {
            // For mode date15 the number is the text after the first e, 15, and it matches the day
            // of the month.
            int v = Integer.parseInt(on.toLowerCase().substring(on.toLowerCase().indexOf("e")+1));
            int day = now.get(Calendar.DATE);
            
            if (day == v) {
              int min = now.get(Calendar.MINUTE);
              int hour = now.get(Calendar.HOUR_OF_DAY);
              String p = hour + ":" + min + ":" + "00";
              Date ts, te, t;
              ts = timeFormat.parse(start);
              te = timeFormat.parse(end);
              t = timeFormat.parse(p);

              long sTime = ts.getTime();
              long eTime = te.getTime();
              long tTime = t.getTime();

              if (tTime >= sTime && tTime <= eTime) {
                //create a match
                this.channel.setState(0);
                this.matchCount.incrementAndGet();
              }
            }
          } catch (Exception excp) { ; }
        }
        
        // check for special date
        if (on.equals("special") && this.matchCount.get()==0) {
          try {
            // Start and end each hold a yyyy-MM-dd date, a space, then a time. The time window is
            // checked only when today's date falls within the date span, inclusive, and it applies
            // on each day of that span.
            String[] a = start.split(" ");
            String[] b = end.split(" ");
            String sday = a[0];
            String eday = b[0];
            int d = now.get(Calendar.DAY_OF_MONTH);
            int m = now.get(Calendar.MONTH)+1;
            int y = now.get(Calendar.YEAR);
            String v = y + "-" + m + "-" + d;
            Date ts, te, t;
            ts = dateFormat.parse(sday);
            te = dateFormat.parse(eday);
            t = dateFormat.parse(v);

            long sDate = ts.getTime();
            long eDate = te.getTime();
            long tDate = t.getTime();

            if (tDate >= sDate && tDate <= eDate) {
              String stime = a[1];
              String etime = b[1];            
              int min = now.get(Calendar.MINUTE);
              int hour = now.get(Calendar.HOUR_OF_DAY);
              String p = hour + ":" + min + ":" + "00";
              Date ts2, te2, t2;
              ts2 = timeFormat.parse(stime);
              te2 = timeFormat.parse(etime);
              t2 = timeFormat.parse(p);

              long sTime = ts2.getTime();
              long eTime = te2.getTime();
              long tTime = t2.getTime();

              if (tTime >= sTime && tTime <= eTime) {
                //create a match
                this.channel.setState(0);
                this.matchCount.incrementAndGet();
              }
            }
          } catch (Exception excp) { ; }
        }
      }
      
      // With ranges but no match the room gets stateOn. With no ranges it gets state 0. A match
      // has already set 0, so applyState runs only in the stateOn case or when an earlier state is
      // left unchanged.
      int size = this.ranges.size();
      if (this.matchCount.get()==0 && size>0) {
        this.channel.setState(ChatRoom2.stateOn);
      } else if (size==0 && this.channel.getState()!=0) {
        this.channel.setState(0);
      }
      if (this.channel.getState() != 0)
        this.channel.applyState();
      
    } catch (Exception excp) { ; }
  }
  
  /**
   * Throws ParseException for a date or time that does not parse; special values must have a date
   * and a time separated by a space.
   */
  public static void validate(Message2 config) throws ParseException {
    Iterator it = config.getChildren().iterator();

    while (it.hasNext()) {
      Message2 record = (Message2) it.next();
      String onSettings = record.getAttribute("o").getValue();
      if (onSettings.equals("special")) {
        String start = record.getAttribute("s").getValue();
        String end = record.getAttribute("e").getValue();
        String[] a = start.split(" ");
        String[] b = end.split(" ");
        dateFormat.parse(a[0]);
        dateFormat.parse(b[0]);
        timeFormat.parse(a[1]);
        timeFormat.parse(b[1]);
      } else {
        String start = record.getAttribute("s").getValue();
        String end = record.getAttribute("e").getValue();
        timeFormat.parse(start);
        timeFormat.parse(end);      
      }      
    }
  }
  
}
