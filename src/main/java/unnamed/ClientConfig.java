/*
 * Builds and caches the chat client's configuration element. The constructor sets fallback values
 * and registers protected, ignored and known keys with HandlerHolder, and onInit fills the alias
 * maps. loadConfig merges the built-in default client XML into an empty element from the handler,
 * stores it through addConfig and copies skin, language, room-list visibility and the two size
 * limits into fields. getConfig runs transform on that result and caches it. normalize and merge
 * prepare an edited configuration, and merge puts protected sections back to their stored form.
 */
package unnamed;

import com.alsara.core.util.DelayLoggerTask;
import com.alsara.core.util.LogSource;
import com.alsara.core.util.TaskExecutor;
import com.alsara.jchat.metadata.DefaultXML;

import org.apache.log4j.Logger;

public class ClientConfig extends HandlerHolder {

	private static final Logger logger = Logger.getLogger(ClientConfig.class);

	/**
	 * skin, language and visibleRoomList start at the constructor values and are overwritten every
	 * time loadConfig runs.
	 */
	private String skin;
	
	private String language;

	private boolean visibleRoomList;

	private int maxMessageLength;

	private int maxPostRow;
	
	/**
	 * Holds the transformed configuration from the last successful getConfig load and is null
	 * until then. getConfig(true) returns it as-is.
	 */
	private Message2 cachedConfig = null;

	public ClientConfig(ChatSessionBase context) {
		super(context);
		skin = "default";
		language = "*";
		visibleRoomList = true;
		maxMessageLength = 256;
		maxPostRow = 5;
		// protected configurations attributes
		protectedKeys().add( "profileUrl" );
		protectedKeys().add( "advertisingBanner" );
		protectedKeys().add( "adminAutoGreet" );
		protectedKeys().add( "predefineMessage" );
		protectedKeys().add( "flashEmotion" );
		protectedKeys().add( "sendSound" );
		// ignored configurations attributes
		ignoredKeys().add( "item" );
		ignoredKeys().add( "msg" );
		// all known configurations attributes
		knownKeys().add( "messageSpacing" );
		knownKeys().add( "maxScollHeight" );
		knownKeys().add( "messageHistorySize" );
		knownKeys().add( "height" );
		knownKeys().add( "width" );
		knownKeys().add( "duration" );
		knownKeys().add( "idleDisconnectTime" );
		knownKeys().add( "col" );
		knownKeys().add( "row" );
		knownKeys().add( "showSmileLimit" );
		knownKeys().add( "default" );
		knownKeys().add( "msg" );
		knownKeys().add( "item" );
		knownKeys().add( "skin" );
		knownKeys().add( "language" );
		knownKeys().add( "loadRootPath" );
		knownKeys().add( "copyright" );
		knownKeys().add( "registerUrl" );
		knownKeys().add( "helpUrl" );
		knownKeys().add( "homeUrl" );
		knownKeys().add( "maxMessageLength" );
		knownKeys().add( "maxPostRow" );
	}

	@Override
	protected final void onInit() {
		// Pairs attribute names (attributeAliases) and element names (nameAliases) with short
		// codes. No code is used in both maps, so a new entry should take a code that is still
		// free in either map.
		attributeAliases().put("value", "g8");
		attributeAliases().put("name", "f9");
		attributeAliases().put("url", "g0");
		attributeAliases().put("src", "g1");
		attributeAliases().put("href", "g2");
		attributeAliases().put("enable", "g3");
		attributeAliases().put("width", "g4");
		attributeAliases().put("height", "g5");
		attributeAliases().put("thumb", "g6");
		attributeAliases().put("duration", "g7");
		attributeAliases().put("col", "h0");
		attributeAliases().put("row", "h1");
		attributeAliases().put("autoPlay", "h3");
		attributeAliases().put("default", "g9");
		attributeAliases().put("align", "h8");
		attributeAliases().put("singleLine", "i6");
		attributeAliases().put("guestNamePrefix", "i8");
		attributeAliases().put("avatarPanelMode", "i9");
		attributeAliases().put("guestNotifyProfileSetting", "j0");
		attributeAliases().put("accessUrl", "j2");
		attributeAliases().put("enableChangeNickName", "j3");
		nameAliases().put("FCClient", "fc");
		nameAliases().put("homeUrl", "a1");
		nameAliases().put("helpUrl", "a2");
		nameAliases().put("registerUrl", "a3");
		nameAliases().put("copyright", "a4");
		nameAliases().put("loadRootPath", "a5");
		nameAliases().put("language", "a6");
		nameAliases().put("skin", "a7");
		nameAliases().put("profileUrl", "a8");
		nameAliases().put("enableRoomSounds", "a9");
		nameAliases().put("enableMonitorSounds", "b0");
		nameAliases().put("enterRoomSound", "b1");
		nameAliases().put("messageSound", "b2");
		nameAliases().put("typingSound", "b3");
		nameAliases().put("sendingSound", "b4");
		nameAliases().put("quitRoomSound", "b5");
		nameAliases().put("singleLineMode", "b6");
		nameAliases().put("parseURL", "b7");
		nameAliases().put("autoSaveUsername", "b8");
		nameAliases().put("autoSavePassword", "b9");
		nameAliases().put("autoSaveAvatarFonts", "c0");
		nameAliases().put("autoSaveBKGround", "c1");
		nameAliases().put("visibleGuestCheckbox", "c2");
		nameAliases().put("visiblePasswordInput", "c3");
		nameAliases().put("visibleLogoutButton", "c4");
		nameAliases().put("defaultSelectGuest", "c5");
		nameAliases().put("enablePrivateChat", "c6");
		nameAliases().put("acceptPrivateMessage", "c7");
		nameAliases().put("lockAdminIcon", "c8");
		nameAliases().put("messageSpacing", "c9");
		nameAliases().put("maxScollHeight", "d0");
		nameAliases().put("messageHistorySize", "d1");
		nameAliases().put("showGuestMemberonlyRoom", "d2");
		nameAliases().put("visibleWelcomeMessage", "d3");
		nameAliases().put("visibleExitMessage", "d4");
		nameAliases().put("visibleRoomList", "d5");
		nameAliases().put("advertisingBanner", "d6");
		nameAliases().put("visibleChangeRoomComboBox", "d7");
		nameAliases().put("visibleExitRoomButton", "d8");
		nameAliases().put("adminAutoGreet", "d9");
		nameAliases().put("visibleHelpButton", "e0");
		nameAliases().put("visibleOptionButton", "e1");
		nameAliases().put("visibleAvatarButton", "e2");
		nameAliases().put("visibleBButton", "e3");
		nameAliases().put("visibleIButton", "e4");
		nameAliases().put("visibleUButton", "e5");
		nameAliases().put("visibleColorButton", "e6");
		nameAliases().put("visibleSelectSmileyButton", "e7");
		nameAliases().put("visibleSelectBgButton", "e8");
		nameAliases().put("idleDisconnectTime", "e9");
		nameAliases().put("visibleTimeStamp", "f0");
		nameAliases().put("predefineMessage", "f1");
		nameAliases().put("openPrivateMsgInWindow", "f2");
		nameAliases().put("flashEmotion", "f3");
		nameAliases().put("showSmileLimit", "f4");
		nameAliases().put("fontSizeList", "f5");
		nameAliases().put("item", "f6");
		nameAliases().put("banner", "f7");
		nameAliases().put("msg", "f8");
		nameAliases().put("sendSound", "h4");
		nameAliases().put("maxMessageLength", "h5");
		nameAliases().put("maxPostRow", "h6");
		nameAliases().put("visibleHandWritingButton", "h7");
		nameAliases().put("visibleTyping", "h9");
		nameAliases().put("visibleIdle", "i0");
		nameAliases().put("visibleFontList", "i1");
		nameAliases().put("visiblePersonalMsg", "i2");
		nameAliases().put("visibleWhisperMsg", "i3");
		nameAliases().put("visiblePrivateCloseNotice", "i4");
		nameAliases().put("defaultChatTheme", "i5");
		nameAliases().put("profileSetting", "i7");
		
		nameAliases().put("codeShared", "j1");
	}

	/**
	 * Passes a clone rather than msg itself to the handler's canEdit and returns what canEdit
	 * answers.
	 */
	public final boolean addConfig( Message2 msg ) {
		// add back to context
		return getHandler().canEdit( msg.clone() );
	}

	/**
	 * The merged element goes through addConfig only when mergeInto reports true, but the fields
	 * are refreshed either way. skin, visibleRoomList and language are read without a presence
	 * check, while the two limits are read only when their child exists.
	 */
	public final Message2 loadConfig() {
		// create an empty configuration
		Message2 msg = getHandler().createEmptyElement();
		// copy the default configuration
		if ( mergeInto( DefaultXML.getDefaultClientXml(), msg, false ) ) {
			addConfig( msg );
		}
		// setup the skin, language, visibleRoomList
		skin = msg.getChild("skin").getParam("value").getValue();
		// Only the text true, in any letter case, gives true. Any other value, such as yes or 1,
		// gives false.
		visibleRoomList = msg.getChild("visibleRoomList").getParam("value").getValue().equalsIgnoreCase("true");
		language = msg.getChild("language").getParam("value").getValue();
		if (msg.getChild("maxMessageLength") != null) {
			try {
				// A value that is not an integer, such as 12a, falls back to 256. A missing child
				// leaves the previous field value in place.
				maxMessageLength = Integer.parseInt( msg.getChild("maxMessageLength").getParam("value").getValue() );
			} catch (Exception e){
				// default value is 256;
				maxMessageLength = 256;
			}
		}

		if (msg.getChild("maxPostRow") != null) {
			try {
				// The same rule applies here: a missing child keeps the current maxPostRow, and an
				// unparsable value resets it to 5.
				maxPostRow = Integer.parseInt( msg.getChild("maxPostRow").getParam("value").getValue() );
			} catch (Exception e){
				// default value is 5;
				maxPostRow = 5;
			}
		}
		
		return msg;
	}

	/**
	 * With cache true and a cached copy, it returns that copy without reloading. Otherwise it
	 * reloads, transforms and replaces the cache, so getConfig(false) still refreshes both the
	 * cache and the fields loadConfig sets. On any exception it queues a log task and returns
	 * null, and the earlier cache stays as it was.
	 */
	public final Message2 getConfig( boolean cache ) {
		
		Message2 cfg = cache ? cachedConfig : null ;
		
		try {
			if ( cfg == null ) {
				
				if ( (cfg = loadConfig()) != null ) {
					// replace the config
					cfg = transform( cfg );
					
					cachedConfig = cfg ;
				}
			}
		}catch( Exception e ) {
			cfg = null;
			TaskExecutor.getInstance().execute(new DelayLoggerTask(new LogSource(logger), "load client configuration error: "+e, 2));
		}
		return cfg;
	}

	public final String getSkin() {
		return skin;
	}

	public final boolean isVisibleRoomList() {
		return visibleRoomList;
	}

	public final String getLanguage() {
		return language;
	}

	public final void setLanguage( String str ) {
		this.language = str;
	}

	/**
	 * Only the presence of the visibleExitRoomButton child counts; its value is never read, so a
	 * child set to false still reports not hidden.
	 */
	public static boolean isExitRoomButtonHidden( Message2 elm ) {
		if ( elm.getChild("visibleExitRoomButton") == null ) {
			return true;
		}else {
			return false;
		}
	}

	public final int getMaxMessageLength() {
		return maxMessageLength;
	}

	public final int getMaxPostRow() {
		return maxPostRow;
	}

	/**
	 * These short accessors only forward. getMaxMessages and getMml return maxMessageLength,
	 * getMaxPerRoom and getMpr return maxPostRow, and getDefaultName returns the skin.
	 */
	public final int getMaxMessages() { return getMaxMessageLength(); }

	public final int getMml() { return getMaxMessageLength(); }

	public final int getMaxPerRoom() { return getMaxPostRow(); }

	public final int getMpr() { return getMaxPostRow(); }

	public final boolean isRoomListShown() { return isVisibleRoomList(); }

	/**
	 * Forwards to getConfig, so the same cache rules apply.
	 */
	public final Message2 getRoomElement( boolean cache ) { return getConfig( cache ); }

	public final String getDefaultName() { return getSkin(); }

	/**
	 * With changed false what was saved is loaded again: the settings Init reads and the cached
	 * (aliased) configuration.
	 */
	public final void setChanged( boolean changed ) {
		// A true argument does nothing. The reload's return value is dropped, and only its effect
		// on the cache and fields matters.
		if ( !changed ) {
			getConfig( false );
		}
	}

	/** The stored child name of the configuration (a copy), or null when it has none. */
	public final Message2 getElement( String name ) {
		// Each call runs loadConfig. That reruns addConfig when mergeInto reports true and resets
		// skin, language and the limits, and the cached transformed configuration is not
		// consulted.
		Message2 child = loadConfig().getChild( name );
		return child == null ? null : child.clone();
	}

	/**
	 * The edited configuration sent by the admin client as a configuration root: aliases turned
	 * back into names, request parameters dropped.
	 */
	public final Message2 normalize( Message2 msg ) {
		// The restored children go under a new root named client, whatever msg's own root name
		// was.
		Message2 cfg = new Message2( "client" );
		cfg.addChildren( restore( msg ).getChildren() );
		return cfg;
	}

	/**
	 * Protected sections always keep their stored form; with keepMissing, stored sections the
	 * edit lacks are kept too.
	 */
	public final Message2 merge( Message2 edited, Message2 original, boolean keepMissing ) {
		// Works in place and returns edited itself. Example: original holds profileUrl and
		// homeUrl, and edited holds only a changed profileUrl. profileUrl is swapped for the
		// stored copy, and homeUrl is added only when keepMissing is true.
		for ( Object o : original.getChildren() ) {
			Message2 child = (Message2) o;
			if ( protectedKeys().contains( child.getName() ) ) {
				// Removing by name first keeps the edited section from staying next to the stored
				// one.
				edited.removeChildByName( child.getName() );
				edited.addChild( child.clone() );
			} else if ( keepMissing && edited.getChild( child.getName() ) == null ) {
				edited.addChild( child.clone() );
			}
		}
		return edited;
	}

}
