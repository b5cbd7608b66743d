package at.gv.egovernment.moa.sig.tsl.database;

import at.gv.egovernment.moa.sig.tsl.database.connection.SqlConnectionWrapper;
import at.gv.egovernment.moa.sig.tsl.engine.data.DownloadDigestVerify;
import at.gv.egovernment.moa.sig.tsl.engine.data.TSLProcessingResultElement;
import at.gv.egovernment.moa.sig.tsl.engine.data.TspProcessingContainter;
import at.gv.egovernment.moa.sig.tsl.exception.TslDatabaseException;
import at.gv.egovernment.moa.sig.tsl.exception.TslProcessingException;

import java.net.URL;
import java.util.List;

/**
 * Storage contract for TSL download state and certificate entries. connectToDatabase may hand back
 * a wrapper that already exists, so callers must not assume they get a fresh connection for each
 * call. writeTslCertificateInformation takes its connection from the caller, which lets several
 * writes run on one wrapper. For writeTslDownloadInformation, a DownloadDigestVerify with valid =
 * false always records "failed", whatever tslProcessed says. With valid = true, tslProcessed
 * chooses between "processed" and "processing". isTslAlreadyProcessed declares no exception and
 * reports an internal error as false, so a failure reads the same as "not yet processed".
 * getTSLProcessingStatus must return an empty List rather than null.
 */
public interface IDBService
{

  /**
   * Lets the implementation return either a new {@link SqlConnectionWrapper}
   * object, or a reference to an already existing wrapper
   * 
   * @param mode
   *          either MODE.READ or MODE.WRITE to indicate write access to the DB
   * @return the SQLConnection wrapper
   * @throws TslDatabaseException
   */
  public abstract SqlConnectionWrapper connectToDatabase(AbstractDBService.MODE mode) throws TslDatabaseException;

  /**
   * Marks a given TSL_DownloadURL as processed or not processed.
   * 
   * @param downloadDigestVerify
   *          information about the status of the download process. If this
   *          object has valid = false, the status will be set to "failed". If
   *          this object has valid = true, the status will be set to either
   *          "processed" or "processing", depending on the boolean variable
   *          tslProcessed.
   * @param downloadUrl
   *          the TSL's download URL
   * @param errorMsg
   *          Set if DownloadServer.Exception is set
   * @param tslProcessed
   *          set to true if the TSL was successfully processed. It is not the
   *          same as DownloadServer.Valid, as downloading the TSL but not being
   *          able to properly process this TSL might also happen.
   * 
   * @throws TslDatabaseException
   */
  public abstract void writeTslDownloadInformation(DownloadDigestVerify downloadDigestVerify, String downloadUrl,
      String errorMsg, boolean tslProcessed) throws TslDatabaseException;

  /**
   * Checks if a TSL has already been downloaded by this client (or any other
   * client)
   * 
   * @param downloadUrl
   *          the URL of the TSL
   * @return true if this TSL was already downloaded recently, false if this
   *         operation threw some exception
   * 
   */
  public abstract boolean isTslAlreadyProcessed(URL downloadUrl);

  /**
   * 
   * @return a List of all TSL processing result elements that were currently
   *         parsed as expected. A database implementation must at least return
   *         an empty List.
   */
  public abstract List<TSLProcessingResultElement> getTSLProcessingStatus();

  /**
   * Writes a certificate the the database, if it is not already in the database.
   * 
   * @param wrapedConnection
   *          the database connection to use
   * @param tspProcessingContainter
   *          the TSP Processing Containter, which contains a certificate
   * @param schemeTerritory
   *          The Scheme Territory
   * @param serviceTypeIdentifier
   *          the service type identifier
   * @param serviceStatus
   *          the service status of the entry
   * @throws TslDatabaseException
   * @throws TslProcessingException
   */
  public abstract void writeTslCertificateInformation(SqlConnectionWrapper wrapedConnection,
      TspProcessingContainter tspProcessingContainter, String schemeTerritory, String serviceTypeIdentifier,
      String serviceStatus) throws TslDatabaseException, TslProcessingException;

  /**
   * Removes all TSLDownloadDigestVerify DB entries that are too old
   * 
   */
  public abstract void cleanUpDownloadInformation() throws TslDatabaseException;

  /**
   * Removes all TSLCertificates DB entries that are too old, that is, deprecated
   * and tslDownloadURL refers to nonexistent TSL. New certificates will
   * automatically replace the deprecated ones.
   */
  public abstract void cleanUpCertificateInformation(String tslDownloadURL) throws TslDatabaseException;

  /**
   * Removes all certificate DB entries that are no longer listed on a TSL.
   */
  public abstract void cleanUPCertificatesWhichNotOnTSLAnyMore() throws TslDatabaseException;

}
