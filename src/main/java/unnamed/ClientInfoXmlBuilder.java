package unnamed;

/**
 * <p>
 * ClientInfoXmlBuilder fills <code>XML</code> messages with the
 * values of a client information instance.
 * </p>
 */
public abstract class ClientInfoXmlBuilder implements ZipTemplates {

    /**
     * Null until setClientInfo is called. It holds a single entry.
     */
    private RoomInfo clientInfo = null;

    /**
     * <p>
     * Returns the existing client information instance.
     * </p>
     * @return current instance.
     */
    @SuppressWarnings("all")
    public final RoomInfo currentEntry() {
        return clientInfo;
    }

    /**
     * <p>
     * Assigns clientInfo member field with a input instance.
     * <p>
     * @param client the client information instance.
     */
    @SuppressWarnings("all")
    public final void setClientInfo(final RoomInfo client) {
        clientInfo = client;
    }

    /**
     * <p>
     * Fill all the attributes in a message with a client information
     * instance. The message always contains vt, mjv and mnv; the other
     * values are only added if vt is not -1.
     * The value can be obtained by a call of getters of instance of the
     * client information.
     * </p>
     * @param msg reference to a message.
     * @param client instance of the client information.
     * @return a message instance containing information obtained from
     *         the input client information instance.
     */
    @SuppressWarnings("all")
    public final Message2 encode(final Message2 msg, final RoomInfo client) {
        // Params are added to msg in place, and the same instance is returned.
        msg.addParam("vt", String.valueOf(client.getLevel()));
        msg.addParam("mjv", String.valueOf(client.getFormattedVersion()));
        msg.addParam("mnv", String.valueOf(client.getDescription()));

        // A level of -1 yields only vt, mjv and mnv.
        if (client.getLevel() != -1) {
        	msg.addParam("l", String.valueOf(client.getStatus()));
            msg.addParam("id", client.getTitle());
            msg.addParam("e", client.getAuthor());
            msg.addParam("d", client.getHostName());
            // Every boolean flag below is sent as "1" or "0".
            msg.addParam("abl", client.isEnabled() ? "1" : "0");
            msg.addParam("acn", client.isVisible() ? "1" : "0");
            msg.addParam("aem", client.isMuted() ? "1" : "0");
            msg.addParam("aec", client.isHidden() ? "1" : "0");
            msg.addParam("aav", client.isLoggedIn() ? "1" : "0");
            msg.addParam("aia", client.isLocked() ? "1" : "0");
            msg.addParam("am", client.isAdmin() ? "1" : "0");
            msg.addParam("at", client.isPinned() ? "1" : "0");
            msg.addParam("awb", client.isStarred() ? "1" : "0");
            msg.addParam("avac", client.isArchived() ? "1" : "0");
            msg.addParam("arc", client.isDeleted() ? "1" : "0");
            msg.addParam("ahw", client.isJoined() ? "1" : "0");
            msg.addParam("aft", client.isBanned() ? "1" : "0");
            msg.addParam("aimbi", client.isReported() ? "1" : "0");
            msg.addParam("als", client.isShared() ? "1" : "0");
            msg.addParam("s", client.getMaskedPassword());
            msg.addParam("rd", String.valueOf(client.getTimestamp()));
            msg.addParam("m", client.getToken());
            msg.addParam("rcl", String.valueOf(client.getRank()));
            msg.addParam("dr", String.valueOf(client.getIdleLimit()));
            // "ct" is the server clock in milliseconds at encode time, not a client value, so two
            // encodes of the same client differ here.
            msg.addParam("ct", String.valueOf(System.currentTimeMillis()));
            msg.addParam("sl", String.valueOf(client.getPageSize()));
            msg.addParam("sbscb", client.isIndexed() ? "1" : "0");
        }
        return msg;
    }
}
