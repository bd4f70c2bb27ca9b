/*
 * Runs an embedded HSQLDB network server for a single database, configured from the service's host
 * and port and from fixed path and name fields.
 */
package unnamed;

import java.net.InetSocketAddress;

import org.hsqldb.Server;

public final class HsqlServerService extends ProtocolCodec {

    private final Server server = new Server();

    private boolean silent = true;

    private boolean trace = false;

    private String databasePath = "data/flashchat";

    private String databaseName = "flashchat";

    public final void start() {
        initConfig();
        address = new InetSocketAddress(getHost().equals("*") ? "0.0.0.0" : getHost(), getPort());
        server.setAddress(getHost().equals("*") ? "0.0.0.0" : getHost());
        server.setPort(getPort());
        server.setSilent(silent);
        server.setTrace(false);
        // Slot 0 serves the database files at databasePath under the name databaseName.
        server.setDatabasePath(0, databasePath);
        server.setDatabaseName(0, databaseName);
        server.start();
    }

    public final void stop() {
        // Server.shutdown closes the database without writing what WRITE_DELAY still holds: a
        // SHUTDOWN statement on the same (in-process) database writes it to its files first.
        try (java.sql.Connection c = java.sql.DriverManager.getConnection("jdbc:hsqldb:file:" + databasePath, "sa", "")) {
            c.createStatement().execute("SHUTDOWN");
        } catch (java.sql.SQLException e) {
            System.err.println("HSQLDB shutdown error: " + e);
        }
        // An SQL error in the SHUTDOWN step is only printed to standard error, and the server is
        // shut down regardless.
        server.shutdown();
    }

}
