/*
 * DAO variant whose getBytes2 reads the named column as a JDBC string and returns its UTF-8
 * encoding.
 */
package unnamed;

import java.io.UnsupportedEncodingException;
import java.sql.ResultSet;
import java.sql.SQLException;

public final class Utf8StringColumnMapper extends ChatGroupDao {

    public Utf8StringColumnMapper(DatabasePool factory) {
        super(factory);
    }

    @Override
    protected final byte[] getBytes2(ResultSet rs, String columnName) throws UnsupportedEncodingException, SQLException {
        return rs.getString (columnName).getBytes("UTF-8");
    }
}
