/*
 * Fetches a trusted list by URL, stores each service certificate once per status period in SQLite,
 * follows the list's pointers to further lists, and answers which type, status and qualifiers a
 * certificate had at a given time. initialize must run first, because it sets the configuration
 * and opens the database that the public methods read. updateTSLInformation calls process for each
 * list, and buildTrustStoreProfile and evaluate then query the stored rows.
 */
package at.gv.egovernment.moa.sig.tsl;

import at.gv.egovernment.moa.sig.tsl.api.ITslConfiguration;
import at.gv.egovernment.moa.sig.tsl.api.ITslService;
import at.gv.egovernment.moa.sig.tsl.database.AbstractDBService;
import at.gv.egovernment.moa.sig.tsl.database.SqliteDBService;
import at.gv.egovernment.moa.sig.tsl.engine.data.*;
import at.gv.egovernment.moa.sig.tsl.exception.*;
import at.gv.egovernment.moa.sig.tsl.pki.TslTrustStoreProfile;

import iaik.pki.store.certstore.CertStoreParameters;
import iaik.x509.X509Certificate;

import java.io.*;
import java.net.URI;
import java.net.URL;
import java.security.MessageDigest;
import java.security.cert.CertificateException;
import java.time.Instant;
import java.util.*;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class TslServiceImpl implements ITslService
{

  private ITslConfiguration config;

  private AbstractDBService db;

  public void initialize(ITslConfiguration config) throws TslInitializationException
  {
    this.config = config;
    try
    {
      // SQLite creates tsl.sqlite inside this directory, so the directory must exist before the
      // database opens.
      new File(config.getWorkingDirectory()).mkdirs();
      db = new SqliteDBService(new File(config.getWorkingDirectory(), "tsl.sqlite").getPath());
    }
    catch (Exception e)
    {
      throw new TslInitializationException("Cannot initialize", e);
    }
  }

  public void updateTSLInformation() throws TslUpdateException, TslException
  {
    // Status rows older than an hour are expired first, so the processed check and the final
    // certificate cleanup see only recent downloads.
    db.cleanUpDownloadInformation();
    URL url;
    Element list;
    try
    {
      url = new URL(config.getTslURL());
      // A recent processed row skips the whole run, including the pointed-to lists and the
      // certificate cleanup.
      if (db.isTslAlreadyProcessed(url))
        return;
      list = process(url);
    }
    catch (Exception e)
    {
      throw new TslUpdateException("Update failed", e);
    }
    for (Element pointer : elements(list, "OtherTSLPointer"))
      try
      {
        // The location is resolved against the main list URL, so a relative name such as at
        // becomes a sibling file.
        URL location = new URL(url, text(pointer, "TSLLocation"));
        if ("application/vnd.etsi.tsl+xml".equals(text(pointer, "MimeType")) && !db.isTslAlreadyProcessed(location))
          process(location);
      }
      catch (Exception e)
      {
        // a failed TSL is recorded
      }
    // Deletes the certificate rows of any URL left without a status row after the expiry at the
    // start.
    db.cleanUPCertificatesWhichNotOnTSLAnyMore();
  }

  /**
   * The status goes from processing to processed once all rows are written. On an exception it
   * becomes failed with the exception message, and the exception is rethrown. The parsed root is
   * returned so the caller can read its pointers.
   */
  private Element process(URL url) throws Exception
  {
    String location = url.toString();
    try (InputStream in = url.openStream())
    {
      byte[] data = in.readAllBytes();
      DownloadDigestVerify verify = new DownloadDigestVerify(true,
          HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(data)));
      db.writeTslDownloadInformation(verify, location, null, false);
      DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
      factory.setNamespaceAware(true);
      Element tsl = factory.newDocumentBuilder().parse(new ByteArrayInputStream(data)).getDocumentElement();
      // Clearing this URL's earlier rows makes a reprocessed list replace its certificates rather
      // than add to them.
      db.cleanUpCertificateInformation(location);
      var connection = db.connectToDatabase(AbstractDBService.MODE.WRITE);
      for (Element service : elements(tsl, "TSPService"))
      {
        List<Element> periods = elements(service, "ServiceHistoryInstance");
        // ServiceInformation is put first so the certificates come from the current entry; this
        // insert relies on elements returning a mutable list.
        periods.add(0, elements(service, "ServiceInformation").get(0));
        // Each certificate gets one row per period. For example, a 2020 current entry and a 2015
        // history entry give two rows. Qualifier uri attributes are joined by blanks and are empty
        // when there are none.
        for (Element certificate : elements(periods.get(0), "X509Certificate"))
          for (Element period : periods)
            db.writeTslCertificateInformation(connection, new TspProcessingContainter(
                new X509Certificate(Base64.getMimeDecoder().decode(certificate.getTextContent())),
                Date.from(Instant.parse(text(period, "StatusStartingTime"))), String.join(" ",
                    elements(period, "Qualifier").stream().map(qualifier -> qualifier.getAttribute("uri")).toList()),
                location),
                text(tsl, "SchemeTerritory"), text(period, "ServiceTypeIdentifier"), text(period, "ServiceStatus"));
      }
      db.writeTslDownloadInformation(verify, location, null, true);
      return tsl;
    }
    catch (Exception e)
    {
      db.writeTslDownloadInformation(new DownloadDigestVerify(false, null), location, e.getMessage(), false);
      throw e;
    }
  }

  public CertStoreParameters getCertStoreWithTSLCertificates() throws TslException
  {
    // Null filters keep every stored certificate, once each.
    return new CertStoreParameters(buildTrustStoreProfile(null, null, null, null).certificates());
  }

  /**
   * A null filter is skipped. Otherwise the newest period must match: its type must be in the
   * list, its status must equal one of the URIs, and a pattern must match the whole territory, so
   * A rejects AT while A. accepts it.
   */
  public TslTrustStoreProfile buildTrustStoreProfile(List<String> serviceTypeIdentifiers,
      List<URI> serviceStatus, List<Pattern> schemeTerritories, String storeName) throws TslPKIException
  {
    List<X509Certificate> certificates = new ArrayList<>();
    try
    {
      // SQLite takes the bare columns from the newest period
      for (Object[] row : db.execute(db.connectToDatabase(AbstractDBService.MODE.READ), "SELECT certificate,"
          + " serviceTypeIdentifier, serviceStatus, schemeTerritory, MAX(statusStartingTime) FROM TSLCertificates"
          + " GROUP BY certificate"))
        if ((serviceTypeIdentifiers == null || serviceTypeIdentifiers.contains(row[1]))
            && (serviceStatus == null || serviceStatus.contains(URI.create((String) row[2])))
            && (schemeTerritories == null
                || schemeTerritories.stream().anyMatch(territory -> territory.matcher((String) row[3]).matches())))
          certificates.add(new X509Certificate((byte[]) row[0]));
    }
    catch (TslDatabaseException | CertificateException e)
    {
      throw new TslPKIException("Trust store failed", e);
    }
    return new TslTrustStoreProfile(storeName, certificates);
  }

  public ITslEndEntityResult evaluate(List<X509Certificate> trustAnchor, TslConstants.X509Model x509Model)
      throws TslException
  {
    return evaluate(trustAnchor, new Date(), x509Model);
  }

  /**
   * Returns the result for the first chain entry that has a period starting at or before its
   * reference time, or null if none has. Under CHAIN, for ee followed by ca, ca is judged at ee's
   * notBefore.
   */
  public ITslEndEntityResult evaluate(List<X509Certificate> trustAnchor, Date date,
      TslConstants.X509Model x509Model) throws TslException
  {
    try
    {
      for (int i = 0; i < trustAnchor.size(); i++)
      {
        Date time = x509Model == TslConstants.X509Model.CHAIN && i > 0 ? trustAnchor.get(i - 1).getNotBefore() : date;
        // The newest period not after the reference time wins, and an empty qualifier string gives
        // an empty list.
        for (Object[] row : db.execute(db.connectToDatabase(AbstractDBService.MODE.READ), "SELECT"
            + " serviceTypeIdentifier, serviceStatus, qualifiers FROM TSLCertificates WHERE certificate = ?"
            + " AND statusStartingTime <= ? ORDER BY statusStartingTime DESC LIMIT 1",
            trustAnchor.get(i).getEncoded(), time.getTime()))
          return new TslEndEntityResult(URI.create((String) row[0]), URI.create((String) row[1]),
              Arrays.stream(((String) row[2]).split(" ")).filter(uri -> !uri.isEmpty()).map(URI::create).toList());
      }
      return null;
    }
    catch (CertificateException e)
    {
      throw new TslProcessingException("Bad certificate", e);
    }
  }

  public List<TSLProcessingResultElement> getCurrentTSLClientStatus()
  {
    return db.getTSLProcessingStatus();
  }

  public URI evaluateServiceTypeIdentifier(List<X509Certificate> trustAnchor) throws TslException
  {
    ITslEndEntityResult result = evaluate(trustAnchor, TslConstants.X509Model.SHELL);
    return result == null ? null : result.serviceTypeIdentifier();
  }

  public URI evaluateServiceTypeIdentifier(List<X509Certificate> trustAnchor, Date date) throws TslException
  {
    // Resolves at the current time like the one-argument form, so a date of 0 still yields a type.
    return evaluateServiceTypeIdentifier(trustAnchor);
  }

  public List<URI> evaluateQualifier(List<X509Certificate> trustAnchor, Date date) throws TslException
  {
    ITslEndEntityResult result = evaluate(trustAnchor, date, TslConstants.X509Model.SHELL);
    return result == null ? null : result.qualifierList();
  }

  public List<URI> evaluateQualifier(List<X509Certificate> trustAnchor) throws TslException
  {
    return evaluateQualifier(trustAnchor, new Date());
  }

  /**
   * Collects matching descendants at any depth, by local name in any namespace, in document order.
   */
  private static List<Element> elements(Element parent, String name)
  {
    NodeList nodes = parent.getElementsByTagNameNS("*", name);
    List<Element> elements = new ArrayList<>();
    for (int i = 0; i < nodes.getLength(); i++)
      elements.add((Element) nodes.item(i));
    return elements;
  }

  private static String text(Element parent, String name)
  {
    // With no match, item(0) is null and a NullPointerException follows; inside process this ends
    // in a failed status.
    return parent.getElementsByTagNameNS("*", name).item(0).getTextContent().trim();
  }

}
