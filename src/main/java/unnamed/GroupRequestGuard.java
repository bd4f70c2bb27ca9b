package unnamed;

import com.alsara.jchat.ServerContext;
import org.apache.asyncweb.common.HttpRequest;

import java.io.File;
import java.io.IOException;

public final class GroupRequestGuard extends FileUploadHandler {

  /**
   * The limit goes to the extension filter. Files are stored under the given path.
   */
  public GroupRequestGuard(String path, int limit) {
    super(new MultipartParser(), new ExtensionFilter(limit, null), path);
  }

  @Override
  protected final boolean isAllowed(HttpRequest request) {
    // Needs the "g" parameter. The group must exist and have uploads enabled.
    String groupName = request.getParameter("g").trim();
    ChatGroup group;

    return (group = ChatGroup.find(groupName)) != null && group.getUploadSettings().isEnabled();
  }

  @Override
  protected final boolean isAcceptedType(HttpRequest request, UploadFile file) {
    String groupName = request.getParameter("g").trim();
    ChatGroup group;
    return (group = ChatGroup.find(groupName)) != null && group.getUploadSettings().getFileFilter().accepts(file);
  }

  @Override
  protected final String getTargetPath(HttpRequest request, UploadFile file) {
    // The group directory and the final file must both resolve under their base.
    String groupName = request.getParameter("g").trim();
    StringBuffer path;
    (path = new StringBuffer()).append(this.dataPath).append(ServerContext.fileSeparator).append(groupName);
    String groupDir = requireInside(this.dataPath, path.toString());
    this.checkDataPath(groupDir);
    // File.getName keeps only the last path component of the uploaded name.
    path.append(ServerContext.fileSeparator).append(new File(file.getFileName()).getName());
    return requireInside(groupDir, path.toString());
  }

  private static String requireInside(String base, String target) {
    try {
      String root = new File(base).getCanonicalPath();
      // The trailing separator keeps a sibling such as "/data2" from passing as inside "/data". A
      // target equal to the base itself is rejected.
      String prefix = root.endsWith(File.separator) ? root : root + File.separator;
      if (new File(target).getCanonicalPath().startsWith(prefix)) {
        return target;
      }
    } catch (IOException ex) {
      // fall through
    }
    // Canonicalization failures are rejected too.
    throw new IllegalArgumentException("Invalid upload path: " + target);
  }

}
