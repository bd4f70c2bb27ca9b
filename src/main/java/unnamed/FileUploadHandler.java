package unnamed;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.apache.asyncweb.common.HttpRequest;
import org.apache.log4j.Logger;

import com.alsara.core.util.DelayLoggerTask;
import com.alsara.core.util.LogSource;
import com.alsara.core.util.TaskExecutor;
import com.alsara.jchat.JChatServerConfig;

/**
 * Base for HTTP upload handlers. Subclasses decide which files are accepted and where they are
 * written. The data path is checked, and created if absent, before it is stored, so a constructor
 * call fails when the directory cannot be used.
 */
public abstract class FileUploadHandler extends HttpHandlerBase {

	private static Logger logger = Logger.getLogger(FileUploadHandler.class);

	public FileUploadHandler(MultipartParser fileParser, Predicate fileFilter, String dataPath) {
		super();
		this.fileParser = fileParser;
		this.fileFilter = fileFilter;
		checkDataPath(dataPath);
		this.dataPath = dataPath;
	}

	private MultipartParser fileParser;
	private Predicate fileFilter;

	protected String dataPath;

	protected abstract boolean isAcceptedType(HttpRequest request, ResultEnvelope uploadFile);

	protected abstract String getTargetPath(HttpRequest request, ResultEnvelope uploadFile);

	public final void handle(ProtocolSession session, Object iomessage) {
		HttpRequest request = (HttpRequest) iomessage;

		String clen = request.getHeader("Content-Length");
		// Content-Length must be present and numeric. A missing or malformed header throws here,
		// outside the try below, so the session is not closed by this method.
		int contentLength = Integer.parseInt(clen);

		if (contentLength == 0) {
			// If the request has no body, simply end the request
			session.close(0);
		} else {
			try {
				// check the permission of the request before processing the upload
				if (!isPermitted(request)) {
					throw new Exception("permission denied");
				} else {
					ResultEnvelope uploadFile = fileParser.parseMultipart(request);
					if(uploadFile.getError() != null) {
						throw uploadFile.getError();
					} else {
						// make sure that the upload name matches the naming spec
						if(!isValidFileName(uploadFile.getName())) {
							throw new Exception("not a valid filename");
						} else {
							// A null filter accepts every file. Checks run in this order
							// (permission, parse error, file name, filter, type) and the first
							// failure ends the upload.
							if(fileFilter == null || fileFilter.matches(uploadFile)) {
								if(isAcceptedType(request,uploadFile)) {
									String targetPath = getTargetPath(request, uploadFile);
									DataOutputStream out = null;
									try {
										out = new DataOutputStream(new FileOutputStream(targetPath));
										out.writeBytes(uploadFile.getValue().toString());
										out.flush();
									} finally {
										if (out != null) {
											try {
												// A close error is ignored because the content was
												// already flushed.
												out.close();
											} catch (IOException closeError) {
											}
										}
									}
								} else {
									throw new Exception("file type not in accept list");
								}
							} else {
								throw new Exception("file type not in accept list or file content over the max file size limit");
							}
						}
					}
				}
			} catch (Exception ex) {
				// Failures are only logged; the client gets no error reply. The finally block
				// still runs after this return.
				TaskExecutor.getInstance().execute(
					new DelayLoggerTask(new LogSource(logger), "Upload failed:" + ex, 2));
				return;
			} finally {
				// Every request with a body ends with close(2), on success and failure alike. An
				// empty body closes with 0 instead.
				session.close(2);
			}
		}
	}

	/**
	 * method check for the availability of the data path and possible
	 * permissions in terms of readability and writability.
	 * 
	 * in case that the desired data path does not exist - it will be created
	 * and an empty index.html file will be added as such
	 */
	protected static void checkDataPath(String dataPath){
		// An existing path must be both readable and writable. A missing path is created one level
		// deep only (mkdir, so the parent must already exist) together with an empty index.html.
		// The empty exceptions only end the check; the logged message carries the reason.
		try {
			File file = new File(dataPath);
			// check if the directory exists
			if(file.exists()) {
				// does it exist ? - then check for the permissions
				boolean isReadable = file.canRead();
				boolean isWritable = file.canWrite();
				if(isReadable || isWritable) {
					if(isReadable == false) {
						TaskExecutor.getInstance().execute(
							new DelayLoggerTask(new LogSource(logger), "Data path: " + dataPath + " can't read", 2));
						throw new Exception();
					} else if(isWritable == false) {
						TaskExecutor.getInstance().execute(
							new DelayLoggerTask(new LogSource(logger), "Data path: " + dataPath + " can't write", 2));
						throw new Exception();
					}
				} else {
					TaskExecutor.getInstance().execute(
						new DelayLoggerTask(new LogSource(logger), "Data path: " + dataPath + " can't read and write", 2));
					throw new Exception();
				}
			} else {
				if(file.mkdirs()) {
					File indexFile = new File(dataPath + JChatServerConfig.fileSeparator + "index.html");
					if (indexFile.createNewFile() == false) { 
						TaskExecutor.getInstance().execute(
							new DelayLoggerTask(new LogSource(logger), "Can not create index.html file", 2));
						throw new Exception();
					}
				} else {
					TaskExecutor.getInstance().execute(
						new DelayLoggerTask(new LogSource(logger), "Data path: " + dataPath + " can't create", 2));
					throw new Exception();
				}				
			}			
		} catch(Throwable ex) {
			// pass the failure on to the caller without declaring it
			throw FileUploadHandler.<RuntimeException>rethrow(ex);
		}
	}

	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		throw (T) thrown;
	}

}
