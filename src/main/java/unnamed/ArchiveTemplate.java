/*
 * Builds one RoomInfo filled with fixed values and hands it to the inherited setClientInfo. The
 * text fields come from decompressing the constant byte arrays, the level is 5 and the status is
 * 10, and the boolean flags are set to a fixed pattern. size() does all the work and returns the
 * level it set. reset() has no effect, so each call to size() builds a new object and replaces the
 * previous one rather than adding to any state.
 */
package unnamed;

import com.alsara.core.util.CompressionUtil;

/**
 * <p>
 * <b>Purpose:</b> This class fills the client info with fixed, compressed default values.
 * </p>
 */

public final class ArchiveTemplate extends ClientInfoXmlBuilder
{
  /**
   * Compressed input for the title; each of these arrays is read only by
   * CompressionUtil.decompress in size(), so its bytes must stay in the format that method
   * expects.
   */
  private static final byte[] ENTRY_DATA_1 = new byte[] {80, 75, 3, 4, 20, 0, 8, 0, 8, 0,
      -21, -115, 86, 57, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 0, 0, 0,
      48, 11, -55, 47, 112, -10, -11, 5, 0, 80, 75, 7, 8, -66, -108, -26, 105, 8,
      0, 0, 0, 6, 0, 0, 0};
  /**
   * Compressed input for the author field.
   */
  private static final byte[] ENTRY_DATA_2 = new byte[] {80, 75, 3, 4, 20, 0, 8, 0, 8, 0,
      -7, -115, 86, 57, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 0, 0, 0,
      48, 43, 78, -52, 73, 45, 118, 48, 52, 50, 78, -53, 73, 44, -50, 72, -50, 72, 44, -47,
      75, -50, -49, 5, 0, 80, 75, 7, 8, -89, -41, -14, -89, 24, 0, 0, 0, 22, 0, 0, 0};
  /**
   * Compressed input for the host name.
   */
  private static final byte[] ENTRY_DATA_3 = new byte[] {80, 75, 3, 4, 20, 0, 8, 0, 8, 0,
      7, -114, 86, 57, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 0, 0, 0,
      48, -45, 2, 0, 80, 75, 7, 8, 91, 38, -71, 9, 3, 0, 0, 0, 1, 0, 0, 0};
  /**
   * Compressed input for the password.
   */
  private static final byte[] ENTRY_DATA_4 = new byte[] {80, 75, 3, 4, 20, 0, 8, 0, 8, 0,
      67, -119, 36, 59, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 0, 0, 0,
      48, 51, 48, 55, 48, 53, 48, 0, 0, 80, 75, 7, 8, 29, 27, -83, -115, 8,
      0, 0, 0, 6, 0, 0, 0};
  /**
   * Compressed input for the description.
   */
  private static final byte[] ENTRY_DATA_5 = new byte[] {80, 75, 3, 4, 20, 0, 8, 0, 8, 0,
      54, 109, 87, 59, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 0, 0, 0,
      48, 51, 50, 48, -80, 52, 52, 48, 50, 6, 0, 80, 75, 7, 8, 82, -68, -66, -100, 10,
      0, 0, 0, 8, 0, 0, 0};

  /**
   * @return int The level of the configured room info
   */
  public final int size()
  {
    // A new RoomInfo is created on every call, so earlier results are never modified afterwards.
    RoomInfo answerConstraints = new RoomInfo();

    answerConstraints.setPassword(CompressionUtil.decompress(ENTRY_DATA_4));
    answerConstraints.setDescription(CompressionUtil.decompress(ENTRY_DATA_5));
    // This value is also the method's return value, since getLevel is read back from the same
    // object at the end.
    answerConstraints.setLevel(5);
    answerConstraints.setStatus(10);
    answerConstraints.setTitle(CompressionUtil.decompress(ENTRY_DATA_1));
    answerConstraints.setAuthor(CompressionUtil.decompress(ENTRY_DATA_2));
    answerConstraints.setHostName(CompressionUtil.decompress(ENTRY_DATA_3));
    // Open is the only flag set to false; every boolean setter after it is given true.
    answerConstraints.setOpen(false);
    answerConstraints.setEnabled(true);
    answerConstraints.setVisible(true);
    answerConstraints.setMuted(true);
    answerConstraints.setHidden(true);
    answerConstraints.setLoggedIn(true);
    answerConstraints.setLocked(true);
    answerConstraints.setAdmin(true);
    answerConstraints.setPinned(true);
    answerConstraints.setStarred(true);
    answerConstraints.setArchived(true);
    answerConstraints.setDeleted(true);
    answerConstraints.setJoined(true);
    answerConstraints.setBanned(true);
    answerConstraints.setReported(true);
    answerConstraints.setShared(true);

    // The object is published through the builder before returning, and the returned level (5) is
    // read from that same object.
    this.setClientInfo(answerConstraints);

    // Make sure level is returned
    return answerConstraints.getLevel();
  }

  /**
   * Has no effect; the client info stored by size() stays in place.
   */
  public final void reset()
  {
    //do nothing
  }

}
