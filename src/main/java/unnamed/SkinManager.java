/*
 * Serves skin definitions for a chat session. Each skin is read through the holder's handler,
 * filled in from the default skin, transformed and cached by name. onInit fills the holder's name
 * and value alias tables, and the constructor marks SKIN_BKGROUND as protected. buildSkin turns an
 * admin's edit request back into a Skin element, and mergeSkin can then put the stored protected
 * entries back into such an element.
 */
package unnamed;

import com.alsara.core.util.DelayLoggerTask;
import com.alsara.core.util.LogSource;
import com.alsara.core.util.TaskExecutor;
import com.alsara.jchat.metadata.DefaultXML;

import java.util.concurrent.ConcurrentHashMap;

import org.apache.log4j.Logger;

/**
 * 皮肤管理器
 * 
 */
public class SkinManager extends HandlerHolder {

	/** Logger */
	private static final Logger log = Logger.getLogger(SkinManager.class);

	/**
	 * Maps a skin name to its transformed skin. A ConcurrentHashMap lets sessions read and fill it
	 * concurrently.
	 */
	private ConcurrentHashMap skinCache;

	public SkinManager(ChatSessionBase owner) {
		super(owner);
		this.skinCache = new ConcurrentHashMap();

		// Any SKIN_BKGROUND child of an original skin overrides the edited one in mergeSkin.
		getProtectedKeys().add("SKIN_BKGROUND");
	}

	/**
	 * Fills the alias tables; every entry except name and value goes into the name aliases.
	 */
	@Override
	protected final void onInit() {
		/**
		 * build alias
		 */
		getNameAliases().put("Skin", "s");

		getNameAliases().put("SKIN_LOGO", "a1");
		getNameAliases().put("SKIN_RIGHT_BK", "a2");
		getNameAliases().put("SKIN_BIG_BUTTON_ON", "a3");
		getNameAliases().put("SKIN_BIG_BUTTON_OUT", "a4");
		getNameAliases().put("SKIN_SMALL_BUTTON_ON", "a5");
		getNameAliases().put("SKIN_SMALL_BUTTON_OUT", "a6");
		getNameAliases().put("SKIN_USERNAME", "a7");
		getNameAliases().put("SKIN_PASSWORD", "a8");

		getNameAliases().put("SKIN_ROOM_ON", "a9");
		getNameAliases().put("SKIN_ROOM_OUT", "b0");
		getNameAliases().put("SKIN_CHATINPUT_BK", "b1");
		getNameAliases().put("SKIN_POPUP", "b2");
		getNameAliases().put("SKIN_CLOSE_ON", "b3");
		getNameAliases().put("SKIN_CLOSE_OUT", "b4");
		getNameAliases().put("SKIN_SEND_BUTTON_NORMAL", "b5");
		getNameAliases().put("SKIN_SEND_BUTTON_OVER", "b6");
		getNameAliases().put("SKIN_ABOUT", "b7");
		getNameAliases().put("SKIN_LOADING_BK", "b8");
		getNameAliases().put("SKIN_PRIVATE_MSG_BK", "b9");
		getNameAliases().put("SKIN_PRIVATE_DISPLAYMENSSAGE_BK", "c0");
		getNameAliases().put("SKIN_PRIVATE_TITLE_BK", "c1");
		getNameAliases().put("SKIN_ROOM_ICON_NOMAL", "c2");

		getNameAliases().put("SKIN_ROOM_ICON_LOCK", "c3");
		getNameAliases().put("SKIN_ROOM_OWNER", "c4");
		getNameAliases().put("SKIN_ROOM_SUM", "c5");
		getNameAliases().put("SKIN_MINI_ON", "c6");
		getNameAliases().put("SKIN_MINI_OUT", "c7");
		getNameAliases().put("SKIN_MAX_ON", "c8");
		getNameAliases().put("SKIN_MAX_OUT", "c9");
		getNameAliases().put("SKIN_OPTION", "d0");
		getNameAliases().put("SKIN_PRIVATE_NORMAL_BAR", "d1");
		getNameAliases().put("SKIN_PRIVATE_BLINK_BAR", "d2");

		getNameAliases().put("SKIN_HISTORY", "d3");
		getNameAliases().put("SKIN_SCROLL_ON", "d4");
		getNameAliases().put("SKIN_SCROLL_OUT", "d5");
		getNameAliases().put("SKIN_SCROLL_OFF_ON", "d6");
		getNameAliases().put("SKIN_SCROLL_OFF_OUT", "d7");
		getNameAliases().put("SKIN_CLEAR_ON", "d8");
		getNameAliases().put("SKIN_CLEAR_OUT", "d9");
		getNameAliases().put("SKIN_EXIT_ON", "e0");
		getNameAliases().put("SKIN_EXIT_OUT", "e1");
		getNameAliases().put("SKIN_HISTORY_ON", "e2");

		getNameAliases().put("SKIN_HISTORY_OUT", "e3");
		getNameAliases().put("SKIN_SOUNDON_ON", "e4");
		getNameAliases().put("SKIN_SOUNDON_OUT", "e5");
		getNameAliases().put("SKIN_SOUNDOFF_ON", "e6");
		getNameAliases().put("SKIN_SOUNDOFF_OUT", "e7");
		getNameAliases().put("SKIN_NICKNAME_BK_ON", "e8");
		getNameAliases().put("SKIN_NICKNAME_BK_OUT", "e9");

		getNameAliases().put("SKIN_BLUEBAR", "f0");
		getNameAliases().put("SKIN_SCROLLPANEBG", "f1");
		getNameAliases().put("SKIN_INPUT_TEXTFIELD", "f2");
		getNameAliases().put("SKIN_BKGROUND", "f3");
		getNameAliases().put("BKGROUND", "f4");
		// The attribute names name and value get their own table, separate from element names.
		getValueAliases().put("name", "f5");
		getValueAliases().put("value", "f6");
		getNameAliases().put("SKIN_MSGPANEBG", "f7");
		getNameAliases().put("SKIN_BLUEBAR_LEFT", "f8");
		getNameAliases().put("SKIN_BLUEBAR_RIGHT", "f9");
		getNameAliases().put("SKIN_RIGHT_BK_BOTTOM", "g0");
		getNameAliases().put("SKIN_MSGPANEL_SCROLL_UP", "g1");
		getNameAliases().put("SKIN_MSGPANEL_SCROLL_BLOCK", "g2");
		getNameAliases().put("SKIN_MSGPANEL_SCROLL_DOWN", "g3");
		getNameAliases().put("SKIN_MSGPANEL_SCROLL_BACK", "g4");
		getNameAliases().put("SKIN_MSGPANEL_SCROLL_BLOCK_ICON", "g5");
		getNameAliases().put("SKIN_COMBO_BUTTON", "g6");
		getNameAliases().put("SKIN_POPUP_BG", "g7");
		getNameAliases().put("SKIN_REGISTER_BG", "g8");
		getNameAliases().put("SKIN_BACKGOUNDCLIP_BANNER", "g9");
		getNameAliases().put("SKIN_GAME_CATEGORY_ICON", "h0");
		getNameAliases().put("SKIN_GAME_PAGE_BAR", "h1");
		getNameAliases().put("SKIN_GAME_BUTTON_UP", "h2");
		getNameAliases().put("SKIN_GAME_BUTTON_OVER", "h3");
	}

	public final Message2 loadSkin(String skinName) {
		Message2 skinXml = this.getHandler().findElement(skinName);
		Message2 skinXml2 = skinXml;
		// skinXml2 is the same object, so the merge changes skinXml in place. The skin is written
		// back only when mergeInto returns true.
		if (this.mergeInto(DefaultXML.getDefaultSkinXml(), skinXml2, false)) {
			this.storeSkin(skinName, skinXml);
		}
		return skinXml;
	}

	public final boolean storeSkin(String key, Message2 skinXml) {
		return this.getHandler().canAccessNamed(key, skinXml.clone());
	}

	public final Message2 getSkin(String skinName, boolean clone) {
		Message2 skinXml = null;

		// The cache is read only when clone is true. With false, the skin is always reloaded,
		// transformed and put back, replacing any cached entry.
		if (clone) {
			skinXml = (Message2) this.skinCache.get(skinName);
		}

		try {
			if (skinXml == null) {
				skinXml = this.loadSkin(skinName);
				if (skinXml != null) {
					skinXml = this.transform(skinXml);
					// A null result from loadSkin is not cached, so the next call tries again.
					this.skinCache.put(skinName, skinXml);
				}
			}
		} catch (Exception error) {
			// Any load or transform error returns null and queues a log task instead of throwing.
			skinXml = null;

			TaskExecutor.getInstance().execute(new DelayLoggerTask(new LogSource(log), "load skin configuration error: " + error, 2));
		}

		return skinXml;
	}

	/**
	 * getElement and setEntry both just call getSkin, so they share its caching rule.
	 */
	public final Message2 getElement(String skinName, boolean clone) {
		return getSkin(skinName, clone);
	}

	public final Message2 setEntry(String skinName, boolean clone) {
		return getSkin(skinName, clone);
	}

	/** An empty element of that name, filled by the admin client's edit. */
	public final Message2 createElement(String name) {
		return new Message2(name);
	}

	/**
	 * The edited skin sent by the admin client: its Skin child becomes the root, each other
	 * request attribute (alias or name) an entry with that value, other children are kept.
	 */
	public final Message2 buildSkin(Message2 msg) {
		Message2 plain = restore(msg);
		// The result of removeChildByName becomes the root, so the Skin child leaves plain and is
		// not appended again below.
		Message2 skin = plain.getChild("Skin") == null ? new Message2("Skin") : plain.removeChildByName("Skin");
		for (Object o : plain.getParams()) {
			Attribute2 param = (Attribute2) o;
			// msqid is left out, and every other attribute becomes a child; for example,
			// SKIN_LOGO="logo.png" gives a SKIN_LOGO element with value logo.png.
			if (!"msqid".equals(param.getName())) {
				skin.addChild(new Message2(param.getName()).addParam("value", param.getValue()));
			}
		}
		// The remaining non-Skin children are appended after the attribute entries.
		skin.addChildren(plain.getChildren());
		return skin;
	}

	/** Protected entries keep their stored form. */
	public final Message2 mergeSkin(Message2 edited, Message2 original) {
		// With no original, the edit comes back unchanged; otherwise edited itself is modified and
		// returned.
		if (original != null) {
			for (Object o : original.getChildren()) {
				Message2 child = (Message2) o;
				// For each protected child of the original, the same-named child of edited is
				// removed and a clone of the original's child is appended.
				if (getProtectedKeys().contains(child.getName())) {
					edited.removeChildByName(child.getName());
					edited.addChild(child.clone());
				}
			}
		}
		return edited;
	}
}
