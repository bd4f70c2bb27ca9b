package unnamed;

import java.util.ArrayList;

/**
 * 文件传输配置类
 *
 */
public final class FileTransferConfig extends FlagState
{
	private String uploadURL = "";
	private String downloadURL = "";
	private int maxFileSize = 1024;
	private String permission = "11111";
	private String acceptedExtensions = "*.*";
	private Predicate filter;
	
	/**
	 * 构造函数
	 */
	public FileTransferConfig()
	{
		// By default transfer is disabled, the size limit is 1024 and all extensions are accepted.
		this(false, "", "", 1024, "11111", "*.*");
	}
	
	/**
	 * 构造函数
	 * 
	 * @param enable			是否启用文件传输功能
	 * @param uploadURL			文件上传URL
	 * @param downloadURL		文件下载URL
	 * @param maxSize			允许上传的文件最大尺寸
	 * @param permission		文件传输限制权限
	 * @param acceptedExts		接受的后缀名过滤
	 */
	public FileTransferConfig(boolean enable, String uploadURL, String downloadURL, int maxSize,
			String permission, String acceptedExts)
	{
		this.setEnabled(enable);
		this.uploadURL = uploadURL;
		this.downloadURL = downloadURL;
		this.maxFileSize = maxSize;
		this.permission = permission;
		this.acceptedExtensions = acceptedExts;
		boolean all = false;
		{
			ArrayList<String> exts = new ArrayList<String>(); 
			String[] array = acceptedExtensions.split(",");
			for (int i = 0; i < array.length; ++i)
			{
				String ext = array[i].trim();
				if (ext.equals("*") || ext.equals("*.*"))
				{
					all = true;
					break;
				}
				else
					exts.add(ext);
			}
			if (all)
				this.filter = new ExtensionFilter(maxFileSize, null);
			else
				this.filter = new ExtensionFilter(maxFileSize, exts);
		}
	}
	
	/**
	 * 获取允许上传的文件最大尺寸
	 * 
	 * @return	文件最大尺寸
	 */
	public final int getMaxFileSize()
	{
		return maxFileSize;
	}
	
	/**
	 * 获取文件传输限制权限
	 * 
	 * @return	文件传输限制权限
	 */
	public final String getPermission()
	{
		return permission;
	}
	
	/**
	 * 获取文件上传URL
	 * 
	 * @return	文件上传URL
	 */
	public final String getUploadURL()
	{
		return uploadURL;
	}

	/**
	 * 获取文件下载URL
	 * 
	 * @return	文件下载URL
	 */
	public final String getDownloadURL()
	{
		return downloadURL;
	}

	/**
	 * 获取接受的后缀名过滤
	 * 
	 * @return	后缀名过滤
	 */
	public final String getAcceptedExtensions()
	{
		return acceptedExtensions;
	}

	/**
	 * 获取文件名过滤器
	 * 
	 * @return	文件名过滤器
	 */
	public final Predicate getFilter()
	{
		return filter;
	}

	/**
	 * 转换为配置信息项
	 * 
	 * @return							配置信息项
	 */
	public final Message2 toConfigEntry()
	{
		Message2 message = new Message2("file-transfer");
		// Enabled is written as "On" or "Off", not as a boolean.
		message.addParam("enable", (this.isEnabled() ? "On" : "Off"));
		message.addParam("uploadURL", this.uploadURL);
		message.addParam("downloadURL", this.downloadURL);
		message.addParam("maxFileSize", String.valueOf(this.maxFileSize));
		message.addParam("permission", this.permission);
		// Writes the original extension text rather than the parsed list, so reloading the entry
		// rebuilds the same filter.
		message.addParam("acceptedExtensions", this.acceptedExtensions);
		return message;
	}

	/** The names of the init reply ("ft": uu, du, p = the permission string, ae). */
	public final String getUploadUrl() { return getUploadURL(); }
	public final String getDownloadUrl() { return getDownloadURL(); }
	public final String getPath() { return getPermission(); }
	public final String getAllowedExtensions() { return getAcceptedExtensions(); }
}
