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
  public static XmlElement buildServerConfig(ChatGroup room) {
    XmlElement config = new XmlElement("WMIF");
    config.addParam("gn", room.getDefaultPolicy());

    XmlElement admins = new XmlElement("ADMIN");
    AdminAccount[] adminArray = room.getAdmins();
    for (int i = 0; i < adminArray.length; i++) {
      AdminAccount a = adminArray[i];
      XmlElement xa = new XmlElement("u");
      xa.addParam("n", a.getName());
      xa.addParam("pwd", a.getPassword());
      xa.addParam("md5", (a.isEncrypted()) ? "1" : "0");
      admins.addChild(xa);
    }
    config.addChild(admins);

    XmlElement node = new XmlElement("ITUD");
    node.addParam("eab", (room.getFileTransferConfig().isEnabled()) ? "1" : "0");
    node.addParam("cs", room.getFileTransferConfig().getChannel());
    node.addParam("url", room.getFileTransferConfig().getHost());
    config.addChild(node);

    node = new XmlElement("ITGDB");
    node.addParam("m", String.valueOf(room.getMode()));
    if (room.getMode() != 0) {
      XmlElement sqlOrAuthUrl = null;
      if (room.getMode() == 4) {
        // auth-url
        sqlOrAuthUrl = new XmlElement("auth-url");
        sqlOrAuthUrl.addParam("charset", room.getEncoding());
        sqlOrAuthUrl.setValue(room.getBanner());
      } else {
        // sql
        sqlOrAuthUrl = room.getHistoryBuffer().getStore().getDatabase().getSettings().getConfig(true);
      }
      node.addChild(sqlOrAuthUrl.clone());
    }
    config.addChild(node);

    node = new XmlElement("GDB");
    node.addParam("m", JChatServerConfig.getDatabaseMode());
    node.addChild(JChatServerConfig.getDatabase().getSettings().getConfig(true).clone());
    config.addChild(node);
    return config;
  }

  /**
   * Writes proxy attributes onto the given node.
   * @param node
   * @param config
   * @return
   */
  public static XmlElement writeProxyAttributes(XmlElement node, ProxySettings config) {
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
  public static XmlElement writeMailProxyAttributes(XmlElement node, ProxySettings config) {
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
