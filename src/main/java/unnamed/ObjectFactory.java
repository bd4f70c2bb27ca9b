package unnamed;

/**
 * Helper factory class that constructs the ProtocolCodec
 * implementation for the requested protocol.
 */
public final class ObjectFactory {

  /**
   * Creates a ProtocolCodec of the requested protocol.
   * @param protocol 1 selects the primary codec, anything else the default one.
   * @return
   */
  public static ProtocolCodec create(int protocol) {
    if (protocol == 1) {
      return new HsqlServerService();
    } else {
      return new DerbyDatabaseServer();
    }
  }

}
