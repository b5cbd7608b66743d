/*
 * Holds the SQL that the database services share, run over a connection the subclass supplies. One
 * table keeps a status per download URL, and another keeps certificate period rows tagged with
 * their URL. Every call goes through execute, which binds parameters in order and returns rows as
 * arrays. Status rows count for one hour, which governs both the processed check and the removal
 * of certificate rows whose URL lost its status row.
 */
package at.gv.egovernment.moa.sig.tsl.database;

import at.gv.egovernment.moa.sig.tsl.database.connection.SqlConnectionWrapper;
import at.gv.egovernment.moa.sig.tsl.engine.data.*;
import at.gv.egovernment.moa.sig.tsl.exception.TslDatabaseException;
import at.gv.egovernment.moa.sig.tsl.exception.TslProcessingException;

import java.net.URL;
import java.security.cert.CertificateEncodingException;
import java.sql.*;
import java.util.ArrayList;
import java.util.List;

public abstract class AbstractDBService implements IDBService
{

  public enum MODE
  {
    READ, WRITE
  }

  /**
   * One hour in milliseconds.
   */
  private static final long MAX_AGE = 3600000;

  public void writeTslDownloadInformation(DownloadDigestVerify downloadDigestVerify, String downloadUrl,
      String errorMsg, boolean tslProcessed) throws TslDatabaseException
  {
    // Validity is checked first, so an invalid download is recorded as failed even when
    // tslProcessed is true.
    String status = !downloadDigestVerify.valid() ? "failed" : tslProcessed ? "processed" : "processing";
    // Replacing on the downloadUrl key keeps one row per URL, stamped with the current time.
    execute(connectToDatabase(MODE.WRITE), "INSERT OR REPLACE INTO TSLDownloadDigestVerify VALUES (?, ?, ?, ?, ?)",
        downloadUrl, downloadDigestVerify.digest(), status, errorMsg, System.currentTimeMillis());
  }

  public boolean isTslAlreadyProcessed(URL downloadUrl)
  {
    try
    {
      // Only a processed row newer than one hour counts; a database error answers false, so the
      // list is fetched again.
      return !execute(connectToDatabase(MODE.READ), "SELECT 1 FROM TSLDownloadDigestVerify WHERE downloadUrl = ?"
          + " AND status = 'processed' AND lastChecked > ?", downloadUrl.toString(),
          System.currentTimeMillis() - MAX_AGE).isEmpty();
    }
    catch (TslDatabaseException e)
    {
      return false;
    }
  }

  public List<TSLProcessingResultElement> getTSLProcessingStatus()
  {
    try
    {
      // The query has no ORDER BY, and database errors give an empty list.
      return execute(connectToDatabase(MODE.READ), "SELECT downloadUrl, status, errorMsg FROM TSLDownloadDigestVerify")
          .stream().map(row -> new TSLProcessingResultElement((String) row[0], (String) row[1], (String) row[2]))
          .toList();
    }
    catch (TslDatabaseException e)
    {
      return List.of();
    }
  }

  public void writeTslCertificateInformation(SqlConnectionWrapper wrapedConnection,
      TspProcessingContainter tspProcessingContainter, String schemeTerritory, String serviceTypeIdentifier,
      String serviceStatus) throws TslDatabaseException, TslProcessingException
  {
    try
    {
      // A row equal on certificate, type, status, start time and URL is ignored, so a repeated
      // write keeps one row.
      execute(wrapedConnection, "INSERT OR IGNORE INTO TSLCertificates VALUES (?, ?, ?, ?, ?, ?, ?)",
          tspProcessingContainter.certificate().getEncoded(), schemeTerritory, serviceTypeIdentifier, serviceStatus,
          tspProcessingContainter.statusStartingTime().getTime(), tspProcessingContainter.qualifiers(),
          tspProcessingContainter.tslDownloadURL());
    }
    catch (CertificateEncodingException e)
    {
      throw new TslProcessingException("Bad certificate", e);
    }
  }

  public void cleanUpDownloadInformation() throws TslDatabaseException
  {
    // Rows exactly one hour old are deleted too, which is the complement of the strict newer-than
    // check in isTslAlreadyProcessed.
    execute(connectToDatabase(MODE.WRITE), "DELETE FROM TSLDownloadDigestVerify WHERE lastChecked <= ?",
        System.currentTimeMillis() - MAX_AGE);
  }

  public void cleanUpCertificateInformation(String tslDownloadURL) throws TslDatabaseException
  {
    execute(connectToDatabase(MODE.WRITE), "DELETE FROM TSLCertificates WHERE tslDownloadURL = ?", tslDownloadURL);
  }

  public void cleanUPCertificatesWhichNotOnTSLAnyMore() throws TslDatabaseException
  {
    // A URL with any status row, failed included, keeps its certificates.
    execute(connectToDatabase(MODE.WRITE), "DELETE FROM TSLCertificates"
        + " WHERE tslDownloadURL NOT IN (SELECT downloadUrl FROM TSLDownloadDigestVerify)");
  }

  public List<Object[]> execute(SqlConnectionWrapper wrapper, String sql, Object... parameters)
      throws TslDatabaseException
  {
    // Only the statement is closed; the connection stays open for later calls.
    try (PreparedStatement statement = wrapper.connection().prepareStatement(sql))
    {
      for (int i = 0; i < parameters.length; i++)
        statement.setObject(i + 1, parameters[i]);
      List<Object[]> rows = new ArrayList<>();
      // A false result means there is no result set, as for DDL and updates, and these return an
      // empty list.
      if (statement.execute())
      {
        ResultSet result = statement.getResultSet();
        while (result.next())
        {
          Object[] row = new Object[result.getMetaData().getColumnCount()];
          for (int i = 0; i < row.length; i++)
            row[i] = result.getObject(i + 1);
          rows.add(row);
        }
      }
      return rows;
    }
    catch (SQLException e)
    {
      throw new TslDatabaseException("SQL failed", e);
    }
  }

}
