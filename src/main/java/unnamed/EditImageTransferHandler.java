/*
 * Applies an edit of a group's image-transfer settings. After the login and permission checks it
 * parses nine request parameters and compares them with the live values on the group's event bus.
 * If any differ, it writes them into the loaded config tree and saves it under the member lock.
 * Only a successful save copies the new values onto the event bus; a failed save writes the old
 * values back into the tree. The request is echoed to the sender with a numeric result, sent as a
 * room update on success, and logged with the result's name.
 */
package unnamed;

import com.alsara.core.util.DelayLoggerTask;
import com.alsara.core.util.LogSource;
import com.alsara.core.util.TaskExecutor;
import com.alsara.jchat.JChatServerConfig;
import org.apache.log4j.Logger;

public final class EditImageTransferHandler extends AbstractRequestHandler {
    private static final Logger LOG = Logger.getLogger(EditImageTransferHandler.class);
    /**
     * Result codes double as indexes into RESULT_NAMES, so codes and names must stay in the same
     * order.
     */
    private static int RESULT_SUCCESS = 0;
    private static int RESULT_ERROR = 1;
    private static int RESULT_NOT_ACTIVE_MODULE = 2;
    private static String[] RESULT_NAMES = new String[]{"EDIT_IMAGE_TRANSFER_SUCCESS", "EDIT_IMAGE_TRANSFER_ERROR", "EDIT_IMAGE_TRANSFER_NOT_ACTIVE_MODULE"};

    public final void handle(ProtocolSession session, Object event) {
        Message2 eventElem = (Message2) event;
        Session2 user = this.findUser(session, event);
        if (user == null) return;
        if (!user.isLoggedIn()) {
            ClientModes.onDisconnect(session);
            return;
        }
        ChatGroup roomUser = user.getContext();
        String username = user.getName();
        // A user without permission gets no reply at all; only a log entry is written.
        if (!user.getProfile().getPermissions().isAllowed()) {
            String emsg = new StringBuilder("edit image transfer module, no permission - ").append(username).toString();
            TaskExecutor.getInstance().execute(new DelayLoggerTask(new LogSource(LOG), emsg, 0));
            return;
        }
        int result = RESULT_SUCCESS;
        try {
            // When the group's settings lack the module, nothing is parsed and the result is
            // RESULT_NOT_ACTIVE_MODULE.
            if (roomUser.getDefaultPolicy().getSettings().hasImageTransfer()) {
                // Flags count as true only for the value 1. A size, height or width that is not an
                // integer makes parseInt throw, which the catch below turns into RESULT_ERROR.
                boolean enableLobby = eventElem.getParam("el").getValue().equals("1");
                boolean enablePrivate = eventElem.getParam("ep").getValue().equals("1");
                String uploadURL = eventElem.getParam("uu").getValue().trim();
                String downloadURL = eventElem.getParam("du").getValue().trim();
                int maxUPLOADSize = Integer.parseInt(eventElem.getParam("mus").getValue());
                int imageHeight = Integer.parseInt(eventElem.getParam("ih").getValue());
                int imageWidth = Integer.parseInt(eventElem.getParam("iw").getValue());
                boolean allowGuest = eventElem.getParam("ag").getValue().equals("1");
                boolean autoLoadImage = eventElem.getParam("ali").getValue().equals("1");
                // URLs compare without case and the rest exactly; if nothing differs the result is
                // success without touching the config, so resending the current values still
                // triggers the room update below.
                if (roomUser.getEventBus().isLobbyEnabled() == enableLobby && roomUser.getEventBus().isPrivateEnabled() == enablePrivate && roomUser.getEventBus().getUploadUrl().equalsIgnoreCase(uploadURL) && roomUser.getEventBus().getDownloadUrl().equalsIgnoreCase(downloadURL) && roomUser.getEventBus().getMaxUploadSize() == maxUPLOADSize && roomUser.getEventBus().getImageHeight() == imageHeight && roomUser.getEventBus().getImageWidth() == imageWidth && roomUser.getEventBus().isAllowGuest() == allowGuest && roomUser.getEventBus().isAutoLoadImage() == autoLoadImage) {
                    result = RESULT_SUCCESS;
                } else {
                    // Loading, editing, saving and updating the event bus all happen under the
                    // member lock, so they do not interleave with other code holding that lock.
                    synchronized (roomUser.getMemberLock()) {
                        Message2 configRoot = roomUser.getMailer().loadConfig(true);
                        Message2 transferModule = configRoot.getChild("Modules").getChild("image-transfer");
                        transferModule.addParam("enableLobby", enableLobby ? "On" : "Off");
                        transferModule.addParam("enablePrivate", enablePrivate ? "On" : "Off");
                        transferModule.addParam("uploadURL", uploadURL);
                        transferModule.addParam("downloadURL", downloadURL);
                        transferModule.addParam("maxUPLoadSize", String.valueOf(maxUPLOADSize));
                        transferModule.addParam("imageHeight", String.valueOf(imageHeight));
                        transferModule.addParam("imageWidth", String.valueOf(imageWidth));
                        transferModule.addParam("allowGuest", allowGuest ? "On" : "Off");
                        transferModule.addParam("autoLoadImage", autoLoadImage ? "On" : "Off");
                        // The event bus changes only after save reports true, so the live values
                        // move only once the config is stored.
                        if (roomUser.getMailer().save(roomUser.getMailer().loadConfig(true))) {
                            roomUser.getEventBus().setLobbyEnabled(enableLobby);
                            roomUser.getEventBus().setPrivateEnabled(enablePrivate);
                            roomUser.getEventBus().setUploadUrl(uploadURL);
                            roomUser.getEventBus().setDownloadUrl(downloadURL);
                            roomUser.getEventBus().setMaxUploadSize(maxUPLOADSize);
                            roomUser.getEventBus().setImageHeight(imageHeight);
                            roomUser.getEventBus().setImageWidth(imageWidth);
                            roomUser.getEventBus().setAllowGuest(allowGuest);
                            roomUser.getEventBus().setAutoLoadImage(autoLoadImage);
                        } else {
                            // On a failed save the module element gets the live event-bus values
                            // back and the result becomes RESULT_ERROR.
                            transferModule.addParam("enableLobby", roomUser.getEventBus().isLobbyEnabled() ? "On" : "Off");
                            transferModule.addParam("enablePrivate", roomUser.getEventBus().isPrivateEnabled() ? "On" : "Off");
                            transferModule.addParam("uploadURL", roomUser.getEventBus().getUploadUrl());
                            transferModule.addParam("downloadURL", roomUser.getEventBus().getDownloadUrl());
                            transferModule.addParam("maxUPLoadSize", String.valueOf(roomUser.getEventBus().getMaxUploadSize()));
                            transferModule.addParam("imageHeight", String.valueOf(roomUser.getEventBus().getImageHeight()));
                            transferModule.addParam("imageWidth", String.valueOf(roomUser.getEventBus().getImageWidth()));
                            transferModule.addParam("allowGuest", roomUser.getEventBus().isAllowGuest() ? "On" : "Off");
                            transferModule.addParam("autoLoadImage", roomUser.getEventBus().isAutoLoadImage() ? "On" : "Off");
                            result = RESULT_ERROR;
                        }
                    }
                }
            } else result = RESULT_NOT_ACTIVE_MODULE;
        } catch (Exception e) {
            result = RESULT_ERROR;
        }
        // The reply is a clone of the request with result added. Only RESULT_SUCCESS sends the
        // room update, while the sender gets the reply for every result.
        Message2 outEvent = eventElem.clone();
        outEvent.addParam("result", String.valueOf(result));
        if (result == RESULT_SUCCESS) {
            Message2 updateEvent = CommandDispatcher.buildRoomUpdate(roomUser.getGroupName(), outEvent);
            JChatServerConfig.getHandler().onEvent(updateEvent);
        }
        user.getMessageListener().write2(outEvent);
        // The result code picks the log label; for example, 2 gives
        // EDIT_IMAGE_TRANSFER_NOT_ACTIVE_MODULE.
        roomUser.log(new StringBuilder(String.valueOf(user.getName())).append("[ip: ").append(user.getClientName()).append("] edit image transfer module -- ").append(RESULT_NAMES[result]).toString());
    }
}
