/*
 * Applies a room's audio-video module settings sent by a logged-in user who holds the edit
 * permission. Request params are parsed into flags and numbers and compared with the room's
 * UserMapper. Only when something differs are they written into the audio-video node of the room's
 * mailer config and saved under the room's member lock, and a successful save then copies them
 * into the UserMapper. The outcome code is added to a clone of the request, which is broadcast as
 * a room update on success, sent back to the requester, and written to the room log.
 */
package unnamed;

import org.apache.log4j.Logger;

import com.alsara.core.util.DelayLoggerTask;
import com.alsara.core.util.TaskExecutor;
import com.alsara.jchat.JChatServerConfig;

public class EditAudioVideoHandler extends AbstractRequestHandler {

    private static final Logger LOG = Logger.getLogger(EditAudioVideoHandler.class);

    /**
     * Result codes 0, 1 and 2 (success, error, module not active) double as indexes into
     * RESULT_MESSAGES, so their values and the array order must stay in step.
     */
    private static int RESULT_SUCCESS = 0;

    private static int RESULT_ERROR = 1;

    private static int RESULT_NOT_ACTIVE = 2;

    /**
     * Log texts chosen by result code at the end of handle; for example RESULT_NOT_ACTIVE (2) logs
     * EDIT_AUDIO_VIDEO_NOT_ACTIVE_MODULE.
     */
    private static String[] RESULT_MESSAGES = { "EDIT_AUDIO_VIDEO_SUCCESS", "EDIT_AUDIO_VIDEO_ERROR",
            "EDIT_AUDIO_VIDEO_NOT_ACTIVE_MODULE" };

    public final void handle(ProtocolSession connection, Object message) {
        Message2 msg = (Message2) message;
        Session2 user;
        // A null from findUser ends the request with no reply.
        if ((user = findUser(connection, message)) == null) {
            return;
        }
        // A session that is not logged in is handed to ClientModes.onDisconnect and gets no reply.
        if (!user.isLoggedIn()) {
            ClientModes.onDisconnect(connection);
            return;
        }
        ChatGroup room = user.getContext();
        String userName = user.getName();
        // Without the permission only a log task with zero delay is queued; the client receives no
        // reply or result code.
        if (!user.getProfile().getPermissions().canEditAudioVideo()) {
            TaskExecutor.getInstance().execute(
                    new DelayLoggerTask(new com.alsara.core.util.LogSource(LOG),
                            new StringBuilder().append("edit audio video module, no permission - ").append(userName)
                                    .toString(), 0));
            return;
        }
        int result;
        // Any exception inside this block, such as Integer.parseInt throwing on a non-numeric mw,
        // cptwd, cptht or ogbw, lands in the catch below as RESULT_ERROR.
        try {
            // If the room's default policy has the module off, nothing is parsed and the result is
            // RESULT_NOT_ACTIVE.
            if (room.getDefaultPolicy().getModules().isAudioVideoEnabled()) {
                // A flag is true only for the exact value 1; any other text, for example true or
                // On, reads as false.
                boolean audio = msg.getParam("a").getValue().equals("1");
                boolean video = msg.getParam("v").getValue().equals("1");
                boolean needRequest = msg.getParam("nr").getValue().equals("1");
                boolean adminNeedRequest = false;
                // anr, mnr, bcad, slthdfr, sltad, sltvd, cptwd, cptht and ogbw are optional; the
                // other params are read without a null check and are required.
                if (msg.getParam("anr") != null) {
                    adminNeedRequest = msg.getParam("anr").getValue().equals("1");
                }
                boolean moderatorNeedRequest = false;
                if (msg.getParam("mnr") != null) {
                    moderatorNeedRequest = msg.getParam("mnr").getValue().equals("1");
                }
                boolean canShutOffAdmin = msg.getParam("csoa").getValue().equals("1");
                boolean canShutOffModerator = msg.getParam("csom").getValue().equals("1");
                int maxWindow = Integer.parseInt(msg.getParam("mw").getValue());
                boolean allowGuest = msg.getParam("ag").getValue().equals("1");
                boolean broadcastAudio = false;
                if (msg.getParam("bcad") != null) {
                    broadcastAudio = msg.getParam("bcad").getValue().equals("1");
                }
                // Absent optional params take these defaults: the three selected flags true,
                // broadcastAudio false, capture size 120 by 120 and outgoing bandwidth 12.
                boolean selectedHandsFree = true;
                if (msg.getParam("slthdfr") != null) {
                    selectedHandsFree = msg.getParam("slthdfr").getValue().equals("1");
                }
                boolean selectedAudio = true;
                if (msg.getParam("sltad") != null) {
                    selectedAudio = msg.getParam("sltad").getValue().equals("1");
                }
                boolean selectedVideo = true;
                if (msg.getParam("sltvd") != null) {
                    selectedVideo = msg.getParam("sltvd").getValue().equals("1");
                }
                int captureWidth = 120;
                if (msg.getParam("cptwd") != null) {
                    captureWidth = Integer.parseInt(msg.getParam("cptwd").getValue());
                }
                int captureHeight = 120;
                if (msg.getParam("cptht") != null) {
                    captureHeight = Integer.parseInt(msg.getParam("cptht").getValue());
                }
                int outgoingBandwidth = 12;
                if (msg.getParam("ogbw") != null) {
                    outgoingBandwidth = Integer.parseInt(msg.getParam("ogbw").getValue());
                }
                // When every value equals what the UserMapper already holds, the request counts as
                // a success without touching the config or taking the lock, and the room update is
                // still broadcast below.
                if (room.getUserMapper().isAudio() == audio && room.getUserMapper().isVideo() == video
                        && room.getUserMapper().isNeedRequest() == needRequest
                        && room.getUserMapper().isAdminNeedRequest() == adminNeedRequest
                        && room.getUserMapper().isModeratorNeedRequest() == moderatorNeedRequest
                        && room.getUserMapper().isCanShutOffAdmin() == canShutOffAdmin
                        && room.getUserMapper().isCanShutOffModerator() == canShutOffModerator
                        && room.getUserMapper().getMaxWindow() == maxWindow
                        && room.getUserMapper().isAllowGuest() == allowGuest
                        && room.getUserMapper().isBroadcastAudio() == broadcastAudio
                        && room.getUserMapper().isSelectedHandsFree() == selectedHandsFree
                        && room.getUserMapper().isSelectedAudio() == selectedAudio
                        && room.getUserMapper().isSelectedVideo() == selectedVideo
                        && room.getUserMapper().getCaptureWidth() == captureWidth
                        && room.getUserMapper().getCaptureHeight() == captureHeight
                        && room.getUserMapper().getOutgoingBandwidth() == outgoingBandwidth) {
                    result = RESULT_SUCCESS;
                } else {
                    // Holding the member lock keeps the config write and the UserMapper update
                    // together with respect to other code that synchronizes on the same lock.
                    synchronized (room.getMemberLock()) {
                        // Booleans are stored in the config as On or Off and numbers as decimal
                        // text.
                        Message2 event = room.getMailer().loadConfig(true).getChild("Modules").getChild("audio-video");
                        event.addParam("audio", (audio ? "On" : "Off"));
                        event.addParam("video", (video ? "On" : "Off"));
                        event.addParam("needRequest", (needRequest ? "On" : "Off"));
                        event.addParam("canShutOffAdmin", (canShutOffAdmin ? "On" : "Off"));
                        event.addParam("canShutOffModerator", (canShutOffModerator ? "On" : "Off"));
                        event.addParam("maxWindow", String.valueOf(maxWindow));
                        event.addParam("allowGuest", (allowGuest ? "On" : "Off"));
                        event.addParam("broadcastAudio", (broadcastAudio ? "On" : "Off"));
                        event.addParam("selectedHandsFree", (selectedHandsFree ? "On" : "Off"));
                        event.addParam("selectedAudio", (selectedAudio ? "On" : "Off"));
                        event.addParam("selectedVideo", (selectedVideo ? "On" : "Off"));
                        event.addParam("captureWidth", String.valueOf(captureWidth));
                        event.addParam("captureHeight", String.valueOf(captureHeight));
                        event.addParam("outgoingBandwidth", String.valueOf(outgoingBandwidth));
                        // adminNeedRequest and moderatorNeedRequest are written and later applied
                        // only when their params were sent, so an omitted one keeps the room's
                        // present setting.
                        if (msg.getParam("anr") != null) {
                            event.addParam("adminNeedRequest", (adminNeedRequest ? "On" : "Off"));
                        }
                        if (msg.getParam("mnr") != null) {
                            event.addParam("moderatorNeedRequest", (moderatorNeedRequest ? "On" : "Off"));
                        }
                        // The UserMapper changes only after saveConfig reports true, so a failed
                        // save leaves the in-memory settings as they were.
                        if (room.getMailer().saveConfig(room.getMailer().loadConfig(true))) {
                            // anyMedia is derived rather than sent: audio off and video on gives
                            // true, both off gives false.
                            room.getUserMapper().setAnyMedia(audio || video);
                            room.getUserMapper().setAudio(audio);
                            room.getUserMapper().setVideo(video);
                            room.getUserMapper().setNeedRequest(needRequest);
                            room.getUserMapper().setCanShutOffAdmin(canShutOffAdmin);
                            room.getUserMapper().setCanShutOffModerator(canShutOffModerator);
                            room.getUserMapper().setMaxWindow(maxWindow);
                            room.getUserMapper().setAllowGuest(allowGuest);
                            room.getUserMapper().setBroadcastAudio(broadcastAudio);
                            room.getUserMapper().setSelectedHandsFree(selectedHandsFree);
                            room.getUserMapper().setSelectedAudio(selectedAudio);
                            room.getUserMapper().setSelectedVideo(selectedVideo);
                            room.getUserMapper().setCaptureWidth(captureWidth);
                            room.getUserMapper().setCaptureHeight(captureHeight);
                            room.getUserMapper().setOutgoingBandwidth(outgoingBandwidth);
                            if (msg.getParam("anr") != null) {
                                room.getUserMapper().setAdminNeedRequest(adminNeedRequest);
                            }
                            if (msg.getParam("mnr") != null) {
                                room.getUserMapper().setModeratorNeedRequest(moderatorNeedRequest);
                            }

                            result = RESULT_SUCCESS;
                        } else {
                            // After a failed save the node gets params carrying the UserMapper's
                            // current values, so it reflects the settings still in force, and the
                            // result is RESULT_ERROR.
                            event.addParam("audio", (room.getUserMapper().isAudio() ? "On" : "Off"));
                            event.addParam("video", (room.getUserMapper().isVideo() ? "On" : "Off"));
                            event.addParam("needRequest", (room.getUserMapper().isNeedRequest() ? "On" : "Off"));
                            event.addParam("canShutOffAdmin", (room.getUserMapper().isCanShutOffAdmin() ? "On" : "Off"));
                            event.addParam("canShutOffModerator", (room.getUserMapper().isCanShutOffModerator() ? "On"
                                    : "Off"));
                            event.addParam("maxWindow", String.valueOf(room.getUserMapper().getMaxWindow()));
                            event.addParam("allowGuest", (room.getUserMapper().isAllowGuest() ? "On" : "Off"));
                            event.addParam("broadcastAudio", (room.getUserMapper().isBroadcastAudio() ? "On" : "Off"));
                            event.addParam("selectedHandsFree", (room.getUserMapper().isSelectedHandsFree() ? "On"
                                    : "Off"));
                            event
                                    .addParam("selectedAudio", (room.getUserMapper().isSelectedAudio() ? "On" : "Off"));
                            event
                                    .addParam("selectedVideo", (room.getUserMapper().isSelectedVideo() ? "On" : "Off"));
                            event.addParam("captureWidth", String.valueOf(room.getUserMapper().getCaptureWidth()));
                            event.addParam("captureHeight", String.valueOf(room.getUserMapper().getCaptureHeight()));
                            event.addParam("outgoingBandwidth", String
                                    .valueOf(room.getUserMapper().getOutgoingBandwidth()));
                            if (msg.getParam("anr") != null) {
                                event.addParam("adminNeedRequest", (room.getUserMapper().isAdminNeedRequest() ? "On"
                                        : "Off"));
                            }
                            if (msg.getParam("mnr") != null) {
                                event.addParam("moderatorNeedRequest", (room.getUserMapper().isModeratorNeedRequest() ? "On"
                                        : "Off"));
                            }

                            result = RESULT_ERROR;
                        }
                    }
                }
            } else {
                result = RESULT_NOT_ACTIVE;
            }
        } catch (Exception ex) {
            result = RESULT_ERROR;
        }
        // The reply is the request plus a result param; with RESULT_SUCCESS the same event is
        // wrapped by CommandDispatcher.buildRoomUpdate for the room's group name and passed to the
        // server handler, so the room is notified as well as the requester.
        Message2 event = msg.clone();
        event.addParam("result", String.valueOf(result));
        if (result == RESULT_SUCCESS) {
            Message2 broadcast = CommandDispatcher.buildRoomUpdate(room.getGroupName(), event);
            JChatServerConfig.getHandler().onEvent(broadcast);
        }
        user.getMessageListener().write2(event);
        // The log line names the user, the client name shown as ip, and the text picked from
        // RESULT_MESSAGES by the result code.
        room.log(new StringBuilder().append(user.getName()).append("[ip: ").append(user.getClientName()).append(
                "] edit audio video module -- ").append(RESULT_MESSAGES[result]).toString());
    }
}
