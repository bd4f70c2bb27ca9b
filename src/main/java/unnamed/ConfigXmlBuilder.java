package unnamed;

import com.alsara.jchat.JChatServerConfig;

/**
 * Helper class that composes server configuration messages and sub-messages
 * of multiple types and purposes.
 */
public final class ConfigXmlBuilder {

  /**
   * Builds the XML for a complete server configuration block.
   *
   * @param room
   * @return
   */
  public static Message2 buildServerConfig(ChatGroup room) {
    Message2 config = new Message2("WMIF");
    config.addParam("gn", room.getGroupName());

    Message2 admins = new Message2("ADMIN");
    AccountCredentials[] adminArray = room.getAdmins();
    for (int i = 0; i < adminArray.length; i++) {
      AccountCredentials a = adminArray[i];
      Message2 xa = new Message2("u");
      xa.addParam("n", a.getUsername());
      xa.addParam("pwd", a.getPassword());
      xa.addParam("md5", (a.isEncrypted()) ? "1" : "0");
      admins.addChild(xa);
    }
    config.addChild(admins);

    Message2 node = new Message2("ITUD");
    node.addParam("eab", (room.getIntegratedUserData().isEnabled()) ? "1" : "0");
    node.addParam("cs", room.getIntegratedUserData().getEncoding());
    node.addParam("url", room.getIntegratedUserData().getTemplate());
    config.addChild(node);

    node = new Message2("ITGDB");
    node.addParam("m", String.valueOf(room.getMode()));
    if (room.getMode() != 0) {
      Message2 sqlOrAuthUrl = null;
      if (room.getMode() == 4) {
        // auth-url
        sqlOrAuthUrl = new Message2("auth-url");
        sqlOrAuthUrl.addParam("charset", room.getEncoding());
        sqlOrAuthUrl.setValue(room.getBanner());
      } else {
        // sql
        sqlOrAuthUrl = DatabasePoolFactory.getGroupPool(room).getConfig().getConfig(true);
      }
      node.addChild(sqlOrAuthUrl.clone());
    }
    config.addChild(node);

    node = new Message2("GDB");
    node.addParam("m", JChatServerConfig.getDatabaseMode());
    node.addChild(JChatServerConfig.getDatabase().getConfig(true).clone());
    config.addChild(node);
    return config;
  }

  /**
   * Writes proxy attributes onto the given node.
   * @param node
   * @param config
   * @return
   */
  public static Message2 writeProxyAttributes(Message2 node, ServerSettings config) {
    if (node != null) {
      node.addParam("enable", (config.isEnabled()) ? "On" : "Off");
      node.addParam("host", config.getHost());
      node.addParam("port", String.valueOf(config.getPort()));
      node.addParam("clientURL", String.valueOf(config.getPublicHost()));
    }
    return node;
  }

  /**
   * Writes proxy attributes in the short form onto the given node.
   * A host of "*" is replaced by the local host address.
   * @param node
   * @param config
   * @return
   */
  public static Message2 writeMailProxyAttributes(Message2 node, ServerSettings config) {
    if (node != null) {
      node.addParam("eab", (config.isEnabled()) ? "1" : "0");
      node.addParam("h", config.getHost().equals("*") ? JChatServerConfig.getLocalHostAddress() : config.getHost());
      node.addParam("p", String.valueOf(config.getPort()));
      node.addParam("hh", config.getSecondaryHost().equals("*") ? JChatServerConfig.getLocalHostAddress() : config.getSecondaryHost());
      node.addParam("hp", String.valueOf(config.getSecondaryPort()));
      node.addParam("clturl", config.getPublicHost());
    }
    return node;
  }
}
