/*
 * Runs the service end to end on files in a temporary folder, with the test itself acting as the
 * configuration for the main list path and the database directory. Setup writes a provider list
 * holding one certificate with a 2020 and a 2015 period, plus a main list pointing to it and to a
 * missing file, and then runs an update. The tests check the recorded statuses, period lookups and
 * trust store filters, and also exercise the database class alone on a separate file.
 */
package at.gv.egovernment.moa.sig.tsl;

import static at.gv.egovernment.moa.sig.tsl.TslConstants.X509Model.CHAIN;
import static org.junit.Assert.*;

import at.gv.egovernment.moa.sig.tsl.api.ITslConfiguration;
import at.gv.egovernment.moa.sig.tsl.database.*;
import at.gv.egovernment.moa.sig.tsl.engine.data.*;
import at.gv.egovernment.moa.sig.tsl.exception.TslUpdateException;

import iaik.x509.X509Certificate;

import java.net.URI;
import java.net.URL;
import java.nio.file.Files;
import java.util.*;
import java.util.regex.Pattern;

import org.junit.*;
import org.junit.rules.TemporaryFolder;

public class TslServiceImplTest implements ITslConfiguration
{

  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  private TslServiceImpl service = new TslServiceImpl();

  /**
   * A test changes this to point the main list at another file.
   */
  private String tsl = "lotl";

  private X509Certificate ca;

  public String getTslURL()
  {
    return folder.getRoot().toURI() + tsl;
  }

  public String getWorkingDirectory()
  {
    return folder.getRoot() + "/db";
  }

  @Before
  public void update() throws Exception
  {
    ca = new X509Certificate(getClass().getResourceAsStream("/ca.der").readAllBytes());
    // Filled in for a granted period from 2020 and an old period from 2015, both of type t.
    String period = "<ServiceTypeIdentifier>t</ServiceTypeIdentifier><ServiceStatus>%s</ServiceStatus>"
        + "<StatusStartingTime>%s-01-01T00:00:00Z</StatusStartingTime>";
    Files.writeString(folder.newFile("at").toPath(), "<T><SchemeTerritory>AT</SchemeTerritory><TSPService>"
        + "<ServiceInformation>" + period.formatted("granted", 2020) + "<Qualifier uri='q'/><X509Certificate>"
        + Base64.getEncoder().encodeToString(ca.getEncoded()) + "</X509Certificate></ServiceInformation>"
        + "<ServiceHistoryInstance>" + period.formatted("old", 2015) + "</ServiceHistoryInstance></TSPService></T>");
    String pointer = "<OtherTSLPointer><TSLLocation>%s</TSLLocation>"
        + "<MimeType>application/vnd.etsi.tsl+xml</MimeType></OtherTSLPointer>";
    // The pointer at resolves to the provider list, while no names a file that is never created,
    // so it is recorded as failed.
    Files.writeString(folder.newFile(tsl).toPath(), ("<L>" + pointer.repeat(2) + "</L>").formatted("at", "no"));
    service.initialize(this);
    service.updateTSLInformation();
  }

  @Test
  public void updateRecordsEachListAndFailsAMissingOne() throws Exception
  {
    assertEquals(List.of("processed", "processed", "failed"),
        service.getCurrentTSLClientStatus().stream().map(TSLProcessingResultElement::status).toList());
    tsl = "no";
    service.initialize(this);
    // With the main list itself missing, process rethrows and the update fails.
    assertThrows(TslUpdateException.class, service::updateTSLInformation);
  }

  @Test
  public void answersFromTheNewestPeriodInForce() throws Exception
  {
    var ee = new X509Certificate(getClass().getResourceAsStream("/ee.der").readAllBytes());
    // Under CHAIN, ca is checked at ee's notBefore, which selects the 2015 old period with no
    // qualifiers.
    assertEquals(new TslEndEntityResult(URI.create("t"), URI.create("old"), List.of()),
        service.evaluate(List.of(ee, ca), CHAIN));
    // SHELL at the current time picks the 2020 period and its qualifier q.
    assertEquals(List.of(URI.create("q")), service.evaluateQualifier(List.of(ee, ca)));
    // No period starts by 1970, so the lookup is null.
    assertNull(service.evaluateQualifier(List.of(ca), new Date(0)));
    // The date is not passed on, so the current period still gives t.
    assertEquals(URI.create("t"), service.evaluateServiceTypeIdentifier(List.of(ca), new Date(0)));
    assertEquals(1, service.getCertStoreWithTSLCertificates().certificates().size());
    assertEquals(1, service.buildTrustStoreProfile(List.of("t"), List.of(URI.create("granted")),
        List.of(Pattern.compile("A.")), "s").certificates().size());
    assertEquals(0, service.buildTrustStoreProfile(List.of("x"), null, null, "s").certificates().size());
    // Only the newest period counts, so old matches nothing.
    assertEquals(0, service.buildTrustStoreProfile(null, List.of(URI.create("old")), null, "s").certificates().size());
    // The pattern must match the whole territory, so A rejects AT.
    assertEquals(0, service.buildTrustStoreProfile(null, null, List.of(Pattern.compile("A")), "s").certificates()
        .size());
  }

  @Test
  public void databaseRecordsStatusAndCleansUp() throws Exception
  {
    var db = new SqliteDBService(folder.newFile().getPath());
    var c = db.connectToDatabase(AbstractDBService.MODE.WRITE);
    // Writing file:a twice leaves one row under INSERT OR IGNORE.
    for (String url : List.of("file:a", "file:a", "b", "file:c"))
      db.writeTslCertificateInformation(c, new TspProcessingContainter(ca, new Date(0), "", url), "AT", "t", "s");
    var ok = new DownloadDigestVerify(true, "d");
    db.writeTslDownloadInformation(new DownloadDigestVerify(false, "d"), "b", null, true);
    db.writeTslDownloadInformation(ok, "file:c", null, false);
    db.writeTslDownloadInformation(ok, "file:a", null, true);
    assertEquals(List.of("failed", "processing", "processed"),
        db.getTSLProcessingStatus().stream().map(TSLProcessingResultElement::status).toList());
    URL a = new URL("file:a");
    assertTrue(db.isTslAlreadyProcessed(a));
    assertFalse(db.isTslAlreadyProcessed(new URL("file:c")));
    // Ages b past one hour so its status row expires and its certificates lose their URL.
    db.execute(c, "UPDATE TSLDownloadDigestVerify SET lastChecked = 0 WHERE downloadUrl = 'b'");
    db.cleanUpDownloadInformation();
    db.cleanUpCertificateInformation("file:c");
    db.cleanUPCertificatesWhichNotOnTSLAnyMore();
    assertEquals(List.of("file:a"),
        db.execute(c, "SELECT tslDownloadURL FROM TSLCertificates").stream().map(row -> row[0]).toList());
    // A closed connection makes every query fail, which exercises the false and empty-list
    // fallbacks.
    c.connection().close();
    assertFalse(db.isTslAlreadyProcessed(a));
    assertEquals(List.of(), db.getTSLProcessingStatus());
  }

}
