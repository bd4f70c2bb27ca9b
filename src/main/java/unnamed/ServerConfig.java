package unnamed;

public final class ServerConfig extends FlagState {
}
