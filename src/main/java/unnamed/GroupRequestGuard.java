/*
 * Guards and places file uploads for a chat group named by the g request parameter. An upload is
 * permitted only when the group exists and its chat stats are enabled, and a file is accepted only
 * when the group's filter matches it. The target path is the data path, then the group name, then
 * the file's bare name. Each level is checked to resolve inside its parent before use.
 */
package unnamed;

import com.alsara.jchat.JChatServerConfig;
import org.apache.asyncweb.common.HttpRequest;

import java.io.File;
import java.io.IOException;

public final class GroupRequestGuard extends FileUploadHandler {

  public GroupRequestGuard(String path, int limit) {
    super(new MultipartParser(), new ExtensionFilter(limit, null), path);
  }

  @Override
  protected final boolean isPermitted(HttpRequest request) {
    String groupName = request.getParameter("g").trim();
    ChatGroup group;

    return (group = ChatGroup.getGroup(groupName)) != null && group.getChatStats().isEnabled();
  }

  @Override
  protected final boolean isAcceptedType(HttpRequest request, ResultEnvelope file) {
    String groupName = request.getParameter("g").trim();
    ChatGroup group;
    return (group = ChatGroup.getGroup(groupName)) != null && group.getChatStats().getFilter().matches(file);
  }

  @Override
  protected final String getTargetPath(HttpRequest request, ResultEnvelope file) {
    String groupName = request.getParameter("g").trim();
    StringBuffer path;
    (path = new StringBuffer()).append(this.dataPath).append(JChatServerConfig.fileSeparator).append(groupName);
    // The group directory is checked before checkDataPath runs on it, so a group name such as
    // ../other never reaches it. The file's directories are stripped with getName, and the full
    // path is checked again against the group directory.
    String groupDir = requireInside(this.dataPath, path.toString());
    this.checkDataPath(groupDir);
    path.append(JChatServerConfig.fileSeparator).append(new File(file.getName()).getName());
    return requireInside(groupDir, path.toString());
  }

  /**
   * Compares canonical paths, so dot-dot segments and links are resolved first. The separator
   * appended to the root keeps a sibling such as uploads2 from passing for root uploads. A path
   * outside the root, or a canonicalization IOException, throws IllegalArgumentException.
   */
  private static String requireInside(String base, String target) {
    try {
      String root = new File(base).getCanonicalPath();
      String prefix = root.endsWith(File.separator) ? root : root + File.separator;
      if (new File(target).getCanonicalPath().startsWith(prefix)) {
        return target;
      }
    } catch (IOException ex) {
      // fall through
    }
    throw new IllegalArgumentException("Invalid upload path: " + target);
  }

}
