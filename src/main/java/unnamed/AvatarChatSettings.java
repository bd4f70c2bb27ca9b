/*
 * Holds a group's avatar entries as name-to-source key/value pairs plus an enabled flag. It is
 * filled from single long-form elements or from a list of short-form elements, and rendered back
 * in either form.
 */
package unnamed;

import java.util.List;

public final class AvatarChatSettings extends ElementCollection implements MessageListener2 {
    private boolean enabled = false;

    public AvatarChatSettings(ChatGroup context) {
    }

    /**
     * Reads the long attribute names name and src; if reading either one throws, the try swallows
     * it and nothing is added.
     */
    public final void addItemFromXml(Message2 avElem) {
        try {
            String name = avElem.getParam("name").getValue();
            String src = avElem.getParam("src").getValue();
            KeyValuePair kvp = new KeyValuePair();
            kvp.setKey(name);
            kvp.setValue(src);
            this.add(kvp);
        } catch (Exception e) {
        }
    }


    /**
     * Same as addItemFromXml but with the short names n and s; a failing element is skipped and
     * the loop goes on with the next.
     */
    public final void loadItems(List avatars) {
        for (Message2 avElem : (List<Message2>) avatars) {
            try {
                String name = avElem.getParam("n").getValue();
                String src = avElem.getParam("s").getValue();
                KeyValuePair kvp = new KeyValuePair();
                kvp.setKey(name);
                kvp.setValue(src);
                this.add(kvp);
            } catch (Exception e) {
            }
        }
    }


    /**
     * Ready means enabled; nothing else is checked.
     */
    public final boolean isReady() {
        return isEnabled();
    }

    public final boolean isEnabled() {
        return this.enabled;
    }


    public final void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }


    /**
     * Short form: a vac element with e set to 1 or 0 and one child per entry from
     * buildInfoElement; entries for which it returns null are left out.
     */
    public final Message2 toVacElement() {
        Message2 vacElem = new Message2("vac");
        vacElem.addParam("e", this.isEnabled() ? "1" : "0");
        KeyValuePair[] avatars = this.getItems();
        for (int i = 0; i < avatars.length; i++) {
            Message2 aElem = this.buildInfoElement(avatars[i]);
            if (aElem != null) vacElem.addChild(aElem);
        }
        return vacElem;
    }


    /**
     * Long form: visual-avatar-chat with enable set to On or Off and one child per entry from
     * buildItemElement, nulls skipped.
     */
    public final Message2 toVisualAvatarChatElement() {
        Message2 vacElem = new Message2("visual-avatar-chat");
        vacElem.addParam("enable", this.isEnabled() ? "On" : "Off");
        KeyValuePair[] avatars = this.getItems();
        for (int i = 0; i < avatars.length; i++) {
            Message2 aElem = this.buildItemElement(avatars[i]);
            if (aElem != null) {
                vacElem.addChild(aElem);
            }
        }
        return vacElem;
    }

    /** Names the loader and the init reply use: reset = clear, addPart = addItemFromXml,
     * toMessage = the client's short form. */
    public final void reset() { clear(); }
    public final void addPart(Message2 partNode) { addItemFromXml(partNode); }
    public final Message2 toMessage() { return toVacElement(); }
}
