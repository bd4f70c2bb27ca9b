/*
 * Supplies the ServerVerifier hooks for a chat group. The cached text comes from the group's
 * server link, and parseConfig turns one semicolon-separated record into a RoomInfo. The network
 * check returns the details unchanged, and the worker start does nothing.
 */
package unnamed;

import com.alsara.jchat.JChatServerConfig;

public final class RecordParser
	extends
		ServerVerifier
{
	private ChatGroup session;
	
	public RecordParser(final ChatGroup source)
	{
		this.session = source;
	}
	
	@Override
	protected final String readCacheFile()
	{
		// The text is fetched from the server link on each call rather than read from a file.
		return this.session.getServerLink().getAllGroups();
	}
	
	@Override
	protected final RoomInfo parseConfig(final String path)
	{
		// Expects at least six fields in order: title, author, promo, endToken, userToken and
		// mask. Fewer fields, or non-numeric tokens, make this method throw.
		final String parts[] = path.split(";");
		final String title = parts[0];
		final String author = parts[1];
		final String promo = parts[2];
		final long endToken = Long.parseLong(parts[3]);
		final long userToken = Long.parseLong(parts[4]);
		final String mask = parts[5];
		
		int offset = 0;
		final int stopAt = mask.length();
		final RoomInfo details = new RoomInfo();
		// License details fill the version, description and host name first; the record's promo
		// field then overwrites the host name.
		details.setVersion(JChatServerConfig.getLicense().getDetails().getVersion());
		details.setDescription(JChatServerConfig.getLicense().getDetails().getDescription());
		details.setHostName(JChatServerConfig.getLicense().getDetails().getHostName());
		details.setPassword(mask);
		details.setTitle(title);
		details.setAuthor(author);
		details.setHostName(promo);
		details.setTimestamp(endToken);
		details.setIdleLimit(userToken);
		// The mask begins with two four-digit numbers, status then rank. These are followed by
		// one-character flags at fixed positions 8 to 21, where '1' means set. The mask must be at
		// least 22 characters long, or substring throws.
		offset += 4;
		details.setStatus(Integer.parseInt(mask.substring(0,4)));
		offset += 4;
		details.setRank(Integer.parseInt(mask.substring(4,8)));
		offset += 1;
		details.setEnabled(
				(mask.substring(8,9).equalsIgnoreCase("1")));
		offset += 1;
		details.setVisible(
				(mask.substring(9,10).equalsIgnoreCase("1")));
		details.setVisible(true);
		offset += 1;
		details.setMuted(
				(mask.substring(10,11).equalsIgnoreCase("1")));
		offset += 1;
		details.setHidden(
				(mask.substring(11,12).equalsIgnoreCase("1")));
		offset += 1;
		details.setLoggedIn(
				(mask.substring(12,13).equalsIgnoreCase("1")));
		offset += 1;
		details.setLocked(
				(mask.substring(13,14).equalsIgnoreCase("1")));
		offset += 1;
		details.setAdmin(
				(mask.substring(14,15).equalsIgnoreCase("1")));
		offset += 1;
		details.setPinned(
				(mask.substring(15,16).equalsIgnoreCase("1")));
		offset += 1;
		details.setStarred(
				(mask.substring(16,17).equalsIgnoreCase("1")));
		offset += 1;
		details.setArchived(
				(mask.substring(17,18).equalsIgnoreCase("1")));
		offset += 1;
		details.setDeleted(
				(mask.substring(18,19).equalsIgnoreCase("1")));
		offset += 1;
		details.setJoined(
				(mask.substring(19,20).equalsIgnoreCase("1")));
		offset += 1;
		details.setBanned(
				(mask.substring(20,21).equalsIgnoreCase("1")));
		offset += 1;
		details.setReported(
				(mask.substring(21,22).equalsIgnoreCase("1")));
		// Positions 22 and 23 are optional. offset is 22 after the reported flag and 23 once
		// indexed is read, and it chooses the position for shared. So a 24-character mask sets
		// indexed from position 22 and shared from 23, a 23-character mask sets only indexed, and
		// a 22-character mask sets neither.
		if (22 < stopAt)
		{
			offset += 1;
			details.setIndexed(
					(mask.substring(22,23).equalsIgnoreCase("1")));
		}
		if (offset < stopAt)
		{
			details.setShared(
				(mask.substring(offset++,offset).equalsIgnoreCase("1")));
		}
		details.setOpen(false);
		return details;
	}
	
	@Override
	protected final RoomInfo checkNetwork(final RoomInfo details)
	{
		return details;
	}
	
	@Override
	protected final void startWorker()
	{
		//Empty Method
	}
}
