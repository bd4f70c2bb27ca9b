/*
 * Registers a large table of readable text-key names against short codes, and serves per-language
 * text sections for four client kinds from per-language caches. A request goes to getLanguage,
 * which reads the cache for its type unless told not to. On a miss it calls loadLanguage, which
 * finds the language through the handler, merges it with the default language XML and, when the
 * merge succeeds, hands a clone back to the handler. getLanguage then transforms the result,
 * clones its four sections, gives each a LANG child, caches all four and returns the one asked
 * for. Apart from inherited state, the four cache maps are the only data kept between calls.
 */
package unnamed;

import com.alsara.core.util.DelayLoggerTask;
import com.alsara.core.util.LogSource;
import com.alsara.core.util.TaskExecutor;
import com.alsara.jchat.metadata.DefaultXML;

import java.util.concurrent.ConcurrentHashMap;

import org.apache.log4j.Logger;

/**
 * Builds on the inherited HandlerHolder members getHandler, getLanguageMap, getLanguageKey,
 * mergeInto and transform, none of which are declared here. Its own state is the logger and the
 * four caches; everything else it reads or writes goes through those inherited calls. All its
 * public methods are final, so a subclass can add behavior but cannot change how lookups, loading
 * or caching run.
 */
public class LanguageManager extends HandlerHolder {

    /**
     * Static and shared by all instances. It is used only when getLanguage catches an exception,
     * and even then it is not written to directly: it is wrapped in a LogSource and handed, inside
     * a DelayLoggerTask, to the TaskExecutor singleton, which is left to do the actual logging.
     */
    private final static Logger logger = Logger.getLogger(LanguageManager.class);

    /**
     * Four caches, one per client kind, each keyed by the language code after the "*" to "en"
     * mapping, each value a cloned section element with a LANG child added. getLanguage reads the
     * one matching its type argument but, on a miss, writes all four. The maps are raw, so reads
     * are cast to Message2; a value of another type put through the map returned by
     * getMainLanguages would make that cast throw ClassCastException on the next cached main
     * lookup.
     */
    private ConcurrentHashMap mainLanguages, adminLanguages, avatarLanguages, msnLanguages;

    /**
     * Takes the session object only to pass it to the superclass. The caches start empty, so the
     * first getLanguage call for a language code finds nothing cached unless something was put
     * through getMainLanguages first.
     */
    public LanguageManager(ChatSessionBase csb) {
        // Java runs the superclass constructor first, so the four cache fields are still null
        // while HandlerHolder's own setup runs.
        super(csb);
        // ConcurrentHashMap refuses null keys and values. getLanguage keeps to this: a null
        // language code throws at langCode.equals before any map call, and a section is put only
        // after it has been checked for null.
        mainLanguages = new ConcurrentHashMap();
        adminLanguages = new ConcurrentHashMap();
        avatarLanguages = new ConcurrentHashMap();
        msnLanguages = new ConcurrentHashMap();
    }

    /**
     * Fills the inherited language map with one put per text key, each pairing a readable name
     * with a short code. It is protected and final, so subclasses cannot replace the table, and it
     * fetches the map again for every put instead of holding it in a local. Nothing here checks
     * that a name or a code is new: many names are put more than once and a few codes go to two
     * names, so under java.util.Map put rules the value left for a name is the one from its last
     * put here.
     */
    @Override
    protected final void onInit() {

        // LANG is the name getLanguage later passes to getLanguageKey when it adds the LANG child
        // to each cached section. This entry, together with the section names MAIN, ADMIN,
        // VISUAL-AVATAR-CHAT and CHAT-ROOM-REMOTE-CONTROLLER-MSN-EDITION registered further down,
        // holds the names that getLanguage itself uses.
        getLanguageMap().put("LANG", "a0");
        // LANG_YES and LANG_NO are both put again later in this method, with de and df, next to
        // LANG_OK, LANG_CANCEL and other button words. Those later puts run last, so under Map put
        // rules a change made only here to either code would be replaced.
        getLanguageMap().put("LANG_YES", "a1");
        getLanguageMap().put("LANG_NO", "a2");
        getLanguageMap().put("LANG_LOADING", "a3");
        getLanguageMap().put("LANG_ALLUSER", "a4");
        getLanguageMap().put("LANG_WELCOME", "a5");
        // LANG_LOGIN is put again later with da, and LANG_LOGOUT with le. When editing either key,
        // search the whole method, since under Map put rules the final put is the one that
        // remains.
        getLanguageMap().put("LANG_LOGIN", "a6");
        getLanguageMap().put("LANG_LOGOUT", "a7");
        getLanguageMap().put("LANG_QUIT", "a8");
        getLanguageMap().put("LANG_CLOSE", "a9");
        getLanguageMap().put("LANG_RETRY", "b0");
        getLanguageMap().put("LANG_PRIVATE", "b1");
        getLanguageMap().put("LANG_KICK", "b2");
        getLanguageMap().put("LANG_USERS", "b3");
        // LANG_CLEAR is put again later with cz, and LANG_ERROR and LANG_SUCCESS just below are
        // put again with cu and cv, all three in the same later run of common button words.
        getLanguageMap().put("LANG_CLEAR", "b4");
        getLanguageMap().put("LANG_TALK_TOO_FAST", "b5");
        getLanguageMap().put("LANG_HELP", "b6");
        getLanguageMap().put("LANG_ABOUT", "b7");
        getLanguageMap().put("LANG_ERROR", "b8");
        getLanguageMap().put("LANG_SUCCESS", "b9");
        getLanguageMap().put("LANG_CONNECTED_SUCCESS", "c0");
        getLanguageMap().put("LANG_CONNECT_FAILED", "c1");
        getLanguageMap().put("LANG_CONNECT_CLOSE", "c2");
        // These eleven keys, from LANG_CONNECT_FAILED_REASON down to LANG_UNKNOW_ERROR, are put a
        // second time further down in one run, in the same order, with the codes is through jc,
        // directly after the MAIN and ADMIN section names. That second run executes last.
        getLanguageMap().put("LANG_CONNECT_FAILED_REASON", "c3");
        getLanguageMap().put("LANG_CONNECT_CLOSE_REASON", "c4");
        getLanguageMap().put("LANG_LOGIN_FIRST_ERROR", "c5");
        getLanguageMap().put("LANG_USER_NULL", "c6");
        getLanguageMap().put("LANG_PASSWD_NULL", "c7");
        getLanguageMap().put("LANG_PASSWORD_NOTMATCH", "c8");
        getLanguageMap().put("LANG_LOGIN_NICK_EXIST", "c9");
        getLanguageMap().put("LANG_LOGIN_NO_EXIST", "d0");
        getLanguageMap().put("LANG_LOGIN_ERROR_USER", "d1");
        getLanguageMap().put("LANG_PASSWD_ERROR", "d2");
        getLanguageMap().put("LANG_UNKNOW_ERROR", "d3");
        getLanguageMap().put("LANG_USER_ERROR_LOGON", "d4");
        getLanguageMap().put("LANG_ROOM_FULL", "d5");
        getLanguageMap().put("LANG_QUIT_ROOM", "d6");
        getLanguageMap().put("LANG_KICKED_ROOM", "d7");
        getLanguageMap().put("LANG_LOST_CONNECT_ROOM", "d8");
        getLanguageMap().put("LANG_CHANG_ROOM", "d9");
        getLanguageMap().put("LANG_BE_KICKED", "e0");
        getLanguageMap().put("LANG_WELCOME_USER", "e1");
        getLanguageMap().put("LANG_IDLE", "e2");
        getLanguageMap().put("LANG_REGISTER", "e3");
        getLanguageMap().put("LANG_BACK", "e4");
        getLanguageMap().put("LANG_MANAGER", "e5");
        getLanguageMap().put("LANG_NOT_ALLOW_GUEST", "f3");
        getLanguageMap().put("LANG_ROOM_DIE", "f4");
        getLanguageMap().put("LANG_CONNECTING", "f5");
        getLanguageMap().put("LANG_LOAD_ROOMS", "f6");
        getLanguageMap().put("LANG_USER_BANED", "f7");
        getLanguageMap().put("LANG_ERROR_TIME_OUT", "f8");
        getLanguageMap().put("LANG_SAYS_PUBLIC", "g8");
        getLanguageMap().put("LANG_SAYS_TO_SOMEONE", "g9");
        getLanguageMap().put("LANG_SAYS_PRIVATE", "h0");
        getLanguageMap().put("LANG_ADMINISTRATOR", "h1");
        getLanguageMap().put("LANG_GUEST", "h2");
        getLanguageMap().put("LANG_USERNAME", "h3");
        // LANG_PASSWORD is put again later with hc, among the room-form labels. LANG_USERNAME just
        // above is not repeated, though a separate LANG_USER_NAME key exists further down with its
        // own code.
        getLanguageMap().put("LANG_PASSWORD", "h4");
        getLanguageMap().put("LANG_SEND", "h5");
        getLanguageMap().put("LANG_NEW_LINE", "h6");
        getLanguageMap().put("LANG_REGIESTER_Successfully", "h7");
        getLanguageMap().put("LANG_REGIESTER_ERROR_USERID", "h8");
        getLanguageMap().put("LANG_REGIESTER_ERROR_PASSWD", "h9");
        getLanguageMap().put("LANG_LANG_WHITEBORAD_ENABLEREGIESTER_ERROR_EMAIL", "i0");
        getLanguageMap().put("LANG_REGIESTER_USERID_EXIST", "i1");
        getLanguageMap().put("LANG_REGIESTER_NOT_PERMISSION", "i2");
        getLanguageMap().put("LANG_ANONYMOUS", "i3");
        getLanguageMap().put("LANG_MUTE", "i4");
        getLanguageMap().put("LANG_START_MONITOR", "i5");
        getLanguageMap().put("LANG_ENTER_ROOM", "i6");
        getLanguageMap().put("LANG_CHANGE_ROOM", "i7");
        getLanguageMap().put("LANG_LOGINING", "i8");
        getLanguageMap().put("LANG_QUITING_ROOM", "i9");
        getLanguageMap().put("LANG_REGISTER_USERID", "j0");
        getLanguageMap().put("LANG_REGISTER_PASSWORD", "j1");
        getLanguageMap().put("LANG_REGISTER_REPASSWORD", "j2");
        getLanguageMap().put("LANG_REGISTER_EMAIL", "j3");
        // LANG_SUBMIT is put again later with cx, in the common button-word run.
        getLanguageMap().put("LANG_SUBMIT", "j4");
        getLanguageMap().put("LANG_SET_CONNECTION_TIME_OUT", "j5");
        getLanguageMap().put("LANG_SET_CONNECTION_TIME_OUT_ERROR", "j6");
        getLanguageMap().put("LANG_SET_KEEP_ALIVE_TIME", "j7");
        getLanguageMap().put("LANG_SET_KEEP_ALIVE_TIME_ERROR", "j8");
        getLanguageMap().put("LANG_SET_IDLE_TIME", "j9");
        getLanguageMap().put("LANG_SET_IDLE_TIME_ERROR", "k0");
        getLanguageMap().put("LANG_SET_ENABLE_USER_REGISTER", "k1");
        getLanguageMap().put("LANG_SET_ENABLE_GUEST_LOGIN", "k2");
        getLanguageMap().put("LANG_SET_SAVE_MESSAGE_HISTORY", "k3");
        getLanguageMap().put("LANG_MANAGER_ROOM_NAME", "k4");
        // LANG_MANAGER_ROOM_NAME_ERROR is put again later with nx; LANG_MANAGER_ROOM_NAME above
        // has no second put.
        getLanguageMap().put("LANG_MANAGER_ROOM_NAME_ERROR", "k5");
        getLanguageMap().put("LANG_MANAGER_ROOM_OWNER", "k6");
        getLanguageMap().put("LANG_MANAGER_ROOM_OWNER_ERROR", "k7");
        getLanguageMap().put("LANG_MANAGER_MAX_USER", "k8");
        getLanguageMap().put("LANG_MANAGER_MAX_USER_ERROR", "k9");
        getLanguageMap().put("LANG_INPUT_ROOM_PASSWORD", "m4");
        getLanguageMap().put("LANG_CANCEL_MUTE", "m7");
        getLanguageMap().put("LANG_MAX_ROOM_LIMITED", "m8");
        getLanguageMap().put("LANG_CAN_NOT_TALK", "m9");
        getLanguageMap().put("LANG_CAN_TALK", "n0");
        getLanguageMap().put("LANG_NOT_ALLOWED_ENTER_ROOM", "n1");
        getLanguageMap().put("LANG_ANOTHER_LOGIN", "n2");
        getLanguageMap().put("LANG_UN_BAN", "n3");
        getLanguageMap().put("LANG_OPTION", "n6");
        getLanguageMap().put("LANG_OPTION_MESSAGE_TEXT", "n7");
        getLanguageMap().put("LANG_OPTION_SINGLE_LINE", "n8");
        getLanguageMap().put("LANG_OPTION_PARSE_URL", "n9");
        getLanguageMap().put("LANG_OPTION_SOUND", "o0");
        getLanguageMap().put("LANG_OPTION_SOUND_ENTERROOM", "o1");
        getLanguageMap().put("LANG_OPTION_SOUND_MESSAGE", "o2");
        getLanguageMap().put("LANG_OPTION_SOUND_SEND", "o3");
        getLanguageMap().put("LANG_OPTION_SOUND_TYPING", "o4");
        getLanguageMap().put("LANG_OPTION_SOUND_QUITROOM", "o5");
        getLanguageMap().put("LANG_OPTION_CACHE", "o6");
        getLanguageMap().put("LANG_OPTION_CACHE_USER_NAME", "o7");
        getLanguageMap().put("LANG_OPTION_CACHE_PASSWORD", "o8");
        getLanguageMap().put("LANG_OPTION_CACHE_AVATARFONTS", "o9");
        getLanguageMap().put("LANG_OPTION_HISTORY", "p0");
        getLanguageMap().put("LANG_OPTION_TIME_DISPLAY", "p1");
        getLanguageMap().put("LANG_MESSAGE_HISTORY_CLEARED", "p3");
        getLanguageMap().put("LANG_ERROR_HISTORY_MESSAGE_SIZE", "p4");
        getLanguageMap().put("LANG_MESSAGE_HISTORY_TITLE", "p5");
        getLanguageMap().put("LANG_SELECT", "p6");
        getLanguageMap().put("LANG_NO_HISTORY_MESSAGE", "p7");
        // LANG_MEMBER_ONLY is put again later with hf among the room-form labels. LANG_MEMBERONLY
        // on the next line is a different key, because string keys must match exactly.
        getLanguageMap().put("LANG_MEMBER_ONLY", "p8");
        getLanguageMap().put("LANG_MEMBERONLY", "p9");
        getLanguageMap().put("LANG_TYPING", "r0");
        getLanguageMap().put("LANG_PASS_ALL_MESSAGES", "r1");
        getLanguageMap().put("LANG_PASS", "r2");
        getLanguageMap().put("LANG_ADDROOM_ACTION", "r6");
        getLanguageMap().put("LANG_MANAGER_OLD_PWD", "s0");
        getLanguageMap().put("LANG_DISABLE_SCROLL", "s3");
        getLanguageMap().put("LANG_ENABLE_SCROLL", "s4");
        getLanguageMap().put("LANG_CLEAR_SCREEN", "s5");
        getLanguageMap().put("LANG_EXIT_ROOM", "s6");
        getLanguageMap().put("LANG_VIEW_HISTORY", "s7");
        getLanguageMap().put("LANG_DISABLE_SOUND", "s8");
        getLanguageMap().put("LANG_ENABLE_SOUND", "s9");
        getLanguageMap().put("LANG_CHANGE_NICKNAME", "t0");
        getLanguageMap().put("LANG_INPUT_NICKNAME", "t1");
        getLanguageMap().put("LANG_NICKNAME_EXIST", "t2");
        getLanguageMap().put("LANG_SOMEBODY_CHANGE_NICKNAME", "t3");
        getLanguageMap().put("LANG_CANT_CHANGE_NICKNAME", "t5");
        getLanguageMap().put("LANG_CLOSE_PRIVATE_WINDOW", "t6");
        getLanguageMap().put("LANG_LOGOUT_PRIVATE_WINDOW", "t7");
        getLanguageMap().put("LANG_MODERATED_ROOM_TIP", "t8");
        getLanguageMap().put("LANG_ACTIVE_MODERATED_FUNCTION", "t9");
        getLanguageMap().put("LANG_CANCEL_MODERATED_FUNCTION", "u0");
        getLanguageMap().put("LANG_CHANGE_AVATAR", "u1");
        getLanguageMap().put("LANG_CHANGE_BACKGROUND", "u2");
        getLanguageMap().put("LANG_OPTION_ACCEPT_PRIVATE_MESSAGE", "u3");
        getLanguageMap().put("LANG_CONVERT_SMILEY", "u4");
        getLanguageMap().put("LANG_INVISIBLE_ADMIN", "u5");
        getLanguageMap().put("LANG_INVISIBLE_IN_ROOM", "u6");
        getLanguageMap().put("LANG_INSERT_SMILEY", "u7");
        getLanguageMap().put("LANG_REMOVE_SMILEY", "u8");
        getLanguageMap().put("LANG_PM_IS_OFFLINE", "u9");
        // LANG_OK is put again later with dd in the button-word run.
        getLanguageMap().put("LANG_OK", "v0");
        getLanguageMap().put("LANG_OPEN_PM_IN_WIN", "w0");
        getLanguageMap().put("LANG_EMOTION_PUBLIC", "w1");
        getLanguageMap().put("LANG_EMOTION_TO_SOMEONE", "w2");
        getLanguageMap().put("LANG_EMOTION_PRIVATE", "w3");
        getLanguageMap().put("LANG_CLICK_TO_PLAYS", "w4");
        getLanguageMap().put("LANG_EMOTION_LOADING", "w5");
        getLanguageMap().put("LANG_EMOTION_MSG", "w6");
        getLanguageMap().put("LANG_EMOTION_WAIT", "w8");
        getLanguageMap().put("LANG_EMOTION", "w9");
        getLanguageMap().put("LANG_MODERATE_ON", "x0");
        getLanguageMap().put("LANG_MODERATE_OFF", "x1");
        getLanguageMap().put("LANG_PREMSG", "x2");
        getLanguageMap().put("LANG_CLOSE_WIN_BEFORE_SET", "x3");
        getLanguageMap().put("LANG_MAX_AV_WIN", "x4");
        getLanguageMap().put("LANG_GUEST_DISABLE_AV", "x5");
        getLanguageMap().put("LANG_CAN_NOT_AV_GUEST", "x6");
        getLanguageMap().put("LANG_SEND_AV_REQUEST", "x7");
        getLanguageMap().put("LANG_GET_AV_REQUEST", "x8");
        getLanguageMap().put("LANG_GET_AV_RESPONSE_YES", "x9");
        getLanguageMap().put("LANG_GET_AV_RESPONSE_NO", "y0");
        getLanguageMap().put("LANG_BLOCK_AV", "y1");
        getLanguageMap().put("LANG_PROFILE_PANEL_NAME", "y8");
        getLanguageMap().put("LANG_PROFILE_PANEL_NICK", "y9");
        getLanguageMap().put("LANG_PROFILE_PANEL_LOCATION", "z0");
        getLanguageMap().put("LANG_PROFILE_PANEL_AGE", "z1");
        getLanguageMap().put("LANG_PROFILE_PANEL_SEX", "z2");
        getLanguageMap().put("LANG_MALE", "z3");
        getLanguageMap().put("LANG_FEMALE", "z4");
        getLanguageMap().put("LANG_UNKNOW_SEX", "z5");
        getLanguageMap().put("LANG_EDIT_PROFILE", "z6");
        getLanguageMap().put("LANG_SEE_PROFILE", "z7");
        getLanguageMap().put("LANG_OPEN_PROFILE", "z8");
        getLanguageMap().put("LANG_VIEW_PROFILE", "z9");
        getLanguageMap().put("LANG_CHANGE_PROFILE", "q0");
        getLanguageMap().put("LANG_PUBLIC_LOG", "q1");
        getLanguageMap().put("LANG_NOTOPENNED_ROOM", "q2");
        // From here the codes are two lowercase letters rather than a letter and a digit; further
        // down, after zz, they grow to three letters. Nothing in this method enforces any shape or
        // order of codes, and no code is derived from another: each is a literal.
        getLanguageMap().put("LANG_ADDUSER_QUITED_ROOM", "ak");
        getLanguageMap().put("LANG_QUIT_TYPE_CLOSED", "al");
        getLanguageMap().put("LANG_PRIVATE_LOG", "am");
        getLanguageMap().put("LANG_SET_ROOM_PUBLIC_TIME", "an");
        getLanguageMap().put("LANG_ROOM_PUBLIC_TIME", "ao");
        getLanguageMap().put("LANG_DEFAULT_MODE_TXT", "ap");
        getLanguageMap().put("LANG_USER_NAME_NOT_VALID", "aq");
        getLanguageMap().put("LANG_PROFILE_PENEL_AVA", "ar");
        getLanguageMap().put("LANG_WEEK", "as");
        getLanguageMap().put("LANG_ROOM_OPEN_TIME", "at");
        getLanguageMap().put("LANG_CAN_NOT_SHUT_OFF_ADMIN", "ay");
        getLanguageMap().put("LANG_CAN_NOT_SHUT_FOFF_MODERATOR", "az");
        // LANG_CANCEL is put again later with dg, in the button-word run.
        getLanguageMap().put("LANG_CANCEL", "ba");
        getLanguageMap().put("LANG_ERROR_OPEN_VIDEO", "bb");
        getLanguageMap().put("LANG_FONTLIST_HINT_LABEL", "bc");
        getLanguageMap().put("LANG_SINGLE_COMET_CONNECTION", "bd");
        getLanguageMap().put("LANG_TIME_RECONNECT", "be");
        getLanguageMap().put("LANG_TIME_DO_RECONNECT", "bf");
        getLanguageMap().put("LANG_TIME_RECONNECT_FAILED", "bg");
        getLanguageMap().put("LANG_TIME_RECONNECT_BTN", "bh");
        getLanguageMap().put("LANG_SENT_AN_IMAGE", "bi");
        getLanguageMap().put("LANG_UPLOAD_IMAGE_TO_SOMEONE", "bj");
        getLanguageMap().put("LANG_SENT_IMAGE_TIP", "bk");
        getLanguageMap().put("LAMG_UPLOAD_TO_FAST", "bl");
        getLanguageMap().put("LANG_CLICK_TO_LOAD", "bm");
        getLanguageMap().put("LANG_LOAD_WAIT", "bn");
        getLanguageMap().put("LANG_LOAD_IMAGE", "bo");
        getLanguageMap().put("LANG_UPLOAD_IMAGE", "bp");
        getLanguageMap().put("LANG_UPLOAD_UNKNOW_ERROR", "bq");
        getLanguageMap().put("LANG_UPLOAD_IMAGE_TOO_LARGE", "br");
        getLanguageMap().put("LANG_UPLOAD_FP_VERSION", "bs");
        getLanguageMap().put("LANG_CAN_NOT_CLEAR", "bt");
        getLanguageMap().put("LANG_CAN_NOT_USE_WB", "bu");
        getLanguageMap().put("LANG_UPLOAD_PANEL_BROWSE_TITLE", "bv");
        getLanguageMap().put("LANG_UPLOAD_PANEL_ENTER_URL", "bw");
        getLanguageMap().put("LANG_ENTER_URL_INIT", "bx");
        getLanguageMap().put("LANG_ENTER_URL_TITLE", "by");
        getLanguageMap().put("LANG_UPLOAD_ONLY_JPG", "bz");
        getLanguageMap().put("LANG_UPLOAD_URL_INVALID", "ca");
        getLanguageMap().put("LANG_BUDDY_ADD", "cb");
        getLanguageMap().put("LANG_BUDDY_CANCEL", "cc");
        getLanguageMap().put("LANG_BUDDY_ALREADY_EXIST", "cd");
        getLanguageMap().put("LANG_BUDDY_NOT_EXIST", "ce");
        getLanguageMap().put("LANG_BUDDY_ADD_ERROR", "cf");
        getLanguageMap().put("LANG_BUDDY_NOT_ADD_GUEST", "cg");
        getLanguageMap().put("LANG_BUDDY_GUEST_NOT_ADD", "ch");
        getLanguageMap().put("LANG_BUDDY_ADD_SUCCESS", "ci");
        getLanguageMap().put("LANG_BUDDY_DELETE_FAILED", "cj");
        getLanguageMap().put("LANG_CACEL_BUDDY_SUCCESS", "ck");
        getLanguageMap().put("LANG_ADDROOM_GUEST_NOT_CREATE", "cl");
        getLanguageMap().put("LANG_ADDROOM_NOT_INPUT_INFO", "cm");
        getLanguageMap().put("LANG_ADDROOM_ONLY_ONE_ROOM", "cn");
        getLanguageMap().put("LANG_BUDDY_LABEL", "co");
        getLanguageMap().put("LANG_USER_LABEL", "cp");
        getLanguageMap().put("LANG_INIT_WHITEBOARD", "cq");
        getLanguageMap().put("LANG_BUDDIES", "cr");
        getLanguageMap().put("ONLY_MEMBER_CAN_USER_BUDDYLIST", "cs");
        getLanguageMap().put("LANG_USE_WB", "ct");
        // This run re-puts common words already registered earlier in the method: LANG_ERROR,
        // LANG_SUCCESS, LANG_SUBMIT, LANG_CLEAR, LANG_LOGIN, LANG_OK, LANG_YES, LANG_NO and
        // LANG_CANCEL. It runs after the first puts, so under Map put rules its codes are the ones
        // that remain for those names. LANG_REMOVE, LANG_RESET, LANG_ADD and LANG_CONFIRM in
        // between are first registrations.
        getLanguageMap().put("LANG_ERROR", "cu");
        getLanguageMap().put("LANG_SUCCESS", "cv");
        getLanguageMap().put("LANG_REMOVE", "cw");
        getLanguageMap().put("LANG_SUBMIT", "cx");
        getLanguageMap().put("LANG_RESET", "cy");
        getLanguageMap().put("LANG_CLEAR", "cz");
        getLanguageMap().put("LANG_LOGIN", "da");
        getLanguageMap().put("LANG_ADD", "db");
        getLanguageMap().put("LANG_CONFIRM", "dc");
        getLanguageMap().put("LANG_OK", "dd");
        getLanguageMap().put("LANG_YES", "de");
        getLanguageMap().put("LANG_NO", "df");
        getLanguageMap().put("LANG_CANCEL", "dg");
        getLanguageMap().put("LANG_ANNOUNCE", "dh");
        getLanguageMap().put("LANG_MODIFY", "di");
        getLanguageMap().put("LANG_DELETE", "dj");
        // Weekday keys, Sunday first, followed by LANG_FROM, LANG_TO and LANG_EVERDAY; none of
        // these keys is put anywhere else in the method.
        getLanguageMap().put("LANG_SUN", "dk");
        getLanguageMap().put("LANG_MON", "dl");
        getLanguageMap().put("LANG_TUE", "dm");
        getLanguageMap().put("LANG_WEN", "dn");
        getLanguageMap().put("LANG_THU", "do");
        getLanguageMap().put("LANG_FRI", "dp");
        getLanguageMap().put("LANG_SAT", "dq");
        getLanguageMap().put("LANG_FROM", "dr");
        getLanguageMap().put("LANG_TO", "ds");
        getLanguageMap().put("LANG_EVERDAY", "dt");
        getLanguageMap().put("LANG_MANAGER_NOT_PERMISSION", "du");
        getLanguageMap().put("LANG_NOTIFY_CLICK_TO_EDIT", "dv");
        getLanguageMap().put("LANG_IP_START", "dw");
        getLanguageMap().put("LANG_IP_END", "dx");
        getLanguageMap().put("LANG_IP_LIST", "dy");
        getLanguageMap().put("LANG_USER", "dz");
        getLanguageMap().put("LANG_USER_LIST", "ea");
        getLanguageMap().put("LANG_LOGO_FILENAME", "eb");
        getLanguageMap().put("LANG_LOGO_LINKURL", "ec");
        getLanguageMap().put("LANG_LOGO_PRI", "ed");
        getLanguageMap().put("LANG_IMAGETRANSFER_ENABLE", "ee");
        getLanguageMap().put("LANG_IMAGETRANSFER_ENABLELOBBY", "ef");
        getLanguageMap().put("LANG_IMAGETRANSFER_ENABLEPRI", "eg");
        getLanguageMap().put("LANG_IMAGETRANSFER_ALLOWGUEST", "eh");
        getLanguageMap().put("LANG_IMAGETRANSFER_AUTOLOADIMAGE", "ei");
        getLanguageMap().put("LANG_IMAGETRANSFER_SIZE", "ej");
        getLanguageMap().put("LANG_IMAGETRANSFER_FILESIZE", "ek");
        getLanguageMap().put("LANG_IMAGETRANSFER_ULYRL", "el");
        getLanguageMap().put("LANG_IMAGETRANSFER_DLYRL", "em");
        getLanguageMap().put("LANG_FMSURL", "en");
        getLanguageMap().put("LANG_VIDEO_ENABLE", "eo");
        getLanguageMap().put("LANG_AUDIO_ENABLE", "ep");
        getLanguageMap().put("LANG_VIDEO_ROOM", "eq");
        getLanguageMap().put("LANG_VIDEO_ENABLEROOM", "er");
        getLanguageMap().put("LANG_VIDEO_SELECTSWITCH", "es");
        getLanguageMap().put("LANG_VIDEO_NEEDREQUEST", "et");
        getLanguageMap().put("LANG_VIDEO_ALLOWGUEST", "eu");
        getLanguageMap().put("LANG_VIDEO_CANSHUTD", "ev");
        getLanguageMap().put("LANG_WHITEBOARD_ENABLE", "ew");
        getLanguageMap().put("LANG_WHITEBOARD_SIZETITLE", "ex");
        getLanguageMap().put("LANG_WHITEBOARD_ACCESSTITLE1", "ey");
        getLanguageMap().put("LANG_WHITEBOARD_ACCESSTITLE2", "ez");
        getLanguageMap().put("LANG_WHITEBOARD_ADMINCHK", "fa");
        getLanguageMap().put("LANG_WHITEBOARD_OWNERCHK", "fb");
        getLanguageMap().put("LANG_WHITEBOARD_SPEAKERCHK", "fc");
        getLanguageMap().put("LANG_WHITEBOARD_USERCHK", "fd");
        getLanguageMap().put("LANG_WHITEBOARD_HUESTCHK", "fe");
        getLanguageMap().put("LANG_WHITEBOARD_SELECTALLCHK", "fg");
        getLanguageMap().put("LANG_START_MONITE", "fh");
        getLanguageMap().put("LANG_MONITOR_MANAGER", "fi");
        getLanguageMap().put("LANG_MONITOR_ACTION_CONNECT", "fj");
        getLanguageMap().put("LANG_MONITOR_ACTION_LOGIN", "fk");
        getLanguageMap().put("LANG_MONITOR_ACTION_LOGOUT", "fl");
        getLanguageMap().put("LANG_MONITOR_ACTION_ENTERROOM", "fm");
        getLanguageMap().put("LANG_MONITOR_ACTION_QUITROOM", "fn");
        getLanguageMap().put("LANG_MONITOR_ACTION_CHANGEROOM", "fo");
        getLanguageMap().put("LANG_MONITOR_ACTION_KICKED", "fp");
        getLanguageMap().put("LANG_MONITOR_ACTION_DISCONNECT", "fq");
        // LANG_UPDATE_ROBOT_MESSAGE is put here and again four puts later with fv, so under Map
        // put rules fr is replaced almost at once.
        getLanguageMap().put("LANG_UPDATE_ROBOT_MESSAGE", "fr");
        getLanguageMap().put("LANG_REMOVE_ADMIN", "fs");
        getLanguageMap().put("LANG_ADD_ADMIN", "ft");
        getLanguageMap().put("LANG_CHANGE_ADMIN", "fu");
        getLanguageMap().put("LANG_UPDATE_ROBOT_MESSAGE", "fv");

        // LANG_USER_NAME is a different key from LANG_USERNAME registered earlier; both stay in
        // the table with their own codes.
        getLanguageMap().put("LANG_USER_NAME", "gl");
        getLanguageMap().put("LANG_EMAIL", "gm");
        getLanguageMap().put("LANG_DOMAIN", "gn");
        getLanguageMap().put("LANG_SERIAL_NUMBER", "go");
        getLanguageMap().put("LANG_REGISTER_BEFORE", "gp");
        getLanguageMap().put("LANG_REGISTER_AFTER", "gq");
        getLanguageMap().put("LANG_REGISTER_FAILED", "gr");
        getLanguageMap().put("LANG_TIME_ZONE", "gs");
        getLanguageMap().put("LANG_ENABLE_USER_REGISTER", "gt");
        getLanguageMap().put("LANG_ENABLE_GUEST_LOGIN", "gu");
        getLanguageMap().put("LANG_SAVE_PUBLIC_CHAT_LOG", "gv");
        getLanguageMap().put("LANG_SAVE_PRIVATE_CHAT_LOG", "gw");
        getLanguageMap().put("LANG_ALERT_TITLE", "gx");
        getLanguageMap().put("LANG_SETTINGS_SUCCESS", "gy");
        getLanguageMap().put("LANG_SETTINGS_FAIL", "gz");
        // LANG_ROOM_NAME is put again later with pi, next to a second LANG_ROOM_ID put.
        // LANG_PASSWORD and LANG_MEMBER_ONLY in this run are themselves second puts of keys
        // registered near the top.
        getLanguageMap().put("LANG_ROOM_NAME", "ha");
        getLanguageMap().put("LANG_MODERATOR", "hb");
        getLanguageMap().put("LANG_PASSWORD", "hc");
        getLanguageMap().put("LANG_SPEAKER", "hd");
        getLanguageMap().put("LANG_DESCRIPTION", "he");
        getLanguageMap().put("LANG_MEMBER_ONLY", "hf");
        getLanguageMap().put("LANG_TURN_ON_MODERATOR", "hg");
        getLanguageMap().put("LANG_FILTER_REPLACE", "hh");
        getLanguageMap().put("LANG_FILTER_LIST", "hi");
        getLanguageMap().put("LANG_ENABLE_CHATBOT", "hj");
        getLanguageMap().put("LANG_ALL_ROOM_CHECK", "hk");
        getLanguageMap().put("LANG_MESSAGE_INTERVAL", "hl");
        getLanguageMap().put("LANG_DG_ROOM_NAME", "hm");
        getLanguageMap().put("LANG_DG_OWNER", "hn");
        getLanguageMap().put("LANG_DG_COUNT", "ho");
        getLanguageMap().put("LANG_DG_MEMBER_ONLY", "hp");
        getLanguageMap().put("LANG_DG_DESCRIPTION", "hq");
        getLanguageMap().put("LANG_NEW_ROOM", "hr");
        getLanguageMap().put("LANG_ADD_ADMINACCOUNT", "hs");
        getLanguageMap().put("LANG_CHANGE_ADMINACCOUNT", "ht");
        getLanguageMap().put("LANG_VERSION_DEMO", "hu");
        getLanguageMap().put("LANG_VERSION_STANDARD", "hv");
        getLanguageMap().put("LANG_VERSION_PRO", "hw");
        getLanguageMap().put("LANG_TREELABEL_MANAGE", "hx");
        getLanguageMap().put("LANG_TREELABEL_MODULES", "hy");
        getLanguageMap().put("LANG_TREELABEL_IMAGE_TRANFER", "hz");
        getLanguageMap().put("LANG_TREELABEL_WHITE_BOARD", "ia");
        getLanguageMap().put("LANG_TREELABEL_VIDEO", "ib");
        getLanguageMap().put("LANG_TREELABEL_FMS_SERVER_URL", "ic");
        getLanguageMap().put("LANG_TREELABEL_LICENCE", "id");
        getLanguageMap().put("LANG_TREELABEL_INTEGRATION", "ie");
        getLanguageMap().put("LANG_TREELABEL_CHAT_BOT", "if");
        getLanguageMap().put("LANG_TREELABEL_MANAGE_ADMINISTRATORS", "ig");
        getLanguageMap().put("LANG_TREELABEL_ANNOUNCE", "ih");
        getLanguageMap().put("LANG_TREELABEL_BAN", "ii");
        getLanguageMap().put("LANG_TREELABEL_BAN_IP", "ij");
        getLanguageMap().put("LANG_TREELABEL_BAN_USER", "ik");
        getLanguageMap().put("LANG_TREELABEL_ROOMS", "il");
        getLanguageMap().put("LANG_TREELABEL_SETTINGS", "im");
        // LANG_TREELABEL_FILTER_WORDS is put again later with tu, in a run beside other TREELABEL
        // keys.
        getLanguageMap().put("LANG_TREELABEL_FILTER_WORDS", "in");
        getLanguageMap().put("LANG_TREELABEL_LOGO", "io");
        getLanguageMap().put("LANG_TREELABEL_MONITOR", "ip");
        // MAIN and ADMIN are section names. getLanguage passes them to getLanguageKey and reads
        // the child of the loaded language element under the result: MAIN for any type other than
        // 1, 2 or 3, and ADMIN for type 1.
        getLanguageMap().put("MAIN", "iq");
        getLanguageMap().put("ADMIN", "ir");
        // Second puts of the eleven connection and login error keys registered near the top. They
        // come in the same order, so each pairs one for one with its earlier entry, and these
        // codes run last.
        getLanguageMap().put("LANG_CONNECT_FAILED_REASON", "is");
        getLanguageMap().put("LANG_CONNECT_CLOSE_REASON", "it");
        getLanguageMap().put("LANG_LOGIN_FIRST_ERROR", "iu");
        getLanguageMap().put("LANG_USER_NULL", "iv");
        getLanguageMap().put("LANG_PASSWD_NULL", "iw");
        getLanguageMap().put("LANG_PASSWORD_NOTMATCH", "ix");
        getLanguageMap().put("LANG_LOGIN_NICK_EXIST", "iy");
        getLanguageMap().put("LANG_LOGIN_NO_EXIST", "iz");
        getLanguageMap().put("LANG_LOGIN_ERROR_USER", "ja");
        getLanguageMap().put("LANG_PASSWD_ERROR", "jb");
        getLanguageMap().put("LANG_UNKNOW_ERROR", "jc");
        // LANG_ROOM_ID is put again later with ph, beside the second LANG_ROOM_NAME put.
        getLanguageMap().put("LANG_ROOM_ID", "jd");
        getLanguageMap().put("LANG_ROOM_BASIC", "je");
        getLanguageMap().put("LANG_ROOM_MUSIC", "jf");
        getLanguageMap().put("LANG_ROOM_EVENT", "jg");
        getLanguageMap().put("LANG_MAX_VIDEO_NUM", "jh");
        getLanguageMap().put("LANG_MUSIC_ADDTITLL", "ji");
        getLanguageMap().put("LANG_TREELABEL_BUDDYLIST", "jj");
        getLanguageMap().put("LANG_TREELABEL_ENCRYPTMESSAGE", "jk");
        getLanguageMap().put("LANG_TREELABEL_EVENTCHAT", "jl");
        getLanguageMap().put("LANG_TREELABEL_INVISIBLE_ADMIN", "jm");
        getLanguageMap().put("LANG_TREELABEL_MODERATEDCHAT", "jn");
        getLanguageMap().put("LANG_IMG_FORMAT_CONFIRM", "jo");
        getLanguageMap().put("LANG_SOUNDLIMIT", "jp");
        getLanguageMap().put("LANG_MUSIC_ENABLE", "jq");
        getLanguageMap().put("LANG_AUTOPLAY", "jr");
        getLanguageMap().put("LANG_DG_MUSIC_NAME", "js");
        getLanguageMap().put("LANG_DG_MUSIC_LINK", "jt");
        getLanguageMap().put("LANG_SPECIAL", "ju");
        getLanguageMap().put("LANG_EVERYHOUR", "jv");
        getLanguageMap().put("LANG_NORMAL", "jw");
        getLanguageMap().put("LANG_MAX_USER", "jx");
        getLanguageMap().put("LANG_CHANGE_NICK_MODULE", "jy");
        getLanguageMap().put("LANG_COMFIRM", "jz");
        getLanguageMap().put("LANG_SAY", "ka");
        getLanguageMap().put("LANG_GRAPHICCHAT_ENABLE", "kb");
        getLanguageMap().put("LANG_GRAPHICCHAT_MODULE", "kc");
        getLanguageMap().put("LANG_ENTER_COMPLETE_INFO", "kd");
        getLanguageMap().put("LANG_GRAPHICCHAT_GETCODE", "ke");
        getLanguageMap().put("LANG_GRAPHICCHAT_ACTIVEERROR", "kf");
        getLanguageMap().put("LANG_ROOMS_DELETE_ROOM", "kg");
        // VISUAL-AVATAR-CHAT is the section name getLanguage uses for type 2, the avatar cache.
        getLanguageMap().put("VISUAL-AVATAR-CHAT", "kh");
        getLanguageMap().put("LANG_TITLE_PUBLIC_MESSAGE_WIDNOW", "ki");
        getLanguageMap().put("LANG_TITLE_PRIVATE_MESSAGE_WIDNOW", "kj");
        getLanguageMap().put("LANG_ABOUT_INFO", "kk");
        getLanguageMap().put("LANG_ENABLEGRAPHIC_ERROR", "kl");
        getLanguageMap().put("LANG_CHATROOM", "km");
        getLanguageMap().put("LANG_ROOMLIST", "kn");
        getLanguageMap().put("LANG_LOGINTITLE", "ko");
        getLanguageMap().put("LANG_LOGIN_NO_SELECTPLAYER", "kp");
        getLanguageMap().put("LANG_QUITSURE", "kq");
        getLanguageMap().put("LANG_ERROR_LOADBGFAILD", "kr");
        getLanguageMap().put("LANG_PRIVATE_PANEL", "ks");
        getLanguageMap().put("LANG_PUBLIC_PANEL", "kt");
        getLanguageMap().put("LANG_MODULE_ERROR", "ku");
        getLanguageMap().put("LANG_CONNECT_FAILED_REFRESH", "kv");
        // LANG_REGIESTER_SUCCESSFULY is put again later with zj. LANG_REGIESTER_Successfully near
        // the top differs in case and is therefore a separate key.
        getLanguageMap().put("LANG_REGIESTER_SUCCESSFULY", "kw");
        getLanguageMap().put("LANG_SAY_TO", "kx");
        getLanguageMap().put("LANG_NOT_AT_ROOM", "ky");
        getLanguageMap().put("LANG_NEED_RESTART", "kz");
        getLanguageMap().put("LANG_ERROR_DOMAIN", "la");
        getLanguageMap().put("LANG_MSN_ENABLE", "lb");
        getLanguageMap().put("LANG_MSN_ADD_ACCOUNT", "lc");
        getLanguageMap().put("LANG_MSN_ADD_BOT", "ld");
        // LANG_LOGOUT is a second put; the first, near the top, used a7.
        getLanguageMap().put("LANG_LOGOUT", "le");
        getLanguageMap().put("LANG_MSN_EMTEXT", "lf");
        getLanguageMap().put("LANG_ADD_BOT_SUCCESS", "lg");
        getLanguageMap().put("LANG_ADD_BOT_ERROR", "lh");
        getLanguageMap().put("LANG_ADD_BOT_EXIST", "li");
        getLanguageMap().put("LANG_MSN_STATUS", "lj");
        getLanguageMap().put("LANG_MSN_LOGIN_STATUS", "lk");
        getLanguageMap().put("LANG_MSN_LOGOUT_STATUS", "ll");
        getLanguageMap().put("LANG_MSN_RECOMMAND_BIND", "lm");
        getLanguageMap().put("LANG_MSN_RECOMMAND_INVITE", "ln");
        getLanguageMap().put("LANG_MSN_TITLELABEL", "lo");
        getLanguageMap().put("LANG_MSN_CONNECTING", "lp");
        getLanguageMap().put("LANG_MSN_DISCONNECTING", "lq");
        getLanguageMap().put("LANG_INTRO_ENCRYPTMESSAGE", "lr");
        getLanguageMap().put("LANG_INTRO_EVENTCHAT", "ls");
        getLanguageMap().put("LANG_INTRO_BUDDYLIST", "lt");
        getLanguageMap().put("LANG_INTRO_INVISIBLEADMIN", "lu");
        getLanguageMap().put("LANG_INTRO_MODERATEDCHAT", "lv");
        getLanguageMap().put("LANG_INTRO_CHANGENICKNAME", "lw");
        getLanguageMap().put("LANG_INTRO_AVATARCHATMODULE", "lx");
        getLanguageMap().put("LANG_ADD_ROOM_MONITOR_SUCCESS", "ly");
        getLanguageMap().put("LANG_ADD_ROOM_MONITOR_ERROR", "lz");
        getLanguageMap().put("LANG_ADD_ROOM_MONITOR_NOT_ENABLED", "ma");
        getLanguageMap().put("LANG_ADD_ROOM_MONITOR_PERMISSION_DENYED", "mb");
        getLanguageMap().put("LANG_ADD_ROOM_MONITOR_ALEARDY_EXIST", "mc");
        getLanguageMap().put("LANG_DEL_ROOM_MONITOR_SUCCESS", "md");
        getLanguageMap().put("LANG_DEL_ROOM_MONITOR_ERROR", "me");
        getLanguageMap().put("LANG_DEL_ROOM_MONITOR_NOT_EXIST", "mf");
        getLanguageMap().put("LANG_MODULES_PURCHASED_MODULES", "mg");
        getLanguageMap().put("LANG_MODULES_INTRO_TOTAL", "mh");
        getLanguageMap().put("LANG_MODULES_INTRO_DEMO", "mi");
        getLanguageMap().put("LANG_MODULES_ACTIVATED", "mj");
        getLanguageMap().put("LANG_MODULES_INACTIVATED", "mk");
        getLanguageMap().put("LANG_MODULES_DETAILS", "ml");
        getLanguageMap().put("LANG_MODULES_BUY", "mm");
        getLanguageMap().put("LANG_LICENSE", "mn");
        getLanguageMap().put("LANG_LICENSE_LEVEL", "mo");
        getLanguageMap().put("LANG_LICENSE_DOMAIN", "mp");
        getLanguageMap().put("LANG_LICENSE_MODULES", "mq");
        getLanguageMap().put("LANG_LICENSE_MESSAGE_NEW", "mr");
        getLanguageMap().put("LANG_LICENSE_VERSION_DEMO", "ms");
        getLanguageMap().put("LANG_LICENSE_VERSION_FULL", "mt");
        getLanguageMap().put("LANG_LICENSE_VERSION_PRO", "mu");
        getLanguageMap().put("LANG_LICENSE_VERSION_TO_BUY", "mv");
        getLanguageMap().put("LANG_LICENSE_MODULES_NONE", "mw");
        getLanguageMap().put("LANG_INIT_UPTIME", "mx");
        getLanguageMap().put("LANG_INIT_DATE", "my");
        // LANG_WHISPER is put again seven puts below with nt.
        getLanguageMap().put("LANG_WHISPER", "nm");
        getLanguageMap().put("LANG_MODULE_NOT_ACTIVE", "nn");
        getLanguageMap().put("LANG_MODULE_ENABLE", "no");
        getLanguageMap().put("LANG_PLAYERLIST", "np");
        getLanguageMap().put("LANG_MODULES_NO_LICENSE", "nq");
        getLanguageMap().put("LANG_YOU", "nr");
        // LANG_AUTO_PLAY_EMOTION is put again much later with uc, in the run that follows the tree
        // labels.
        getLanguageMap().put("LANG_AUTO_PLAY_EMOTION", "ns");
        getLanguageMap().put("LANG_WHISPER", "nt");
        getLanguageMap().put("LANG_ERROR_BAN_EMPTY", "nu");
        getLanguageMap().put("LANG_EDIT", "nv");
        getLanguageMap().put("LANG_MSN_EDIT", "nw");
        // Second put of LANG_MANAGER_ROOM_NAME_ERROR; the first used k5.
        getLanguageMap().put("LANG_MANAGER_ROOM_NAME_ERROR", "nx");
        getLanguageMap().put("LANG_ROOM_REST", "ny");
        getLanguageMap().put("LANG_ROOM_ADDED", "nz");
        getLanguageMap().put("LANG_MESSAGE_MANAGER", "oa");
        getLanguageMap().put("LANG_ANNOUNCE_TOALL", "ob");
        getLanguageMap().put("LANG_BANNED_USER_LIST", "oc");
        getLanguageMap().put("LANG_ENABLE", "od");
        getLanguageMap().put("LANG_DISABLE", "oe");
        getLanguageMap().put("LANG_ADMIN_ACCOUNT_DELETE", "of");
        getLanguageMap().put("LANG_ONLINE_USER_LIST", "og");
        getLanguageMap().put("LANG_KICK_FAILED", "oh");
        getLanguageMap().put("LANG_KICK_SUCCESSFULLY", "oi");
        getLanguageMap().put("LANG_BAN_SUCCESSFULLY", "oj");
        getLanguageMap().put("LANG_BAN_FAILED", "ok");
        getLanguageMap().put("LANG_UNBAN_SUCCESSFULLY", "ol");
        getLanguageMap().put("LANG_UNBAN_FAILED", "om");
        getLanguageMap().put("LANG_TALK_MSG_TO", "on");
        getLanguageMap().put("LANG_TALK_MSG_SAY", "oo");
        getLanguageMap().put("LANG_HELP_HEAD", "op");
        getLanguageMap().put("LANG_HELP_TAIL", "oq");
        getLanguageMap().put("LANG_HELP_COMMAND_HELP", "or");
        getLanguageMap().put("LANG_HELP_COMMAND_ENABLE", "os");
        getLanguageMap().put("LANG_HELP_COMMAND_DISABLE", "ot");
        getLanguageMap().put("LANG_HELP_COMMAND_LIST", "ou");
        getLanguageMap().put("LANG_HELP_COMMAND_BAN", "ov");
        getLanguageMap().put("LANG_HELP_COMMAND_UNBAN", "ow");
        getLanguageMap().put("LANG_HELP_COMMAND_KICK", "ox");
        getLanguageMap().put("LANG_ENABLE_MONITOR_SUCCESSFULLY", "oy");
        getLanguageMap().put("LANG_ENABLE_MONITOR_FAILED", "oz");
        getLanguageMap().put("LANG_DISABLE_MONITOR_SUCCESSFULLY", "pa");
        getLanguageMap().put("LANG_DISABLE_MONITOR_FAILED", "pb");
        getLanguageMap().put("LANG_DEL_MONIOTR_ALERT_MESSAGE", "pc");
        getLanguageMap().put("LANG_RECEIVE_ROOM_MESSAGE", "pd");
        getLanguageMap().put("LANG_ON", "pe");
        getLanguageMap().put("LANG_OFF", "pf");
        getLanguageMap().put("LANG_ROOM_LIST", "pg");
        // Second puts of LANG_ROOM_ID and LANG_ROOM_NAME; their first puts used jd and ha.
        getLanguageMap().put("LANG_ROOM_ID", "ph");
        getLanguageMap().put("LANG_ROOM_NAME", "pi");
        getLanguageMap().put("LANG_ROOM_ONLINE_USERS", "pj");
        getLanguageMap().put("LANG_BIND_MSN_ACCOUNT_ALERT", "pk");
        getLanguageMap().put("LANG_HELP_COMMAND_MONITOR_INFO", "pl");
        // This name is the one getLanguage uses for type 3, the MSN cache.
        getLanguageMap().put("CHAT-ROOM-REMOTE-CONTROLLER-MSN-EDITION", "pm");
        getLanguageMap().put("LANG_PERSONAL_MESSAGE", "pn");
        getLanguageMap().put("LANG_ERROR_FLV", "po");
        getLanguageMap().put("LANG_LOADING_MEDIA_FILE", "pp");
        getLanguageMap().put("LANG_BUFFERING_MEDIA_FILE", "pq");
        getLanguageMap().put("LANG_LANGUAGE_SUCCESS", "pr");
        getLanguageMap().put("LANG_LANGUAGE_MAIN", "ps");
        getLanguageMap().put("LANG_LANGUAGE_ADMIN", "pt");
        getLanguageMap().put("LANG_LANGUAGE_AVATAR", "pu");
        getLanguageMap().put("LANG_LANGUAGE_MSNBOT", "pv");
        getLanguageMap().put("LANG_EDIT_ROOM_CHECKBOX", "pw");
        getLanguageMap().put("LANG_EDIT_ROOM_MUSIC_WRONG", "px");
        // LANG_EDIT_INTRODUCTION is put again ten puts below with qi.
        getLanguageMap().put("LANG_EDIT_INTRODUCTION", "py");
        getLanguageMap().put("LANG_ROOM_TITLE", "pz");
        getLanguageMap().put("LANG_ROOM_TITLE_TEXT", "qa");
        getLanguageMap().put("LANG_ROOM_ADD_SUCCESS", "qb");
        getLanguageMap().put("LANG_ROOM_ADD_FAILURE", "qc");
        getLanguageMap().put("LANG_MUSIC_ADD_TITLE", "qd");
        getLanguageMap().put("LANG_AVATAR_CHAT_CHECKBOX", "qe");
        getLanguageMap().put("LANG_TREELABEL_LANGUAGE_SETTING", "qf");
        getLanguageMap().put("LANG_LANGEDIT_SELECT", "qg");
        getLanguageMap().put("LANG_LANGEDIT_EDIT", "qh");
        getLanguageMap().put("LANG_EDIT_INTRODUCTION", "qi");
        getLanguageMap().put("LANG_ENTER_COMPLETE_PROMPT", "qj");
        getLanguageMap().put("LANG_ENTER_COMPLETE_WRONG", "qk");
        getLanguageMap().put("LANG_MUSIC_ADD_BOX", "ql");
        getLanguageMap().put("LANG_TREELABEL_MESSAGE_SETTINGS", "qm");
        getLanguageMap().put("LANG_TREELABEL_SOUND_SETTINGS", "qn");
        getLanguageMap().put("LANG_TREELABEL_CACHE_SETTINGS", "qo");
        getLanguageMap().put("LANG_BASIC_SINGLELINEMODE", "qp");
        getLanguageMap().put("LANG_BASIC_PARSEURL", "qq");
        getLanguageMap().put("LANG_BASIC_MESSAGESPACING", "qr");
        getLanguageMap().put("LANG_BASIC_VISIBLE_UBUTTON", "qs");
        getLanguageMap().put("LANG_BASIC_VISIBLE_TIMESTAMP", "qt");
        getLanguageMap().put("LANG_BASIC_VISIBLE_COLORBUTTON", "qu");
        getLanguageMap().put("LANG_BASIC_VISIBLE_BBUTTON", "qv");
        getLanguageMap().put("LANG_BASIC_VISIBLE_IBUTTON", "qw");
        getLanguageMap().put("LANG_BASIC_FONTSIZELIST", "qx");
        getLanguageMap().put("LANG_BASIC_VISIBLE_WELCOMEMESSAGE", "qy");
        getLanguageMap().put("LANG_BASIC_VISIBLE_EXITMESSAGE", "qz");
        getLanguageMap().put("LANG_BASIC_ACCEPTPRIVATEMESSAGE", "ra");
        getLanguageMap().put("LANG_BASIC_VISIBLE_SELECTSMILEYBUTTON", "rb");
        getLanguageMap().put("LANG_BASIC_SHOWSMILELIMIT", "rc");
        getLanguageMap().put("LANG_BASIC_FLASHEMOTION", "rd");
        getLanguageMap().put("LANG_BASIC_SENDSOUND", "re");
        getLanguageMap().put("LANG_BASIC_PREDEFINEMESSAGE", "rf");
        getLanguageMap().put("LANG_BASIC_ENABLEROOM_SOUNDS", "rg");
        getLanguageMap().put("LANG_BASIC_MESSAGE_SOUND", "rh");
        getLanguageMap().put("LANG_BASIC_TYPING_SOUND", "ri");
        getLanguageMap().put("LANG_BASIC_SENDING_SOUND", "rj");
        getLanguageMap().put("LANG_BASIC_ENTERROOM_SOUND", "rk");
        getLanguageMap().put("LANG_BASIC_QUITROOM_SOUND", "rl");
        getLanguageMap().put("LANG_BASIC_ENABLEMONITOR_SOUNDS", "rm");
        getLanguageMap().put("LANG_BASIC_AUTOSAVE_USERNAME", "rn");
        getLanguageMap().put("LANG_BASIC_AUTOSAVE_PASSWORD", "ro");
        getLanguageMap().put("LANG_BASIC_AUTOSAVE_AVATARFONTS", "rp");
        getLanguageMap().put("LANG_BASIC_AUTOSAVE_BKGROUND", "rq");
        getLanguageMap().put("LANG_BASIC_MAX_MESSAGE_LENGTH", "rs");
        getLanguageMap().put("LANG_BASIC_MAX_MESSAGE_LINES", "rt");
        getLanguageMap().put("LANG_VIEW_VISIBLE_GUESTCHECKBOX", "ru");
        getLanguageMap().put("LANG_VIEW_VISIBLE_PASSWORDINPUT", "rv");
        getLanguageMap().put("LANG_VIEW_VISIBLE_LOGOUTBUTTON", "rw");
        getLanguageMap().put("LANG_VIEW_VISIBLE_SELECTBGBUTTON", "rx");
        getLanguageMap().put("LANG_VIEW_VISIBLE_ROOMLIST", "ry");
        getLanguageMap().put("LANG_VIEW_VISIBLE_CHANGEROOMCOMBOBOX", "rz");
        getLanguageMap().put("LANG_VIEW_VISIBLE_HELPBUTTON", "sa");
        getLanguageMap().put("LANG_VIEW_VISIBLE_OPTIONBUTTON", "sb");
        getLanguageMap().put("LANG_VIEW_VISIBLE_AVATARBUTTON", "sc");
        getLanguageMap().put("LANG_VIEW_VISIBLE_EXITROOMBUTTON", "sd");
        getLanguageMap().put("LANG_SYSTEM_MAXCONNECT", "se");
        getLanguageMap().put("LANG_SYSTEM_NUMBTIME", "sf");
        getLanguageMap().put("LANG_SYSTEM_MODERATORIP", "sg");
        getLanguageMap().put("LANG_SYSTEM_GUESTLOGIN", "sh");
        getLanguageMap().put("LANG_SYSTEM_REGIESTER", "si");
        getLanguageMap().put("LANG_SYSTEM_HISTORYMESSAGE", "sj");
        getLanguageMap().put("LANG_SYSTEM_HISTORYMESSAGE_SIZE", "sk");
        getLanguageMap().put("LANG_SYSYTEM_MAX_USERID_LENGTH", "sl");
        getLanguageMap().put("LANG_SYSYTEM_MAX_PASSWD_LENGTH", "sm");
        getLanguageMap().put("LANG_SYSYTEM_MAX_EMAIL_LENGTH", "sn");
        getLanguageMap().put("LANG_SYSYTEM_MAX_CACHED_MESSAGE_ENTRY", "so");
        getLanguageMap().put("LANG_SYSYTEM_TALK_INTERVAL", "sp");
        getLanguageMap().put("LANG_SKIN_RADIODEFAULT", "sq");
        getLanguageMap().put("LANG_SKIN_RADIOSTANDARD", "sr");
        getLanguageMap().put("LANG_SKIN_RADIOBEIGE", "ss");
        getLanguageMap().put("LANG_SKIN_RADIOANGEL", "st");
        getLanguageMap().put("LANG_SKIN_RADIOHAWAII", "su");
        getLanguageMap().put("LANG_SKIN_RADIOCLASSIC", "sv");
        getLanguageMap().put("LANG_SKIN_RADIOGREEN", "sw");
        getLanguageMap().put("LANG_SKIN_RADIORED", "sx");
        getLanguageMap().put("LANG_SKIN_RADIOORANGE", "sy");
        getLanguageMap().put("LANG_SKIN_RADIOCLEAN", "sz");
        getLanguageMap().put("LANG_SKIN_RADIOXMAS", "ta");
        getLanguageMap().put("LANG_INTEGRATE_NONE", "tb");
        getLanguageMap().put("LANG_INTEGRATE_AUTHURL", "tc");
        getLanguageMap().put("LANG_INTEGRATE_ORACLE", "td");
        getLanguageMap().put("LANG_INTEGRATE_ODBC", "te");
        getLanguageMap().put("LANG_INTEGRATE_MYSQL", "tf");
        getLanguageMap().put("LANG_INTEGRATE_URL", "tg");
        getLanguageMap().put("LANG_INTEGRATE_CHARSET", "th");
        getLanguageMap().put("LANG_INTEGRATE_TITLE", "ti");
        getLanguageMap().put("LANG_TREELABEL_BASIC_SETTINGS", "tj");
        getLanguageMap().put("LANG_TREELABEL_ROOM_SETTINGS", "tk");
        getLanguageMap().put("LANG_TREELABEL_VIEW_SETTINGS", "tl");
        getLanguageMap().put("LANG_TREELABEL_SYSTEM_SETTINGS", "tm");
        getLanguageMap().put("LANG_TREELABEL_USER_MANAGEMENT", "tn");
        getLanguageMap().put("LANG_TREELABEL_MODULE_SETTINGS", "to");
        getLanguageMap().put("LANG_TREELABEL_SYSTEM_MANAGEMENT", "tp");
        getLanguageMap().put("LANG_TREELABEL_LICENSE_INFO", "tq");
        getLanguageMap().put("LANG_TREELABEL_LOGO_SETTINGS", "tr");
        getLanguageMap().put("LANG_TREELABEL_SKIN_SETTINGS", "ts");
        getLanguageMap().put("LANG_TREELABEL_LANGUAGE_SETTINGS", "tt");
        // Second put of LANG_TREELABEL_FILTER_WORDS, which was first registered with in.
        getLanguageMap().put("LANG_TREELABEL_FILTER_WORDS", "tu");
        getLanguageMap().put("LANG_TREELABEL_INTEGRATE_PANEL", "tv");
        getLanguageMap().put("LANG_TREELABEL_ADMIN_ACCOUNT_SETTINGS", "tw");
        getLanguageMap().put("LANG_TREELABEL_BAN_SETTINGS", "tx");
        getLanguageMap().put("LANG_TREELABEL_MONITOR_PANEL", "ty");
        getLanguageMap().put("LANG_TREELABEL_ANNOUNCEMENT_PANEL", "tz");
        getLanguageMap().put("LANG_DOWNWARD_COMPATIBILITY", "ua");
        getLanguageMap().put("LANG_FONT_OPTIONS", "ub");
        // Second put of LANG_AUTO_PLAY_EMOTION; the first used ns.
        getLanguageMap().put("LANG_AUTO_PLAY_EMOTION", "uc");
        getLanguageMap().put("LANG_FLASHSOUND_PUBLIC", "ud");
        getLanguageMap().put("LANG_FLASHSOUND_TO_SOMEONE", "ue");
        getLanguageMap().put("LANG_FLASHSOUND_MSG", "uf");
        getLanguageMap().put("LANG_SOUND_SEND", "uh");
        getLanguageMap().put("LANG_SOUND_TEST", "ui");
        getLanguageMap().put("LANG_INPUT_WELCOME_MESSAGE", "uj");
        getLanguageMap().put("LANG_WHITEBORD_INTRODUCTION", "uk");
        getLanguageMap().put("LANG_VIDEO_INTRODUCTION", "ul");
        getLanguageMap().put("LANG_IMAGE_INTRODUCTION", "um");
        getLanguageMap().put("LANG_VIEW_SETTING_LOGIN_PANEL", "un");
        getLanguageMap().put("LANG_VIEW_SETTING_INPUT_TEXT", "uo");
        getLanguageMap().put("LANG_VIEW_SETTING_ROOM_LIST", "up");
        getLanguageMap().put("LANG_VIEW_SETTING_RIGHT_TOP", "uq");
        getLanguageMap().put("LANG_TREELABEL_AVATARCHAT", "ur");
        getLanguageMap().put("LANG_TREELABEL_WHITEBOARD", "us");
        getLanguageMap().put("LANG_TREELABEL_IMAGETRANFER", "ut");
        getLanguageMap().put("LANG_TREELABEL_FMSSERVERURL", "uu");
        getLanguageMap().put("LANG_TREELABEL_CRRC", "uv");
        getLanguageMap().put("LANG_TREELABEL_CHANGENICKNAME", "uw");
        getLanguageMap().put("LANG_BASIC_ENABLEPRIVATECHAT", "ux");
        getLanguageMap().put("LANG_INTRODUCTION_TEXT", "uy");
        getLanguageMap().put("LANG_CONNECTIONS_TEXT", "uz");
        getLanguageMap().put("LANG_LOGON_USER", "va");
        getLanguageMap().put("LANG_OPEN_PROFILEURL", "vb");
        getLanguageMap().put("LANG_PROFILEURL_INTRODUCTION", "vc");
        getLanguageMap().put("LANG_PROFILEURL_MENU_NAME", "vd");
        getLanguageMap().put("LANG_PROFILEURL_MENU_LINK", "ve");
        getLanguageMap().put("LANG_OPEN_ADVERTISINGBANNER", "vf");
        getLanguageMap().put("LANG_ADVERTISINGBANNER_INTRODUCTION", "vg");
        getLanguageMap().put("LANG_ADVERTISINGBANNER_MENU_ADDRESS", "vh");
        getLanguageMap().put("LANG_ADVERTISINGBANNER_MENU_URL", "vi");
        getLanguageMap().put("LANG_ADVERTISINGBANNER_MENU_TIME", "vj");
        getLanguageMap().put("LANG_ADVERTISINGBANNER_WIDTH", "vk");
        getLanguageMap().put("LANG_ADVERTISINGBANNER_HEIGHT", "vl");
        getLanguageMap().put("LANG_OPEN_PREDEFINEMESSAGE", "vm");
        getLanguageMap().put("LANG_PREDEFINEMESSAGE_INTRODUCTION", "vn");
        getLanguageMap().put("LANG_ADVERTISINGBANNER_MENU_MESSAGE", "vo");
        getLanguageMap().put("LANG_FLASHEMOTION_INTRODUCTION", "vp");
        getLanguageMap().put("LANG_AUTO_PLAY_FLASHEMOTION", "vq");
        getLanguageMap().put("LANG_FLASHEMOTION_MENU_NAME", "vr");
        getLanguageMap().put("LANG_FLASHEMOTION_MENU_IMAGE", "vs");
        getLanguageMap().put("LANG_FLASHEMOTION_MENU_TIME", "vt");
        getLanguageMap().put("LANG_FLASHEMOTION_MENU_URL", "vu");
        getLanguageMap().put("LANG_FLASHEMOTION_SHOW_WALK", "vv");
        getLanguageMap().put("LANG_FLASHEMOTION_SHOW_LINE", "vw");
        getLanguageMap().put("LANG_SENDSOUND_INTRODUCTION", "vx");
        getLanguageMap().put("LANG_OPEN_SENDSOUND", "vy");
        getLanguageMap().put("LANG_AUTO_PLAY_SENDSOUND", "vz");
        getLanguageMap().put("LANG_SENDSOUND_MENU_NAME", "wa");
        getLanguageMap().put("LANG_SENDSOUND_MENU_URL", "wb");
        getLanguageMap().put("LANG_FONTSIZELIST_INTRODUCTION", "wc");
        getLanguageMap().put("LANG_OPEN_FONTSIZELIST", "wd");
        getLanguageMap().put("LANG_FONTSIZELIST_MENU_FONTSIZE", "we");
        getLanguageMap().put("LANG_ADMINAUTOGREET_INTRODUCTION", "wf");
        getLanguageMap().put("LANG_OPEN_ADMINAUTOGREET", "wg");
        getLanguageMap().put("LANG_ADMINAUTOGREET_MENU_MESSAGE", "wh");
        getLanguageMap().put("LANG_TREELABEL_PROFILEURL", "wi");
        getLanguageMap().put("LANG_TREELABEL_ADVERTISINGBANNER", "wj");
        getLanguageMap().put("LANG_TREELABEL_PREDEFINEMESSAGE", "wk");
        getLanguageMap().put("LANG_TREELABEL_FLASHEMOTION", "wl");
        getLanguageMap().put("LANG_TREELABEL_SENDSOUND", "wm");
        getLanguageMap().put("LANG_TREELABEL_FONTSIZELIST", "wn");
        getLanguageMap().put("LANG_TREELABEL_ADMINAUTOGREET", "wo");
        getLanguageMap().put("LANG_TREELABEL_BACKGROUNDPANEL", "wp");
        getLanguageMap().put("LANG_BACKGROUND_INTRODUCTION", "wq");
        getLanguageMap().put("LANG_BACKGROUND_NAME", "wr");
        getLanguageMap().put("LANG_BACKGROUND_DOCUMENT", "ws");
        getLanguageMap().put("LANG_BACKGROUND_ISDEFAULT", "wt");
        getLanguageMap().put("LANG_ADMIN_DEMO_VERSION", "wu");
        getLanguageMap().put("LANG_TREELABEL_HANDE_WRITING", "wv");
        getLanguageMap().put("LANG_VIEW_HANDE_WRITING", "ww");
        getLanguageMap().put("LANG_ROBOTMESSAGE_MESSAGE", "wx");
        getLanguageMap().put("LANG_ROBOTMESSAGE_ISSHOW", "wy");
        getLanguageMap().put("LANG_ROBOTMESSAGE_UBUTTON", "wz");
        getLanguageMap().put("LANG_ROBOTMESSAGE_BBUTTON", "xa");
        getLanguageMap().put("LANG_ROBOTMESSAGE_IBUTTON", "xb");
        getLanguageMap().put("LANG_ROBOTMESSAGE_COLOR", "xc");
        getLanguageMap().put("LANG_ROBOTMESSAGE_SIZE", "xd");
        getLanguageMap().put("LANG_TREELABEL_RESTART_PANEL", "xe");
        getLanguageMap().put("LANG_TREELABEL_RESTART_TEXT", "xf");
        getLanguageMap().put("LANG_RESTART_INTRODUCTION_TEXT", "xg");
        getLanguageMap().put("LANG_TREELABEL_OPERATIONAL_PANEL", "xh");
        getLanguageMap().put("LANG_OPERATIONAL_TEXT", "xi");
        getLanguageMap().put("LANG_OPERATIONAL_MODE_DEMO", "xj");
        getLanguageMap().put("LANG_OPERATIONAL_MODE_FREE", "xk");
        getLanguageMap().put("LANG_OPERATIONAL_MODE_STANDARD", "xl");
        getLanguageMap().put("LANG_HANDE_WRITING_INTRODUCTION", "xm");
        getLanguageMap().put("LANG_HANDWRITING_PUBLIC", "xn");
        getLanguageMap().put("LANG_HANDWRITING_TO_SOMEONE", "xo");
        getLanguageMap().put("LANG_HANDWRITTING_LINESIZE", "xp");
        getLanguageMap().put("LANG_HANDWRITTING_ERASER", "xq");
        getLanguageMap().put("LANG_HANDWRITTING_PREV", "xr");
        getLanguageMap().put("LANG_HANDWRITTING_NEXT", "xs");
        getLanguageMap().put("LANG_HANDWRITTING_LINESIZE_THIN", "xt");
        getLanguageMap().put("LANG_HANDWRITTING_LINESIZE_NORMAL", "xu");
        getLanguageMap().put("LANG_HANDWRITTING_LINESIZE_WIDE", "xv");
        getLanguageMap().put("LANG_BAN_USER_NOTICE", "xw");
        getLanguageMap().put("LANG_BAN_IP_NOTICE", "xx");
        getLanguageMap().put("LANG_VIEW_VIDEO", "xy");
        getLanguageMap().put("LANG_KICK_NOTICE", "xz");
        getLanguageMap().put("LANG_RESTRT_TRUE", "za");
        getLanguageMap().put("LANG_OPEN_FLASHEMOTION", "zb");
        getLanguageMap().put("LANG_AVATARCHAT_SAY", "zc");
        getLanguageMap().put("LANG_LIMIT_LABEL", "zd");
        getLanguageMap().put("LANG_HAND_WRITING_MODULE", "ze");
        getLanguageMap().put("LANG_CONNECT_CLOSE_RESTART_REASON", "zg");
        getLanguageMap().put("LANG_AUTH_URL_CONNECTION_TIMEOUT", "zh");
        getLanguageMap().put("LANG_AUTH_URL_RETURN_VALUE_FORMAT_ERROR", "zi");
        // Second put of LANG_REGIESTER_SUCCESSFULY; the first used kw.
        getLanguageMap().put("LANG_REGIESTER_SUCCESSFULY", "zj");
        getLanguageMap().put("LANG_SAY_TO_ALLUSERS", "zk");
        getLanguageMap().put("LANG_STOP_WATCHING_MY_VIDEO", "zl");
        getLanguageMap().put("LANG_FONTSIZE", "zm");
        getLanguageMap().put("LANG_MAX_LENGTH", "zn");
        getLanguageMap().put("LANG_BAN_PANEL", "zo");
        getLanguageMap().put("LANG_TIME_UNIT_MIN", "zp");
        getLanguageMap().put("LANG_TIME_UNIT_HOU", "zq");
        getLanguageMap().put("LANG_TIME_UNIT_DAY", "zr");
        getLanguageMap().put("LANG_TIME_UNIT_MON", "zs");
        getLanguageMap().put("LANG_TIME_UNIT_YEA", "zt");
        getLanguageMap().put("LANG_BAN_EXPIRED", "zu");
        getLanguageMap().put("LANG_BAN_REASON", "zv");
        getLanguageMap().put("LANG_MANAGER_BAN_PC", "zw");
        getLanguageMap().put("LANG_BAN_TIME_FOREVER", "zx");
        getLanguageMap().put("LANG_MANAGER_SILENCE", "zy");
        getLanguageMap().put("LANG_MANAGER_CANCEL_SILENCE", "zz");
        // After zz the codes continue with three letters starting at aaa, so code length grows as
        // the table goes on; nothing here depends on that length.
        getLanguageMap().put("LANG_CAN_NOT_TALK_ON_SILENCE", "aaa");
        getLanguageMap().put("LANG_CAN_NOT_TALK_ON_SILENCE_USER", "aab");
        getLanguageMap().put("LANG_ERROR_SAMEMESSAGE", "aac");
        getLanguageMap().put("LANG_TAKEOFF_SILENCE", "aad");
        getLanguageMap().put("LANG_TAKEOFF_USER_SILENCE", "aae");
        getLanguageMap().put("LANG_FILE_TRANSFER_TIP", "aaf");
        getLanguageMap().put("LANG_UPLOAD_FILE_TOO_LARGE", "aag");
        getLanguageMap().put("LANG_SEND_FILE_TO_SOMEONE", "aah");
        getLanguageMap().put("LANG_FILE_TRANSFER_UPLOADING", "aai");
        getLanguageMap().put("LANG_FILE_TRANSFER_UPLOAD_COM", "aaj");
        getLanguageMap().put("LANG_FILE_TRANSFER_CANCEL", "aak");
        getLanguageMap().put("LANG_RECEIVE", "aal");
        getLanguageMap().put("LANG_DECLINE", "aam");
        getLanguageMap().put("LANG_FILE_TRANSFER_RECEIVED", "aan");
        getLanguageMap().put("LANG_FILE_TRANSFER_DECLINED", "aao");
        getLanguageMap().put("LANG_HANDWRITING_TIPS", "aap");
        getLanguageMap().put("LANG_HANDWRITING_TEXT_TIPS", "aaq");
        getLanguageMap().put("LANG_QUIT_TYPE_BANNED", "aar");
        getLanguageMap().put("LANG_QUIT_TYPE_BANNED_REASON", "aas");
        getLanguageMap().put("LANG_FILE_TRANSFER_DOWNLOADING", "aat");
        getLanguageMap().put("LANG_FILE_TRANSFER_DOWNLOADING_ERROR", "aau");
        getLanguageMap().put("LANG_CLOSE_FTING_NOTICE", "aav");
        getLanguageMap().put("LANG_VIEW_VISIBLE_FONTFACELIST", "aaw");
        getLanguageMap().put("LANG_VIEW_SETTING_USERINFO", "aax");
        getLanguageMap().put("LANG_VIEW_VISIBLE_TYPING", "aay");
        getLanguageMap().put("LANG_VIEW_VISIBLE_IDLE", "aaz");
        getLanguageMap().put("LANG_BASIC_ENABLE_PERSONAL", "aba");
        getLanguageMap().put("LANG_BASIC_ENABLE_WHISPER", "abb");
        getLanguageMap().put("LANG_BASIC_ENABLE_PRIVATECLOSE", "abc");
        getLanguageMap().put("LANG_SKIN_COLOR_EDIT", "abd");
        getLanguageMap().put("LANG_SKIN_COLOR_EDIT_NAME", "abe");
        getLanguageMap().put("LANG_SKIN_COLOR_EDIT_VALUE", "abf");
        getLanguageMap().put("LANG_TREELABEL_BAN_ADD_NEW_ITEM", "abg");
        getLanguageMap().put("LANG_TREELABEL_BAN_LIST", "abh");
        getLanguageMap().put("LANG_TIME_UNIT_SEC", "abi");
        getLanguageMap().put("LANG_ERROR_BAN_EMPTY_CHECK", "abj");
        getLanguageMap().put("LANG_BAN_UUID", "abk");
        getLanguageMap().put("LANG_BAN_STARTTIME", "abl");
        getLanguageMap().put("LANG_DELETE_ALL", "abm");
        getLanguageMap().put("LANG_SURE_ACTION", "abn");
        getLanguageMap().put("LANG_BAN_ALLREADY_BAN", "abo");
        getLanguageMap().put("LANG_DELETE_DES", "abp");
        getLanguageMap().put("LANG_DELETE_ALL_DES", "abq");
        getLanguageMap().put("LANG_MUTE_ENABLE", "abr");
        getLanguageMap().put("LANG_MUTE_AUTO_ENABLE", "abs");
        getLanguageMap().put("LANG_MUTE_EXPIRED_TIME_LABLE", "abt");
        getLanguageMap().put("LANG_TREELABEL_FILE_TRANSFER", "abu");
        getLanguageMap().put("LANG_FILE_TRANSFER_ENABLE", "abv");
        getLanguageMap().put("LANG_FILE_TRANS_ALLOW_ADMIN", "abw");
        getLanguageMap().put("LANG_FILE_TRANS_ALLOW_OWNER", "abx");
        getLanguageMap().put("LANG_FILE_TRANS_ALLOW_SPEAKER", "aby");
        getLanguageMap().put("LANG_FILE_TRANS_ALLOW_USER", "abz");
        getLanguageMap().put("LANG_FILE_TRANS_ALLOW_GUEST", "aca");
        getLanguageMap().put("LANG_FILE_TRANS_ALLOW_TYPE", "acb");
        getLanguageMap().put("LANG_FILE_TRANS_SIZE_LIMIT_DES", "acc");
        getLanguageMap().put("LANG_PASSWORD_SURE", "acd");
        getLanguageMap().put("LANG_PASSWORD_NEW", "ace");
        getLanguageMap().put("LANG_NOSAVE_NOTICE_TITTLE", "acf");
        getLanguageMap().put("LANG_NOSAVE_NOTICE_LABEL", "acg");
        // LANG_ACCEPT_PRIVATE_MESSAGE_NOTICE gets ach here, and LANG_JS gets the same code a few
        // puts later. A later put gives this key afu, so under Map put rules ach is left only on
        // LANG_JS once the method ends.
        getLanguageMap().put("LANG_ACCEPT_PRIVATE_MESSAGE_NOTICE", "ach");

        // LANG_HTML is put here and again later with the same code aft, so under Map put rules the
        // second put leaves the table as it was.
        getLanguageMap().put("LANG_HTML", "aft");
        getLanguageMap().put("LANG_JS", "ach");
        getLanguageMap().put("LANG_CODE_TYPE", "aci");
        getLanguageMap().put("LANG_CLIENT_TYPE", "acj");
        getLanguageMap().put("LANG_STANDAR_CHAT", "ack");
        getLanguageMap().put("LANG_ADMINPANEL", "acl");
        getLanguageMap().put("LANG_LITE_CHAT", "acm");
        getLanguageMap().put("LANG_AVATAR_CHAT", "acn");
        getLanguageMap().put("LANG_BANNER_CHAT", "aco");
        getLanguageMap().put("LANG_POCKET_CHAT", "acp");
        getLanguageMap().put("LANG_HTML_CHAT", "acq");
        getLanguageMap().put("LANG_CLIENT_SIZE", "acr");
        getLanguageMap().put("LANG_CLIENT_SETSIZE", "acs");
        getLanguageMap().put("LANG_CLIENT_WIDTH", "act");
        getLanguageMap().put("LANG_CLIENT_HEIGHT", "acu");
        getLanguageMap().put("LANG_WIDTH_MIN", "acv");
        getLanguageMap().put("LANG_AVATAR_SHOW", "acw");
        getLanguageMap().put("LANG_CLIENT_MINIMIZE_SIZE", "acx");
        getLanguageMap().put("LANG_NULL_URL", "acy");
        getLanguageMap().put("LANG_ALERT_MIN_NUM", "acz");
        getLanguageMap().put("LANG_FULL", "ada");
        getLanguageMap().put("LANG_EMBED", "adb");
        getLanguageMap().put("LANG_FLOAT", "adc");
        getLanguageMap().put("LANG_FIXED", "add");
        getLanguageMap().put("LANG_POSITION", "ade");
        getLanguageMap().put("LANG_BUTTON_RIGHT", "adf");
        getLanguageMap().put("LANG_BUTTON_LEFT", "adg");
        getLanguageMap().put("LANG_TOP_RIGHT", "adh");
        getLanguageMap().put("LANG_TOP_LEFT", "adi");
        getLanguageMap().put("LANG_WINDOW_SIZE", "adj");
        getLanguageMap().put("LANG_WINDOW_MIN", "adk");
        getLanguageMap().put("LANG_FULL_BUTTON", "adl");
        getLanguageMap().put("LANG_FULL_BUTTON_NAME", "adm");
        getLanguageMap().put("LANG_FULL_BUTTON_URL", "adn");
        getLanguageMap().put("LANG_HTML_TYPE", "ado");
        getLanguageMap().put("LANG_HTML_IFRAME", "adp");
        getLanguageMap().put("LANG_HTML_LINK", "adq");
        getLanguageMap().put("LANG_HTML_DIRECT", "adr");
        getLanguageMap().put("LANG_HTML_IFRAME_ENTER", "ads");
        getLanguageMap().put("LANG_HTML_LINK_ENTER", "adt");
        getLanguageMap().put("LANG_HTML_DIRECT_ENTER", "adu");
        getLanguageMap().put("LANG_BANNER", "adv");
        getLanguageMap().put("LANG_BANNER_BLUE", "adw");
        getLanguageMap().put("LANG_BANNER_ORANGE", "adx");
        getLanguageMap().put("LANG_BANNER_BLUE_BIG", "ady");
        getLanguageMap().put("LANG_BANNER_ORANGE_BIG", "adz");
        getLanguageMap().put("LANG_LITE_SKIN", "aea");
        getLanguageMap().put("LANG_LITE_SKIN_BLUE", "aeb");
        getLanguageMap().put("LANG_LITE_SKIN_RED", "aec");
        getLanguageMap().put("LANG_LITE_SKIN_BLACK", "aed");
        getLanguageMap().put("LANG_LITE_SKIN_GREEN", "aee");
        getLanguageMap().put("LANG_LITE_SKIN_YELLOW", "aef");
        getLanguageMap().put("LANG_LITE_SKIN_PURPLE", "aeg");
        getLanguageMap().put("LANG_HOST", "aeh");
        getLanguageMap().put("LANG_PORT", "aei");
        getLanguageMap().put("LANG_CHAT_LOGIN", "aej");
        getLanguageMap().put("LANG_CHAT_LOGIN_NAME", "aek");
        getLanguageMap().put("LANG_CHAT_LOGIN_AUTO", "ael");
        getLanguageMap().put("LANG_ROOMID", "aem");
        getLanguageMap().put("LANG_SERVER_URL", "aen");
        getLanguageMap().put("LANG_ROOM_DISPLAY", "aeo");
        getLanguageMap().put("LANG_CHOOSE_ROOM", "aep");
        getLanguageMap().put("LANG_ROOM_FIRST", "aeq");
        getLanguageMap().put("LANG_EXPLAIN", "aer");
        getLanguageMap().put("LANG_ADVANCE_BASIC", "aes");
        getLanguageMap().put("LANG_SHOW_ADVANCE", "aet");
        getLanguageMap().put("LANG_ADVANCE_URL", "aeu");
        getLanguageMap().put("LANG_ADVANCE_TCP_PORT", "aev");
        getLanguageMap().put("LANG_ADVANCE_HTTP_ADDRESS", "aew");
        getLanguageMap().put("LANG_ADVANCE_HTTP_PORT", "aex");
        getLanguageMap().put("LANG_CHECK", "aey");
        getLanguageMap().put("LANG_CONNECTION_FAILED", "aez");
        getLanguageMap().put("LANG_CONNECTION_SUCCESS", "afa");
        getLanguageMap().put("LANG_BUTTON_FINISH", "afb");
        getLanguageMap().put("LANG_BUTTON_NEXT", "afc");
        getLanguageMap().put("LANG_BUTTON_PREVIOUS", "afd");
        getLanguageMap().put("LANG_BUTTON_COPY", "afe");
        getLanguageMap().put("LANG_BUTTON_PREVIEW", "aff");
        getLanguageMap().put("LANG_DIRECT_LINK", "afg");
        getLanguageMap().put("LANG_URL_INTRO", "afh");
        getLanguageMap().put("LANG_CODE_ALERT_TITLE", "afi");
        getLanguageMap().put("LANG_ERRORS", "afj");
        getLanguageMap().put("LANG_URL_TRUE", "afk");
        getLanguageMap().put("LANG_SWF_URL_ERRORS", "afl");
        getLanguageMap().put("LANG_INTRODUCTION_AFFILIATE", "afm");
        getLanguageMap().put("LANG_ACTIVE_AFFILIATE", "afn");
        getLanguageMap().put("LANG_AFFILIATE_ID", "afo");
        getLanguageMap().put("LANG_AFFILIATE_WORD", "afp");
        getLanguageMap().put("LANG_INTEGRATE_COMMON", "afr");
        getLanguageMap().put("LANG_EVENTCHAT_ADD_NUL", "afs");

        getLanguageMap().put("LANG_HTML", "aft");
        getLanguageMap().put("LANG_ACCEPT_PRIVATE_MESSAGE_NOTICE", "afu");
        getLanguageMap().put("LANG_GET_PRIVATE_VIDEO_REQUEST", "afv");
        getLanguageMap().put("LANG_RESPONSE_PRIVATE_VIDEO_YES", "afw");
        getLanguageMap().put("LANG_RESPONSE_PRIVATE_VIDEO_NO", "afx");

        getLanguageMap().put("LANG_LOCAL_FILE_SURE_GET", "afy");
        getLanguageMap().put("LANG_LOCAL_FILE_SURE_SET", "afz");

        getLanguageMap().put("LANG_WHO_WATCH_ME", "aga");

        getLanguageMap().put("LANG_NOTICE_TITLE", "agb");
        getLanguageMap().put("LANG_PRIVATE_WIN_OTHER_TIPS", "agc");

        getLanguageMap().put("LANG_OPTION_CHANGE_PWD", "agd");
        getLanguageMap().put("LANG_PROFILE_PANEL_BIRTH", "age");

        getLanguageMap().put("LANG_SEND_MSN_DESC", "agf");
        getLanguageMap().put("LANG_SEND_MSN", "agg");
        getLanguageMap().put("LANG_SEND_MSN_TYPE", "agh");
        getLanguageMap().put("LANG_SEND_MSN_MESSAGE", "agi");
        getLanguageMap().put("LANG_SEND_MSN_SUBJECT", "agj");

        getLanguageMap().put("LANG_ACCOUNT_BE_DELETED_NOTICE", "agm");

        getLanguageMap().put("LANG_TICKET_LABEL", "agn");
        getLanguageMap().put("LANG_TICKET_NAME", "ago");
        getLanguageMap().put("LANG_TICKET_EMAIL", "agp");
        getLanguageMap().put("LANG_TICKET_SUBJECT", "agq");
        getLanguageMap().put("LANG_TICKET_MESSAGE", "agr");
        getLanguageMap().put("LANG_TICKET_PRIORITY", "ags");
        getLanguageMap().put("LANG_TICKET_SUBMIT", "agt");
        getLanguageMap().put("LANG_DG_SEQUENCE", "agu");
        getLanguageMap().put("LANG_INTEGRATE_DATAVASIC", "agv");
        getLanguageMap().put("LANG_INTEGRATE_RESTORE", "agw");
        // Second put of LANG_INTEGRATE_URL; the first used tg.
        getLanguageMap().put("LANG_INTEGRATE_URL", "agx");
        getLanguageMap().put("LANG_CONNECTION_POOL", "agy");
        getLanguageMap().put("LANG_MAX_CONNECTION", "agz");
        getLanguageMap().put("LANG_BUILD_THROTTLE", "aha");
        getLanguageMap().put("LANG_OVER_LOAD", "ahb");
        getLanguageMap().put("LANG_MIN_COUNT", "ahc");
        getLanguageMap().put("LANG_HOUSE_TIME", "ahd");
        getLanguageMap().put("LANG_MAX_COUNT", "ahe");
        getLanguageMap().put("LANG_PROTOYPE_COUNT", "ahf");
        getLanguageMap().put("LANG_FATAL_SQL", "ahg");
        getLanguageMap().put("LANG_TEST_SQL", "ahh");
        getLanguageMap().put("LANG_RECENTLY", "ahi");
        getLanguageMap().put("LANG_MAX_TIME", "ahj");
        getLanguageMap().put("LANG_TRACE", "ahk");
        getLanguageMap().put("LANG_VERBOSE", "ahl");
        getLanguageMap().put("LANG_TITLE_LABEl", "ahm");
        getLanguageMap().put("LANG_GENERAL", "ahn");
        getLanguageMap().put("LANG_DATABASE_TYPE", "aho");
        getLanguageMap().put("LANG_DATABASE_USER", "ahp");
        getLanguageMap().put("LANG_DATABASE_PASSWORD", "ahq");
        getLanguageMap().put("LANG_DATABASE_USER_TABLE", "ahr");
        getLanguageMap().put("LANG_USERNAME_FIELD", "ahs");
        getLanguageMap().put("LANG_PASSWORD_FIELD", "aht");
        getLanguageMap().put("LANG_ENABLE_MD", "ahu");
        getLanguageMap().put("LANG_DATABASE_NAME", "ahv");
        getLanguageMap().put("LANG_DSN_NAME", "ahw");
        getLanguageMap().put("LANG_JDBC_URL", "ahx");
        getLanguageMap().put("LANG_JDBC_DRIVER", "ahy");
        getLanguageMap().put("LANG_INTEGRATE_OCI", "ahz");
        // The eleven keys from LANG_SERVER_NAME to LANG_MSN_DEFAULT_TYPE are put here and then
        // again, in the same order, directly after, with aim through aix. LANG_MSN_INTRODUCTION
        // and LANG_MSN_DEFAULT_TYPE are put a third time after that with aiy and aiz. Under Map
        // put rules the last put of each key is the one that remains, so changing a code in this
        // first run alone has no lasting effect.
        getLanguageMap().put("LANG_SERVER_NAME", "aia");
        getLanguageMap().put("LANG_INTEGRATE_THIN", "aib");
        getLanguageMap().put("LANG_DATABASE_HOST", "aic");
        getLanguageMap().put("LANG_DATABASE_SID", "aid");
        getLanguageMap().put("LANG_DATABASE_PORT", "aie");
        getLanguageMap().put("LANG_GENERATE", "aif");
        getLanguageMap().put("LANG_MSN_DEFAULT_WORD", "aig");
        getLanguageMap().put("LANG_MSN_ENABLED", "aih");
        getLanguageMap().put("LANG_MSN_SEND_IM", "aii");
        getLanguageMap().put("LANG_MSN_SEND_MAIL", "aij");
        getLanguageMap().put("LANG_MSN_INTRODUCTION", "aik");
        getLanguageMap().put("LANG_MSN_DEFAULT_TYPE", "ail");
        // Second run of the same eleven keys. Apart from the two MSN keys put a third time just
        // below, these are the codes that remain.
        getLanguageMap().put("LANG_SERVER_NAME", "aim");
        getLanguageMap().put("LANG_INTEGRATE_THIN", "ain");
        getLanguageMap().put("LANG_DATABASE_HOST", "aio");
        getLanguageMap().put("LANG_DATABASE_SID", "aip");
        getLanguageMap().put("LANG_DATABASE_PORT", "aiq");
        getLanguageMap().put("LANG_GENERATE", "air");
        getLanguageMap().put("LANG_MSN_DEFAULT_WORD", "ais");
        getLanguageMap().put("LANG_MSN_ENABLED", "ait");
        getLanguageMap().put("LANG_MSN_SEND_IM", "aiu");
        getLanguageMap().put("LANG_MSN_SEND_MAIL", "aiv");
        getLanguageMap().put("LANG_MSN_INTRODUCTION", "aiw");
        getLanguageMap().put("LANG_MSN_DEFAULT_TYPE", "aix");
        // Third puts of LANG_MSN_INTRODUCTION and LANG_MSN_DEFAULT_TYPE, right after their second
        // puts.
        getLanguageMap().put("LANG_MSN_INTRODUCTION", "aiy");
        getLanguageMap().put("LANG_MSN_DEFAULT_TYPE", "aiz");
        getLanguageMap().put("LANG_DUE_TIME", "aja");
        getLanguageMap().put("LANG_SERVER_LIMIT", "ajb");
        getLanguageMap().put("LANG_INTRODUCTION_ODBC", "ajc");
        getLanguageMap().put("LANG_INTRODUCTION_COMMON", "ajd");
        getLanguageMap().put("LANG_TREELABEL_INVITATION_BOT", "aje");
        getLanguageMap().put("LANG_TICKET_SUCCESS_TITLE", "ajf");
        getLanguageMap().put("LANG_TICKET_SUCCESS_LABEL", "ajg");
        getLanguageMap().put("LANG_TICKET_SUCCESS_INFORMATION", "ajh");
        getLanguageMap().put("LANG_TICKET_ID_LABEL", "aji");
        getLanguageMap().put("LANG_TICKET_DEPARTMENT", "ajj");
        getLanguageMap().put("LANG_TICKET_DEPARTMENT_SUPPORT", "ajk");
        getLanguageMap().put("LANG_LICENSE_IEGITIMATE", "ajl");
        getLanguageMap().put("LANG_USER_SEARCH_TITLE", "ajm");
        getLanguageMap().put("LANG_SEARCH", "ajn");
        getLanguageMap().put("LANG_EDIT_USER", "ajo");
        getLanguageMap().put("LANG_EDIT_USER_LOCATION", "ajp");
        getLanguageMap().put("LANG_EDIT_USER_BIRTHDAY", "ajq");
        getLanguageMap().put("LANG_EDIT_USER_SEX", "ajr");
        getLanguageMap().put("LANG_REPASSWORD", "ajs");
        getLanguageMap().put("LANG_SEARCH_NULL", "ajt");
        getLanguageMap().put("LANG_SELETE_AFFIRM", "aju");
        getLanguageMap().put("LANG_PASSWORD_ILLUMINATE", "ajv");
        getLanguageMap().put("LANG_INTRODUCTION_MYSQL", "ajw");
        getLanguageMap().put("LANG_INTRODUCTION_ORACLE", "ajx");
        getLanguageMap().put("LANG_MSN_ENVITE_TEXT", "ajy");
        getLanguageMap().put("LANG_LICENCE_FREE", "ajz");

        getLanguageMap().put("LANG_TREELABEL_SUBMIT_TICKET", "aka");
        getLanguageMap().put("LANG_TREELABEL_ADD_USER", "akb");
        getLanguageMap().put("LANG_TREELABEL_EDIT_USER", "akc");
        getLanguageMap().put("LANG_TREELABEL_BASIC_SYSTEM_SETTINGS", "akd");
        getLanguageMap().put("LANG_TREELABEL_CODE_GENERATOR", "ake");
        getLanguageMap().put("LANG_TREELABEL_AFFILIATE", "akf");
        getLanguageMap().put("LANG_TREELABEL_AUDIO_VIDEO", "akh");
        getLanguageMap().put("LANG_TREELABEL_REGISTERURL", "aki");

        getLanguageMap().put("LANG_REGISTERURL_INTRODUCTION", "akj");
        getLanguageMap().put("LANG_REGISTER_URL", "akk");
        getLanguageMap().put("LANG_TREELABEL_IMPORT_VERSION_URL", "akl");
        getLanguageMap().put("LANG_IMPORT_URL_INTRODUCTION", "akm");
        getLanguageMap().put("LANG_IMPORT_URL", "akn");
        getLanguageMap().put("LANG_IMPORT_URL_SUCCESS", "ako");
        getLanguageMap().put("LANG_IMPORT_URL_ERROR", "akp");
        getLanguageMap().put("LANG_IMPORT_URL_PATH_ERROR", "akq");
        getLanguageMap().put("LANG_MEDIA_PLAYER_PLAY", "akr");
        getLanguageMap().put("LANG_MEDIA_PLAYER_PAUSE", "aks");
        getLanguageMap().put("LANG_MEDIA_PLAYER_PREV", "akt");
        getLanguageMap().put("LANG_MEDIA_PLAYER_NEXT", "aku");
        getLanguageMap().put("LANG_MEDIA_PLAYER_STOP", "akv");
        getLanguageMap().put("LANG_MEDIA_PLAYER_OPEN_LIST", "akw");
        getLanguageMap().put("LANG_IMPORT", "akx");
        getLanguageMap().put("LANG_SUBJECT_TEXT", "aky");
        getLanguageMap().put("LANG_CONTENT_TEXT", "akz");
        getLanguageMap().put("LANG_MEDIA_PLAYER_NORMAL_TIP", "ala");
        getLanguageMap().put("LANG_MEDIA_PLAYER_MAX_TIP", "alb");
        getLanguageMap().put("LANG_MEDIA_PLAYER_MIN_TIP", "alc");
        getLanguageMap().put("LANG_DO_NOT_SHOW_AGAIN", "ald");
        getLanguageMap().put("LANG_MESSAGE_MIN_NUM", "ale");
        // LANG_EVENTCHAT_ADD_NULL is a different key from LANG_EVENTCHAT_ADD_NUL registered
        // earlier; both remain in the table with their own codes.
        getLanguageMap().put("LANG_EVENTCHAT_ADD_NULL", "alf");
        getLanguageMap().put("LANG_BASIC_ENABLE_OPEN_WINDOW", "alg");
        getLanguageMap().put("LANG_ADD_ROOM_MONITOR_MAX_NUMBER", "alh");
        getLanguageMap().put("LANG_FMS_INTRODUCTION", "ali");
        getLanguageMap().put("LANG_INTRODUCTION_URL", "alj");
        getLanguageMap().put("LANG_TREELABEL_CHATTHEME", "alk");
        getLanguageMap().put("LANG_DEFAULT_CHATTHEME_TEXT", "all");
        getLanguageMap().put("LANG_OPTION_MESSAGE_STYTLE", "alm");
        getLanguageMap().put("LANG_OPTION_MESSAGE_STYTLE_NAME", "aln");
        getLanguageMap().put("LANG_OPTION_MESSAGE_STYTLE_PREVIEW", "alo");
        getLanguageMap().put("LANG_CHANGE_STATE", "alp");
        getLanguageMap().put("LANG_USER_STATE_NORMAL", "alq");
        getLanguageMap().put("LANG_USER_STATE_BUSY", "alr");
        getLanguageMap().put("LANG_USER_STATE_AWAY", "als");
        getLanguageMap().put("LANG_VIDEO_CONN_ERROR_REJECTED", "alt");
        getLanguageMap().put("LANG_ADMIN_VIDEO_CANSHUTD", "alu");
        getLanguageMap().put("LANG_MODERATOR_VIDEO_CANSHUTD", "alv");
        getLanguageMap().put("LANG_SEX_SECRET", "alw");
        getLanguageMap().put("LANG_SEX_MALE", "alx");
        getLanguageMap().put("LANG_SEX_FEMALE", "aly");
        getLanguageMap().put("LANG_PREVIOUS", "alz");
        getLanguageMap().put("LANG_NEXT", "ama");
        getLanguageMap().put("LANG_CONFERENCE_MODE", "amb");
        getLanguageMap().put("LANG_GENERAL_MODE", "amc");
        getLanguageMap().put("LANG_REQUEST_MODE", "amd");
        getLanguageMap().put("LANG_COSTOM_MODE", "ame");
        getLanguageMap().put("LANG_VIDEO_BROADCAST_AUDIO", "amf");
        getLanguageMap().put("LANG_VIDEO_PUBLISH_VIDEO", "amg");
        getLanguageMap().put("LANG_VIDEO_PUBLISH_ENABLE_CAMERA", "amh");
        getLanguageMap().put("LANG_VIDEO_PUBLISH_ENABLE_AUDEO", "ami");
        getLanguageMap().put("LANG_VIDEO_HANDSFREE", "amj");
        getLanguageMap().put("LANG_VIDEO_MODE_GENERAL", "amk");
        getLanguageMap().put("LANG_VIDEO_MODE", "aml");
        getLanguageMap().put("LANG_VIDEO_MODE_TEXT", "amm");

        getLanguageMap().put("LANG_MODULES_VIDEO_SIZE", "amn");
        getLanguageMap().put("LANG_MODULES_VIDEO_SMALL", "amo");
        getLanguageMap().put("LANG_MODULES_VIDEO_MIDDLE", "amp");
        getLanguageMap().put("LANG_MODULES_VIDEO_LARGE", "amq");
        getLanguageMap().put("LANG_WHITEBOARD_SIZE_SETTING", "amr");
        getLanguageMap().put("LANG_DELETE_DEFAULT_SIZE", "ams");
        getLanguageMap().put("LANG_DEMAND", "amt");

        getLanguageMap().put("LANG_CHARTY_LABEL", "amu");
        getLanguageMap().put("LANG_CHARTX_LABEL", "amv");
        getLanguageMap().put("LANG_CHART_TIME_TYPE_DAILY_UNIT", "amw");
        getLanguageMap().put("LANG_CHART_TIME_TYPE_WEEKLY_UNIT", "amx");
        getLanguageMap().put("LANG_CHART_TIME_TYPE_MONTHLY_UNIT", "amy");
        getLanguageMap().put("LANG_CHART_TIME_TYPE_YEARLY_UNIT", "amz");
        getLanguageMap().put("LANG_CHART_TIME_TYPE_DAILY", "ana");
        getLanguageMap().put("LANG_CHART_TIME_TYPE_WEEKLY", "anb");
        getLanguageMap().put("LANG_CHART_TIME_TYPE_MONTHLY", "anc");
        getLanguageMap().put("LANG_CHART_TIME_TYPE_YEARLY", "and");

        getLanguageMap().put("LANG_CHART_TITLE", "ane");
        getLanguageMap().put("LANG_CHART_SEARCH_TITLE", "anf");
        getLanguageMap().put("LANG_CHART_ALL_ROOM", "ang");
        getLanguageMap().put("LANG_CHART_INTRODUCTION", "anh");
        getLanguageMap().put("LANG_CHART_UNITS", "ani");

        getLanguageMap().put("LANG_LIVEHELP_LABEL_TEXT", "anj");
        getLanguageMap().put("LANG_TREELABEL_LIVEHELP_ADDRESS", "ank");
        getLanguageMap().put("LANG_LIVEHELP_TITLE_TEXT", "anl");
        getLanguageMap().put("LANG_LIVEHELP_HOST_TEXT", "anm");
        getLanguageMap().put("LANG_LIVEHELP_PORT_TEXT", "ann");
        getLanguageMap().put("LANG_LIVEHELP_EDIT_ERROR", "ano");
        getLanguageMap().put("LANG_LIVEHELP_DOWN_LIVEHELP", "anp");
        getLanguageMap().put("LANG_LIVEHELP_ACTIVATION", "anq");
        getLanguageMap().put("LANG_LIVEHELP_HOST_ERROR", "anr");
        getLanguageMap().put("LANG_ROOM_LIVEHELP_ADD_TITLE", "ans");
        getLanguageMap().put("LANG_ROOM_LIVEHELP_LABEL_TEXT", "ant");
        getLanguageMap().put("LANG_ROOM_CUSTOM_NAME_TEXT", "anu");
        getLanguageMap().put("LANG_ROOM_TYPE_TEXT", "anv");
        getLanguageMap().put("LANG_ROOM_NAME_TEXT", "anw");
        getLanguageMap().put("LANG_ROOM_CUSTOM_TEXT", "anx");
        getLanguageMap().put("LANG_LIVEHELP_DEPARTMENT", "any");
        getLanguageMap().put("LANG_LIVEHELP_OPERATOR", "anz");
        getLanguageMap().put("LANG_ROOM_SEX_TEXT", "aoa");
        getLanguageMap().put("LANG_ROOM_LIVEHELP_ADD_SAME", "aob");
        getLanguageMap().put("LANG_TREELABEL_BAN_COMPUTER", "aoc");

        // LANG_LIVEHELP_SHOW_OPERATOR is put again two puts below with aof, with
        // LANG_LIVEHELP_NORMAL between them.
        getLanguageMap().put("LANG_LIVEHELP_SHOW_OPERATOR", "aod");
        getLanguageMap().put("LANG_LIVEHELP_NORMAL", "aoe");
        getLanguageMap().put("LANG_LIVEHELP_SHOW_OPERATOR", "aof");
        getLanguageMap().put("LANG_EXPRESS_CHAT", "aog");
        getLanguageMap().put("LANG_SEARCH_EDIT_LANG", "aoh");

        getLanguageMap().put("LANG_TREELABEL_FAMILY_SOFTWARE", "aoi");
        getLanguageMap().put("LANG_SOFTWARE_LIVEHELP_TITLE", "aoj");
        getLanguageMap().put("LANG_SOFTWARE_LIVEHELP_LABEL", "aok");
        getLanguageMap().put("LANG_SOFTWARE_DOWNLOAD_LABEL", "aol");
        getLanguageMap().put("LANG_SOFTWARE_LIVEHELP_BUY_HOST", "aom");
        getLanguageMap().put("LANG_SOFTWARE_LIVEHELP_TRIAL", "aon");
        getLanguageMap().put("LANG_SOFTWARE_WEBMESSENGER_TITLE", "aoo");
        getLanguageMap().put("LANG_SOFTWARE_WEBMESSENGER_LABEL", "aop");
        getLanguageMap().put("LANG_SOFTWARE_WEBMESSENGER_DEMO", "aoq");

        getLanguageMap().put("LANG_CHAT_LIVEHELP", "aor");
        getLanguageMap().put("LANG_SEND_INVITATION_SUCCESS", "aos");
        getLanguageMap().put("LANG_SEND_INVITATION_ERROR", "aot");
        getLanguageMap().put("LANG_SEND_INVITATION_NOT_ALLOWED", "aou");
        getLanguageMap().put("LANG_CAMERA_ON_OFF", "aov");
        getLanguageMap().put("LANG_MIC_ON_OFF", "aow");
        getLanguageMap().put("LANG_HANDS_FREE", "aox");
        getLanguageMap().put("LANG_TACK_TEXT", "aoy");
        getLanguageMap().put("LANG_SEARCH_NAME_TEXT", "aoz");
        getLanguageMap().put("LANG_SEARCH_TIME_TEXT", "apa");
        getLanguageMap().put("LANG_ACCESS_HOMEPAGE", "apb");

        getLanguageMap().put("LANG_SEND_MSN_SUBMIT_ERROR", "apc");
        getLanguageMap().put("LANG_PRIVATE_VIDEO_TIP", "apd");
        getLanguageMap().put("LANG_SERVER_ZONE", "ape");
        getLanguageMap().put("LANG_TREELABEL_CHARTS_PANEL", "apf");
        getLanguageMap().put("LANG_TIME_ERROR", "apg");
        getLanguageMap().put("LANG_EVENT_CHAT_INTRODUCTION", "aph");

        getLanguageMap().put("LANG_CHART_YEARLY_TITLE", "api");
        getLanguageMap().put("LANG_CHART_MONTHLY_TITLE", "apj");
        getLanguageMap().put("LANG_CHART_WEEKLY_TITLE", "apk");
        getLanguageMap().put("LANG_CHART_DAILY_TITLE", "apl");
        getLanguageMap().put("LANG_LIVEHELP_DOWNLOAD_TEXT", "apm");
        getLanguageMap().put("LANG_CHANGE_NICKNAME_FAST_TIP", "apn");
        getLanguageMap().put("LANG_EMAIL_ACOUNT_NULL", "apo");
        getLanguageMap().put("LANG_ROOM_ENTER", "app");
        getLanguageMap().put("LANG_ENTER_PASSWORD", "apq");
        getLanguageMap().put("LANG_GAME_ACTIVATION", "apr");
        getLanguageMap().put("LANG_ROOM_ENABLE_GAME", "aps");
        getLanguageMap().put("LANG_GAME_LABEL_TEXT", "apt");
        getLanguageMap().put("LANG_TREELABEL_GAME_SETTING", "apu");

        getLanguageMap().put("LANG_GAME_LOBBY", "apv");
        getLanguageMap().put("LANG_GAME_PLAY", "apw");
        getLanguageMap().put("LANG_GAME_REQUEST_ERROR", "apx");
        getLanguageMap().put("LANG_FAVOUR_ADD_TIP", "apy");
        getLanguageMap().put("LANG_FAVOUR_REMOVE_TIP", "apz");
        getLanguageMap().put("LANG_ROOM_MODULES", "aqa");
        getLanguageMap().put("LANG_ROOM_LIVESHOW", "aqb");
        getLanguageMap().put("LANG_ROOM_LIVESHOW_SPEAKER_TITLE", "aqc");
        getLanguageMap().put("LANG_ROOM_LIVESHOW_MODERATOR_TEXT", "aqd");
        getLanguageMap().put("LANG_ROOM_LIVESHOW_USER_TEXT", "aqe");
        getLanguageMap().put("LANG_ROOM_LIVESHOW_GUEST_TEXT", "aqf");

        getLanguageMap().put("LANG_EXTERNAL_HTML_TITLE", "aqg");
        getLanguageMap().put("LANG_EXTERNAL_HTML_ENABLE", "aqh");
        getLanguageMap().put("LANG_EXTERNAL_HTML_ERROR", "aqi");
        getLanguageMap().put("LANG_EXTERNAL_HTML_SAVE", "aqj");
        getLanguageMap().put("LANG_CODE_LIVE_SHOW", "aqk");

        getLanguageMap().put("LANG_GROUP_TEXT", "aql");
        getLanguageMap().put("LANG_FONT_ERROR_SAME", "aqm");
        getLanguageMap().put("LANG_BAN_USER_NAME_ERROR", "aqn");
        getLanguageMap().put("LANG_BAN_IP_ERROR", "aqo");
        getLanguageMap().put("LANG_BAN_COMPUTER_ERROR", "aqp");
        getLanguageMap().put("LANG_TREELABEL_LIVE_SHOW", "aqq");
        getLanguageMap().put("LANG_TIME_FORMAT_AM", "aqr");
        getLanguageMap().put("LANG_TIME_FORMAT_PM", "aqs");

        getLanguageMap().put("LANG_SAVE_SUCCESS_RESTART", "aqt");
        getLanguageMap().put("LANG_WEBMESSENGER_TEXT", "aqu");
        // LANG_WEBMESSENGER_EDIT_ERROR is put again three puts below with aqy.
        getLanguageMap().put("LANG_WEBMESSENGER_EDIT_ERROR", "aqv");
        getLanguageMap().put("LANG_WEBMESSENGER_TITLE_TEXT", "aqw");
        getLanguageMap().put("LANG_WEBMESSENGER_ACTIVATION", "aqx");
        getLanguageMap().put("LANG_WEBMESSENGER_EDIT_ERROR", "aqy");
        getLanguageMap().put("LANG_TREELABEL_INTEGRATE_WEBMESSENGER", "aqz");

        getLanguageMap().put("LANG_WEBMESSENGER_DOWNLOAD", "ara");
        getLanguageMap().put("LANG_VIDEO_USER_STOP", "arb");
        getLanguageMap().put("LANG_TREELABEL_PROFILE_SETTINGS", "arc");
        getLanguageMap().put("LANG_PROFILE_CHANGE_EDIT", "ard");
        getLanguageMap().put("LANG_PROFILE_GUEST_EDIT", "are");
        getLanguageMap().put("LANG_PROFILE_GUEST_EDIT_NAME", "arf");
        getLanguageMap().put("LANG_PROFILE_INTRODUCTION", "arg");

        getLanguageMap().put("LANG_LIVESHOW_CSS_TYPE", "arh");
        getLanguageMap().put("LANG_SHOARED_ENABLE_LABEL", "ari");
        getLanguageMap().put("LANG_SHOARED_ACCESSURL_LABEL", "arj");
        getLanguageMap().put("LANG_TREELABEL_CODESHARED_SETTINGS", "ark");
        getLanguageMap().put("LANG_SHOARED_ACCESSURL_INTRODUCTION", "arl");
        getLanguageMap().put("LANG_ROOM_ACCESSURL_INTRODUCTION", "arm");
        getLanguageMap().put("LANG_SHOARED_ROOM_URL_LABEL", "arn");
        getLanguageMap().put("LANG_SHOARED_ROOM_URL_TITLE", "aro");
        getLanguageMap().put("LANG_ROOM_EMPTY_TEXT", "arp");

        getLanguageMap().put("LANG_WEBMESSENGER_NEW_MSG", "arq");
        getLanguageMap().put("LANG_WEBMESSENGER_ADD_FRIEND", "arr");
        getLanguageMap().put("LANG_WEBMESSENGER_ADD_FRIEND_ACCEPT", "ars");
        getLanguageMap().put("LANG_WEBMESSENGER_ADD_FRIEND_REJECT", "art");
        getLanguageMap().put("LANG_WEBMESSENGER_ADD_FRIEND_ERROR", "aru");
        getLanguageMap().put("LANG_WEBMESSENGER_ADD_FRIEND_GUEST_ERROR", "arv");
        getLanguageMap().put("LANG_WEBMESSENGER_ADD_FRIEND_ALREADY_INVITED", "arw");
        getLanguageMap().put("LANG_WEBMESSENGER_BUDDY_ADD", "arx");
        getLanguageMap().put("LANG_WEBMESSENGER_BUDDY_CANCEL", "ary");
        getLanguageMap().put("LANG_WEBMESSENGER_BUDDY_CANCEL_SUCCESS", "arz");

        // asa goes both to this key and to LANG_FAVORITE_HINT_TEXT on the next line. Because no
        // code is checked for uniqueness, two names can map to one code.
        getLanguageMap().put("LANG_WEBMESSENGER_BUDDY_CANCEL_FAIL", "asa");
        getLanguageMap().put("LANG_FAVORITE_HINT_TEXT", "asa");
        //Code_Share
        getLanguageMap().put("LANH_CODE_SHARE", "asb");
        // Keys in this run start with LANH_ rather than LANG_. A lookup must use the LANH_
        // spelling, since string keys match only when identical.
        getLanguageMap().put("LANH_CODE_SHARE_CALL_BUTTON_LABEL", "asc");
        getLanguageMap().put("LANH_CODE_SHARE_COURCE_BUTTON_LABEL", "asd");
        getLanguageMap().put("LANH_CODE_SHARE_CHAT_BUTTON_LABEL", "ase");
        getLanguageMap().put("LANH_CODE_SHARE_FORUM_BUTTON_LABEL", "asf");

        getLanguageMap().put("LANH_CODE_SHARE_CALL_ADDRESS_LABEL", "asg");
        getLanguageMap().put("LANH_CODE_SHARE_COURCE_ADDRESS_LABEL", "ash");
        getLanguageMap().put("LANH_CODE_SHARE_CHAT_LABEL", "asi");
        getLanguageMap().put("LANH_COPY_LABEL", "asj");
        getLanguageMap().put("LANH_REGIESTER_NO_SPEAK", "ask");
        //banner
        getLanguageMap().put("LANG_BANNER_ADVERTISING_TITLE", "asl");
        getLanguageMap().put("LANG_EXTERNAL_HTML_INTRODUCTION", "asm");

        getLanguageMap().put("LANG_UNKNOWN", "asn");
        getLanguageMap().put("LANG_MSNBOI_ENABLE_FIX", "aso");

        getLanguageMap().put("LANG_ANNOUNCE_FOR_EDIT", "asp");
        getLanguageMap().put("LANG_BASIC_ENABLE_CODEGENERATOR", "asq");
        getLanguageMap().put("LANG_BASIC_ENABLE_ROOM_SETTING", "asr");
        getLanguageMap().put("LANG_BASIC_ENABLE_BASICSSETTINGS", "ass");
        getLanguageMap().put("LANG_BASIC_ENABLE_USERMANANGERMENT", "ast");
        getLanguageMap().put("LANG_BASIC_ENABLE_MODULESETTINGS", "asu");
        getLanguageMap().put("LANG_BASIC_ENABLE_SYSTEMSETTINGS", "asv");
        getLanguageMap().put("LANG_BASIC_ENABLE_SYSTEMMANAGEMENT", "asw");
        getLanguageMap().put("LANG_BASIC_ENABLE_GAMESETTING", "asx");

        getLanguageMap().put("LANG_BASIC_ENABLE_INTERGRATE123LIVEHELP", "asy");
        getLanguageMap().put("LANG_BASIC_ENABLE_AFFILIATE", "asz");
        getLanguageMap().put("LANG_BASIC_ENABLE_SUBMITTICKET", "ata");

        getLanguageMap().put("LANG_TREELABEL_USER_GROUPS_SETTINGS", "atb");
        getLanguageMap().put("LANG_USERGROUP_INTRODUCTION", "atd");
        getLanguageMap().put("LANG_ENABLE_CHANGENAME", "ate");
        getLanguageMap().put("LANG_NOPERMISSION_USEFUNCTION", "atf");
        getLanguageMap().put("LANG_INTRODUCTION_LIVESHOW", "atg");
        getLanguageMap().put("LANG_ROOM_ENABLE_FUNCTION", "ath");
        getLanguageMap().put("LANG_TREELABEL_USER_IDLE_SETTING", "ati");
        getLanguageMap().put("LANG_IDLE_SETTING_INTRODUCTION", "atj");
        getLanguageMap().put("LANG_IDLE_TIME", "atk");

        getLanguageMap().put("LANG_TITLE_ADMIN_GROUP", "atl");
        getLanguageMap().put("LANG_USERGROUP", "atm");
        getLanguageMap().put("LANG_ADMINACCOUTN_SETTING_MENU_USERNAME", "atn");
        getLanguageMap().put("LANG_ADMINACCOUTN_SETTING_MENU_USERGROUP", "ato");
        // Last put of the table. A key added below it that already appears above would, under Map
        // put rules, replace the earlier code rather than add a new entry.
        getLanguageMap().put("LANG_PROFILE_ERROR_EMAIL", "atp");
    }

    /**
     * Finds one language by its alias through the handler and merges it with the default language
     * XML. When the merge reports success, it hands a clone to cacheLanguage. The found element is
     * returned whether or not the merge succeeded, so the return value alone does not show whether
     * anything reached the handler. getLanguage calls this with the language code as the name,
     * after the "*" to "en" mapping.
     */
    public final Message2 loadLanguage(String name) {
        // The lookup is by alias only. A null result still goes on to mergeInto below; what
        // happens then is up to that inherited method.
        Message2 xml = getHandler().findElementByAlias(name);
        // The default XML is the first argument, the found element the second and false the third.
        // Only the boolean result is used here, to decide whether to cache.
        boolean ret = mergeInto(DefaultXML.getDefaultLanguageXml(), xml, false);
        if (ret) {
            // Runs only after mergeInto returned true. cacheLanguage's own boolean result is
            // dropped, so a false there does not change what this method returns.
            cacheLanguage(name, xml);
        }
        // The same reference that findElementByAlias returned, not the clone passed to the
        // handler.
        return xml;
    }

    /**
     * Passes the name and xml.clone() to the handler's canDeleteNamed and returns its boolean
     * unchanged. xml must not be null: clone is called on it directly, and a null would throw
     * NullPointerException. The method is public, so callers other than loadLanguage can use it.
     */
    public final boolean cacheLanguage(String name, Message2 xml) {
        return getHandler().canDeleteNamed(name, xml.clone());
    }

    /**
     * Returns the section of language langCode that matches type: 1 admin, 2 avatar, 3 MSN,
     * anything else main. With useCache true, a cached section is returned as it is. Otherwise, or
     * on a miss, the language is loaded, transformed and split into all four sections, each
     * cached, and the requested one is returned. The result is null when loading or transforming
     * yields null, when the loaded language lacks the requested section, or when an exception is
     * thrown during loading.
     */
    public final Message2 getLanguage(int type, String langCode, boolean useCache) {
        // Stays null when useCache is false, which forces the load path below even if a cached
        // section exists.
        Message2 xml = null;
        // Maps the wildcard code to en before any cache read or load, so "*" and "en" share one
        // cache entry. langCode must not be null: equals on a null reference throws
        // NullPointerException here, outside the try block, so it reaches the caller without being
        // logged.
        if (langCode.equals("*")) {
            langCode = "en";
        }

        // 1 = admin, 2 = avatar, 3 = msn, anything else = main
        if (useCache) {
            // Example: type 2 with "*" and useCache true reads avatarLanguages under en. A hit
            // returns the stored element itself, so all callers share it, and a change one of them
            // makes to it is seen by later cached lookups.
            if (type == 1) {
                xml = (Message2) adminLanguages.get(langCode);
            } else if (type == 2) {
                xml = (Message2) avatarLanguages.get(langCode);
            } else if (type == 3) {
                xml = (Message2) msnLanguages.get(langCode);
            } else {
                // Any type other than 1, 2 or 3, such as 0, 4 or -1, reads the main cache,
                // matching the choice made after loading.
                xml = (Message2) mainLanguages.get(langCode);
            }
        }

        // Only the load path is inside the try. A cache hit, or a ClassCastException from casting
        // a cached value, never reaches the catch.
        try {
            // Reached on a cache miss or whenever useCache is false. The load always covers the
            // whole language, not only the requested type.
            if (xml == null) {
                xml = loadLanguage(langCode);
                // A null load returns null without touching any cache and without logging, so the
                // next call for the same code tries to load again.
                if (xml != null) {
                    //应用默认配置
                    xml = transform(xml);
                    // transform runs on the element loadLanguage returned, and its result replaces
                    // xml. A null result is handled like a failed load: nothing is cached and null
                    // is returned.
                    if (xml != null) {

                        // One slot per section, so the requested one can be picked after all four
                        // have been handled. A slot stays null when its section is missing.
                        Message2 tc = null;
                        Message2 mainLang = null;
                        Message2 adminLang = null;
                        Message2 avatarLang = null;
                        Message2 msnLang = null;
                        // The four sections are handled the same way: find the child whose name
                        // getLanguageKey gives for the section name, clone it, add a new Message2
                        // built from getLanguageKey("LANG"), and store the clone under langCode.
                        // addChild acts on the clone, not on the child reference obtained from
                        // xml.
                        tc = xml.getChild(getLanguageKey("MAIN"));
                        // The null check comes before clone because getChild can return null for a
                        // section the language lacks. Calling clone on that null would throw
                        // NullPointerException and send the whole load into the catch.
                        tc = tc == null ? null : tc.clone();
                        if (tc != null) {
                            tc.addChild(new Message2(getLanguageKey("LANG")));
                            mainLang = tc;
                            // Stored under langCode whatever type was requested, so one miss fills
                            // every cache whose section exists; with useCache false this replaces
                            // what was there. If two threads miss at once, both load, and the
                            // later put is the one that stays.
                            mainLanguages.put(langCode, tc);
                        }
                        // Same steps for the admin section, stored in adminLanguages for type 1
                        // lookups.
                        tc = xml.getChild(getLanguageKey("ADMIN"));
                        tc = tc == null ? null : tc.clone();
                        if (tc != null) {
                            tc.addChild(new Message2(getLanguageKey("LANG")));
                            adminLang = tc;
                            adminLanguages.put(langCode, tc);
                        }
                        // Same steps for the avatar section, stored in avatarLanguages for type 2.
                        tc = xml.getChild(getLanguageKey("VISUAL-AVATAR-CHAT"));
                        tc = tc == null ? null : tc.clone();
                        if (tc != null) {
                            tc.addChild(new Message2(getLanguageKey("LANG")));
                            avatarLang = tc;
                            avatarLanguages.put(langCode, tc);
                        }
                        // Same steps for the MSN section, stored in msnLanguages for type 3.
                        tc = xml.getChild(getLanguageKey("CHAT-ROOM-REMOTE-CONTROLLER-MSN-EDITION"));
                        tc = tc == null ? null : tc.clone();
                        if (tc != null) {
                            tc.addChild(new Message2(getLanguageKey("LANG")));
                            msnLang = tc;
                            msnLanguages.put(langCode, tc);
                        }

                        // Picks among the freshly built clones, using the same type rule as the
                        // cache read. If the requested section was missing, null is returned even
                        // though other sections were cached. A later cached call for that type
                        // then misses again and reloads the whole language, replacing the other
                        // sections' cached clones too.
                        if (type == 1) {
                            xml = adminLang;
                        } else if (type == 2) {
                            xml = avatarLang;
                        } else if (type == 3) {
                            xml = msnLang;
                        } else { //defualt:main
                            xml = mainLang;
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Any Exception ends with null, whether it comes from the handler, the merge, the
            // transform or a clone. Sections stored before the failure stay cached; for example, a
            // failure while handling the avatar section leaves fresh main and admin entries in
            // place.
            xml = null;
            // The message joins "load language_", the language code, the fixed text after it and
            // the exception's toString. It is handed to TaskExecutor inside a DelayLoggerTask,
            // with the logger wrapped in a LogSource.
            TaskExecutor.getInstance().execute(new DelayLoggerTask(new LogSource(logger), "load language_" + langCode + "configuration error: " + e, 2));
        }

        // Worked trace: getLanguage(1, "fr", true) with empty caches finds nothing in
        // adminLanguages, loads fr, caches up to four sections under fr and returns the admin
        // clone. A second identical call then returns that same cached object without loading.
        return xml;
    }

    /**
     * Returns the main cache field itself. Entries a caller adds or removes therefore change what
     * later main-type getLanguage calls with useCache true return. The other three caches have no
     * such getter.
     */
    public final ConcurrentHashMap getMainLanguages() {
        return mainLanguages;
    }

    /**
     * Same result as getLanguage with the same arguments, including its caching and loading; it
     * adds nothing of its own.
     */
    public final Message2 lookup(int type, String langCode, boolean useCache) {
        return getLanguage(type, langCode, useCache);
    }

    /**
     * Builds nothing beyond what getLanguage does. It returns getLanguage's result, which may be a
     * cached object shared with other callers.
     */
    public final Message2 createElement(int type, String langCode, boolean useCache) {
        return getLanguage(type, langCode, useCache);
    }

    /**
     * Delegates to getLanguage with the same arguments and returns its result. Any cache write
     * happens only inside getLanguage's load path.
     */
    public final Message2 setEntry(int type, String langCode, boolean useCache) {
        return getLanguage(type, langCode, useCache);
    }



}
