/*
 * Edits a group's file-transfer module settings for a logged-in user who has the file-transfer
 * permission, and only while the module is enabled in the group's default policy. It reads six
 * params and compares them with the current stats. When something changed, it rewrites the
 * "file-transfer" config entry under the member lock and updates the stats only after the save
 * succeeds. A successful result is broadcast to the whole group; any other result goes only to the
 * requester.
 */
package unnamed;

import com.alsara.core.util.DelayLoggerTask;
import com.alsara.core.util.LogSource;
import com.alsara.core.util.TaskExecutor;

import org.apache.log4j.Logger;

/**
 * 处理编辑文件传输信息请求的类
 *
 */
public class EditFileTransferHandler extends AbstractRequestHandler {
    private static final Logger logger = Logger.getLogger(EditFileTransferHandler.class);

    /**
     * These codes are also the indexes into RESULT_MESSAGES, so the two must stay in the same
     * order.
     */
    private static int RESULT_SUCCESS = 0;
    private static int RESULT_ERROR = 1;    // 写xml过程中错误
    private static int RESULT_NO_MODULE = 2;
    private static String[] RESULT_MESSAGES = new String[] {
            "EDIT_FILE_TRANSFER_SUCCESS",
            "EDIT_FILE_TRANSFER_ERROR",
            "EDIT_FILE_TRANSFER_NOT_ACTIVE_MODULE"
    };

    public final void handle(ProtocolSession session, Object message) {
        Message2 gm = (Message2) message;
        Session2 user = findUser(session, message);
        if (user == null)
            return;
        
        if (!user.isLoggedIn()) {
            ClientModes.onDisconnect(session);
            return;
        }

        ChatGroup w = user.getContext();
        String username = user.getName();

        // Without the permission, the request is dropped with a log line and no reply.
        if (!user.getProfile().getSettings().isFileTransferAllowed()) {
            TaskExecutor.getInstance().execute(new DelayLoggerTask(new LogSource(logger),
                    "edit file transfer module, no permission - " + username,
                    0));
            return;
        }
        
        int result = RESULT_SUCCESS;
        try {
            // 需要激活文件传送模块才能编辑
            if(w.getDefaultPolicy().getSettings().isFileTransferEnabled()) {
                // 获取参数
                boolean enabled = gm.getParam("e").getValue().equals("1");
                // The URLs and the extension list are trimmed. A missing param, or a non-numeric
                // "mfs", throws and ends up as RESULT_ERROR.
                String uploadURL = gm.getParam("uu").getValue().trim();
                String downloadURL = gm.getParam("du").getValue().trim();
                int maxFileSize = Integer.parseInt(gm.getParam("mfs").getValue());
                String permission = gm.getParam("p").getValue();
                String acceptedExtensions = gm.getParam("ae").getValue().trim();
    
                // 比较是否有参数改变
                if(w.getChatStats().isEnabled() == enabled
                            && w.getChatStats().getUploadURL().equalsIgnoreCase(uploadURL)
                            && w.getChatStats().getDownloadURL().equalsIgnoreCase(downloadURL)
                            && w.getChatStats().getMaxFileSize() == maxFileSize
                            && w.getChatStats().getPermission().equalsIgnoreCase(permission)
                            && w.getChatStats().getAcceptedExtensions().equalsIgnoreCase(acceptedExtensions)) {
                    // Strings are compared ignoring case, so a change that only alters letter case
                    // counts as no change and nothing is written. Success is still broadcast.
                    result = RESULT_SUCCESS;
                    // 如果没有变化，则简单返回成功
                } else {    // 有变化才进行写配置文件操作
                    // Serializes config rewrites for this group.
                    synchronized(w.getMemberLock()) {
                        Message2 modulesEl = w.getMailer().loadConfig(true).getChild("Modules");
                        FileTransferConfig fileTransferConfig = new FileTransferConfig(enabled, uploadURL, downloadURL, maxFileSize,
                                permission, acceptedExtensions);
                        
                        // The old entry is removed before the new one is added, so the modules
                        // element holds a single file-transfer entry.
                        modulesEl.removeChildByName("file-transfer");
                        modulesEl.addChild(fileTransferConfig.toConfigEntry());
                        
                        // 保存文件并设置文件传送的属性
                        if(w.getMailer().save(w.getMailer().loadConfig(true))) {
                            // The in-memory settings change only after the save has succeeded.
                            w.setChatStats(fileTransferConfig);
                            result = RESULT_SUCCESS;
                        } else {    // save失败需要reset原有的设置
                            // Puts the entry built from the unchanged current stats back into the
                            // config tree.
                            modulesEl.removeChildByName("file-transfer");
                            modulesEl.addChild(w.getChatStats().toConfigEntry());
                            result = RESULT_ERROR;
                        }
                    }
                }
            } else {    // 文件传送模块未激活
                result = RESULT_NO_MODULE;
            }
        }
        catch (Exception e) {
            // Any exception inside the edit, including a param that fails to parse, is reported as
            // a write error.
            result = RESULT_ERROR;
        }

        Message2 out = (Message2) gm.clone();

        out.addParam("r", String.valueOf(result));
        // On success the group learns the new settings; failures are sent only to the requester.
        if(result == RESULT_SUCCESS) {
            w.broadcaster.sendToAll(out, true);
        } else {    // 失败只通知当前用户
            user.getMessageListener().write2(out);
        }
        w.log(user.getName() + "[ip: " + user.getClientName()
                + "] " + "edit file transfer module -- " + RESULT_MESSAGES[result]);
    }

}
