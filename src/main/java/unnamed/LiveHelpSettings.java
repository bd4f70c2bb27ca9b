package unnamed;

/**
 * The live-help settings a group starts with (server.xml livehelp: host, port, room name,
 * operators and departments). ChatServerInitializer casts ChatGroup.getLiveHelp() to this type to
 * fill the operator and department lists; later updates (LiveHelpCallback) replace it with plain
 * ServerSettings.
 */
public class LiveHelpSettings extends ServerSettings {
}
