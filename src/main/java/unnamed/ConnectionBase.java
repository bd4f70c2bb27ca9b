package unnamed;

import java.io.UnsupportedEncodingException;

/**
 * Base class for server connections.
 * Handles behavior that is common for all server connections in a server session.
 */
public abstract class ConnectionBase {
  protected String name = "";
  protected String address = "";
  private String description = "";
  private ChatGroup room;

  /**
   * Constructor for initial initialization.
   * @param name
   * @param address
   * @param description
   * @param room
   */
  public ConnectionBase(String name, String address, String description, ChatGroup room) {
    this.name = name;
    this.address = address;
    this.room = room;
    this.description = description;
  }

  /**
   * Returns the name property of the connection.
   */
  public final String getName() {
    return name;
  }

  /**
   * Returns the address property of the connection.
   */
  public final String getAddress() {
    return address;
  }

  /**
   * Returns the room reference to which the connection
   * is connected.
   */
  public final ChatGroup getRoom() {
    return room;
  }

  /**
   * Returns the description property of the connection.
   */
  public final String getDescription() {
    return description;
  }

  /**
   * Indicates the current status of the connection.
   */
  public abstract int getStatus();

  /**
   * Establishes the connection using the supplied credentials
   * @param username
   * @param password
   */
  public abstract void connect(String username, String password) throws UnsupportedEncodingException;

  /**
   * Closes the connection.
   */
  public abstract void close();

  /**
   * Inserts a message packet into the send queue.
   * @param packet
   */
  public abstract void enqueue(RoomController packet);

  /**
   * Returns the worker thread of the connection.
   */
  public abstract Thread getThread();
}
