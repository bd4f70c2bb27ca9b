/*
 * Reads a column as a String and encodes it as UTF-8 bytes. rs.getString gives null for SQL NULL,
 * which makes getBytes throw NullPointerException.
 */
package unnamed;

import java.io.UnsupportedEncodingException;
import java.sql.ResultSet;
import java.sql.SQLException;

public final class Utf8ColumnReader extends ChatGroupDao {
   public Utf8ColumnReader(DatabasePool pool) {
      super(pool);
   }
   
   @Override
   protected final byte[] getBytes2(ResultSet rs, String fieldName) 
      throws UnsupportedEncodingException, SQLException {
      return rs.getString(fieldName).getBytes("UTF-8");
   }
}
