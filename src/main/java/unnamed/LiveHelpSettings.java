package unnamed;

/**
 * The live-help settings a group starts with (server.xml livehelp: host, port, room name,
 * operators and departments); later updates (LiveHelpCallback) replace it with plain
 * ServerSettings, the type ChatServerInitializer fills the lists of.
 */
public class LiveHelpSettings extends ServerSettings {
}
