/*
 * Converts handler settings to and from Message2 nodes, for the group LHIF node, the host settings
 * node and the room-based rlh node. Each writer has a matching reader. Operator lists travel as an
 * oprt node of u children and dispatch lists as a dpmt node of d children. In both, -1 numbers and
 * empty strings mean unset and are left out when writing.
 */
package unnamed;

import com.alsara.jchat.JChatServerConfig;

import java.util.Iterator;

public final class RoomConfigXml {
  /**
   * Starts a bare LHIF node with the group name as gn; writeLhifFields adds the rest.
   */
  public static Message2 createLhifElement(String nodeName) {
    Message2 root = new Message2("LHIF");

    /** 增加ChatGroup报文 */
    root.addParam("gn", nodeName);

    return root;
  }

  /**
   * A null node is returned as is, but handlerInfo must not be null. The login key is written
   * under groupName and the login secret under clientURL, both through String.valueOf, so a null
   * value is written as "null".
   */
  public static Message2 writeLhifFields(Message2 theNode, ServerSettings handlerInfo) {
    if (theNode != null) {
      /** 增加enable报文 */
      String enable = "Off";

      if (handlerInfo.isEnabled2()) {
        enable = "On";
      }

      theNode.addParam("enable", enable);

      /** 增加host报文 */
      theNode.addParam("host", handlerInfo.getHost());

      /** 增加port报文 */
      theNode.addParam("port", String.valueOf(handlerInfo.getPort()));

      /** 增加groupname报文 */
      theNode.addParam("groupName", String.valueOf(handlerInfo.getLoginKey()));

      /** 增加clientURL报文 */
      theNode.addParam("clientURL", String.valueOf(handlerInfo.getLoginSecret()));
    }

    return theNode;
  }

  /**
   * Only parameters that are present overwrite retVal; absent ones leave its values alone. enable
   * is compared to "on" ignoring case, so the "On" written by writeLhifFields round-trips. A
   * non-numeric port or hp throws NumberFormatException.
   */
  public static void readLhifFields(Message2 handlerNode, ServerSettings retVal) {
    if (handlerNode != null) {
      /** 读取enable报文 */
      if (handlerNode.getParam("enable") != null) {
        retVal.setEnabled2(handlerNode.getParam("enable").getValue().equalsIgnoreCase("on"));
      }

      /** 读取host报文 */
      if (handlerNode.getParam("host") != null) {
        retVal.setHost(handlerNode.getParam("host").getValue());
      }

      /** 读取port报文 */
      if (handlerNode.getParam("port") != null) {
        retVal.setPort(Integer.parseInt(handlerNode.getParam("port").getValue()));
      }

      /** 读取slave host报文 */
      if (handlerNode.getParam("hh") != null) {
        retVal
            .setSecondaryHost(handlerNode.getParam("hh").getValue());
      }

      /** 读取slave port报文 */
      if (handlerNode.getParam("hp") != null) {
        retVal
            .setSecondaryPort(Integer.parseInt(handlerNode.getParam("hp").getValue()));
      }

      /** 读取groupname报文 */
      if (handlerNode.getParam("groupName") != null) {
        retVal.setLoginKey(handlerNode.getParam("groupName").getValue());
      }

      /** 读取clientURL报文 */
      if (handlerNode.getParam("clientURL") != null) {
        retVal.setLoginSecret(handlerNode.getParam("clientURL").getValue());
      }
    }
  }

  /**
   * Uses the short names eab, h, p, hh, hp, clturl and gn, and includes operator and dispatch
   * status. A "*" host or secondary host is replaced with the local host address. The secondary
   * host must not be null.
   */
  public static Message2 writeHostSettings(Message2 theNode, ServerSettings handlerInfo) {
    if (theNode != null) {
      /** 增加enable报文 */
      theNode.addParam("eab", handlerInfo.isEnabled2() ? "1" : "0");

      /** 增加host报文 */
      theNode.addParam("h", handlerInfo.getHost().equals("*") ? JChatServerConfig
          .getLocalHostAddress() : handlerInfo.getHost());

      /** 增加port报文 */
      theNode.addParam("p", String.valueOf(handlerInfo.getPort()));

      /** 增加slave host报文 */
      theNode.addParam("hh", handlerInfo.getSecondaryHost().equals("*") ? JChatServerConfig
          .getLocalHostAddress() : handlerInfo.getSecondaryHost());

      /** 增加Slave port报文 */
      theNode.addParam("hp", String.valueOf(handlerInfo.getSecondaryPort()));

      /** 增加clientURL报文 */
      theNode.addParam("clturl", handlerInfo.getLoginSecret());

      /** 增加groupname报文 */
      theNode.addParam("gn", handlerInfo.getLoginKey());

      /** 增加operator列表节点 */
      Message2 operatorNode = buildOperatorList(handlerInfo, true);
      theNode.addChild(operatorNode);

      /** 增加dispatch列表节点 */
      Message2 dispatchNode = buildDispatchList(handlerInfo, true);
      theNode.addChild(dispatchNode);
    }

    return theNode;
  }

  /**
   * Each listener becomes a u node. n is always written, cn only for a non-empty description, gd
   * only for a priority of 0 or more, and st only when loadStatus is set and position is 0 or
   * more.
   */
  private static Message2 buildOperatorList(HandlerRegistry handlerInfo,
      boolean loadStatus) {
    Message2 operatorNode = new Message2("oprt");
    DefaultHandler2[] list = handlerInfo.getListeners();
    for(int i = 0; i < list.length; i++) {
      DefaultHandler2 handler = list[i];
      Message2 node = new Message2("u");
      
      //设置用户名
      node.addParam("n", handler.getLabel());
      
      //设置channel
      if(handler.getDescription().length() > 0) {
        node.addParam("cn", handler.getDescription());
      }
      
      //设置groupDepth
      if(handler.getPriority() > -1) {
        node.addParam("gd", String.valueOf(handler.getPriority()));
      }
      
      //设置status
      if(loadStatus && handler.getPosition() > -1) {
        node.addParam("st", String.valueOf(handler.getPosition()));
      }
      
      //增加到父节点中
      operatorNode.addChild(node);
    }
    
    return operatorNode;
  }
  
  /**
   * Each dispatch handler becomes a d node with its text as id. The n, cn, gd and st values are
   * written only when set, the same way as operators.
   */
  private static Message2 buildDispatchList(HandlerRegistry handlerInfo,
      boolean loadStatus) {
    Message2 dispatchNode = new Message2("dpmt");
    TextPayload[] list = handlerInfo.getHandlers();
    for(int i = 0; i < list.length; i++) {
      TextPayload info = list[i];
      Message2 node = new Message2("d");
      
      //设置dispatchID
      node.addParam("id", String.valueOf(info.getText()));
      
      //设置别名
      if(info.getName().length() > 0) {
        node.addParam("n", info.getName());
      }
      
      //设置channel
      if(info.getChannel().length() > 0) {
        node.addParam("cn", info.getChannel());
      }
      
      //设置groupDepth
      if(info.getGroupDepth() > -1) {
        node.addParam("gd", String.valueOf(info.getGroupDepth()));
      }
      
      //设置status
      if(loadStatus && info.getStatus() > -1) {
        node.addParam("st", String.valueOf(info.getStatus()));
      }
      
      //增加到父节点中
      dispatchNode.addChild(node);
    }
    
    return dispatchNode;
  }
  
  /**
   * The registry is cleared even when parent is null, so a null parent leaves no dispatch
   * handlers. Every child needs an id parameter. The alias is taken from n, then name, then "".
   * Each entry is registered under its dispatch id.
   */
  public static void readDispatchList(Message2 parent, HandlerRegistry retVal) {
    retVal.clearHandlers();
    
    if(parent != null) {
      Iterator<Message2> it = parent.getChildren().iterator();
      while(it.hasNext()) {
        Message2 node = it.next();
        String dispatchID = node.getParam("id").getValue();
        String alias = "";
        String channel = "";
        int groupDepth = -1;
        int status = -1;
        
        if(node.getParam("n") != null) {
          alias = node.getParam("n").getValue();
        } else if(node.getParam("name") != null) {
          alias = node.getParam("name").getValue();
        }
        
        if(node.getParam("cn") != null) {
          channel = node.getParam("cn").getValue();
        }
        
        if(node.getParam("gd") != null) {
          groupDepth = Integer.parseInt(node.getParam("gd").getValue());
        }
        
        if(node.getParam("st") != null) {
          status = Integer.parseInt(node.getParam("st").getValue());
        }
        
        TextPayload info = new TextPayload();
        info.setText(dispatchID);
        info.setName(alias);
        info.setChannel(channel);
        info.setGroupDepth(groupDepth);
        info.setStatus(status);
        retVal.register(dispatchID, info);
      }
    }
  }
  
  /**
   * The registry is cleared first, so a null parent empties the operator list. Each child needs n
   * or name, since name is read without a null check when n is absent. Each entry is registered
   * under its alias.
   */
  public static void readOperatorList(Message2 parent, HandlerRegistry retVal) {
    retVal.clearListeners();
    
    if(parent != null) {
      Iterator<Message2> it = parent.getChildren().iterator();
      while(it.hasNext()) {
        Message2 node = it.next();
        String alias = null;
        String channel = "";
        int groupDepth = -1;
        int status = -1;
        
        if(node.getParam("n") != null) {
          alias = node.getParam("n").getValue();
        } else {
          alias = node.getParam("name").getValue();
        }
        
        if(node.getParam("cn") != null) {
          channel = node.getParam("cn").getValue();
        }
        
        if(node.getParam("gd") != null) {
          groupDepth = Integer.parseInt(node.getParam("gd").getValue());
        }
        
        if(node.getParam("st") != null) {
          status = Integer.parseInt(node.getParam("st").getValue());
        }
        
        DefaultHandler2 info = new DefaultHandler2();
        info.setLabel(alias);
        info.setDescription(channel);
        info.setPriority(groupDepth);
        info.setPosition(status);
        retVal.registerListener(alias, info);
      }
    }
  }
  
  /**
   * Room based lhif
   */
  public static Message2 buildRoomLhif(ToggleState handlerInfo) {
    Message2 roomNode = new Message2("rlh");
    
    //设置分配机制
    roomNode.addParam("sol", handlerInfo.getEnabled() ? "1" : "0");
    
    //设置默认服务器
    ToggleState roomInfo = handlerInfo;
    Message2 dtNode = new Message2("dftlh");
    if(roomInfo.getTarget() != null) {
      dtNode.addParam("n", roomInfo.getTarget().getLabel());
      if(roomInfo.getTarget().getDescription().length() > 0) {
        dtNode.addParam("cn", roomInfo.getTarget().getDescription());
      }
      if(roomInfo.getTarget().getPriority() > -1) {
        dtNode.addParam("gd", String.valueOf(roomInfo.getTarget().getPriority()));
      }
    }
    roomNode.addChild(dtNode);
    
    //构建dispatch列表
    Message2 dpNode = buildDispatchList(handlerInfo, false);
    roomNode.addChild(dpNode);
    
    //构建operator列表
    Message2 oproNode = buildOperatorList(handlerInfo, false);
    roomNode.addChild(oproNode);
    
    return roomNode;
  }
  
  /**
   * 从room lhif还原为ToggleState实例对象
   */
  public static ToggleState parseRoomLhif(Message2 root) {
    // A missing sol reads as enabled. A default handler is built only when dftlh has an n
    // parameter. Missing dpmt or oprt nodes give empty lists, because the readers clear first.
    // root must not be null.
    ToggleState handlerInfo = new ToggleState();
    Message2 dtNode = root.getChild("dftlh");
    Message2 dpNode = root.getChild("dpmt");
    Message2 oproNode = root.getChild("oprt");
    
    //解析roomlhif属性
    handlerInfo.setEnabled4(root.getParam("sol") != null ? root.getParam("sol").getValue().equalsIgnoreCase("1") : true);
    
    //解析默认handler
    ListEntry den = null;
    if(dtNode != null && dtNode.getParam("n") != null) {
      den = new ListEntry();
      den.setLabel(dtNode.getParam("n").getValue());
      if(dtNode.getParam("cn") != null) {
        den.setDescription(dtNode.getParam("cn").getValue());
      }
      if(dtNode.getParam("gd") != null) {
        den.setPriority(Integer.parseInt(dtNode.getParam("gd").getValue()));
      }
      if(dtNode.getParam("st") != null) {
        den.setPosition(Integer.parseInt(dtNode.getParam("st").getValue()));
      }
    }
    handlerInfo.setTarget(den);
    
    //解析dispatchhandler列表
    readDispatchList(dpNode, handlerInfo);
    
    //解析operator列表
    readOperatorList(oproNode, handlerInfo);
    
    return handlerInfo;
  }
  
}
