/*
 * Upload handler for group files. The multipart request is parsed, checked by a JPEG file filter
 * and stored under the data path, in a folder named by the group's date format for today. The
 * group is named by request param "g". Uploads are permitted when that group's settings grant
 * upload or monitor permission, and isAcceptedType lets every upload through.
 */
package unnamed;

import java.util.Date;

import org.apache.asyncweb.common.HttpRequest;

import com.alsara.jchat.JChatServerConfig;

public final class GroupPageHandler extends FileUploadHandler
{
	public GroupPageHandler(String dataPath, int filterType)
	{
		super(new MultipartParser(), new JpegFileFilter(filterType), dataPath);
	}

	@Override
	protected final String getTargetPath(HttpRequest request, ResultEnvelope result)
	{
		// The path is dataPath, separator, today's folder, separator and the bare file name. For
		// example, "up", folder "F" and name "a/b.jpg" give "up/F/b.jpg" where the separator is
		// "/".
		String name = baseName(result.getName());
		String groupName = request.getParameter("g").trim();
		ChatGroup group = ChatGroup.getGroup(groupName);
		DateFormatter settings = group.getRoomConfig();
		String todayFolder = settings.formatDate(new Date());

		StringBuffer folderPath = new StringBuffer();
		folderPath.append(dataPath).append(JChatServerConfig.fileSeparator).append(todayFolder);
		// The day folder path is passed to checkDataPath before the file path is built on top of
		// it.
		checkDataPath(folderPath.toString());

		StringBuffer file = new StringBuffer();
		file.append(folderPath).append(JChatServerConfig.fileSeparator).append(name);
		return file.toString();
	}

	/**
	 * Strips everything up to the last '/' or '\', so "x\y/z.jpg" becomes "z.jpg". "." and ".."
	 * become empty, and null stays null.
	 */
	private static String baseName(String name)
	{
		if (name == null)
		{
			return null;
		}
		int cut = Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\'));
		String base = cut >= 0 ? name.substring(cut + 1) : name;
		if (base.equals(".") || base.equals(".."))
		{
			return "";
		}
		return base;
	}

	@Override
	protected final boolean isPermitted(HttpRequest request)
	{
		String name = request.getParameter("g").trim();
		ChatGroup group = ChatGroup.getGroup(name);
		if (group != null)
		{
			RoomSettings settings = group.getEventBus();
			if (settings.hasUploadPermission() || settings.hasMonitorPermission())
			{
				return true;
			}
		}
		return false;
	}

	@Override
	protected final boolean isAcceptedType(HttpRequest request, ResultEnvelope upload)
	{
		return true;
	}
}
