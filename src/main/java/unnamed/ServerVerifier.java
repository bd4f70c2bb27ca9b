package unnamed;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URL;
import java.net.URLConnection;
import java.nio.ByteBuffer;
import java.util.Enumeration;

import org.jdom.Document;
import org.jdom.Element;

import com.alsara.core.util.CompressionUtil;
import com.alsara.core.util.XmlFiles;
import com.alsara.jchat.JChatServerConfig;

/**
 * Loads the cached code text, decodes it into a RoomInfo, checks it against this host's IPv4
 * addresses and the remote server, then starts the periodic check thread.
 */
public class ServerVerifier extends ClientInfoXmlBuilder {
	
	private static byte[] serverUrlBytes = 
	new byte[] { 80, 75, 3, 4, 20, 0, 8, 0, 8, 0, -107, -118, 122, 57, 
	0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 
	1, 0, 0, 0, 48, -53, 40, 41, 41, -80, -46, -41, 47, 45, 
	72, 73, 44, 73, -43, 51, 52, 50, 78, -53, 73, 44, -50, 72, -50, 72, 44, 
	-47, 75, -50, -49, -123, -118, 23, -89, 22, -107, -91, 22, -23, 21, 100, 
	20, 0, 0, 80, 75, 7, 8, 66, 5, -47, 112, 44, 0, 0, 0, 47, 
	0, 0, 0 }; 
	
	/**
	 * The cache folder and file names; none are shipped, so the licence cache can't be read.
	 */
	private static final byte[] cacheDirData = new byte[0];

	private static final byte[] cacheFileData = new byte[0];

	private long lastRequestTime = 0;
	
	private String cacheFilePath = CompressionUtil.decode(cacheDirData) + 
	JChatServerConfig.fileSeparator + 
	CompressionUtil.decode(cacheFileData);
	
	/**
	 * Returns the decoded level on success. Failures map to -4 for AppException, -3 for
	 * ChatException, -2 for InternalException (cache file missing) and -1 for anything else.
	 * setClientInfo runs before startWorker, so getClientInfo() is filled in by the time the
	 * thread starts.
	 */
	public final int size() {		
		int result = -1;
		try {
			// Read config file and parse it.
			String pass = readCacheFile();
			RoomInfo roomInfo = parseConfig(pass);
			roomInfo = checkNetwork(roomInfo);
			
			setClientInfo(roomInfo);
			
			startWorker();
			result = roomInfo.getLevel();
			
		} catch (Exception e) {
			if (e instanceof AppException) {
				result = -4;
			} else if (e instanceof ChatException) {
				result = -3;
			} else if (e instanceof InternalException) {
				result = -2;
			} else {
				result = -1;
			}
		}
		
		return result;
	}
	
	/**
	 * Result is md5(host + md5(md5(md5(t)) + md5(host))), where t is the timestamp as decimal
	 * text. The same timestamp and host name always give the same token.
	 */
	public final String encodeToken(long timestamp) {
		String reqKey = currentEntry().getHostName();
		String timeKey = JChatServerConfig.statsCounter.md5(String.valueOf(timestamp), "UTF-8");
		
		String code = JChatServerConfig.statsCounter.md5(timeKey, "UTF-8") + JChatServerConfig.statsCounter.md5(reqKey, "UTF-8");
		code = reqKey + JChatServerConfig.statsCounter.md5(code, "UTF-8");
		code = JChatServerConfig.statsCounter.md5(code, "UTF-8");
		
		return code;
	}
	
	/**
	 * Overwrites the cache with a hash of a random value, replacing the stored code text. Write
	 * failures are silently ignored.
	 */
	public final void reset() {
		try {
			String code = JChatServerConfig.statsCounter.md5(String.valueOf(Math.random()), "UTF-8");
			writeCacheFile(code);
		} catch (Exception e) {
			return;
		}
	}
	
	private static Message2 decodeElement(String codeText) {
		Message2 config = null;
		try {
			StringBuffer buffer = new StringBuffer();
			int len = 0;
			int index = 0;
			
			// The code text is decrypted in blocks of 256 characters.
			if ((len = codeText.length()) == 0 || (len % 256) != 0) {
				throw new Exception();
			}
            
			int k = len / 256;
			for (int i = 0; i < k; i ++) {
				index = i * 256;
				String subItem = codeText.substring(index, index + 256);
				byte[] decryptedBytes = LicenseKeyDecoder.decryptLicense(subItem);
				String decryptedText = new String(decryptedBytes, "UTF-8");
				
				buffer.append(decryptedText);
			}

			config = ServiceLocator.getInstance().getCache().decode(buffer.toString().getBytes("UTF-8"));
		} catch (Exception e) {
			// Any failure yields null, so parseConfig keeps level -1.
			config = null;
		}
		
		return config;
	}

	/**
	 * Level -1 marks text that could not be decoded. The raw text is kept as the password so a
	 * server-supplied code can be compared against it. Every key except als is read without a null
	 * check, so als is the only optional one.
	 */
	protected RoomInfo parseConfig(String codeText) {
		RoomInfo roomInfo = new RoomInfo();
		roomInfo.setLevel(-1);
		roomInfo.setPassword(codeText);
				
		Message2 config = decodeElement(codeText);
		if (config != null) {
			roomInfo.setTitle(config.getParam("id").getValue());
			roomInfo.setAuthor(config.getParam("e").getValue());
			roomInfo.setHostName(config.getParam("d").getValue());
			roomInfo.setVersion(config.getParam("mjv").getValue());
			roomInfo.setDescription(config.getParam("mnv").getValue());
			
			roomInfo.setLevel(Integer.parseInt(config.getParam("vt").getValue()));
			roomInfo.setStatus(Integer.parseInt(config.getParam("l").getValue()));
			roomInfo.setIdleLimit(Long.parseLong(config.getParam("dr").getValue()));
			
			roomInfo.setEnabled(config.getParam("abl").getValue().equals("1"));
			roomInfo.setVisible(true);
			roomInfo.setMuted(config.getParam("aem").getValue().equals("1"));
			roomInfo.setHidden(config.getParam("aec").getValue().equals("1"));
			roomInfo.setLoggedIn(config.getParam("aav").getValue().equals("1"));
			roomInfo.setLocked(config.getParam("aia").getValue().equals("1"));
			roomInfo.setAdmin(config.getParam("am").getValue().equals("1"));
			roomInfo.setPinned(config.getParam("at").getValue().equals("1"));
			roomInfo.setStarred(config.getParam("awb").getValue().equals("1"));
			roomInfo.setArchived(config.getParam("avac").getValue().equals("1"));
			roomInfo.setDeleted(config.getParam("arc").getValue().equals("1"));
			roomInfo.setRank(Integer.parseInt(config.getParam("rcl").getValue()));
			roomInfo.setJoined(config.getParam("ahw").getValue().equals("1"));
			roomInfo.setBanned(config.getParam("aft").getValue().equals("1"));
			roomInfo.setReported(config.getParam("aimbi").getValue().equals("1"));
			if (config.getParam("als") != null) {
				roomInfo.setShared(config.getParam("als").getValue().equals("1"));
			}
			
			roomInfo.setTimestamp(Long.parseLong(config.getParam("rd").getValue()));
			
			String[] tagArray = config.getParam("asipl").getValue().split(",");
			for (int i = 0; i < tagArray.length; i ++) {
				String tag = tagArray[i].trim();
				if (tag.length() <= 0) {
					continue;
				}
				
				roomInfo.addTag(tag);
			}
			
			// sl is only required when status is 0.
			if (roomInfo.getStatus() == 0) {
				int len = Integer.parseInt(config.getParam("sl").getValue());
				roomInfo.setPageSize(len);
			}
		}
		
		return roomInfo;
	}
	
	/**
	 * Repeats the check and server query while isReady(true) holds, the info is not open and the
	 * level is not -1. Level -1 skips all checks. If isReady(true) still holds at the end,
	 * AppException is thrown.
	 */
	protected RoomInfo checkNetwork(RoomInfo config) 
		throws SocketException, ChatException, AppException {
		
		RoomInfo roomInfo = config;
		do {
			
			if (roomInfo.getLevel() != -1) {
				boolean result = true;
				if (roomInfo.getTagCount() > 0) {
					boolean match = false;
					Enumeration netInterfaces = NetworkInterface.getNetworkInterfaces();
					while (netInterfaces.hasMoreElements()) {
						NetworkInterface networkInterface = (NetworkInterface)netInterfaces.nextElement();
						Enumeration ipAddresses = networkInterface.getInetAddresses();
						while (ipAddresses.hasMoreElements()) {
							InetAddress ipAddress = (InetAddress)ipAddresses.nextElement();
							String ip = ipAddress.getHostAddress();
							if (ip.indexOf(":") != -1 || ip.equalsIgnoreCase("127.0.0.1")) {
								continue;
							}
							
							if (roomInfo.containsTag(ip)) {
								match = true;
							} else {
								result = false;
							}
						}
					}
					
					// At least one local address must be a listed tag. Any unlisted address clears
					// the searchable flag but does not fail the check.
					if (!match) {
						throw new ChatException();
					}
				}

				roomInfo.setSearchable(result);
				
				roomInfo = fetchServerConfig(roomInfo);
			}
			
		} while (roomInfo.isReady(true) && !roomInfo.isOpen() && 
				roomInfo.getLevel() != -1);

		if (roomInfo.isReady(true)) {
			throw new AppException();			
		}
		
		return roomInfo;
	}
	
	/**
	 * Open is set before the request and cleared only after a fully processed reply. A connection
	 * or load failure therefore leaves it open, which ends the checkNetwork loop. Waiting is set
	 * in the finally block, even when an exception is thrown.
	 */
	private RoomInfo fetchServerConfig(RoomInfo config) {
		try {
			boolean changed = false;
			RoomInfo roomInfo = config;
			
			try {
				roomInfo.setOpen(true);
				
				long curTime = System.currentTimeMillis();
				// Stored for checkSignature, which only accepts a reply while this value is
				// nonzero.
				lastRequestTime = curTime;
				
				// Token is md5(md5(md5(md5(host)) + md5(t)) + t), with t as decimal text.
				String tokenKey = JChatServerConfig.statsCounter.md5(JChatServerConfig.statsCounter.md5(JChatServerConfig.statsCounter.md5(JChatServerConfig.statsCounter.md5(roomInfo.getHostName(), "UTF-8"), "UTF-8") + JChatServerConfig.statsCounter.md5(String.valueOf(curTime), "UTF-8"), "UTF-8") + curTime, "UTF-8");
				
				StringBuffer buffer = new StringBuffer();
				buffer.append(CompressionUtil.decode(serverUrlBytes)).append("?");
				buffer.append("k").append("=").append(tokenKey).append("&");
				buffer.append("d").append("=").append(roomInfo.getHostName()).append("&");
				buffer.append("t").append("=").append(lastRequestTime);
				
				// The base URL is connected to with a 10 s timeout. An IOException from this is
				// swallowed by the catch below.
				URL url = new URL(CompressionUtil.decode(serverUrlBytes));
				URLConnection urlConnection = url.openConnection();
				urlConnection.setConnectTimeout(10000);
				urlConnection.connect();
				
				Element config2 = null;
				Document document = null;
				try {
					// An unparseable reply leaves document null, and the block exits with open
					// still true.
					document = XmlFiles.load(buffer.toString());
				} catch (Exception e) {
					document = null;
				}
				
				do {
					
					if (document == null) {
						break;
					}
					
					config2 = document.getRootElement();
					if (config2.getAttribute("m") != null) {
						roomInfo.setToken(config2.getAttribute("m").getValue());
					}
					
					// r of 0 continues. 2 throws AppException, and any other value throws
					// ProtocolException.
					int key = Integer.parseInt(config2.getAttribute("r").getValue());
					if (key != 0) {
						if (key == 2) {
							throw new AppException();
						} else {
							throw new ProtocolException();
						}					
					}

					String reqKey = config2.getAttribute("k").getValue();
					if (!checkSignature(roomInfo.getHostName(), reqKey)) {
						throw new ProtocolException();
					}
					
					if (config2.getAttribute("sn") != null) {
						String pass = config2.getAttribute("sn").getValue().trim();
						// A non-blank sn that differs, ignoring case, from the current code text
						// replaces the config and is written to the cache. If it cannot be
						// decoded, AppException is thrown.
						if (pass.length() > 0 && !roomInfo.getPassword().equalsIgnoreCase(pass)) {
							changed = true;
							RoomInfo newInfo = parseConfig(pass);
							if (newInfo.getLevel() == -1) {
								throw new AppException();
							}
							
							roomInfo = newInfo;
							saveConfig(roomInfo);
						}
					}

					curTime = System.currentTimeMillis();
					roomInfo.setOpen(false);
					
				} while(false);

			} catch (IOException e) {
			} finally {
				roomInfo.setWaiting(changed);
			}
			
			return roomInfo;
		} catch (Throwable t) {
			// Rethrows AppException and others without declaring them.
			throw sneakyThrow(t);
		}
	}
	
	/**
	 * Works only once per request, because lastRequestTime is reset to 0 after any check. The
	 * expected key is md5(md5(md5(t) + md5(host)) + md5(t + host)). Here t + host is plain
	 * concatenation, e.g. 1234 and "h" give "1234h".
	 */
	private boolean checkSignature(String hostName, String reqKey) {
		boolean result = false;
		
		if (lastRequestTime > 0) {
			try {
				String key1 = JChatServerConfig.statsCounter.md5(JChatServerConfig.statsCounter.md5(String.valueOf(lastRequestTime), "UTF-8") + JChatServerConfig.statsCounter.md5(hostName, "UTF-8"), "UTF-8");
				String key2 = JChatServerConfig.statsCounter.md5(key1 + JChatServerConfig.statsCounter.md5(lastRequestTime + hostName, "UTF-8"), "UTF-8");
	        	result = key2.equalsIgnoreCase(reqKey);
			} catch (Exception e) {
				result = false;
			}
			
			lastRequestTime = 0;
		}
		
		return result;
	}
	
	/**
	 * Returns false on a write failure.
	 */
	private boolean saveConfig(RoomInfo config) {
		boolean result = false;
		try {
			writeCacheFile(config.getPassword());
			result = true;
		} catch (Exception e) {
			result = false;
		}
		
		return result;
	}
	
	/**
	 * The file format is a 2-byte big-endian length followed by that many bytes in the platform
	 * default charset. A missing file throws InternalException, and an unreadable one yields "".
	 */
	protected String readCacheFile() throws InternalException {
		String result = "";
		File configFile = new File(cacheFilePath);
		if (configFile.exists()) {
			RandomAccessFile file = null;
			try {
				file = new RandomAccessFile(cacheFilePath, "r");
				int len = file.readShort();
				byte[] bytes = new byte[len];
				file.read(bytes);
				
				result = new String(bytes);
			} catch (Exception e) {
				result = "";
			} finally {
				if (file != null) {
					try {
						file.close();
					} catch (IOException e) {}
				}
			}
		} else {
			throw new InternalException();
		}
		
		return result;
	}
	
	private void writeCacheFile(String codeText) throws IOException {
		byte[] bytes = codeText.getBytes();
		// Text over 32767 bytes does not fit the signed short prefix.
		short len = (short)bytes.length;
		ByteBuffer buffer = ByteBuffer.allocate(len + 2);
		buffer.putShort(len);
		buffer.put(bytes);
		
		FileOutputStream fos = null;
        BufferedOutputStream os = null;
        try {
			// Replaces the previous file rather than appending. Closing the buffered stream also
			// closes fos.
			fos = new FileOutputStream(cacheFilePath, false);
        	os = new BufferedOutputStream(fos, 1024);
        	
        	os.write(buffer.array());
        } finally {
        	if (os != null) {
        		os.close();
        	}
        }
	}
	
	protected void startWorker() {
		// Each call starts a new thread.
		PeriodicCheckThread checkThread = new PeriodicCheckThread(this);
		checkThread.start();
	}

	// Rethrows a checked exception without declaring it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
