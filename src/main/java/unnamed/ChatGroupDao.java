package unnamed;

import com.alsara.core.util.DelayLoggerTask;
import com.alsara.core.util.LogSource;
import com.alsara.core.util.TaskExecutor;
import com.alsara.jchat.JChatServerConfig;
import com.alsara.jchat.metadata.GroupLog;
import com.alsara.jchat.metadata.MessageLog;

import java.io.UnsupportedEncodingException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.log4j.Logger;

public class ChatGroupDao extends ChatSessionBase 
{
	private static final Logger logger = Logger.getLogger(ChatGroupDao.class);
	/**
	 * Pool that every database method hands to a new AbstractDBOperator; it is read at the start
	 * of each call, so a replacement through setConnection affects only calls that start
	 * afterwards.
	 */
	private DatabasePool connection = null;
	/**
	 * Pending MessageLog objects queued by addMessageLog and drained by isAllowed; the
	 * copy-on-write list lets other threads keep adding while a flush iterates over its snapshot.
	 */
	private CopyOnWriteArrayList messageLogs = new CopyOnWriteArrayList();
	/**
	 * Pending GroupLog objects queued by addGroupLog and drained by isReady, with the same
	 * snapshot behaviour as the message queue.
	 */
	private CopyOnWriteArrayList groupLogs = new CopyOnWriteArrayList();

	/**
	 * Only stores the pool; no connection or statement is opened until a database method runs.
	 */
	public ChatGroupDao(DatabasePool connection)
	{
		this.connection = connection;
	}
	
	public final DatabasePool getConnection()
	{
		return connection;
	}

	/**
	 * Calls already in progress keep the operator they built from the previous pool; only later
	 * calls use the new one.
	 */
	public final void setConnection(DatabasePool connection)
	{
		this.connection = connection;
	}
	
	/**
	 * Single point through which every xml_data blob is read (readRoom, loadDbConfig, getBanList
	 * and the configuration getters); being protected, a subclass can change how the column
	 * becomes bytes. Callers test the returned array's length, so they expect a non-null array.
	 */
	protected byte[] getBytes2(ResultSet rs, String column)
		throws UnsupportedEncodingException, SQLException
	{
		return rs.getBytes(column);
	}
	
	/**
	 * Removes one friend_list row keyed by this group, the owner's user name and the friend's
	 * host, both lowercased to match how insertFriend stored them. It uses the caller's operator
	 * without closing it, and logs and returns false on any exception so updateFriendList can go
	 * on with the next buddy.
	 */
	private boolean deleteFriend(String name, ConnectionInfo info, AbstractDBOperator operator)
	{
		boolean result = false;
		try
		{
			operator.prepare("delete from friend_list where chat_group_id=? and user_name=? and friend_user_name=?");
			operator.setLong(1, Long.parseLong(getRoom().getOwnerId()));
			operator.setString(2, name.toLowerCase());
			operator.setString(3, info.getHost().toLowerCase());
			result = operator.executeUpdate() > 0;
		}
		catch(Exception ex)
		{
			TaskExecutor.getInstance().execute(new DelayLoggerTask(new LogSource(logger), "delete friend error: " + ex, 2));
		}
		return result;
	}
	
	/**
	 * Inserts a friend_list row tying the buddy to group.getId() parsed as a long; the
	 * ConnectionInfo fields are stored as host into friend_user_name, address into
	 * friend_custom_name and isActive into blocked. Returns false and logs on any exception,
	 * including a parse failure of the group id or group owner id.
	 */
	private boolean insertFriend(String name, FriendGroup group, ConnectionInfo info, AbstractDBOperator operator)
	{
		boolean result = false;
		try
		{
			operator.prepare("insert into friend_list(friend_group_id,chat_group_id,user_name,friend_user_name,friend_custom_name,blocked) values(?,?,?,?,?,?)");
			operator.setLong(1, Long.parseLong(group.getId()));
			operator.setLong(2, Long.parseLong(getRoom().getOwnerId()));
			// Owner and friend names are lowercased here and in every lookup, so the mixed-case
			// input "Bob" and "bob" address the same row.
			operator.setString(3, name.toLowerCase());
			operator.setString(4, info.getHost().toLowerCase());
			operator.setString(5, info.getAddress().toLowerCase());
			operator.setBoolean(6, info.isActive());
			result = operator.executeUpdate() > 0;
		}
		catch(Exception ex)
		{
			TaskExecutor.getInstance().execute(new DelayLoggerTask(new LogSource(logger), "add friend error: " + ex, 2));
		}
		return result;
	}
	
	/**
	 * Changes group, custom name and blocked flag of the row found by the same three-part key
	 * deleteFriend uses. A buddy with no matching row makes executeUpdate return 0, so the result
	 * is false and updateFriendList leaves that buddy's count non-zero.
	 */
	private boolean updateFriend(String name, FriendGroup group, ConnectionInfo info, AbstractDBOperator operator)
	{
		boolean result = false;
		try
		{
			operator.prepare("update friend_list set friend_group_id=?,friend_custom_name=?,blocked=? where chat_group_id=? and user_name=? and friend_user_name=?");
			operator.setLong(1, Long.parseLong(group.getId()));
			operator.setString(2, info.getAddress().toLowerCase());
			operator.setBoolean(3, info.isActive());
			operator.setLong(4, Long.parseLong(getRoom().getOwnerId()));
			operator.setString(5, name.toLowerCase());
			operator.setString(6, info.getHost().toLowerCase());
			result = operator.executeUpdate() > 0;
		}
		catch(Exception ex)
		{
			TaskExecutor.getInstance().execute(new DelayLoggerTask(new LogSource(logger), "update friend error: " + ex, 2));
		}
		return result;
	}
	
	/**
	 * Reads the xml_data of the database_configuration row for this group and the given
	 * database_type and decodes it through the service locator's cache. Returns null when there is
	 * no row or the blob is empty; SQL and decode exceptions propagate to the wrapper, which logs
	 * and returns null, and the operator is left for that wrapper to close.
	 */
	private Message2 loadDbConfig(AbstractDBOperator operator, int database_type)
		throws UnsupportedEncodingException, SQLException
	{
		Message2 xml = null;
		operator.prepare("select xml_data from database_configuration where chat_group_id=? and database_type=?");
		operator.setLong(1, Long.parseLong(getRoom().getOwnerId()));
		operator.setInt(2, database_type);
		ResultSet rs = operator.executeQuery();
		// Only the first row is used; any further rows for the same group and type are ignored.
		if(rs.next())
		{
			byte[] data = getBytes2(rs, "xml_data");
			if(data.length > 0)
				xml = ServiceLocator.getInstance().getCache().decode(data);
		}
		return xml;
	}
	
	/**
	 * Update-only: when no row exists for this group and type nothing is inserted and the result
	 * is false. The Message2 is stored as its toString() text, and exceptions propagate to the
	 * wrapper that owns the operator.
	 */
	private boolean saveDbConfig(AbstractDBOperator operator, Message2 xml, int database_type)
		throws SQLException
	{
		boolean result = false;
		operator.prepare("update database_configuration set xml_data=? where chat_group_id=? and database_type=?");
		operator.setString(1, xml.toString());
		operator.setLong(2, Long.parseLong(getRoom().getOwnerId()));
		operator.setInt(3, database_type);
		result = operator.executeUpdate() > 0;
		return result;
	}
	
	/**
	 * Builds a room from the result set's current row; the set must come from a select that lists
	 * every column read here, which the queries in getRooms and getRoom do. Null text columns
	 * default to "" except name, which aborts the row, and visual_avatar_chat_background,
	 * live_show_talk_permission, uuid and server_id, which may stay null.
	 */
	private ChatRoom2 readRoom(ResultSet rs)
	{
		ChatRoom2 room = null;
		try
		{
			// getLong returns 0 for SQL NULL, so a null room_id would become the text "0".
			String roomId = String.valueOf(rs.getLong("room_id"));
			String name = rs.getString("name");
			// A room without a name is rejected: the bare Exception is caught at the end of the
			// method and rethrown unchanged, so getRooms discards the whole map and getRoom
			// returns null.
			if(name == null)
				throw new Exception();
			int maxUsers = rs.getInt("max_user");
			String desc = rs.getString("des");
			if(desc == null)
				desc = "";
			String owner = rs.getString("owner");
			if(owner == null)
				owner = "";
			String speakers = rs.getString("speaker");
			if(speakers == null)
				speakers = "";
			String password = rs.getString("password");
			if(password == null)
				password = "";
			// getBoolean returns false for SQL NULL, so unset flag columns read as disabled.
			boolean enable = rs.getBoolean("enable");
			boolean memberOnly = rs.getBoolean("member_only");
			// Column pass_all_message feeds setPassAllMessage; the local name does not change
			// which setter receives it.
			boolean recordMessage = rs.getBoolean("pass_all_message");
			boolean enableAudio = rs.getBoolean("enable_audio");
			boolean enableVideo = rs.getBoolean("enable_video");
			boolean enableWhiteBoard = rs.getBoolean("enable_white_board");
			int showType = rs.getInt("show_type");
			String welcomeMessage = rs.getString("welcome_message");
			if(welcomeMessage == null)
				welcomeMessage = "";
			boolean visualAvatarChat = rs.getBoolean("enable_visual_avatar_chat");
			String visualAvatarBackground = rs.getString("visual_avatar_chat_background");
			long sequence = rs.getLong("sequence");
			String connection_rules = rs.getString("server_id");
			// The loaded, load_time and user_numbers columns feed setRecording, setJoinTime and
			// setUserCounter respectively; they are written by updateRoomLoadState and by addRoom,
			// never by updateRoom.
			boolean recording = rs.getBoolean("loaded");
			long joinTime = rs.getLong("load_time");
			int userNumbers = rs.getInt("user_numbers");
			long createTime = rs.getLong("create_time");
			String uuid = rs.getString("uuid");
			boolean enableGame = rs.getBoolean("enable_game");
			boolean enableLiveShow = rs.getBoolean("enable_live_show");
			String liveShowTalkPermission = rs.getString("live_show_talk_permission");
			String acsUrl = rs.getString("access_url");
			if(acsUrl == null)
				acsUrl = "";			
			byte[] xmlData = getBytes2(rs, "xml_data");
			// The new room is created by the factory from the session's own room, and every setter
			// below then overwrites that copy's fields with the row's values.
			room = ChatRoomFactory.create(getRoom());
			room.setRoomId(roomId);
			room.setName(name);
			room.setDesc(desc);
			room.setMaxUsers(maxUsers);
			room.setOwner(owner);
			room.setSpeakerNames(speakers);
			room.setPassword(password);
			room.setOpen(enable);
			room.setStatus(showType);
			room.setWelcomeMessage(welcomeMessage);
			room.setMemberOnly(memberOnly);
			room.setPassAllMessage(recordMessage);
			room.setAudioEnabled(enableAudio);
			room.setVideoEnabled(enableVideo);
			room.setWhiteboardEnabled(enableWhiteBoard);
			room.setSequence(sequence);
			room.setRecording(recording);
			room.setJoinTime(joinTime);
			room.setUserCounter(userNumbers);
			room.setCreateTime(createTime);
			// The uuid column is kept in the room's topic, and addRoom writes getTopic() back into
			// uuid.
			room.setTopic(uuid);
			room.getGameMode().setEnabled(enableGame);
			room.getLiveSettings().setEnabled(enableLiveShow);
			room.getLiveSettings().setTalkPermission(liveShowTalkPermission);
			room.setAcsUrl(acsUrl);
			// A non-empty server_id is resolved to a ConnectionTarget through the server
			// configuration handler; an unknown name returns null and leaves whatever access rules
			// the factory gave the room.
			if(connection_rules != null && connection_rules.length() > 0)
			{
				ConnectionTarget settings = JChatServerConfig.getHandler().getSession(connection_rules);
				if(settings != null)
					room.setAccessRules(settings);
			}
			// The visual avatar values are applied only when the session room's room handler is
			// enabled; otherwise the values read from the row are dropped.
			if(getRoom().getRoomHandler().isEnabled())
			{
				room.getVacrHandler().setVisualAvatarChat(visualAvatarChat);
				room.getVacrHandler().setBackground(visualAvatarBackground);
			}
			// The blob is parsed only when non-empty; each child tag is optional, and an absent
			// child leaves the corresponding handler with its factory state.
			if(xmlData.length > 0)
			{
				Message2 xml = ServiceLocator.getInstance().getCache().decode(xmlData);
				Message2 roomOpen = xml.getChild("roomOpen");
				if(roomOpen != null)
					room.getExtensionHandler().loadRanges(roomOpen);

				Message2 rm = xml.getChild("m");
				if(rm != null)
					room.getMediaHandler().setMediaData(rm);
				
				Message2 rml = xml.getChild("rm");
				if(rml != null)
					room.getListHandler().setListData(rml);

				Message2 rmtl = xml.getChild("rmtl");
				if(rmtl != null)
					room.getFileHandler().setFileXml(rmtl);

				Message2 rlh = xml.getChild("rlh");
				// The ticket pool is parsed by the same RoomConfigXml class that addRoom and
				// updateRoom use to build the stored element.
				if(rlh != null)
					room.setTicketPool(RoomConfigXml.parseRoomLhif(rlh));
			}
		}
		catch(Throwable ex)
		{
			// Catching Throwable and rethrowing it through sneakyThrow lets readRoom keep no
			// throws clause while callers still receive the original SQLException, decode failure
			// or Error rather than a wrapper.
			throw sneakyThrow(ex);
		}
		return room;		
	}
	
	/**
	 * Lists this group's accounts, optionally filtered with a LIKE on user_name, as ContactInfo
	 * objects whose title holds the user name, url the password and description the email. On any
	 * exception the partially filled list is cleared, so callers cannot tell an error from an
	 * empty result.
	 */
	public final ArrayList searchUserAccounts(String filter)
	{
		ArrayList accounts = new ArrayList();
		AbstractDBOperator operator = new AbstractDBOperator(connection);
		try
		{
			StringBuffer buffer = new StringBuffer();
			buffer.append("select user_name,password,email from users where chat_group_id=?");
			// The clause is appended and the second parameter bound under the same test, keeping
			// placeholder count and bindings equal; a null or empty filter lists every account of
			// the group.
			if(filter != null && filter.length() > 0)
				buffer.append(" and user_name like ?");
			operator.prepare(buffer.toString());
			operator.setLong(1, Long.parseLong(getRoom().getOwnerId()));
			if(filter != null && filter.length() > 0)
				operator.setString(2, filter.toLowerCase());
			ResultSet rs = operator.executeQuery();
			while(rs.next())
			{
				String name = rs.getString("user_name");
				String password = rs.getString("password");
				if(password == null)
					password = "";
				String email = rs.getString("email");
				if(email == null)
					email = "";
				ContactInfo account = new ContactInfo();
				account.setTitle(name);
				account.setUrl(password);
				account.setDescription(email);
				accounts.add(account);
			}
		}
		catch(Exception ex)
		{
			TaskExecutor.getInstance().execute(new DelayLoggerTask(new LogSource(logger), "search user account error: " + ex, 2));
			accounts.clear();
		}
		finally
		{
			operator.close();
		}
		return accounts;
	}
	
	/**
	 * Same filtering as searchUserAccounts, but each row becomes a ClientState: user name goes to
	 * extra, email to ip, birth to bytesTransferred, sex to groupDepth, msg_b/msg_u/msg_i to
	 * banned/approved/idle, msg_color to channel, font size to fileSize, font face to fileFlags
	 * and each favourite game to a friend group. An exception clears the list.
	 */
	public final ArrayList searchUserProfiles(String filter)
	{
		ArrayList profiles = new ArrayList();
		AbstractDBOperator operator = new AbstractDBOperator(connection);
		try
		{
			StringBuffer buffer = new StringBuffer();
			buffer.append("select user_name,email,birth,location,sex,msg_b,msg_u,msg_i,msg_color,msg_font_size,msg_font_face,favorite_game_list from users where chat_group_id=?");
			if(filter != null && filter.length() > 0)
				buffer.append(" and user_name like ?");
			operator.prepare(buffer.toString());
			operator.setLong(1, Long.parseLong(getRoom().getOwnerId()));
			if(filter != null && filter.length() > 0)
				operator.setString(2, filter.toLowerCase());
			ResultSet rs = operator.executeQuery();
			while(rs.next())
			{
				String name = rs.getString("user_name");
				String email = rs.getString("email");
				if(email == null)
					email = "";
				long birth = rs.getLong("birth");
				String location = rs.getString("location");
				if(location == null)
					location = "";
				int sex = rs.getInt("sex");
				boolean msgB = rs.getBoolean("msg_b");
				boolean msgU = rs.getBoolean("msg_u");
				boolean msgI = rs.getBoolean("msg_i");
				String msgColor = rs.getString("msg_color");
				int msgFontSize = rs.getInt("msg_font_size");
				String msgFontFace = rs.getString("msg_font_face");
				String favoriteGameList = rs.getString("favorite_game_list");
				ClientState profile = new ClientState();
				profile.setExtra(name);
				profile.setIp(email);
				profile.setBytesTransferred(birth);
				profile.setLocation(location);
				profile.setGroupDepth(sex);
				profile.setBanned(msgB);
				profile.setApproved(msgU);
				profile.setIdle(msgI);
				profile.setChannel(msgColor);
				profile.setFileSize(msgFontSize);
				profile.setFileFlags(msgFontFace);
				// The game list is split on commas, trimmed and blank pieces skipped; the stored
				// text "chess, ,go " yields the two groups "chess" and "go".
				if(favoriteGameList != null && favoriteGameList.length() > 0)
				{
					String[] games = favoriteGameList.split(",");
					for(int i = 0; i < games.length; i++)
					{
						String game = games[i].trim();
						if(game.length() > 0)
							profile.addFriendGroup(game);
					}
				}
				profiles.add(profile);
			}
		}
		catch(Exception ex)
		{
			TaskExecutor.getInstance().execute(new DelayLoggerTask(new LogSource(logger), "search user profile error: " + ex, 2));
			profiles.clear();
		}
		finally
		{
			operator.close();
		}
		return profiles;
	}
	
	/**
	 * Loads the profile of the session's user into a GameDataResponse built for that session,
	 * using the same column-to-setter mapping as searchUserProfiles and the lowercased session
	 * name as key. With no row the fresh response is returned with nothing set; on an exception a
	 * second fresh response replaces any partly filled one.
	 */
	public final GameDataResponse getUserProfile(Session2 session)
	{
		GameDataResponse profile = new GameDataResponse(session);
		AbstractDBOperator operator = new AbstractDBOperator(connection);
		try
		{
			operator.prepare("select email,birth,location,sex,msg_b,msg_u,msg_i,msg_color,msg_font_size,msg_font_face,favorite_game_list from users where chat_group_id=? and user_name=?");
			operator.setLong(1, Long.parseLong(getRoom().getOwnerId()));
			operator.setString(2, session.getName().toLowerCase());
			ResultSet rs = operator.executeQuery();
			if(rs.next())
			{
				String email = rs.getString("email");
				if(email == null)
					email = "";
				long birth = rs.getLong("birth");
				String location = rs.getString("location");
				if(location == null)
					location = "";
				int sex = rs.getInt("sex");
				boolean msgB = rs.getBoolean("msg_b");
				boolean msgU = rs.getBoolean("msg_u");
				boolean msgI = rs.getBoolean("msg_i");
				String msgColor = rs.getString("msg_color");
				int msgFontSize = rs.getInt("msg_font_size");
				String msgFontFace = rs.getString("msg_font_face");
				String favoriteGameList = rs.getString("favorite_game_list");				
				profile.setIp(email);
				profile.setBytesTransferred(birth);
				profile.setLocation(location);
				profile.setGroupDepth(sex);
				profile.setBanned(msgB);
				profile.setApproved(msgU);
				profile.setIdle(msgI);
				profile.setChannel(msgColor);
				profile.setFileSize(msgFontSize);
				profile.setFileFlags(msgFontFace);
				if(favoriteGameList != null && favoriteGameList.length() > 0)
				{
					String[] games = favoriteGameList.split(",");
					for(int i = 0; i < games.length; i++)
					{
						String game = games[i].trim();
						if(game.length() > 0)
							profile.addFriendGroup(game);
					}
				}
				// Extra receives the session name as given, not lowercased, and only when the row
				// was found.
				profile.setExtra(session.getName());
			}
		}
		catch(Exception ex)
		{
			TaskExecutor.getInstance().execute(new DelayLoggerTask(new LogSource(logger), "get user profile error: " + ex, 2));
			profile = new GameDataResponse(session);
		}
		finally
		{
			operator.close();
		}
		return profile;
	}
	
	/**
	 * Builds an UPDATE whose column list depends on two choices, so bindings must be issued in
	 * exactly the order the fragments are appended. With a password and a GameDataResponse there
	 * are 14 parameters (password 1, email 2 through favourite games 12, group 13, user 14); with
	 * neither there are 6 (email 1, birth 2, location 3, sex 4, group 5, user 6).
	 */
	public final boolean updateUser(ContactInfo account, ClientState profile)
	{
		boolean result = false;
		AbstractDBOperator operator = new AbstractDBOperator(connection);
		try
		{
			int index = 0;
			BitSet flags = new BitSet();
			StringBuffer buffer = new StringBuffer();
			buffer.append("update users set ");
			// An empty or null url keeps the stored password; bit 0 of flags records the choice so
			// the binding after prepare can repeat it.
			if(account.getUrl() != null && account.getUrl().length() > 0)
			{
				flags.set(0, true);
				buffer.append("password=?,");
			}
			// Only a GameDataResponse profile writes the seven message-style and game columns; any
			// other ClientState writes just email, birth, location and sex.
			if(profile instanceof GameDataResponse)
				buffer.append("email=?,birth=?,location=?,sex=?,msg_b=?,msg_u=?,msg_i=?,msg_color=?,msg_font_size=?,msg_font_face=?,favorite_game_list=? where chat_group_id=? and user_name=?");
			else
				buffer.append("email=?,birth=?,location=?,sex=? where chat_group_id=? and user_name=?");
			operator.prepare(buffer.toString());
			if(flags.get(0))
			{
				index++;
				operator.setString(index, account.getUrl());
			}
			index++;
			operator.setString(index, profile.getIp());
			index++;
			operator.setLong(index, profile.getBytesTransferred());
			index++;
			operator.setString(index, profile.getLocation());
			index++;
			operator.setInt(index, profile.getGroupDepth());
			if(profile instanceof GameDataResponse)
			{
				index++;
				operator.setBoolean(index, profile.isBanned());
				index++;
				operator.setBoolean(index, profile.isApproved());
				index++;
				operator.setBoolean(index, profile.isIdle());
				index++;
				operator.setString(index, profile.getChannel());
				index++;
				operator.setInt(index, profile.getFileSize());
				index++;
				operator.setString(index, profile.getFileFlags());
				index++;
				operator.setString(index, profile.joinFriendGroups());
			}
			index++;
			operator.setLong(index, Long.parseLong(getRoom().getOwnerId()));
			index++;
			// The account title is lowercased to match the key addUser stored.
			operator.setString(index, account.getTitle().toLowerCase());
			result = operator.executeUpdate() > 0;
			// The counter is reset only when a row changed; an unknown user makes executeUpdate
			// return 0, the method returns false, and nothing is inserted.
			if(result)
				profile.setCounter(0);
		}
		catch(Exception ex)
		{
			TaskExecutor.getInstance().execute(new DelayLoggerTask(new LogSource(logger), "update user error: " + ex, 2));
			return false;
		}
		finally
		{
			operator.close();
		}
		return result;	
	}
	
	/**
	 * Inserts a full user row, including the message-style and game columns, whatever the
	 * profile's type, with the password taken from the account url as given. Any exception,
	 * including a constraint the database enforces on duplicate names, is logged and yields false;
	 * the profile counter is reset only on success.
	 */
	public final boolean addUser(ContactInfo account, ClientState profile)
	{
		boolean result = false;
		AbstractDBOperator operator = new AbstractDBOperator(connection);
		try
		{
			operator.prepare("insert into users(chat_group_id,user_name,password,email,birth,location,sex,msg_b,msg_u,msg_i,msg_color,msg_font_size,msg_font_face,favorite_game_list) values(?,?,?,?,?,?,?,?,?,?,?,?,?,?)");
			operator.setLong(1, Long.parseLong(getRoom().getOwnerId()));
			operator.setString(2, account.getTitle().toLowerCase());
			operator.setString(3, account.getUrl());
			operator.setString(4, profile.getIp());
			operator.setLong(5, profile.getBytesTransferred());
			operator.setString(6, profile.getLocation());
			operator.setInt(7, profile.getGroupDepth());
			operator.setBoolean(8, profile.isBanned());
			operator.setBoolean(9, profile.isApproved());
			operator.setBoolean(10, profile.isIdle());
			operator.setString(11, profile.getChannel());
			operator.setInt(12, profile.getFileSize());
			operator.setString(13, profile.getFileFlags());
			operator.setString(14, profile.joinFriendGroups());
			result = operator.executeUpdate() > 0;
			if(result)
				profile.setCounter(0);
		}
		catch(Exception ex)
		{
			TaskExecutor.getInstance().execute(new DelayLoggerTask(new LogSource(logger), "add user error: " + ex, 2));
			return false;
		}
		finally
		{
			operator.close();
		}
		return result;	
	}
	
	/**
	 * Validates through validateCreateRoom when no state is passed in, then checks the password
	 * only when the state's count is 12; any other count reaches the handler unchanged. The
	 * handler is always called with the state, whose count is replaced by the outcome, and a null
	 * second argument.
	 */
	public void checkUser(ConfigState state, String name, String password, ChatGroup group, ChatRoom2 room, Session2 session, ResponseHandler handler)
	{
		if(state == null)
			state = validateCreateRoom(name, password, group, room);
		if(state.getCount() == 12)
		{
			AbstractDBOperator operator = new AbstractDBOperator(connection);
			try
			{
				operator.prepare("select password from users where chat_group_id=? and user_name=?");
				operator.setLong(1, Long.parseLong(getRoom().getOwnerId()));
				operator.setString(2, name.toLowerCase());
				ResultSet rs = operator.executeQuery();
				if(rs.next())
				{
					// A NULL password column makes the equals call throw, which lands in the catch
					// below and sets the count to 3.
					String encrytedPasswd = rs.getString("password");
					int checkResult = 1; //密码不正确
					// Accepts either an exact match with the stored value, or a case-insensitive
					// match between the stored value and statsCounter.md5 of the supplied password
					// with "UTF-8", so both stored forms and either letter case of the digest
					// pass.
					if(encrytedPasswd.equals(password))
						checkResult = 0;
					else
					{
						if(encrytedPasswd.equalsIgnoreCase(JChatServerConfig.statsCounter.md5(password, "UTF-8")))
							checkResult = 0;
					}
					state.setCount(checkResult);
				}
				else
					state.setCount(4); //用户名不存在
			}
			catch(Exception ex)
			{
				TaskExecutor.getInstance().execute(new DelayLoggerTask(new LogSource(logger), "check user error: " + ex, 2));
				state.setCount(3); //系统内部错误
			}
			finally
			{
				operator.close();
			}
		}
		handler.onResult(state, null);
	}
	
	/**
	 * Removes only the users row of this group; friend_list rows naming the user are left to
	 * deleteFriendsByName. Returns false when the name did not exist.
	 */
	public final boolean deleteUser(String name)
	{
		boolean result = false;
		AbstractDBOperator operator = new AbstractDBOperator(connection);
		try
		{
			operator.prepare("delete from users where chat_group_id=? and user_name=?");
			operator.setLong(1, Long.parseLong(getRoom().getOwnerId()));
			operator.setString(2, name.toLowerCase());
			result = operator.executeUpdate() > 0;
		}
		catch(Exception ex)
		{
			TaskExecutor.getInstance().execute(new DelayLoggerTask(new LogSource(logger), "del user error: " + ex, 2));
		}
		finally
		{
			operator.close();
		}
		return result;	
	}
	
	/**
	 * Runs validateRoomUpdate first and queries only when its count is 12; a found name sets 2,
	 * while both "not found" and an exception set 3, so the caller tells them apart only through
	 * the log. The handler is always called.
	 */
	public void checkUserExists(String name, ChatGroup group, ChatRoom2 room, Session2 session, ResponseHandler handler)
	{
		ConfigState state = validateRoomUpdate(name, group, session);
		if(state.getCount() == 12)
		{
			AbstractDBOperator operator = new AbstractDBOperator(connection);
			try
			{
				operator.prepare("select password from users where chat_group_id=? and user_name=?");
				operator.setString(1, getRoom().getOwnerId());
				operator.setString(2, name.toLowerCase());
				ResultSet rs = operator.executeQuery();
				if(rs.next())
					state.setCount(2); //用户名已存在
				else
					state.setCount(3);
			}
			catch(Exception ex)
			{
				TaskExecutor.getInstance().execute(new DelayLoggerTask(new LogSource(logger), "check user exist error: " + ex, 2));
				state.setCount(3); //系统内部错误
			}
			finally
			{
				operator.close();
			}
		}
		handler.onResult(state, null);
	}
	
	/**
	 * Inserts a room whose list, media, extension and ticket-pool data are serialised as children
	 * of an "r" element stored in xml_data. The statement is chosen by whether the room already
	 * has an id, and the running index keeps every later binding one position further on when
	 * room_id is present.
	 */
	public final boolean addRoom(ChatRoom2 room)
	{
		boolean result = false;
		AbstractDBOperator operator = new AbstractDBOperator(connection);
		try
		{
			Message2 xml = new Message2("r");
			xml.addChild(room.getListHandler().getList());
			xml.addChild(room.getMediaHandler().getMediaData());
			xml.addChild(room.getExtensionHandler().toElement());
			xml.addChild(RoomConfigXml.buildRoomLhif(room.getTicketPool()));
			int index = 0;
			StringBuffer buffer = new StringBuffer();
			// Without an id, room_id is left out of the column list, so its value comes from the
			// table's own default; the statement then has 28 placeholders with chat_group_id at 1.
			if(room.getRoomId() == null || room.getRoomId().length() == 0)
			{
				buffer.append("insert into room(chat_group_id,name,max_user,des,owner,speaker,password,member_only,pass_all_message,enable_visual_avatar_chat,visual_avatar_chat_background,enable,show_type,welcome_message,enable_audio,enable_video,enable_white_board,sequence,server_id,load_time,loaded,create_time,uuid,enable_game,enable_live_show,live_show_talk_permission,access_url,xml_data) values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)");
				operator.prepare(buffer.toString());					
			}
			else
			{
				// With an id the statement has 29 placeholders, room_id binds at 1 and
				// chat_group_id at 2; an id that does not parse as a long fails the call with
				// false.
				buffer.append("insert into room(room_id,chat_group_id,name,max_user,des,owner,speaker,password,member_only,pass_all_message,enable_visual_avatar_chat,visual_avatar_chat_background,enable,show_type,welcome_message,enable_audio,enable_video,enable_white_board,sequence,server_id,load_time,loaded,create_time,uuid,enable_game,enable_live_show,live_show_talk_permission,access_url,xml_data) values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)");
				operator.prepare(buffer.toString());
				index++;
				operator.setLong(index, Long.parseLong(room.getRoomId()));
			}
			index++;
			operator.setLong(index, Long.parseLong(getRoom().getOwnerId()));
			index++;
			operator.setString(index, room.getName());
			index++;
			operator.setInt(index, room.getMaxUsers());
			index++;
			operator.setString(index, room.getDesc());
			index++;
			operator.setString(index, room.getOwner());
			index++;
			operator.setString(index, room.getSpeakerNames());
			index++;
			operator.setString(index, room.getPassword());
			index++;
			operator.setBoolean(index, room.isMemberOnly());
			index++;
			operator.setBoolean(index, room.isPassAllMessage());
			index++;
			operator.setBoolean(index, room.getVacrHandler().isVisualAvatarChat());
			index++;
			operator.setString(index, room.getVacrHandler().getBackground());
			index++;
			operator.setBoolean(index, room.isOpen());
			index++;
			operator.setInt(index, room.getStatus());
			index++;
			operator.setString(index, room.getWelcomeText());
			index++;
			operator.setBoolean(index, room.isAudioEnabled());
			index++;
			operator.setBoolean(index, room.isVideoEnabled());
			index++;
			operator.setBoolean(index, room.isWhiteboardEnabled());
			index++;
			operator.setLong(index, room.getSequence());
			index++;
			// The access rules' name is stored as server_id, the same text readRoom later resolves
			// back through the configuration handler; the room must already have access rules.
			operator.setString(index, room.getAccessRules().getName());
			index++;
			operator.setLong(index, room.getJoinTime());
			index++;
			operator.setBoolean(index, room.isRecording());
			index++;
			operator.setLong(index, room.getCreateTime());
			index++;
			operator.setString(index, room.getTopic());
			index++;
			operator.setBoolean(index, room.getGameMode().isEnabled());
			index++;
			operator.setBoolean(index, room.getLiveSettings().isEnabled());
			index++;
			operator.setString(index, room.getLiveSettings().getTalkPermission());
			index++;
			operator.setString(index, room.getAcsUrl());
			index++;
			operator.setString(index, xml.toString());
			result = operator.executeUpdate() > 0;
		}
		catch(Exception ex)
		{
			TaskExecutor.getInstance().execute(new DelayLoggerTask(new LogSource(logger), "add room error: " + ex, 2));
			return false;
		}
		finally
		{
			operator.close();
		}
		return result;	
	}
	
	/**
	 * Rewrites the editable room columns and the xml_data blob, which here also carries the file
	 * handler's element. server_id, load_time, loaded, user_numbers, create_time and uuid are not
	 * touched, so load state set by updateRoomLoadState survives. The row must match both room id
	 * and this group, otherwise the result is false.
	 */
	public final boolean updateRoom(ChatRoom2 room)
	{
		boolean result = false;
		AbstractDBOperator operator = new AbstractDBOperator(connection);
		try
		{
			Message2 xml = new Message2("r");
			xml.addChild(room.getListHandler().getList());
			xml.addChild(room.getMediaHandler().getMediaData());
			xml.addChild(room.getExtensionHandler().toElement());
			xml.addChild(room.getFileHandler().getFileXml(false));
			xml.addChild(RoomConfigXml.buildRoomLhif(room.getTicketPool()));
			operator.prepare("update room set name=?,max_user=?,des=?,owner=?,speaker=?,password=?,member_only=?,pass_all_message=?,enable_visual_avatar_chat=?,visual_avatar_chat_background=?,enable=?,show_type=?,welcome_message=?,enable_audio=?,enable_video=?,enable_white_board=?,sequence=?,enable_game=?,enable_live_show=?,live_show_talk_permission=?,access_url=?,xml_data=? where room_id=? and chat_group_id=?");
			operator.setString(1, room.getName());
			operator.setInt(2, room.getMaxUsers());
			operator.setString(3, room.getDesc());
			operator.setString(4, room.getOwner());
			operator.setString(5, room.getSpeakerNames());
			operator.setString(6, room.getPassword());
			operator.setBoolean(7, room.isMemberOnly());
			operator.setBoolean(8, room.isPassAllMessage());
			operator.setBoolean(9, room.getVacrHandler().isVisualAvatarChat());
			operator.setString(10, room.getVacrHandler().getBackground());
			operator.setBoolean(11, room.isOpen());
			operator.setInt(12, room.getStatus());
			operator.setString(13, room.getWelcomeText());
			operator.setBoolean(14, room.isAudioEnabled());
			operator.setBoolean(15, room.isVideoEnabled());
			operator.setBoolean(16, room.isWhiteboardEnabled());
			operator.setLong(17, room.getSequence());
			operator.setBoolean(18, room.getGameMode().isEnabled());
			operator.setBoolean(19, room.getLiveSettings().isEnabled());
			operator.setString(20, room.getLiveSettings().getTalkPermission());
			operator.setString(21, room.getAcsUrl());
			operator.setString(22, xml.toString());
			operator.setLong(23, Long.parseLong(room.getRoomId()));
			operator.setLong(24, Long.parseLong(getRoom().getOwnerId()));
			result = operator.executeUpdate() > 0;
		}
		catch(Exception ex)
		{
			TaskExecutor.getInstance().execute(new DelayLoggerTask(new LogSource(logger), "update room error: " + ex, 2));
			return false;
		}
		finally
		{
			operator.close();
		}
		return result;	
	}
	
	/**
	 * Deletes only when the id belongs to this group; an id that does not parse as a long is
	 * caught and returns false.
	 */
	public final boolean deleteRoom(String id)
	{
		boolean result = false;
		AbstractDBOperator operator = new AbstractDBOperator(connection);
		try
		{
			operator.prepare("delete from room where room_id=? and chat_group_id=?");
			operator.setLong(1, Long.parseLong(id));
			operator.setLong(2, Long.parseLong(getRoom().getOwnerId()));
			result = operator.executeUpdate() > 0;
		}
		catch(Exception ex)
		{
			TaskExecutor.getInstance().execute(new DelayLoggerTask(new LogSource(logger), "del room error: " + ex, 2));
			return false;
		}
		finally
		{
			operator.close();
		}
		return result;	
	}
	
	/**
	 * Loads every room of this group keyed by room id text. The query orders by sequence, but the
	 * hash map keeps no order, so callers needing that order must sort by getSequence.
	 */
	public final ConcurrentHashMap getRooms()
	{
		ConcurrentHashMap rooms = new ConcurrentHashMap();
		AbstractDBOperator operator = new AbstractDBOperator(connection);
		try
		{
			operator.prepare("select room_id,name,max_user,des,owner,speaker,password,member_only,pass_all_message,enable_visual_avatar_chat,visual_avatar_chat_background,enable,show_type,welcome_message,enable_audio,enable_video,enable_white_board,sequence,server_id,loaded,load_time,user_numbers,create_time,uuid,enable_game,enable_live_show,live_show_talk_permission,access_url,xml_data from room where chat_group_id=? order by sequence");
			operator.setLong(1, Long.parseLong(getRoom().getOwnerId()));
			ResultSet rs = operator.executeQuery();
			while(rs.next())
			{
				// A row readRoom rejects throws out of the loop, and the catch then empties the
				// map, so one bad row yields no rooms at all.
				ChatRoom2 room = readRoom(rs);
				rooms.put(room.getRoomId(), room);
			}
		}
		catch(Exception ex)
		{			
			TaskExecutor.getInstance().execute(new DelayLoggerTask(new LogSource(logger), "get room list error: " + ex, 2));
			rooms.clear();
		}
		finally
		{
			operator.close();
		}
		return rooms;
	}
	
	/**
	 * Returns the room with that id in this group, or null when there is none, the id does not
	 * parse, or any read fails.
	 */
	public final ChatRoom2 getRoom(String id)
	{
		ChatRoom2 room = null;
		AbstractDBOperator operator = new AbstractDBOperator(connection);
		try
		{
			operator.prepare("select room_id,name,max_user,des,owner,speaker,password,member_only,pass_all_message,enable_visual_avatar_chat,visual_avatar_chat_background,enable,show_type,welcome_message,enable_audio,enable_video,enable_white_board,sequence,server_id,loaded,load_time,user_numbers,create_time,uuid,enable_game,enable_live_show,live_show_talk_permission,access_url,xml_data from room where room_id=? and chat_group_id=?");
			operator.setLong(1, Long.parseLong(id));
			operator.setLong(2, Long.parseLong(getRoom().getOwnerId()));
			ResultSet rs = operator.executeQuery();
			if(rs.next())
				room = readRoom(rs);
		}
		catch(Exception ex)
		{
			TaskExecutor.getInstance().execute(new DelayLoggerTask(new LogSource(logger), "get room error: " + ex, 2));
			return null;
		}
		finally
		{
			operator.close();
		}
		return room;
	}
	
	/**
	 * Looks up by uuid alone, across all groups; returns 0 when nothing matches or on error, and
	 * when several rows match, the first one the database returns.
	 */
	public final long getRoomId(String uuid)
	{
		long id = 0L;
		AbstractDBOperator operator = new AbstractDBOperator(connection);
		try
		{
			operator.prepare("select room_id from room where uuid=?");
			operator.setString(1, uuid);
			ResultSet rs = operator.executeQuery();
			if(rs.next())
				id = rs.getLong("room_id");
		}
		catch(Exception ex)
		{
			id = 0L;
			TaskExecutor.getInstance().execute(new DelayLoggerTask(new LogSource(logger), "get room id error: " + ex, 2));
			return id;
		}
		finally
		{
			operator.close();
		}
		return id;
	}
	
	/**
	 * Reads the single ban_list row of this group and turns each child of its decoded XML into a
	 * BanRecord; children for which fromMessage returns null are skipped. A missing row or empty
	 * blob gives an empty list, and any exception clears what was collected.
	 */
	public final CopyOnWriteArrayList getBanList()
	{
		CopyOnWriteArrayList banList = new CopyOnWriteArrayList();
		AbstractDBOperator operator = new AbstractDBOperator(connection);
		try
		{
			operator.prepare("select xml_data from ban_list where chat_group_id=?");
			operator.setLong(1, Long.parseLong(getRoom().getOwnerId()));
			ResultSet rs = operator.executeQuery();
			if(rs.next())
			{
				byte[] data = getBytes2(rs, "xml_data");
				if(data.length > 0)
				{
					Message2 xml = ServiceLocator.getInstance().getCache().decode(data);
					List children = xml.getChildren();
					Iterator iterator = children.iterator();
					while(iterator.hasNext())
					{
						Message2 child = (Message2)iterator.next();
						BanRecord info = BanRecord.fromMessage(child);
						if(info != null)
							banList.add(info);
					}
				}
			}
		}
		catch(Exception ex)
		{
			TaskExecutor.getInstance().execute(new DelayLoggerTask(new LogSource(logger), "get ban list error: " + ex, 2));
			banList.clear();
			return banList;
		}
		finally
		{
			operator.close();
		}
		return banList;		
	}
	
	/**
	 * Called only from updateBanList after its update matched no row; it builds the same "bl"
	 * element and opens its own operator, so two operators are open for a moment.
	 */
	private boolean insertBanList(BanRecord[] banList)
	{
		boolean result = false;
		AbstractDBOperator operator = new AbstractDBOperator(connection);
		try
		{
			Message2 xml = new Message2("bl");
			for(int i = 0; i < banList.length; i++)
				xml.addChild((banList[i]).toMessage("b"));
			operator.prepare("insert into ban_list(chat_group_id,xml_data) values(?,?)");
			operator.setLong(1, Long.parseLong(getRoom().getOwnerId()));
			operator.setString(2, xml.toString());
			result = operator.executeUpdate() > 0;
		}
		catch(Exception ex)
		{
			TaskExecutor.getInstance().execute(new DelayLoggerTask(new LogSource(logger), "add ban list error: " + ex, 2));
			return false;
		}
		finally
		{
			operator.close();
		}
		return result;
	}
	
	/**
	 * Serialises the records, in array order, as "b" children of a "bl" element and stores them
	 * with update-then-insert, so the first save of a group creates its row. An empty array stores
	 * an element with no children, which getBanList reads back as an empty list.
	 */
	public final boolean updateBanList(BanRecord[] banList)
	{
		boolean result = false;
		AbstractDBOperator operator = new AbstractDBOperator(connection);
		try
		{
			Message2 xml = new Message2("bl");
			for(int i = 0; i < banList.length; i++)
				xml.addChild((banList[i]).toMessage("b"));
			operator.prepare("update ban_list set xml_data=? where chat_group_id=?");
			operator.setString(1, xml.toString());
			operator.setLong(2, Long.parseLong(getRoom().getOwnerId()));
			result = operator.executeUpdate() > 0;
			// executeUpdate returning 0 means the group has no ban_list row yet, so the insert
			// creates it; its result becomes the method's result.
			if(!result)
				result = insertBanList(banList);
		}
		catch(Exception ex)
		{
			TaskExecutor.getInstance().execute(new DelayLoggerTask(new LogSource(logger), "update ban list error: " + ex, 2));
			return false;
		}
		finally
		{
			operator.close();
		}
		return result;
	}
	
	/**
	 * Stores the whole message text into this group's server_configuration row; update-only, so a
	 * group without that row gets false.
	 */
	@Override
	public final boolean canDelete(Message2 message)
	{
		boolean result = false;
		AbstractDBOperator operator = new AbstractDBOperator(connection);
		try
		{
			operator.prepare("update server_configuration set xml_data=? where chat_group_id=?");
			operator.setString(1, message.toString());
			operator.setLong(2, Long.parseLong(getRoom().getOwnerId()));
			result = operator.executeUpdate() > 0;
		}
		catch(Exception ex)
		{
			TaskExecutor.getInstance().execute(new DelayLoggerTask(new LogSource(logger), "update server configuration error: " + ex, 2));
			return false;
		}
		finally
		{
			operator.close();
		}
		return result;		
	}
	
	/**
	 * Reads and decodes this group's server_configuration blob; null when the row is missing, the
	 * blob is empty, or any step fails.
	 */
	@Override
	public final Message2 getRootElement()
	{
		Message2 xml = null;
		AbstractDBOperator operator = new AbstractDBOperator(connection);
		try
		{
			operator.prepare("select xml_data from server_configuration where chat_group_id=?");
			operator.setLong(1, Long.parseLong(getRoom().getOwnerId()));
			ResultSet rs = operator.executeQuery();
			if(rs.next())
			{
				byte[] data = getBytes2(rs, "xml_data");
				if(data.length > 0)
					xml = ServiceLocator.getInstance().getCache().decode(data);
			}
		}
		catch(Exception ex)
		{
			TaskExecutor.getInstance().execute(new DelayLoggerTask(new LogSource(logger), "get server configuration error: " + ex, 2));
			return null;
		}
		finally
		{
			operator.close();
		}
		return xml;
	}
	
	/**
	 * Stores the message into this group's client_configuration row; update-only, false when the
	 * row does not exist.
	 */
	@Override
	public final boolean canEdit(Message2 message)
	{
		boolean result = false;
		AbstractDBOperator operator = new AbstractDBOperator(connection);
		try
		{
			operator.prepare("update client_configuration set xml_data=? where chat_group_id=?");
			operator.setString(1, message.toString());
			operator.setLong(2, Long.parseLong(getRoom().getOwnerId()));
			result = operator.executeUpdate() > 0;
		}
		catch(Exception ex)
		{
			TaskExecutor.getInstance().execute(new DelayLoggerTask(new LogSource(logger), "update client configuration error: " + ex, 2));
			return false;
		}
		finally
		{
			operator.close();
		}
		return result;		
	}
	
	/**
	 * Reads and decodes this group's client_configuration blob, or null when missing, empty or on
	 * error.
	 */
	@Override
	public final Message2 createEmptyElement()
	{
		Message2 xml = null;
		AbstractDBOperator operator = new AbstractDBOperator(connection);
		try
		{
			operator.prepare("select xml_data from client_configuration where chat_group_id=?");
			operator.setLong(1, Long.parseLong(getRoom().getOwnerId()));
			ResultSet rs = operator.executeQuery();
			if(rs.next())
			{
				byte[] data = getBytes2(rs, "xml_data");
				if(data.length > 0)
					xml = ServiceLocator.getInstance().getCache().decode(data);
			}
		}
		catch(Exception ex)
		{
			TaskExecutor.getInstance().execute(new DelayLoggerTask(new LogSource(logger), "get client configuration error: " + ex, 2));
			return null;
		}
		finally
		{
			operator.close();
		}
		return xml;
	}	
	
	/**
	 * Updates the skin_configuration row picked by group and skin name, used exactly as given (no
	 * lowercasing); no row is created when none matches.
	 */
	@Override
	public final boolean canAccessNamed(String name, Message2 message)
	{
		boolean result = false;
		AbstractDBOperator operator = new AbstractDBOperator(connection);
		try
		{
			operator.prepare("update skin_configuration set xml_data=? where chat_group_id=? and skin_name=?");
			operator.setString(1, message.toString());
			operator.setLong(2, Long.parseLong(getRoom().getOwnerId()));
			operator.setString(3, name);
			result = operator.executeUpdate() > 0;
		}
		catch(Exception ex)
		{
			TaskExecutor.getInstance().execute(new DelayLoggerTask(new LogSource(logger), "update skin configuration error: " + ex, 2));
			return false;
		}
		finally
		{
			operator.close();
		}
		return result;	
	}
	
	/**
	 * Reads the skin_configuration blob for this group and skin name; null when absent, empty or
	 * on error.
	 */
	@Override
	public final Message2 findElement(String name)
	{
		Message2 xml = null;
		AbstractDBOperator operator = new AbstractDBOperator(connection);
		try
		{
			operator.prepare("select xml_data from skin_configuration where chat_group_id=? and skin_name=?");
			operator.setLong(1, Long.parseLong(getRoom().getOwnerId()));
			operator.setString(2, name);
			ResultSet rs = operator.executeQuery();
			if(rs.next())
			{
				byte[] data = getBytes2(rs, "xml_data");
				if(data.length > 0)
					xml = ServiceLocator.getInstance().getCache().decode(data);
			}
		}
		catch(Exception ex)
		{
			TaskExecutor.getInstance().execute(new DelayLoggerTask(new LogSource(logger), "get skin configuration error: " + ex, 2));
			return null;
		}
		finally
		{
			operator.close();
		}
		return xml;		
	}
	
	/**
	 * Updates the color_configuration row for this group and color name; update-only, false when
	 * no row matches.
	 */
	@Override
	public final boolean canEditNamed(String name, Message2 message)
	{
		boolean result = false;
		AbstractDBOperator operator = new AbstractDBOperator(connection);
		try
		{
			operator.prepare("update color_configuration set xml_data=? where chat_group_id=? and color_name=?");
			operator.setString(1, message.toString());
			operator.setLong(2, Long.parseLong(getRoom().getOwnerId()));
			operator.setString(3, name);
			result = operator.executeUpdate() > 0;
		}
		catch(Exception ex)
		{
			TaskExecutor.getInstance().execute(new DelayLoggerTask(new LogSource(logger), "update color configuration error: " + ex, 2));
			return false;
		}
		finally
		{
			operator.close();
		}
		return result;	
	}
	
	/**
	 * Reads the color_configuration blob for this group and color name; null when absent, empty or
	 * on error.
	 */
	@Override
	public final Message2 findElementByName(String name)
	{
		Message2 xml = null;
		AbstractDBOperator operator = new AbstractDBOperator(connection);
		try
		{
			operator.prepare("select xml_data from color_configuration where chat_group_id=? and color_name=?");
			operator.setLong(1, Long.parseLong(getRoom().getOwnerId()));
			operator.setString(2, name);
			ResultSet rs = operator.executeQuery();
			if(rs.next())
			{
				byte[] data = getBytes2(rs, "xml_data");
				if(data.length > 0)
					xml = ServiceLocator.getInstance().getCache().decode(data);
			}
		}
		catch(Exception ex)
		{
			TaskExecutor.getInstance().execute(new DelayLoggerTask(new LogSource(logger), "get color configuration error: " + ex, 2));
			return null;
		}
		finally
		{
			operator.close();
		}
		return xml;		
	}
	
	/**
	 * Updates the language_configuration row for this group and language name; update-only, false
	 * when no row matches.
	 */
	@Override
	public final boolean canDeleteNamed(String name, Message2 message)
	{
		boolean result = false;
		AbstractDBOperator operator = new AbstractDBOperator(connection);
		try
		{
			operator.prepare("update language_configuration set xml_data=? where chat_group_id=? and language_name=?");
			operator.setString(1, message.toString());
			operator.setLong(2, Long.parseLong(getRoom().getOwnerId()));
			operator.setString(3, name);
			result = operator.executeUpdate() > 0;
		}
		catch(Exception ex)
		{
			TaskExecutor.getInstance().execute(new DelayLoggerTask(new LogSource(logger), "update language configuration error: " + ex, 2));
			return false;
		}
		finally
		{
			operator.close();
		}
		return result;	
	}
	
	/**
	 * Reads the language_configuration blob for this group and language name; null when absent,
	 * empty or on error.
	 */
	@Override
	public final Message2 findElementByAlias(String name)
	{
		Message2 xml = null;
		AbstractDBOperator operator = new AbstractDBOperator(connection);
		try
		{
			operator.prepare("select xml_data from language_configuration where chat_group_id=? and language_name=?");
			operator.setLong(1, Long.parseLong(getRoom().getOwnerId()));
			operator.setString(2, name);
			ResultSet rs = operator.executeQuery();
			if(rs.next())
			{
				byte[] data = getBytes2(rs, "xml_data");
				if(data.length > 0)
					xml = ServiceLocator.getInstance().getCache().decode(data);
			}
		}
		catch(Exception ex)
		{
			TaskExecutor.getInstance().execute(new DelayLoggerTask(new LogSource(logger), "get language configuration error: " + ex, 2));
			return null;
		}
		finally
		{
			operator.close();
		}
		return xml;		
	}
	
	/**
	 * Inserts a login session whose columns are carried by MediaItem fields: title holds the group
	 * id (taken from the item, not from getRoom), description the user name, url the nick name,
	 * path the avatar, label the ip, length the chat mode, mimeType the server id, timestamp the
	 * login time, and token, salt and key the three key columns.
	 */
	public final boolean addUserLoginSession(MediaItem media) 
	{
		boolean result = false;
		AbstractDBOperator operator = new AbstractDBOperator(connection);
		try
		{
			operator.prepare("insert into user_login_session(chat_group_id,user_name,nick_name,avatar,ip,chat_mode,server_id,login_time,public_key,private_key,hash_key) values(?,?,?,?,?,?,?,?,?,?,?)");
			operator.setLong(1, Long.parseLong(media.getTitle()));
			// The user name is lowercased so the update and delete methods, which lowercase it
			// too, find the same row.
			operator.setString(2, media.getDescription().toLowerCase());
			operator.setString(3, media.getUrl());
			operator.setString(4, media.getPath());
			operator.setString(5, media.getLabel());
			operator.setInt(6, media.getLength());
			operator.setString(7, media.getMimeType());
			operator.setLong(8, media.getTimestamp());
			operator.setString(9, media.getToken());
			operator.setString(10, media.getSalt());
			operator.setString(11, media.getKey());
			result = operator.executeUpdate() > 0;
		}
		catch(Exception ex)
		{
			TaskExecutor.getInstance().execute(new DelayLoggerTask(new LogSource(logger), "add user login session: " + ex, 0));
			return false;
		}
		finally
		{
			operator.close();
		}
		return result;		
	}
	
	/**
	 * Same field mapping as addUserLoginSession; the row is found by the item's group id and
	 * lowercased user name, and false comes back when no such session exists.
	 */
	public final boolean updateUserLoginSession(MediaItem media)
	{
		boolean result = false;
		AbstractDBOperator operator = new AbstractDBOperator(connection);
		try
		{
			operator.prepare("update user_login_session set nick_name=?,avatar=?,ip=?,chat_mode=?,server_id=?,login_time=?,public_key=?,private_key=?,hash_key=? where chat_group_id=? and user_name=?");
			operator.setString(1, media.getUrl());
			operator.setString(2, media.getPath());
			operator.setString(3, media.getLabel());
			operator.setInt(4, media.getLength());
			operator.setString(5, media.getMimeType());
			operator.setLong(6, media.getTimestamp());
			operator.setString(7, media.getToken());
			operator.setString(8, media.getSalt());
			operator.setString(9, media.getKey());
			operator.setLong(10, Long.parseLong(media.getTitle()));
			operator.setString(11, media.getDescription().toLowerCase());
			result = operator.executeUpdate() > 0;
		}
		catch(Exception ex)
		{
			TaskExecutor.getInstance().execute(new DelayLoggerTask(new LogSource(logger), "update user login session: " + ex, 2));
			return false;
		}
		finally
		{
			operator.close();
		}
		return result;		
	}

	/**
	 * Removes every login session of this group recorded under the given server id; false also
	 * when there was none to remove.
	 */
	public final boolean deleteUserLoginSessionsByServer(String serverId) 
	{
		boolean result = false;
		AbstractDBOperator operator = new AbstractDBOperator(connection);
		try
		{
			operator.prepare("delete from user_login_session where server_id=? and chat_group_id=?");
			operator.setString(1, serverId);
			operator.setLong(2, Long.parseLong(getRoom().getOwnerId()));
			result = operator.executeUpdate() > 0;
		}
		catch(Exception ex)
		{
			TaskExecutor.getInstance().execute(new DelayLoggerTask(new LogSource(logger), "delete user login session error: " + ex, 2));
			return false;
		}
		finally
		{
			operator.close();
		}
		return result;		
	}
	
	/**
	 * Removes one user's session on one server, keyed by the item's mimeType as server id, title
	 * as group id and lowercased description as user name.
	 */
	public final boolean deleteUserLoginSession(MediaItem media) 
	{
		boolean result = false;
		AbstractDBOperator operator = new AbstractDBOperator(connection);
		try
		{
			operator.prepare("delete from user_login_session where server_id=? and chat_group_id=? and user_name=?");
			operator.setString(1, media.getMimeType());
			operator.setLong(2, Long.parseLong(media.getTitle()));
			operator.setString(3, media.getDescription().toLowerCase());
			result = operator.executeUpdate() > 0;
		}
		catch(Exception ex)
		{
			TaskExecutor.getInstance().execute(new DelayLoggerTask(new LogSource(logger), "delete user login session error: " + ex, 2));
			return false;
		}
		finally
		{
			operator.close();
		}
		return result;		
	}

	/**
	 * Removes the user's friendships in both directions: rows the user owns and rows where the
	 * user is someone's friend.
	 */
	public final boolean deleteFriendsByName(String name) 
	{
		boolean result = false;
		AbstractDBOperator operator = new AbstractDBOperator(connection);
		try
		{
			operator.prepare("delete from friend_list where chat_group_id=? and (user_name=? or friend_user_name=?)");
			operator.setLong(1, Long.parseLong(getRoom().getOwnerId()));
			operator.setString(2, name.toLowerCase());
			operator.setString(3, name.toLowerCase());
			result = operator.executeUpdate() > 0;
		}
		catch(Exception ex)
		{
			TaskExecutor.getInstance().execute(new DelayLoggerTask(new LogSource(logger), "delete from buddy by name error: " + ex, 2));
			return false;
		}
		finally
		{
			operator.close();
		}
		return result;	
	}

	/**
	 * Joins friend_list to friend_group to get each friend's group name and hands the handler a
	 * MapConfig whose attributes map lowercased friend names to ConnectionInfo objects. The count
	 * is set to 0 only after every row is read; on error it keeps MapConfig's initial value and
	 * the map is emptied. The handler is called after the operator is closed.
	 */
	public final void getFriendList(String name, ResponseHandler handler) 
	{
		MapConfig config = new MapConfig();
		HashMap buddies = new HashMap();
		AbstractDBOperator operator = new AbstractDBOperator(connection);
		try
		{
			operator.prepare("select fg.friend_group_name,fl.friend_user_name,fl.friend_custom_name,fl.blocked from friend_list fl, friend_group fg where fl.friend_group_id=fg.friend_group_id and fl.chat_group_id=? and fl.user_name=?");
			operator.setLong(1, Long.parseLong(getRoom().getOwnerId()));
			operator.setString(2, name.toLowerCase());
			ResultSet rs = operator.executeQuery();
			while(rs.next())
			{
				String gname = rs.getString("friend_group_name");
				String fname = rs.getString("friend_user_name");
				String custom = rs.getString("friend_custom_name");
				boolean blocked = rs.getBoolean("blocked");
				ConnectionInfo userInfo = new ConnectionInfo(gname, fname, custom, blocked, 0);
				// A friend listed under two groups keeps only the entry from the later row.
				buddies.put(userInfo.getHost().toLowerCase(), userInfo);
			}
			config.setCount(0);
		}
		catch(Exception ex)
		{
			TaskExecutor.getInstance().execute(new DelayLoggerTask(new LogSource(logger), "get friend list error: " + ex, 2));
			buddies.clear();
		}
		finally
		{
			operator.close();
		}
		config.setAttributes(buddies);
		handler.onResult(config, null);
	}
	
	/**
	 * Walks every buddy of every friend group and applies the pending change its count names: 1
	 * inserts, 2 updates, 3 deletes, anything else is skipped. All statements share one operator,
	 * closed once at the end, and the helpers catch their own errors so one failure does not stop
	 * the loop.
	 */
	public final void updateFriendList(ProfileRegistry fm, ResponseHandler handler) 
	{
		boolean result = false;
		ContextHolder holder = new ContextHolder();
		AbstractDBOperator operator = new AbstractDBOperator(connection);
		try
		{
			FriendGroup[] groups = fm.values();
			for(int i = 0; i < groups.length; i++)
			{
				FriendGroup group = groups[i];
				ConnectionInfo[] buddies = group.getBuddies();
				for(int j = 0; j < buddies.length; j++)
				{
					ConnectionInfo userInfo = buddies[j];
					switch(userInfo.getCount())
					{
						case 1:
							result = insertFriend(fm.getName(), group, userInfo, operator);
							// A buddy's count is reset to 0 only after its own change succeeded,
							// so failed buddies keep their pending code.
							if(result)
								userInfo.setCount(0);
							break;
						case 2:
							result = updateFriend(fm.getName(), group, userInfo, operator);
							if(result)
								userInfo.setCount(0);
							break;
						case 3:
							result = deleteFriend(fm.getName(), userInfo, operator);
							if(result)
								userInfo.setCount(0);
							break;
					}
				}
			}
		}
		catch(Exception ex)
		{
			TaskExecutor.getInstance().execute(new DelayLoggerTask(new LogSource(logger), "update friend list error: " + ex, 2));
			result = false;
		}
		finally
		{
			operator.close();
		}
		// The reported status reflects only the last buddy that had a pending change: if A inserts
		// fine and then B's delete fails, result is false and the count is 3; in the reverse order
		// it is 0. With no pending buddies result stays false and the count is 3.
		holder.setCount(result ? 0 : 3);
		handler.onResult(holder, null);
	}

	/**
	 * Inserts the online counts for this server (named by the server settings) and this group;
	 * updateGroupOnlineUsers changes them afterwards.
	 */
	public final boolean addGroupOnlineUsers(int connection_counter, int user_counter) 
	{
		boolean result = false;
		AbstractDBOperator operator = new AbstractDBOperator(connection);
		try
		{
			operator.prepare("insert into group_online_users(server_id,chat_group_id,connection_numbers,login_numbers) values(?,?,?,?)");
			operator.setString(1, JChatServerConfig.getServerSettings().getName());
			operator.setLong(2, Long.parseLong(getRoom().getOwnerId()));
			operator.setInt(3, connection_counter);
			operator.setInt(4, user_counter);
			result = operator.executeUpdate() > 0;
		}
		catch(Exception ex)
		{
			TaskExecutor.getInstance().execute(new DelayLoggerTask(new LogSource(logger), "add group online users error: " + ex, 2));
			return false;
		}
		finally
		{
			operator.close();
		}
		return result;
	}
	
	/**
	 * Update-only: returns false when this server and group have no row yet, since nothing is
	 * inserted here.
	 */
	public final boolean updateGroupOnlineUsers(int connection_counter, int user_counter) 
	{
		boolean result = false;
		AbstractDBOperator operator = new AbstractDBOperator(connection);
		try
		{
			operator.prepare("update group_online_users set connection_numbers=?,login_numbers=? where server_id=? and chat_group_id=?");
			operator.setInt(1, connection_counter);
			operator.setInt(2, user_counter);
			operator.setString(3, JChatServerConfig.getServerSettings().getName());
			operator.setLong(4, Long.parseLong(getRoom().getOwnerId()));
			result = operator.executeUpdate() > 0;
		}
		catch(Exception ex)
		{
			TaskExecutor.getInstance().execute(new DelayLoggerTask(new LogSource(logger), "update group online users error: " + ex, 2));
			return false;
		}
		finally
		{
			operator.close();
		}
		return result;
	}		
	
	/**
	 * Writes a room's load state, but only where the loaded column currently equals
	 * loadedCondition, optionally narrowed to one room and to one current server_id. For example,
	 * loadedCondition false with loaded true switches unloaded rooms to loaded, while a room
	 * already loaded matches nothing and the result is false.
	 */
	public final boolean updateRoomLoadState(String name, int users, long jointime, boolean loaded, String userNames, boolean loadedCondition, String roomCondition, String serverCondition)
	{
		boolean result = false;
		AbstractDBOperator operator = new AbstractDBOperator(connection);
		try
		{
			int index = 0;
			BitSet flags = new BitSet();
			StringBuffer buffer = new StringBuffer();
			buffer.append("update room set server_id=?,user_numbers=?,load_time=?,loaded=?,online_user_list=? where chat_group_id=? and loaded=?");
			// Each optional clause sets a flag so the bindings after prepare follow the same
			// order; with both conditions there are 9 parameters, room id at 8 and server id at 9,
			// and with only serverCondition the server id binds at 8.
			if(roomCondition != null)
			{
				flags.set(0, true);
				buffer.append(" and room_id=?");
			}
			if(serverCondition != null)
			{
				flags.set(1, true);
				buffer.append(" and server_id=?");
			}
			operator.prepare(buffer.toString());
			index++;
			operator.setString(index, name);
			index++;
			operator.setInt(index, users);
			index++;
			operator.setLong(index, jointime);
			index++;
			operator.setBoolean(index, loaded);
			index++;
			operator.setString(index, userNames);
			index++;
			operator.setLong(index, Long.parseLong(getRoom().getOwnerId()));
			index++;
			operator.setBoolean(index, loadedCondition);
			if(flags.get(0))
			{
				index++;
				// A room condition that does not parse as a long aborts the call with false.
				operator.setLong(index, Long.parseLong(roomCondition));
			}
			if(flags.get(1))
			{
				index++;
				operator.setString(index, serverCondition);
			}
			result = operator.executeUpdate() > 0;
		}
		catch(Exception ex)
		{
			TaskExecutor.getInstance().execute(new DelayLoggerTask(new LogSource(logger), "update room error: " + ex, 2));
			return false;
		}
		finally
		{
			operator.close();
		}
		return result;
	}

	/**
	 * Only queues the entry for the next isAllowed flush; no database work happens here, and the
	 * copy-on-write list's add always returns true.
	 */
	public final boolean addMessageLog(MessageLog object) 
	{
		return messageLogs.add(object);
	}
	
	/**
	 * Only queues the entry for the next isReady flush; add on the copy-on-write list always
	 * returns true.
	 */
	public final boolean addGroupLog(GroupLog object) 
	{
		return groupLogs.add(object);
	}
	
	/**
	 * Flushes the queued message logs as one JDBC batch, binding each entry's fields in column
	 * order. An empty queue returns false without preparing a statement.
	 */
	@Override
	public final boolean isAllowed() 
	{
		boolean result = false;
		AbstractDBOperator operator = new AbstractDBOperator(connection);
		try
		{
			if(messageLogs.size() > 0)
			{
				// The iterator works on a snapshot, so entries added by other threads during the
				// flush are not sent now and stay queued for the next call.
				Iterator iterator = messageLogs.iterator();
				ArrayList batched = new ArrayList();
				operator.prepare("insert into message_log(chat_group_id,room_id,message_type,date_time,from_user_name,from_user_nick_name,from_user_ip,to_user_name,to_user_nick_name,to_user_ip,message) values(?,?,?,?,?,?,?,?,?,?,?)");
				while(iterator.hasNext())
				{
					MessageLog log = (MessageLog)iterator.next();
					// Group and room ids are parsed from the entry's text; one unparsable entry
					// aborts the whole flush.
					operator.setLong(1, Long.parseLong(log.getGroupId()));
					operator.setLong(2, Long.parseLong(log.getRoomId()));
					operator.setInt(3, log.getMessageType());
					operator.setLong(4, log.getDateTime());
					operator.setString(5, log.getFromUserName());
					operator.setString(6, log.getFromUserNickName());
					operator.setString(7, log.getFromUserIp());
					operator.setString(8, log.getToUserName());
					operator.setString(9, log.getToUserNickName());
					operator.setString(10, log.getToUserIp());
					operator.setString(11, log.getMessage());
					operator.addBatch();
					batched.add(log);
				}
				int[] updateCounts = operator.executeBatch();
				// Sent entries are removed only after executeBatch returns; if a bind or the batch
				// throws, nothing is removed and the next call sends all of them again.
				messageLogs.removeAll(batched);
				// True whenever the batch contained statements, whatever the individual update
				// counts say.
				result = updateCounts.length > 0;
			}
		}
		catch(Exception ex)
		{
			TaskExecutor.getInstance().execute(new DelayLoggerTask(new LogSource(logger), "add batch message log error: " + ex, 2));
			result = false;
		}
		finally
		{
			operator.close();
		}
		return result;
	}
	
	/**
	 * Flushes queued group logs exactly as isAllowed flushes message logs: snapshot iteration, one
	 * batch, removal only after success, false on an empty queue or any exception.
	 */
	@Override
	public final boolean isReady() 
	{
		boolean result = false;
		AbstractDBOperator operator = new AbstractDBOperator(connection);
		try
		{
			if(groupLogs.size() > 0)
			{
				Iterator iterator = groupLogs.iterator();
				ArrayList batched = new ArrayList();
				operator.prepare("insert into group_log(chat_group_id,date_time,message) values(?,?,?)");
				while(iterator.hasNext())
				{
					GroupLog log = (GroupLog)iterator.next();
					operator.setLong(1, Long.parseLong(log.getGroupId()));
					operator.setLong(2, log.getDateTime());
					operator.setString(3, log.getMessage());
					operator.addBatch();
					batched.add(log);
				}
				int[] updateCounts = operator.executeBatch();
				groupLogs.removeAll(batched);
				result = updateCounts.length > 0;
			}
		}
		catch(Exception ex)
		{
			TaskExecutor.getInstance().execute(new DelayLoggerTask(new LogSource(logger), "add batch group log error: " + ex, 2));
			result = false;
		}
		finally
		{
			operator.close();
		}
		return result;
	}

	/**
	 * Inserts an admin chat-mode session with the same MediaItem-to-column mapping as
	 * addUserLoginSession, minus the three key columns.
	 */
	public final boolean addAdminChatModeSession(MediaItem media) 
	{
		boolean result = false;
		AbstractDBOperator operator = new AbstractDBOperator(connection);
		try
		{
			operator.prepare("insert into admin_chat_mode_user_login_session(chat_group_id,user_name,nick_name,avatar,ip,chat_mode,server_id,login_time) values(?,?,?,?,?,?,?,?)");
			operator.setLong(1, Long.parseLong(media.getTitle()));
			operator.setString(2, media.getDescription().toLowerCase());
			operator.setString(3, media.getUrl());
			operator.setString(4, media.getPath());
			operator.setString(5, media.getLabel());
			operator.setInt(6, media.getLength());
			operator.setString(7, media.getMimeType());
			operator.setLong(8, media.getTimestamp());
			result = operator.executeUpdate() > 0;
		}
		catch(Exception ex)
		{
			TaskExecutor.getInstance().execute(new DelayLoggerTask(new LogSource(logger), "add admin chat mode user login session: " + ex, 2));
			return false;
		}
		finally
		{
			operator.close();
		}
		return result;		
	}

	/**
	 * Removes every admin chat-mode session of this group recorded under the given server id.
	 */
	public final boolean deleteAdminChatModeSessionsByServer(String serverId) 
	{
		boolean result = false;
		AbstractDBOperator operator = new AbstractDBOperator(connection);
		try
		{
			operator.prepare("delete from admin_chat_mode_user_login_session where server_id=? and chat_group_id=?");
			operator.setString(1, serverId);
			operator.setLong(2, Long.parseLong(getRoom().getOwnerId()));
			result = operator.executeUpdate() > 0;
		}
		catch(Exception ex)
		{
			TaskExecutor.getInstance().execute(new DelayLoggerTask(new LogSource(logger), "delete admin chat mode user login session error: " + ex, 2));
			return false;
		}
		finally
		{
			operator.close();
		}
		return result;		
	}

	/**
	 * Removes one admin chat-mode session; unlike deleteUserLoginSession it also requires
	 * login_time to equal the item's timestamp, so only that exact session row goes.
	 */
	public final boolean deleteAdminChatModeSession(MediaItem media) 
	{
		boolean result = false;
		AbstractDBOperator operator = new AbstractDBOperator(connection);
		try
		{
			operator.prepare("delete from admin_chat_mode_user_login_session where server_id=? and chat_group_id=? and user_name=? and login_time=?");
			operator.setString(1, media.getMimeType());
			operator.setLong(2, Long.parseLong(media.getTitle()));
			operator.setString(3, media.getDescription().toLowerCase());
			operator.setLong(4, media.getTimestamp());
			result = operator.executeUpdate() > 0;
		}
		catch(Exception ex)
		{
			TaskExecutor.getInstance().execute(new DelayLoggerTask(new LogSource(logger), "delete admin chat mode user login session error: " + ex, 2));
			return false;
		}
		finally
		{
			operator.close();
		}
		return result;		
	}

	/**
	 * Reads the database_configuration row with type 3 through loadDbConfig; null when missing,
	 * empty or on error, and the operator is closed here since the helper leaves it open.
	 */
	@Override
	public final Message2 getOfflineMessage() 
	{
		Message2 xml = null;
		AbstractDBOperator operator = new AbstractDBOperator(connection);
		try
		{
			xml = loadDbConfig(operator, 3);
		}
		catch(Exception ex)
		{
			TaskExecutor.getInstance().execute(new DelayLoggerTask(new LogSource(logger), "get common db configuration error: " + ex, 2));
			return null;
		}
		finally
		{
			operator.close();
		}
		return xml;		
	}
	
	/**
	 * Reads the database_configuration row with type 1; null when missing, empty or on error.
	 */
	@Override
	public final Message2 getBroadcastMessage() 
	{
		Message2 xml = null;
		AbstractDBOperator operator = new AbstractDBOperator(connection);
		try
		{
			xml = loadDbConfig(operator, 1);
		}
		catch(Exception ex)
		{
			TaskExecutor.getInstance().execute(new DelayLoggerTask(new LogSource(logger), "get mysql db configuration error: " + ex, 2));
			return null;
		}
		finally
		{
			operator.close();
		}
		return xml;		
	}

	/**
	 * Reads the database_configuration row with type 5; null when missing, empty or on error.
	 */
	@Override
	public final Message2 getRemoveMessage() 
	{
		Message2 xml = null;
		AbstractDBOperator operator = new AbstractDBOperator(connection);
		try
		{
			xml = loadDbConfig(operator, 5);
		}
		catch(Exception ex)
		{
			TaskExecutor.getInstance().execute(new DelayLoggerTask(new LogSource(logger), "get odbc db configuration error: " + ex, 2));
			return null;
		}
		finally
		{
			operator.close();
		}
		return xml;		
	}

	/**
	 * Reads the database_configuration row with type 2; null when missing, empty or on error.
	 */
	@Override
	public final Message2 getKickMessage() 
	{
		Message2 xml = null;
		AbstractDBOperator operator = new AbstractDBOperator(connection);
		try
		{
			xml = loadDbConfig(operator, 2);
		}
		catch(Exception ex)
		{
			TaskExecutor.getInstance().execute(new DelayLoggerTask(new LogSource(logger), "get oracle db configuration error: " + ex, 2));
			return null;
		}
		finally
		{
			operator.close();
		}
		return xml;		
	}

	/**
	 * Reads the database_configuration row with type 6; null when missing, empty or on error.
	 */
	@Override
	public final Message2 getSpeakMessage() 
	{
		Message2 xml = null;
		AbstractDBOperator operator = new AbstractDBOperator(connection);
		try
		{
			xml = loadDbConfig(operator, 6);
		}
		catch(Exception ex)
		{
			TaskExecutor.getInstance().execute(new DelayLoggerTask(new LogSource(logger), "get hsqldb db configuration error: " + ex, 2));
			return null;
		}
		finally
		{
			operator.close();
		}
		return xml;		
	}

	/**
	 * Reads the database_configuration row with type 7; null when missing, empty or on error.
	 */
	@Override
	public final Message2 getInviteMessage() 
	{
		Message2 xml = null;
		AbstractDBOperator operator = new AbstractDBOperator(connection);
		try
		{
			xml = loadDbConfig(operator, 7);
		}
		catch(Exception ex)
		{
			TaskExecutor.getInstance().execute(new DelayLoggerTask(new LogSource(logger), "get derby db configuration error: " + ex, 2));
			return null;
		}
		finally
		{
			operator.close();
		}
		return xml;		
	}

	/**
	 * Stores the message into the database_configuration row with type 3 through saveDbConfig;
	 * false when that row does not exist or on error.
	 */
	@Override
	public final boolean matchOffline(Message2 message)
	{
		boolean result = false;
		AbstractDBOperator operator = new AbstractDBOperator(connection);
		try
		{
			result = saveDbConfig(operator, message, 3);
		}
		catch(Exception ex)
		{
			TaskExecutor.getInstance().execute(new DelayLoggerTask(new LogSource(logger), "update common db configuration error: " + ex, 2));
			return false;
		}
		finally
		{
			operator.close();
		}
		return result;		
	}
	
	/**
	 * Stores the message into the database_configuration row with type 6; false when the row is
	 * missing or on error.
	 */
	@Override
	public final boolean matchBroadcast(Message2 message)
	{
		boolean result = false;
		AbstractDBOperator operator = new AbstractDBOperator(connection);
		try
		{
			result = saveDbConfig(operator, message, 6);
		}
		catch(Exception ex)
		{
			TaskExecutor.getInstance().execute(new DelayLoggerTask(new LogSource(logger), "update hsqldb db configuration error: " + ex, 2));
			return false;
		}
		finally
		{
			operator.close();
		}
		return result;		
	}
	
	/**
	 * Stores the message into the database_configuration row with type 1; false when the row is
	 * missing or on error.
	 */
	@Override
	public final boolean matchRemove(Message2 message)
	{
		boolean result = false;
		AbstractDBOperator operator = new AbstractDBOperator(connection);
		try
		{
			result = saveDbConfig(operator, message, 1);
		}
		catch(Exception ex)
		{
			TaskExecutor.getInstance().execute(new DelayLoggerTask(new LogSource(logger), "update mysql db configuration error: " + ex, 2));
			return false;
		}
		finally
		{
			operator.close();
		}
		return result;		
	}
	
	/**
	 * Stores the message into the database_configuration row with type 5; false when the row is
	 * missing or on error.
	 */
	@Override
	public final boolean matchKick(Message2 message)
	{
		boolean result = false;
		AbstractDBOperator operator = new AbstractDBOperator(connection);
		try
		{
			result = saveDbConfig(operator, message, 5);
		}
		catch(Exception ex)
		{
			TaskExecutor.getInstance().execute(new DelayLoggerTask(new LogSource(logger), "update mysql db configuration error: " + ex, 2));
			return false;
		}
		finally
		{
			operator.close();
		}
		return result;		
	}
	
	/**
	 * Stores the message into the database_configuration row with type 2; false when the row is
	 * missing or on error.
	 */
	@Override
	public final boolean matchSpeak(Message2 message)
	{
		boolean result = false;
		AbstractDBOperator operator = new AbstractDBOperator(connection);
		try
		{
			result = saveDbConfig(operator, message, 2);
		}
		catch(Exception ex)
		{
			TaskExecutor.getInstance().execute(new DelayLoggerTask(new LogSource(logger), "update oracle db configuration error: " + ex, 2));
			return false;
		}
		finally
		{
			operator.close();
		}
		return result;		
	}
	
	/**
	 * Stores the message into the database_configuration row with type 7; false when the row is
	 * missing or on error.
	 */
	@Override
	public final boolean matchInvite(Message2 message)
	{
		boolean result = false;
		AbstractDBOperator operator = new AbstractDBOperator(connection);
		try
		{
			result = saveDbConfig(operator, message, 7);
		}
		catch(Exception ex)
		{
			TaskExecutor.getInstance().execute(new DelayLoggerTask(new LogSource(logger), "update derby db configuration error: " + ex, 2));
			return false;
		}
		finally
		{
			operator.close();
		}
		return result;		
	}

	/**
	 * Queries this group's message log with every filter field that is set; each appended clause
	 * sets a flag bit, and the bindings after prepare walk the same bits in the same order. For
	 * roomId "5", start 1000, types ["1","3"] and a keyword, the WHERE becomes chat_group_id,
	 * room_id, date_time>=, (message_type or message_type) and the keyword LIKE, with parameters 1
	 * to 6.
	 */
	public final ArrayList getMessageLogs(MessageLogQuery filter) 
	{
		ArrayList messageLogs = new ArrayList();
		AbstractDBOperator operator = new AbstractDBOperator(connection);
		try
		{
			int index = 0;
			BitSet flags = new BitSet();
			// The type list is read twice, once for its size to write placeholders and once to
			// bind them, so it must not change between the two; each entry must be a numeric
			// string, or parsing fails and the result is empty.
			int messageTypesCount = filter.getMessageTypes().size();
			StringBuffer buffer = new StringBuffer();
			buffer.append("select room_id,message_type,date_time,from_user_name,from_user_nick_name,from_user_ip,to_user_name,to_user_nick_name,to_user_ip,message from message_log where chat_group_id=?");
			if(filter.getRoomId() != null && filter.getRoomId().length() > 0)
			{
				flags.set(0, true);
				buffer.append(" and room_id=?");
			}
			// Zero or a negative value disables a time bound; both bounds are inclusive.
			if(filter.getStartTime() > 0L)
			{
				flags.set(1, true);
				buffer.append(" and date_time>=?");
			}
			if(filter.getEndTime() > 0L)
			{
				flags.set(2, true);
				buffer.append(" and date_time<=?");
			}
			if(messageTypesCount > 0)
			{
				flags.set(3, true);
				buffer.append(" and (");
				for(int i = 0; i < messageTypesCount; i++)
				{
					if(i == 0)
						buffer.append("message_type=?");
					else
						buffer.append(" or message_type=?");
				}
				buffer.append(")");
			}
			if(filter.getFromUserName() != null && filter.getFromUserName().length() > 0)
			{
				flags.set(4, true);
				buffer.append(" and (lower(from_user_name)=lower(?) or lower(from_user_nick_name)=lower(?))");
			}
			if(filter.getFromUserIp() != null && filter.getFromUserIp().length() > 0)
			{
				flags.set(5, true);
				buffer.append(" and from_user_ip=?");
			}
			if(filter.getToUserName() != null && filter.getToUserName().length() > 0)
			{
				flags.set(6, true);
				buffer.append(" and (lower(to_user_name)=lower(?) or lower(to_user_nick_name)=lower(?))");
			}
			if(filter.getToUserIp() != null && filter.getToUserIp().length() > 0)
			{
				flags.set(7, true);
				buffer.append(" and to_user_ip=?");
			}
			if(filter.getKeyword() != null && filter.getKeyword().length() > 0)
			{
				flags.set(8, true);
				// The keyword is compared case-insensitively and passed to LIKE as given, so the
				// caller must add "%" for a substring search.
				buffer.append(" and lower(message) like lower(?)");
			}
			operator.prepare(buffer.toString());
			index++;
			operator.setLong(index, Long.parseLong(getRoom().getOwnerId()));
			if(flags.get(0))
			{
				index++;
				operator.setLong(index, Long.parseLong(filter.getRoomId()));
			}
			if(flags.get(1))
			{
				index++;
				operator.setLong(index, filter.getStartTime());
			}
			if(flags.get(2))
			{
				index++;
				operator.setLong(index, filter.getEndTime());
			}
			if(flags.get(3))
			{
				Iterator iterator = filter.getMessageTypes().iterator();
				while(iterator.hasNext())
				{
					String messageType = (String)iterator.next();
					index++;					
					operator.setInt(index, Integer.parseInt(messageType));
				}
			}
			if(flags.get(4))
			{
				// user name and nick name are matched against the same value
				index++;
				operator.setString(index, filter.getFromUserName());
				index++;
				operator.setString(index, filter.getFromUserName());
			}
			if(flags.get(5))
			{
				index++;
				operator.setString(index, filter.getFromUserIp());
			}
			if(flags.get(6))
			{
				index++;
				operator.setString(index, filter.getToUserName());
				index++;
				operator.setString(index, filter.getToUserName());
			}
			if(flags.get(7))
			{
				index++;
				operator.setString(index, filter.getToUserIp());
			}
			if(flags.get(8))
			{
				index++;
				operator.setString(index, filter.getKeyword());
			}
			ResultSet rs = operator.executeQuery();
			while(rs.next())
			{
				long roomId = rs.getLong("room_id");
				int messageType = rs.getInt("message_type");
				long dateTime = rs.getLong("date_time");
				String fromUserName = rs.getString("from_user_name");
				String fromUserNickName = rs.getString("from_user_nick_name");
				String fromUserIp = rs.getString("from_user_ip");
				String toUserName = rs.getString("to_user_name");
				String toUserNickName = rs.getString("to_user_nick_name");
				String toUserIp = rs.getString("to_user_ip");
				String message = rs.getString("message");
				// Every entry carries the group id and name of the session's room, a null third
				// argument, and the room id turned back into text.
				messageLogs.add(new MessageLogEntry(getRoom().getOwnerId(), getRoom().getGroupName(), null, String.valueOf(roomId), messageType, dateTime, fromUserName, fromUserNickName, fromUserIp, toUserName, toUserNickName, toUserIp, message));
			}
		}
		catch(Exception ex)
		{			
			TaskExecutor.getInstance().execute(new DelayLoggerTask(new LogSource(logger), "get message log list error: " + ex, 2));
			messageLogs.clear();
		}
		finally
		{
			operator.close();
		}
		return messageLogs;
	}

	/**
	 * Deletes message log rows with the same filter rules and binding order as getMessageLogs; a
	 * filter with nothing set deletes every message log of the group. Returns false when no row
	 * matched.
	 */
	public final boolean deleteMessageLogs(MessageLogQuery filter) 
	{
		boolean result = false;
		AbstractDBOperator operator = new AbstractDBOperator(connection);
		try
		{
			int index = 0;
			BitSet flags = new BitSet();
			int messageTypesCount = filter.getMessageTypes().size();
			StringBuffer buffer = new StringBuffer();
			buffer.append("delete from message_log where chat_group_id=?");
			if(filter.getRoomId() != null && filter.getRoomId().length() > 0)
			{
				flags.set(0, true);
				buffer.append(" and room_id=?");
			}
			if(filter.getStartTime() > 0L)
			{
				flags.set(1, true);
				buffer.append(" and date_time>=?");
			}
			if(filter.getEndTime() > 0L)
			{
				flags.set(2, true);
				buffer.append(" and date_time<=?");
			}
			if(messageTypesCount > 0)
			{
				flags.set(3, true);
				buffer.append(" and (");
				for(int i = 0; i < messageTypesCount; i++)
				{
					if(i == 0)
						buffer.append("message_type=?");
					else
						buffer.append(" or message_type=?");
				}
				buffer.append(")");
			}
			if(filter.getFromUserName() != null && filter.getFromUserName().length() > 0)
			{
				flags.set(4, true);
				buffer.append(" and (lower(from_user_name)=lower(?) or lower(from_user_nick_name)=lower(?))");
			}
			if(filter.getFromUserIp() != null && filter.getFromUserIp().length() > 0)
			{
				flags.set(5, true);
				buffer.append(" and from_user_ip=?");
			}
			if(filter.getToUserName() != null && filter.getToUserName().length() > 0)
			{
				flags.set(6, true);
				buffer.append(" and (lower(to_user_name)=lower(?) or lower(to_user_nick_name)=lower(?))");
			}
			if(filter.getToUserIp() != null && filter.getToUserIp().length() > 0)
			{
				flags.set(7, true);
				buffer.append(" and to_user_ip=?");
			}
			if(filter.getKeyword() != null && filter.getKeyword().length() > 0)
			{
				flags.set(8, true);
				buffer.append(" and lower(message) like lower(?)");
			}
			operator.prepare(buffer.toString());
			index++;
			operator.setLong(index, Long.parseLong(getRoom().getOwnerId()));
			if(flags.get(0))
			{
				index++;
				operator.setLong(index, Long.parseLong(filter.getRoomId()));
			}
			if(flags.get(1))
			{
				index++;
				operator.setLong(index, filter.getStartTime());
			}
			if(flags.get(2))
			{
				index++;
				operator.setLong(index, filter.getEndTime());
			}
			if(flags.get(3))
			{
				Iterator iterator = filter.getMessageTypes().iterator();
				while(iterator.hasNext())
				{
					String messageType = (String)iterator.next();
					index++;					
					operator.setInt(index, Integer.parseInt(messageType));
				}
			}
			if(flags.get(4))
			{
				// user name and nick name are matched against the same value
				index++;
				operator.setString(index, filter.getFromUserName());
				index++;
				operator.setString(index, filter.getFromUserName());
			}
			if(flags.get(5))
			{
				index++;
				operator.setString(index, filter.getFromUserIp());
			}
			if(flags.get(6))
			{
				index++;
				operator.setString(index, filter.getToUserName());
				index++;
				operator.setString(index, filter.getToUserName());
			}
			if(flags.get(7))
			{
				index++;
				operator.setString(index, filter.getToUserIp());
			}
			if(flags.get(8))
			{
				index++;
				operator.setString(index, filter.getKeyword());
			}
			result = operator.executeUpdate() > 0;
		}
		catch(Exception ex)
		{
			TaskExecutor.getInstance().execute(new DelayLoggerTask(new LogSource(logger), "delete message log error: " + ex, 2));
			return false;
		}
		finally
		{
			operator.close();
		}
		return result;
	}
	
	/**
	 * Queries this group's log with a Marker used as filter: its id is the inclusive start time,
	 * its version the inclusive end time, and its label a case-insensitive LIKE pattern; zero,
	 * negative or empty values disable that condition. Errors yield an empty list.
	 */
	public final ArrayList getGroupLogs(Marker filter) 
	{
		ArrayList groupLogs = new ArrayList();
		AbstractDBOperator operator = new AbstractDBOperator(connection);
		try
		{
			int index = 0;
			BitSet flags = new BitSet();
			StringBuffer buffer = new StringBuffer();
			buffer.append("select date_time,message from group_log where chat_group_id=?");
			if(filter.getId() > 0L)
			{
				flags.set(0, true);
				buffer.append(" and date_time>=?");
			}
			if(filter.getVersion() > 0L)
			{
				flags.set(1, true);
				buffer.append(" and date_time<=?");
			}
			if(filter.getLabel() != null && filter.getLabel().length() > 0)
			{
				flags.set(2, true);
				buffer.append(" and lower(message) like lower(?)");
			}
			operator.prepare(buffer.toString());
			index++;
			operator.setLong(index, Long.parseLong(getRoom().getOwnerId()));
			if(flags.get(0))
			{
				index++;
				operator.setLong(index, filter.getId());
			}
			if(flags.get(1))
			{
				index++;
				operator.setLong(index, filter.getVersion());
			}
			if(flags.get(2))
			{
				index++;
				operator.setString(index, filter.getLabel());
			}
			ResultSet rs = operator.executeQuery();
			while(rs.next())
			{
				long dateTime = rs.getLong("date_time");
				String message = rs.getString("message");
				groupLogs.add(new GroupLogEntry(getRoom().getOwnerId(), getRoom().getGroupName(), dateTime, message));
			}
		}
		catch(Exception ex)
		{			
			TaskExecutor.getInstance().execute(new DelayLoggerTask(new LogSource(logger), "get group log list error: " + ex, 2));
			groupLogs.clear();
		}
		finally
		{
			operator.close();
		}
		return groupLogs;		
	}

	/**
	 * Deletes group log rows with the same Marker filter as getGroupLogs; an empty filter deletes
	 * every group log row of the group.
	 */
	public final boolean deleteGroupLogs(Marker filter) 
	{
		boolean result = false;
		AbstractDBOperator operator = new AbstractDBOperator(connection);
		try
		{
			int index = 0;
			BitSet flags = new BitSet();
			StringBuffer buffer = new StringBuffer();
			buffer.append("delete from group_log where chat_group_id=?");
			if(filter.getId() > 0L)
			{
				flags.set(0, true);
				buffer.append(" and date_time>=?");
			}
			if(filter.getVersion() > 0L)
			{
				flags.set(1, true);
				buffer.append(" and date_time<=?");
			}
			if(filter.getLabel() != null && filter.getLabel().length() > 0)
			{
				flags.set(2, true);
				buffer.append(" and lower(message) like lower(?)");
			}
			operator.prepare(buffer.toString());
			index++;
			operator.setLong(index, Long.parseLong(getRoom().getOwnerId()));
			if(flags.get(0))
			{
				index++;
				operator.setLong(index, filter.getId());
			}
			if(flags.get(1))
			{
				index++;
				operator.setLong(index, filter.getVersion());
			}
			if(flags.get(2))
			{
				index++;
				operator.setString(index, filter.getLabel());
			}
			result = operator.executeUpdate() > 0;
		}
		catch(Exception ex)
		{
			TaskExecutor.getInstance().execute(new DelayLoggerTask(new LogSource(logger), "delete group log error: " + ex, 2));
			return false;
		}
		finally
		{
			operator.close();
		}
		return result;
	}
	
	/**
	 * Joins the license row's six fields with ";" in the order user name, email, domain, register
	 * date, duration, key, for example "name;mail;domain;123;456;key". No row or an error yields
	 * "", and a NULL text column appears as the text "null" because StringBuffer.append writes
	 * that for a null string.
	 */
	public final String getGroupLicense()
	{
		StringBuffer buffer = new StringBuffer();
		AbstractDBOperator operator = new AbstractDBOperator(connection);
		try
		{
			operator.prepare("select user_name,email,domain,register_date,duration,license_key from group_license where chat_group_id=?");
			operator.setLong(1, Long.parseLong(getRoom().getOwnerId()));
			ResultSet rs = operator.executeQuery();
			if(rs.next())
			{
				String userName = rs.getString("user_name");
				String email = rs.getString("email");
				String domain = rs.getString("domain");
				long registerDate = rs.getLong("register_date");
				long duration = rs.getLong("duration");
				String licenseKey = rs.getString("license_key");
				buffer.append(userName);
				buffer.append(";");
				buffer.append(email);
				buffer.append(";");
				buffer.append(domain);
				buffer.append(";");
				buffer.append(registerDate);
				buffer.append(";");
				buffer.append(duration);
				buffer.append(";");
				buffer.append(licenseKey);
			}
		}
		catch(Exception ex)
		{
			TaskExecutor.getInstance().execute(new DelayLoggerTask(new LogSource(logger), "get group license error: " + ex, 2));
			buffer = new StringBuffer();
		}
		finally
		{
			operator.close();
		}
		return buffer.toString();		
	}

	/**
	 * Reads this group's daily traffic rows between the task's start and end (bound as strings,
	 * inclusive through BETWEEN) in row-id order, each as a TextValue holding server id, user
	 * count and time. Errors yield an empty list.
	 */
	public final List getGroupTrafficDaily(GroupTrafficKind task) 
	{
		List dailies = new ArrayList();
		AbstractDBOperator operator = new AbstractDBOperator(connection);
		try
		{
			operator.prepare("SELECT server_id,user_count,date_time,group_traffic_daily_id FROM group_traffic_daily WHERE chat_group_id = ? AND date_time BETWEEN ? AND ? ORDER BY group_traffic_daily_id");
			operator.setLong(1, Long.parseLong(getRoom().getOwnerId()));
			operator.setString(2, task.getStartTime());
			operator.setString(3, task.getEndTime());
			ResultSet rs = operator.executeQuery();
			while(rs.next())
			{
				TextValue daily = new TextValue();
				daily.setValue(rs.getString("server_id"));
				daily.setUserCount(rs.getInt("user_count"));
				daily.setDateTime(rs.getLong("date_time"));
				rs.getLong("group_traffic_daily_id");
				dailies.add(daily);
			}
		}
		catch(Exception ex)
		{			
			TaskExecutor.getInstance().execute(new DelayLoggerTask(new LogSource(logger), "get group traffic daliy error: " + ex, 2));
			dailies.clear();
		}
		finally
		{
			operator.close();
		}
		return dailies;		
	}
	
	/**
	 * Same query and TextValue mapping as getGroupTrafficDaily, against the weekly table.
	 */
	public final List getGroupTrafficWeekly(GroupTrafficKind task) 
	{
		List weeks = new ArrayList();
		AbstractDBOperator operator = new AbstractDBOperator(connection);
		try
		{
			operator.prepare("SELECT server_id,user_count,date_time,group_traffic_weekly_id FROM group_traffic_weekly WHERE chat_group_id = ? AND date_time BETWEEN ? AND ? ORDER BY group_traffic_weekly_id");
			operator.setLong(1, Long.parseLong(getRoom().getOwnerId()));
			operator.setString(2, task.getStartTime());
			operator.setString(3, task.getEndTime());
			ResultSet rs = operator.executeQuery();
			while(rs.next())
			{
				TextValue daily = new TextValue();
				daily.setValue(rs.getString("server_id"));
				daily.setUserCount(rs.getInt("user_count"));
				daily.setDateTime(rs.getLong("date_time"));
				rs.getLong("group_traffic_weekly_id");
				weeks.add(daily);
			}
		}
		catch(Exception ex)
		{			
			TaskExecutor.getInstance().execute(new DelayLoggerTask(new LogSource(logger), "get group traffic weekly error: " + ex, 2));
			weeks.clear();
		}
		finally
		{
			operator.close();
		}
		return weeks;		
	}
	
	/**
	 * Same query and TextValue mapping as getGroupTrafficDaily, against the monthly table.
	 */
	public final List getGroupTrafficMonthly(GroupTrafficKind task) 
	{
		List months = new ArrayList();
		AbstractDBOperator operator = new AbstractDBOperator(connection);
		try
		{
			operator.prepare("SELECT server_id,user_count,date_time,group_traffic_monthly_id FROM group_traffic_monthly WHERE chat_group_id = ? AND date_time BETWEEN ? AND ? ORDER BY group_traffic_monthly_id");
			operator.setLong(1, Long.parseLong(getRoom().getOwnerId()));
			operator.setString(2, task.getStartTime());
			operator.setString(3, task.getEndTime());
			ResultSet rs = operator.executeQuery();
			while(rs.next())
			{
				TextValue daily = new TextValue();
				daily.setValue(rs.getString("server_id"));
				daily.setUserCount(rs.getInt("user_count"));
				daily.setDateTime(rs.getLong("date_time"));
				rs.getLong("group_traffic_monthly_id");
				months.add(daily);
			}
		}
		catch(Exception ex)
		{			
			TaskExecutor.getInstance().execute(new DelayLoggerTask(new LogSource(logger), "get group traffic monthly error: " + ex, 2));
			months.clear();
		}
		finally
		{
			operator.close();
		}
		return months;		
	}
	
	/**
	 * Same query and TextValue mapping as getGroupTrafficDaily, against the yearly table.
	 */
	public final List getGroupTrafficYearly(GroupTrafficKind task) 
	{
		List years = new ArrayList();
		AbstractDBOperator operator = new AbstractDBOperator(connection);
		try
		{
			operator.prepare("SELECT server_id,user_count,date_time,group_traffic_yearly_id FROM group_traffic_yearly WHERE chat_group_id = ? AND date_time BETWEEN ? AND ? ORDER BY group_traffic_yearly_id");
			operator.setLong(1, Long.parseLong(getRoom().getOwnerId()));
			operator.setString(2, task.getStartTime());
			operator.setString(3, task.getEndTime());
			ResultSet rs = operator.executeQuery();
			while(rs.next())
			{
				TextValue daily = new TextValue();
				daily.setValue(rs.getString("server_id"));
				daily.setUserCount(rs.getInt("user_count"));
				daily.setDateTime(rs.getLong("date_time"));
				rs.getLong("group_traffic_yearly_id");
				years.add(daily);
			}
		}
		catch(Exception ex)
		{			
			TaskExecutor.getInstance().execute(new DelayLoggerTask(new LogSource(logger), "get group traffic yearly error: " + ex, 2));
			years.clear();
		}
		finally
		{
			operator.close();
		}
		return years;		
	}
	
	/**
	 * Reads one room's daily traffic rows between the task's bounds, with the room id bound as
	 * text; each row becomes a DefaultHandler holding only user count and time. Errors yield an
	 * empty list.
	 */
	public final List getRoomTrafficDaily(RoomTrafficQuery task) 
	{
		List dailies = new ArrayList();
		AbstractDBOperator operator = new AbstractDBOperator(connection);
		try
		{
			operator.prepare("SELECT user_count,date_time,room_traffic_daily_id,room_id FROM room_traffic_daily WHERE chat_group_id = ? AND room_id = ? AND date_time BETWEEN ? AND ? ORDER BY room_traffic_daily_id");
			operator.setLong(1, Long.parseLong(getRoom().getOwnerId()));
			operator.setString(2, task.getRoomId());
			operator.setString(3, task.getStartTime());
			operator.setString(4, task.getEndTime());
			ResultSet rs = operator.executeQuery();
			while(rs.next())
			{
				DefaultHandler daily = new DefaultHandler();
				daily.setUserCount(rs.getInt("user_count"));
				daily.setDateTime(rs.getLong("date_time"));
				rs.getLong("room_traffic_daily_id");
				rs.getLong("room_id");
				dailies.add(daily);
			}
		}
		catch(Exception ex)
		{			
			TaskExecutor.getInstance().execute(new DelayLoggerTask(new LogSource(logger), "get room traffic daily error: " + ex, 2));
			dailies.clear();
		}
		finally
		{
			operator.close();
		}
		return dailies;		
	}
	
	/**
	 * Same as getRoomTrafficDaily against the weekly room table.
	 */
	public final List getRoomTrafficWeekly(RoomTrafficQuery task) 
	{
		List weeks = new ArrayList();
		AbstractDBOperator operator = new AbstractDBOperator(connection);
		try
		{
			operator.prepare("SELECT user_count,date_time,room_traffic_weekly_id,room_id FROM room_traffic_weekly WHERE chat_group_id = ? AND room_id = ? AND date_time BETWEEN ? AND ? ORDER BY room_traffic_weekly_id");
			operator.setLong(1, Long.parseLong(getRoom().getOwnerId()));
			operator.setString(2, task.getRoomId());
			operator.setString(3, task.getStartTime());
			operator.setString(4, task.getEndTime());
			ResultSet rs = operator.executeQuery();
			while(rs.next())
			{
				DefaultHandler daily = new DefaultHandler();
				daily.setUserCount(rs.getInt("user_count"));
				daily.setDateTime(rs.getLong("date_time"));
				rs.getLong("room_traffic_weekly_id");
				rs.getLong("room_id");
				weeks.add(daily);
			}
		}
		catch(Exception ex)
		{			
			TaskExecutor.getInstance().execute(new DelayLoggerTask(new LogSource(logger), "get room traffic weekly error: " + ex, 2));
			weeks.clear();
		}
		finally
		{
			operator.close();
		}
		return weeks;
	}
	
	/**
	 * Same as getRoomTrafficDaily against the monthly room table.
	 */
	public final List getRoomTrafficMonthly(RoomTrafficQuery task) 
	{
		List months = new ArrayList();
		AbstractDBOperator operator = new AbstractDBOperator(connection);
		try
		{
			operator.prepare("SELECT user_count,date_time,room_traffic_monthly_id,room_id FROM room_traffic_monthly WHERE chat_group_id = ? AND room_id = ? AND date_time BETWEEN ? AND ? ORDER BY room_traffic_monthly_id");
			operator.setLong(1, Long.parseLong(getRoom().getOwnerId()));
			operator.setString(2, task.getRoomId());
			operator.setString(3, task.getStartTime());
			operator.setString(4, task.getEndTime());
			ResultSet rs = operator.executeQuery();
			while(rs.next())
			{
				DefaultHandler daily = new DefaultHandler();
				daily.setUserCount(rs.getInt("user_count"));
				daily.setDateTime(rs.getLong("date_time"));
				rs.getLong("room_traffic_monthly_id");
				rs.getLong("room_id");
				months.add(daily);
			}
		}
		catch(Exception ex)
		{			
			TaskExecutor.getInstance().execute(new DelayLoggerTask(new LogSource(logger), "get room traffic monthly error: " + ex, 2));
			months.clear();
		}
		finally
		{
			operator.close();
		}
		return months;		
	}

	/**
	 * Same as getRoomTrafficDaily against the yearly room table.
	 */
	public final List getRoomTrafficYearly(RoomTrafficQuery task) 
	{
		List years = new ArrayList();
		AbstractDBOperator operator = new AbstractDBOperator(connection);
		try
		{
			operator.prepare("SELECT user_count,date_time,room_traffic_yearly_id,room_id FROM room_traffic_yearly WHERE chat_group_id = ? AND room_id = ? AND date_time BETWEEN ? AND ? ORDER BY room_traffic_yearly_id");
			operator.setLong(1, Long.parseLong(getRoom().getOwnerId()));
			operator.setString(2, task.getRoomId());
			operator.setString(3, task.getStartTime());
			operator.setString(4, task.getEndTime());
			ResultSet rs = operator.executeQuery();
			while(rs.next())
			{
				DefaultHandler daily = new DefaultHandler();
				daily.setUserCount(rs.getInt("user_count"));
				daily.setDateTime(rs.getLong("date_time"));
				rs.getLong("room_traffic_yearly_id");
				rs.getLong("room_id");
				years.add(daily);
			}
		}
		catch(Exception ex)
		{			
			TaskExecutor.getInstance().execute(new DelayLoggerTask(new LogSource(logger), "get room traffic yearly error: " + ex, 2));
			years.clear();
		}
		finally
		{
			operator.close();
		}
		return years;		
	}

	/**
	 * Deletes this group's yearly traffic rows strictly older than startTime; a row stamped
	 * exactly at startTime stays. False when nothing was deleted.
	 */
	public final boolean deleteGroupTrafficYearly(long startTime) 
	{
		boolean result = false;
		AbstractDBOperator operator = new AbstractDBOperator(connection);
		try
		{
			operator.prepare("DELETE FROM group_traffic_yearly WHERE chat_group_id=? and date_time < ?");
			operator.setLong(1, Long.parseLong(getRoom().getOwnerId()));
			operator.setLong(2, startTime);
			result = operator.executeUpdate() > 0;
		}
		catch(Exception ex)
		{
			TaskExecutor.getInstance().execute(new DelayLoggerTask(new LogSource(logger), "delete group traffic yearly error: " + ex, 2));
			return false;
		}
		finally
		{
			operator.close();
		}
		return result;		
	}
	
	/**
	 * Deletes this group's monthly traffic rows with date_time strictly below startTime.
	 */
	public final boolean deleteGroupTrafficMonthly(long startTime) 
	{
		boolean result = false;
		AbstractDBOperator operator = new AbstractDBOperator(connection);
		try
		{
			operator.prepare("DELETE FROM group_traffic_monthly WHERE chat_group_id=? and date_time < ?");
			operator.setLong(1, Long.parseLong(getRoom().getOwnerId()));
			operator.setLong(2, startTime);
			result = operator.executeUpdate() > 0;
		}
		catch(Exception ex)
		{
			TaskExecutor.getInstance().execute(new DelayLoggerTask(new LogSource(logger), "delete group traffic monthly error: " + ex, 2));
			return false;
		}
		finally
		{
			operator.close();
		}
		return result;		
	}
	
	/**
	 * Deletes this group's weekly traffic rows with date_time strictly below startTime.
	 */
	public final boolean deleteGroupTrafficWeekly(long startTime) 
	{
		boolean result = false;
		AbstractDBOperator operator = new AbstractDBOperator(connection);
		try
		{
			operator.prepare("DELETE FROM group_traffic_weekly WHERE chat_group_id=? and date_time < ?");
			operator.setLong(1, Long.parseLong(getRoom().getOwnerId()));
			operator.setLong(2, startTime);
			result = operator.executeUpdate() > 0;
		}
		catch(Exception ex)
		{
			TaskExecutor.getInstance().execute(new DelayLoggerTask(new LogSource(logger), "delete group traffic weekly error: " + ex, 2));
			return false;
		}
		finally
		{
			operator.close();
		}
		return result;		
	}
	
	/**
	 * Deletes this group's daily traffic rows with date_time strictly below startTime.
	 */
	public final boolean deleteGroupTrafficDaily(long startTime) 
	{
		boolean result = false;
		AbstractDBOperator operator = new AbstractDBOperator(connection);
		try
		{
			operator.prepare("DELETE FROM group_traffic_daily WHERE chat_group_id=? and date_time < ?");
			operator.setLong(1, Long.parseLong(getRoom().getOwnerId()));
			operator.setLong(2, startTime);
			result = operator.executeUpdate() > 0;
		}
		catch(Exception ex)
		{
			TaskExecutor.getInstance().execute(new DelayLoggerTask(new LogSource(logger), "delete group traffic daily error: " + ex, 2));
			return false;
		}
		finally
		{
			operator.close();
		}
		return result;		
	}
	
	/**
	 * Deletes this group's yearly room traffic rows, for all rooms, with date_time strictly below
	 * startTime.
	 */
	public final boolean deleteRoomTrafficYearly(long startTime) 
	{
		boolean result = false;
		AbstractDBOperator operator = new AbstractDBOperator(connection);
		try
		{
			operator.prepare("DELETE FROM room_traffic_yearly WHERE chat_group_id=? and date_time < ?");
			operator.setLong(1, Long.parseLong(getRoom().getOwnerId()));
			operator.setLong(2, startTime);
			result = operator.executeUpdate() > 0;
		}
		catch(Exception ex)
		{
			TaskExecutor.getInstance().execute(new DelayLoggerTask(new LogSource(logger), "delete room traffic yearly error: " + ex, 2));
			return false;
		}
		finally
		{
			operator.close();
		}
		return result;		
	}
	
	/**
	 * Deletes this group's daily room traffic rows, for all rooms, with date_time strictly below
	 * startTime.
	 */
	public final boolean deleteRoomTrafficDaily(long startTime) 
	{
		boolean result = false;
		AbstractDBOperator operator = new AbstractDBOperator(connection);
		try
		{
			operator.prepare("DELETE FROM room_traffic_daily WHERE chat_group_id=? and date_time < ?");
			operator.setLong(1, Long.parseLong(getRoom().getOwnerId()));
			operator.setLong(2, startTime);
			result = operator.executeUpdate() > 0;
		}
		catch(Exception ex)
		{
			TaskExecutor.getInstance().execute(new DelayLoggerTask(new LogSource(logger), "delete room traffic daily error: " + ex, 2));
			return false;
		}
		finally
		{
			operator.close();
		}
		return result;		
	}
	
	/**
	 * Deletes this group's weekly room traffic rows, for all rooms, with date_time strictly below
	 * startTime.
	 */
	public final boolean deleteRoomTrafficWeekly(long startTime) 
	{
		boolean result = false;
		AbstractDBOperator operator = new AbstractDBOperator(connection);
		try
		{
			operator.prepare("DELETE FROM room_traffic_weekly WHERE chat_group_id=? and date_time < ?");
			operator.setLong(1, Long.parseLong(getRoom().getOwnerId()));
			operator.setLong(2, startTime);
			result = operator.executeUpdate() > 0;
		}
		catch(Exception ex)
		{
			TaskExecutor.getInstance().execute(new DelayLoggerTask(new LogSource(logger), "delete room traffic weekly error: " + ex, 2));
			return false;
		}
		finally
		{
			operator.close();
		}
		return result;		
	}
	
	/**
	 * Deletes this group's monthly room traffic rows, for all rooms, with date_time strictly below
	 * startTime.
	 */
	public final boolean deleteRoomTrafficMonthly(long startTime) 
	{
		boolean result = false;
		AbstractDBOperator operator = new AbstractDBOperator(connection);
		try
		{
			operator.prepare("DELETE FROM room_traffic_monthly WHERE chat_group_id=? and date_time < ?");
			operator.setLong(1, Long.parseLong(getRoom().getOwnerId()));
			operator.setLong(2, startTime);
			result = operator.executeUpdate() > 0;
		}
		catch(Exception ex)
		{
			TaskExecutor.getInstance().execute(new DelayLoggerTask(new LogSource(logger), "delete room traffic monthly error: " + ex, 2));
			return false;
		}
		finally
		{
			operator.close();
		}
		return result;		
	}
	
	/**
	 * Records this server's user count for the group at date_time with insert-then-update on the
	 * same operator: any exception from the insert, such as a constraint rejecting a second row
	 * for that moment, switches to an UPDATE of the row with the same server, group and time. If
	 * the update also throws, the outer catch returns false.
	 */
	public final boolean addGroupTrafficDaily(int user_count, long date_time) 
	{
		boolean result = false;
		AbstractDBOperator operator = new AbstractDBOperator(connection);
		try
		{
			operator.prepare("INSERT INTO group_traffic_daily(server_id,chat_group_id,user_count,date_time) VALUES(?,?,?,?)");
			operator.setString(1, JChatServerConfig.getServerSettings().getName());
			operator.setLong(2, Long.parseLong(getRoom().getOwnerId()));
			operator.setInt(3, user_count);
			operator.setLong(4, date_time);
			try
			{
				result = operator.executeUpdate() > 0;
			}
			catch(Exception ex)
			{
				operator.prepare("update group_traffic_daily set user_count=? where server_id=? and chat_group_id=? and date_time=?");
				operator.setInt(1, user_count);
				operator.setString(2, JChatServerConfig.getServerSettings().getName());
				operator.setLong(3, Long.parseLong(getRoom().getOwnerId()));
				operator.setLong(4, date_time);
				result = operator.executeUpdate() > 0;
			}
		}
		catch(Exception ex)
		{
			TaskExecutor.getInstance().execute(new DelayLoggerTask(new LogSource(logger), "add group traffic daily error: " + ex, 2));
			return false;
		}
		finally
		{
			operator.close();
		}
		return result;		
	}
	
	/**
	 * Averages the group_traffic_daily rows of this server and group from the 30 minutes before
	 * date_time (1000 * 60 * 30 = 1,800,000 ms, start inclusive, end exclusive) and stores the
	 * rounded-up average in the weekly table, with the same insert-then-update fallback as the
	 * daily method.
	 */
	public final boolean addGroupTrafficWeekly(long date_time) 
	{
		boolean result = false;
		AbstractDBOperator operator = new AbstractDBOperator(connection);
		try
		{
			operator.prepare("SELECT sum(user_count) FROM group_traffic_daily WHERE server_id=? AND chat_group_id=? AND date_time>=? AND date_time<?");
			operator.setString(1, JChatServerConfig.getServerSettings().getName());
			operator.setLong(2, Long.parseLong(getRoom().getOwnerId()));
			operator.setLong(3, date_time - 1000L * 60 * 30);
			operator.setLong(4, date_time);
			ResultSet rs = operator.executeQuery();
			int userCount = 0;
			if(rs.next())
			{
				// SUM over no rows is SQL NULL, which getInt returns as 0; holding the value in a
				// double keeps the division below from truncating.
				double sum = rs.getInt(1);
				// The sum is divided by 6 and rounded up: a sum of 25 gives ceil(4.17) = 5.
				userCount = (int)Math.ceil(sum / 6);
			}
			// A zero average skips the write and the method returns false.
			if(userCount > 0)
			{
				operator.prepare("INSERT INTO group_traffic_weekly(server_id,chat_group_id,user_count,date_time) VALUES(?,?,?,?)");
				operator.setString(1, JChatServerConfig.getServerSettings().getName());
				operator.setLong(2, Long.parseLong(getRoom().getOwnerId()));
				operator.setInt(3, userCount);
				operator.setLong(4, date_time);
				try
				{
					result = operator.executeUpdate() > 0;
				}
				catch(Exception ex)
				{
					operator.prepare("update group_traffic_weekly set user_count=? where server_id=? and chat_group_id=? and date_time=?");
					operator.setInt(1, userCount);
					operator.setString(2, JChatServerConfig.getServerSettings().getName());
					operator.setLong(3, Long.parseLong(getRoom().getOwnerId()));
					operator.setLong(4, date_time);
					result = operator.executeUpdate() > 0;
				}
			}
		}
		catch(Exception ex)
		{
			TaskExecutor.getInstance().execute(new DelayLoggerTask(new LogSource(logger), "add group traffic weekly error: " + ex, 2));
			return false;
		}
		finally
		{
			operator.close();
		}
		return result;		
	}
	
	/**
	 * Same as addGroupTrafficWeekly, but the window reaches back 2 hours (7,200,000 ms) and the
	 * divisor is 24: a sum of 50 gives ceil(2.08) = 3, stored in the monthly table.
	 */
	public final boolean addGroupTrafficMonthly(long date_time) 
	{
		boolean result = false;
		AbstractDBOperator operator = new AbstractDBOperator(connection);
		try
		{
			operator.prepare("SELECT sum(user_count) FROM group_traffic_daily WHERE server_id=? AND chat_group_id=? AND date_time>=? AND date_time<?");
			operator.setString(1, JChatServerConfig.getServerSettings().getName());
			operator.setLong(2, Long.parseLong(getRoom().getOwnerId()));
			operator.setLong(3, date_time - 1000L * 60 * 60 * 2);
			operator.setLong(4, date_time);
			ResultSet rs = operator.executeQuery();
			int userCount = 0;
			if(rs.next())
			{
				double sum = rs.getInt(1);
				userCount = (int)Math.ceil(sum / 24);
			}
			if(userCount > 0)
			{
				operator.prepare("INSERT INTO group_traffic_monthly(server_id,chat_group_id,user_count,date_time) VALUES(?,?,?,?)");
				operator.setString(1, JChatServerConfig.getServerSettings().getName());
				operator.setLong(2, Long.parseLong(getRoom().getOwnerId()));
				operator.setInt(3, userCount);
				operator.setLong(4, date_time);
				try
				{
					result = operator.executeUpdate() > 0;
				}
				catch(Exception ex)
				{
					operator.prepare("update group_traffic_monthly set user_count=? where server_id=? and chat_group_id=? and date_time=?");
					operator.setInt(1, userCount);
					operator.setString(2, JChatServerConfig.getServerSettings().getName());
					operator.setLong(3, Long.parseLong(getRoom().getOwnerId()));
					operator.setLong(4, date_time);
					result = operator.executeUpdate() > 0;
				}
			}
		}
		catch(Exception ex)
		{
			TaskExecutor.getInstance().execute(new DelayLoggerTask(new LogSource(logger), "add group traffic monthly error: " + ex, 2));
			return false;
		}
		finally
		{
			operator.close();
		}
		return result;		
	}
	
	/**
	 * Same as addGroupTrafficWeekly, but the window reaches back 24 hours (86,400,000 ms) and the
	 * divisor is 288: a sum of 600 gives ceil(2.08) = 3, stored in the yearly table.
	 */
	public final boolean addGroupTrafficYearly(long date_time) 
	{
		boolean result = false;
		AbstractDBOperator operator = new AbstractDBOperator(connection);
		try
		{
			operator.prepare("SELECT sum(user_count) FROM group_traffic_daily WHERE server_id=? AND chat_group_id=? AND date_time>=? AND date_time<?");
			operator.setString(1, JChatServerConfig.getServerSettings().getName());
			operator.setLong(2, Long.parseLong(getRoom().getOwnerId()));
			operator.setLong(3, date_time - 1000L * 60 * 60 * 24);
			operator.setLong(4, date_time);
			ResultSet rs = operator.executeQuery();
			int userCount = 0;
			if(rs.next())
			{
				double sum = rs.getInt(1);
				userCount = (int)Math.ceil(sum / 288);
			}
			if(userCount > 0)
			{
				operator.prepare("INSERT INTO group_traffic_yearly(server_id,chat_group_id,user_count,date_time) VALUES(?,?,?,?)");
				operator.setString(1, JChatServerConfig.getServerSettings().getName());
				operator.setLong(2, Long.parseLong(getRoom().getOwnerId()));
				operator.setInt(3, userCount);
				operator.setLong(4, date_time);
				try
				{
					result = operator.executeUpdate() > 0;
				}
				catch(Exception ex)
				{
					operator.prepare("update group_traffic_yearly set user_count=? where server_id=? and chat_group_id=? and date_time=?");
					operator.setInt(1, userCount);
					operator.setString(2, JChatServerConfig.getServerSettings().getName());
					operator.setLong(3, Long.parseLong(getRoom().getOwnerId()));
					operator.setLong(4, date_time);
					result = operator.executeUpdate() > 0;
				}
			}
		}
		catch(Exception ex)
		{
			TaskExecutor.getInstance().execute(new DelayLoggerTask(new LogSource(logger), "add group traffic yearly error: " + ex, 2));
			return false;
		}
		finally
		{
			operator.close();
		}
		return result;		
	}
	
	/**
	 * Records the room's current user counter for this group and room at date_time, falling back
	 * to an UPDATE of the matching row when the insert throws; the room id must parse as a long.
	 */
	public final boolean addRoomTrafficDaily(ChatRoom2 room, long date_time) 
	{
		boolean result = false;
		AbstractDBOperator operator = new AbstractDBOperator(connection);
		try
		{
			operator.prepare("INSERT INTO room_traffic_daily (chat_group_id,room_id,user_count,date_time) VALUES(?,?,?,?)");
			operator.setLong(1, Long.parseLong(getRoom().getOwnerId()));
			operator.setLong(2, Long.parseLong(room.getRoomId()));
			operator.setInt(3, room.getUserCounter());
			operator.setLong(4, date_time);
			try
			{
				result = operator.executeUpdate() > 0;
			}
			catch(Exception ex)
			{
				operator.prepare("update room_traffic_daily set user_count=? where chat_group_id=? and room_id=? and date_time=?");
				operator.setInt(1, room.getUserCounter());
				operator.setLong(2, Long.parseLong(getRoom().getOwnerId()));
				operator.setLong(3, Long.parseLong(room.getRoomId()));
				operator.setLong(4, date_time);
				result = operator.executeUpdate() > 0;
			}
		}
		catch(Exception ex)
		{
			TaskExecutor.getInstance().execute(new DelayLoggerTask(new LogSource(logger), "add room traffic daily error: " + ex, 2));
			return false;
		}
		finally
		{
			operator.close();
		}
		return result;		
	}
	
	/**
	 * Averages the room's daily rows from the 30 minutes before date_time, divided by 6 and
	 * rounded up, into the weekly room table with insert-then-update; a zero average writes
	 * nothing and returns false.
	 */
	public final boolean addRoomTrafficWeekly(ChatRoom2 room, long date_time) 
	{
		boolean result = false;
		AbstractDBOperator operator = new AbstractDBOperator(connection);
		try
		{
			operator.prepare("SELECT sum(user_count) FROM room_traffic_daily WHERE chat_group_id=? AND room_id=? AND date_time>=? AND date_time<?");
			operator.setLong(1, Long.parseLong(getRoom().getOwnerId()));
			operator.setLong(2, Long.parseLong(room.getRoomId()));
			operator.setLong(3, date_time - 1000L * 60 * 30);
			operator.setLong(4, date_time);
			ResultSet rs = operator.executeQuery();
			int userCount = 0;
			if(rs.next())
			{
				double sum = rs.getInt(1);
				userCount = (int)Math.ceil(sum / 6);
			}
			if(userCount > 0)
			{
				operator.prepare("INSERT INTO room_traffic_weekly(chat_group_id,room_id,user_count,date_time) VALUES(?,?,?,?)");
				operator.setLong(1, Long.parseLong(getRoom().getOwnerId()));
				operator.setLong(2, Long.parseLong(room.getRoomId()));
				operator.setInt(3, userCount);
				operator.setLong(4, date_time);
				try
				{
					result = operator.executeUpdate() > 0;
				}
				catch(Exception ex)
				{
					operator.prepare("update room_traffic_weekly set user_count=? where chat_group_id=? and room_id=? and date_time=?");
					operator.setInt(1, userCount);
					operator.setLong(2, Long.parseLong(getRoom().getOwnerId()));
					operator.setLong(3, Long.parseLong(room.getRoomId()));
					operator.setLong(4, date_time);
					result = operator.executeUpdate() > 0;
				}
			}
		}
		catch(Exception ex)
		{
			TaskExecutor.getInstance().execute(new DelayLoggerTask(new LogSource(logger), "add room traffic weekly error: " + ex, 2));
			return false;
		}
		finally
		{
			operator.close();
		}
		return result;		
	}
	
	/**
	 * Averages the room's daily rows from the 2 hours before date_time, divided by 24 and rounded
	 * up, into the monthly room table; for a sum of 30 that is ceil(1.25) = 2.
	 */
	public final boolean addRoomTrafficMonthly(ChatRoom2 room, long date_time) 
	{
		boolean result = false;
		AbstractDBOperator operator = new AbstractDBOperator(connection);
		try
		{
			operator.prepare("SELECT sum(user_count) FROM room_traffic_daily WHERE chat_group_id=? AND room_id=? AND date_time>=? AND date_time<?");
			operator.setLong(1, Long.parseLong(getRoom().getOwnerId()));
			operator.setLong(2, Long.parseLong(room.getRoomId()));
			operator.setLong(3, date_time - 1000L * 60 * 60 * 2);
			operator.setLong(4, date_time);
			ResultSet rs = operator.executeQuery();
			int userCount = 0;
			if(rs.next())
			{
				double sum = rs.getInt(1);
				userCount = (int)Math.ceil(sum / 24);
			}
			if(userCount > 0)
			{
				operator.prepare("INSERT INTO room_traffic_monthly(chat_group_id,room_id,user_count,date_time) VALUES(?,?,?,?)");
				operator.setLong(1, Long.parseLong(getRoom().getOwnerId()));
				operator.setLong(2, Long.parseLong(room.getRoomId()));
				operator.setInt(3, userCount);
				operator.setLong(4, date_time);
				try
				{
					result = operator.executeUpdate() > 0;
				}
				catch(Exception ex)
				{
					operator.prepare("update room_traffic_monthly set user_count=? where chat_group_id=? and room_id=? and date_time=?");
					operator.setInt(1, userCount);
					operator.setLong(2, Long.parseLong(getRoom().getOwnerId()));
					operator.setLong(3, Long.parseLong(room.getRoomId()));
					operator.setLong(4, date_time);
					result = operator.executeUpdate() > 0;
				}
			}
		}
		catch(Exception ex)
		{
			TaskExecutor.getInstance().execute(new DelayLoggerTask(new LogSource(logger), "add room traffic monthly error: " + ex, 2));
			return false;
		}
		finally
		{
			operator.close();
		}
		return result;		
	}
	
	/**
	 * Averages the room's daily rows from the 24 hours before date_time, divided by 288 and
	 * rounded up, into the yearly room table; any sum from 1 to 288 stores 1.
	 */
	public final boolean addRoomTrafficYearly(ChatRoom2 room, long date_time) 
	{
		boolean result = false;
		AbstractDBOperator operator = new AbstractDBOperator(connection);
		try
		{
			operator.prepare("SELECT sum(user_count) FROM room_traffic_daily WHERE chat_group_id=? AND room_id=? AND date_time>=? AND date_time<?");
			operator.setLong(1, Long.parseLong(getRoom().getOwnerId()));
			operator.setLong(2, Long.parseLong(room.getRoomId()));
			operator.setLong(3, date_time - 1000L * 60 * 60 * 24);
			operator.setLong(4, date_time);
			ResultSet rs = operator.executeQuery();
			int userCount = 0;
			if(rs.next())
			{
				double sum = rs.getInt(1);
				userCount = (int)Math.ceil(sum / 288);
			}
			if(userCount > 0)
			{
				operator.prepare("INSERT INTO room_traffic_yearly(chat_group_id,room_id,user_count,date_time) VALUES(?,?,?,?)");
				operator.setLong(1, Long.parseLong(getRoom().getOwnerId()));
				operator.setLong(2, Long.parseLong(room.getRoomId()));
				operator.setInt(3, userCount);
				operator.setLong(4, date_time);
				try
				{
					result = operator.executeUpdate() > 0;
				}
				catch(Exception ex)
				{
					operator.prepare("update room_traffic_yearly set user_count=? where chat_group_id=? and room_id=? and date_time=?");
					operator.setInt(1, userCount);
					operator.setLong(2, Long.parseLong(getRoom().getOwnerId()));
					operator.setLong(3, Long.parseLong(room.getRoomId()));
					operator.setLong(4, date_time);
					result = operator.executeUpdate() > 0;
				}
			}
		}
		catch(Exception ex)
		{
			TaskExecutor.getInstance().execute(new DelayLoggerTask(new LogSource(logger), "add room traffic yearly error: " + ex, 2));
			return false;
		}
		finally
		{
			operator.close();
		}
		return result;		
	}

	// Rethrows the original throwable without wrapping it or declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
	{
		// At the call site T is inferred as RuntimeException, so the compiler accepts throwing a
		// checked exception; the unchecked cast is erased at run time and the original object
		// propagates. The RuntimeException return type only lets callers write "throw
		// sneakyThrow(ex)" so their branch ends for the compiler.
		throw (T) thrown;
	}
}
