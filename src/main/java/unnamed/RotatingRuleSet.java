/*
 * Holds the configured rotating text rules for a room and hands the enabled ones out in turn.
 * loadConfig rebuilds both lists from an rm-style message and resets the rotation; toElement
 * writes every rule, enabled or not, back in the same parameter names. load and setListData are
 * the same as loadConfig, and getList is the same as toElement. interval and lastTime are only
 * stored here for callers to read and set.
 */
package unnamed;

import java.util.Iterator;
import java.util.concurrent.CopyOnWriteArrayList;

public final class RotatingRuleSet {
  
  private boolean enabled = false;
  private int interval = 300;
  private int index = 0;

  private CopyOnWriteArrayList rules = new CopyOnWriteArrayList();
  private CopyOnWriteArrayList activeRules = new CopyOnWriteArrayList();
  private int activeCount = 0;
  private long lastTime = 0;

  public RotatingRuleSet(ChatRoom2 channel) {
  }

  public final void loadConfig(Message2 config) {
    // load enabled flag
    this.enabled = config.getParam("en").getValue().equalsIgnoreCase("1");
    
    // load interval
    interval = Integer.parseInt(config.getParam("in").getValue());
    
    // load each rotating message rule
    this.rules.clear();
    // Resetting the index restarts rotation at the first enabled rule after each reload.
    this.activeRules.clear();
    this.index = 0;
    Iterator it = config.getChildren().iterator();
    
    while (it.hasNext()) {
      Message2 rule = (Message2) it.next();
      boolean bold = rule.getParam("b").getValue().equals("1");
      boolean italic = rule.getParam("i").getValue().equals("1");
      boolean underline = rule.getParam("u").getValue().equals("1");
      int style = Integer.parseInt(rule.getParam("s").getValue());
      String rgb = rule.getParam("c").getValue();
      boolean isEnabled = rule.getParam("en").getValue().equals("1");
      String v = rule.getValue();

      // The constructor takes underline before italic, the reverse of the order read above. The s
      // value read here is the one toElement writes from getSize.
      TextStyle tmp = new TextStyle(bold, underline, italic, rgb, style, v, isEnabled);
      this.rules.add(tmp);
      if (tmp.isEnabled()) {
        this.activeRules.add(tmp);
      }
    }
    
    // activeCount is cached only after the list is full, and nextRule bounds the index by it.
    this.activeCount = this.activeRules.size();
  }
  
  /**
   * Round-robin over enabled rules: with 3 of them calls return indexes 0, 1, 2, then 0 again.
   * Returns null when none are enabled.
   */
  public final TextStyle nextRule() {
    TextStyle next = null;
  
    int max = this.activeCount;
    
    if (max > 0) {
      try {
        next = (TextStyle) this.activeRules.get(this.index);
        this.index++;
        if (this.index >= max)
          this.index = 0;
        return next;
      } catch(Exception ex) {
        // An index past the list, as when a reload has just cleared it but activeCount still holds
        // the old size, gives null instead of an exception.
        return null;
      }
    } else {
      return null;
    }
  }
    
  public final boolean isEnabled() {
    return this.enabled;
  }
  
  public final int getInterval() {
    return this.interval;
  }
  
  public final long getLastTime() {
    return lastTime;
  }

  public final void setLastTime(long lastTime) {
    this.lastTime = lastTime;
  }
  
  public final Message2 toElement() {
    Message2 config = new Message2("rm");
    config.addParam("en", this.enabled?"1":"0");
    config.addParam("in", String.valueOf(this.interval));
    
    for (TextStyle style : (CopyOnWriteArrayList<TextStyle>)this.rules) {
      Message2 rule = new Message2("rtm");
      rule.addParam("b", style.isBold()?"1":"0");
      rule.addParam("i", style.isItalic()?"1":"0");
      rule.addParam("u", style.isUnderline()?"1":"0");
      rule.addParam("c", style.getColor());
      rule.addParam("s", String.valueOf(style.getSize()));
      rule.addParam("en", style.isEnabled()?"1":"0");
      rule.setValue(style.getText());
      config.addChild(rule);
    }
    
    return config;
  }

  public final void load(Message2 config) {
    loadConfig(config);
  }

  public final void setListData(Message2 config) {
    loadConfig(config);
  }

  public final Message2 getList() {
    return toElement();
  }
}
