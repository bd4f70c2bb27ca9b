/*
 * Wraps one JDBC connection borrowed from a DatabasePool together with at most one prepared
 * statement at a time. The constructor takes the connection; if the pool throws, the connection
 * stays null and the error is logged through TaskExecutor instead of being thrown. Callers call
 * prepare, then the setters, then executeQuery, executeUpdate or addBatch with executeBatch, and
 * finally close, which releases the statement and then the connection. hasTable and hasColumn read
 * the connection's metadata and retry names in upper and lower case, because metadata lookups can
 * be case sensitive.
 */
package unnamed;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Locale;

import com.alsara.core.util.DelayLoggerTask;
import com.alsara.core.util.LogSource;
import com.alsara.core.util.TaskExecutor;

import org.apache.log4j.Logger;

public class AbstractDBOperator {
	private static final Logger logger = Logger
			.getLogger(AbstractDBOperator.class);

	/**
	 * Null when the pool failed in the constructor; isConnected reports that case, and every
	 * method that uses it needs it non-null.
	 */
	private Connection connection;

	/**
	 * The current statement: null until the first prepare and again after a successful close.
	 */
	private PreparedStatement statement;

	public AbstractDBOperator(DatabasePool pool) {
		this.connection = null;
		this.statement = null;
		try {
			this.connection = pool.getConnection();
		} catch (Exception ex) {
			this.connection = null;
			TaskExecutor
					.getInstance()
					.execute(
							new DelayLoggerTask(
									new LogSource(AbstractDBOperator.logger),
									"AbstractDBOperator -- get connection from db pool error: "
											+ ex, 2));
		}
	}

	/**
	 * JDBC metadata takes tableName as a pattern, so "_" and "%" in a name act as wildcards. The search
	 * stays in the connection's own catalog; a null schema does not narrow it, but the database's own
	 * INFORMATION_SCHEMA tables (H2 has a USERS there) are none of the store's.
	 */
	private boolean tableExists(DatabaseMetaData metaData, String tableName)
			throws SQLException {
		// TABLE_SCHEM is matched below, so the schema argument stays null here and does not filter
		// by schema.
		ResultSet tables = metaData.getTables(this.connection.getCatalog(), null, tableName, null);
		try {
			while (tables.next()) {
				// equalsIgnoreCase(null) is false, so a row whose TABLE_SCHEM is null counts as a
				// match.
				if (!"INFORMATION_SCHEMA".equalsIgnoreCase(tables.getString("TABLE_SCHEM"))) {
					return true;
				}
			}
			return false;
		} finally {
			closeResultSet(tables);
		}
	}

	private boolean columnExists(DatabaseMetaData metaData, String tableName,
			String columnName) throws SQLException {
		// Both tableName and columnName are metadata patterns here, so wildcard characters in
		// either widen the match; the first row found is enough.
		ResultSet columns = metaData.getColumns(this.connection.getCatalog(), null, tableName,
				columnName);
		try {
			return columns.next();
		} finally {
			closeResultSet(columns);
		}
	}

	/**
	 * Closing the old statement first keeps at most one open statement per operator, and
	 * parameters bound before this call are discarded. If that close throws, the exception
	 * propagates and the old statement stays in place.
	 */
	public final void prepare(String query) throws SQLException {
		if (this.statement != null) {
			this.statement.close();
		}
		this.statement = this.connection.prepareStatement(query);
	}

	/**
	 * Parameter indexes are JDBC's 1-based positions, and each setter needs a prior prepare.
	 */
	public final void setString(int i, String s) throws SQLException {
		this.statement.setString(i, s);
	}

	public final void setInt(int i, int n) throws SQLException {
		this.statement.setInt(i, n);
	}

	public final void setBoolean(int i, boolean b) throws SQLException {
		this.statement.setBoolean(i, b);
	}

	public final void setLong(int i, long n) throws SQLException {
		this.statement.setLong(i, n);
	}

	/**
	 * Under JDBC, closing a statement closes its result set, so the result set must be read before
	 * the next prepare or close.
	 */
	public final ResultSet executeQuery() throws SQLException {
		return this.statement.executeQuery();
	}

	public final int executeUpdate() throws SQLException {
		return this.statement.executeUpdate();
	}

	public final void addBatch() throws SQLException {
		this.statement.addBatch();
	}

	public final int[] executeBatch() throws SQLException {
		return this.statement.executeBatch();
	}

	/**
	 * Failures are logged, not thrown, so close can always be called. The statement is closed
	 * first, then the connection; the connection field is not nulled, so isConnected relies on
	 * isClosed afterwards.
	 */
	public final void close() {
		if (this.statement != null) {
			try {
				this.statement.close();
				this.statement = null;
			} catch (Exception ex) {
				TaskExecutor
						.getInstance()
						.execute(
								new DelayLoggerTask(
										new LogSource(AbstractDBOperator.logger),
										"AbstractDBOperator -- close prepared statement error: "
												+ ex, 2));
			}
		}
		if (this.connection != null) {
			try {
				this.connection.close();
			} catch (Exception ex2) {
				TaskExecutor
						.getInstance()
						.execute(
								new DelayLoggerTask(
										new LogSource(AbstractDBOperator.logger),
										"AbstractDBOperator -- close connection error: "
												+ ex2, 2));
			}
		}
	}

	// metadata lookups are case sensitive on some databases, so try every case combination
	public final boolean hasColumn(String table, String column)
			throws SQLException {
		final DatabaseMetaData metaData = this.getMetaData();
		// The && chain stops at the first hit and runs up to nine lookups. For ("Users","Name") it
		// tries Name, NAME and name on table Users, then the same three on USERS, then on users.
		if (!this.columnExists(metaData, table, column)
				&& !this.columnExists(metaData, table,
						column.toUpperCase(Locale.US))
				&& !this.columnExists(metaData, table,
						column.toLowerCase(Locale.US))
				&& !this.columnExists(metaData, table.toUpperCase(Locale.US),
						column)
				&& !this.columnExists(metaData, table.toUpperCase(Locale.US),
						column.toUpperCase(Locale.US))
				&& !this.columnExists(metaData, table.toUpperCase(Locale.US),
						column.toLowerCase(Locale.US))
				&& !this.columnExists(metaData, table.toLowerCase(Locale.US),
						column)
				&& !this.columnExists(metaData, table.toLowerCase(Locale.US),
						column.toUpperCase(Locale.US))
				&& !this.columnExists(metaData, table.toLowerCase(Locale.US),
						column.toLowerCase(Locale.US)))
			return false;
		else
			return true;
	}

	private DatabaseMetaData getMetaData() throws SQLException {
		return this.connection.getMetaData();
	}

	public final boolean hasTable(String table) throws SQLException {
		final DatabaseMetaData metaData = this.getMetaData();
		// At most three lookups: the name as given, then upper case, then lower case. For "Orders"
		// that is Orders, ORDERS, orders.
		if (!this.tableExists(metaData, table)
				&& !this.tableExists(metaData, table.toUpperCase(Locale.US))
				&& !this.tableExists(metaData, table.toLowerCase(Locale.US)))
			return false;
		else
			return true;
	}

	/**
	 * A null result set is ignored, and a close failure is only logged, so the finally blocks that
	 * call this never throw from it.
	 */
	private static void closeResultSet(ResultSet resultSet) {
		try {
			if (resultSet == null) {
				return;
			}
			resultSet.close();
		} catch (Exception ex) {
			TaskExecutor.getInstance().execute(
					new DelayLoggerTask(new LogSource(AbstractDBOperator.logger),
							"AbstractDBOperator -- close jdbc result set error: "
									+ ex, 2));
		}
	}

	public final boolean isConnected() {
		boolean b;
		try {
			// If isClosed itself throws, the connection is reported as not connected.
			b = (this.connection != null && !this.connection.isClosed());
		} catch (Exception ex) {
			b = false;
		}
		return b;
	}
}
