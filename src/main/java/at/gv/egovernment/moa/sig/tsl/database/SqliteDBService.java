/*
 * Opens one SQLite connection to the given file and creates both tables if they are absent;
 * connectToDatabase hands back that same connection for either mode.
 */
package at.gv.egovernment.moa.sig.tsl.database;

import at.gv.egovernment.moa.sig.tsl.database.connection.SqlConnectionWrapper;
import at.gv.egovernment.moa.sig.tsl.exception.TslDatabaseException;

import java.sql.DriverManager;
import java.sql.SQLException;

public class SqliteDBService extends AbstractDBService
{

  private final SqlConnectionWrapper wrapper;

  public SqliteDBService(String file) throws SQLException, TslDatabaseException
  {
    wrapper = new SqlConnectionWrapper(DriverManager.getConnection("jdbc:sqlite:" + file));
    // Making downloadUrl the primary key lets INSERT OR REPLACE keep one status row per URL.
    execute(wrapper, "CREATE TABLE IF NOT EXISTS TSLDownloadDigestVerify (downloadUrl TEXT PRIMARY KEY, digest TEXT,"
        + " status TEXT, errorMsg TEXT, lastChecked INTEGER)");
    // The UNIQUE clause is what INSERT OR IGNORE relies on to drop duplicate certificate period
    // rows.
    execute(wrapper, "CREATE TABLE IF NOT EXISTS TSLCertificates (certificate BLOB, schemeTerritory TEXT,"
        + " serviceTypeIdentifier TEXT, serviceStatus TEXT, statusStartingTime INTEGER, qualifiers TEXT,"
        + " tslDownloadURL TEXT, UNIQUE (certificate, serviceTypeIdentifier, serviceStatus, statusStartingTime,"
        + " tslDownloadURL))");
  }

  public SqlConnectionWrapper connectToDatabase(MODE mode)
  {
    return wrapper;
  }

}
