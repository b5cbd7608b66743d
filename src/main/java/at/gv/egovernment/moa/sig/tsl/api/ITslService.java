package at.gv.egovernment.moa.sig.tsl.api;

import at.gv.egovernment.moa.sig.tsl.TslConstants;
import at.gv.egovernment.moa.sig.tsl.engine.data.ITslEndEntityResult;
import at.gv.egovernment.moa.sig.tsl.engine.data.TSLProcessingResultElement;
import at.gv.egovernment.moa.sig.tsl.exception.TslException;
import at.gv.egovernment.moa.sig.tsl.exception.TslInitializationException;
import at.gv.egovernment.moa.sig.tsl.exception.TslPKIException;
import at.gv.egovernment.moa.sig.tsl.exception.TslUpdateException;
import at.gv.egovernment.moa.sig.tsl.pki.TslTrustStoreProfile;

import iaik.pki.store.certstore.CertStoreParameters;
import iaik.x509.X509Certificate;

import java.net.URI;
import java.util.Date;
import java.util.List;
import java.util.regex.Pattern;

public interface ITslService
{

  /**
   * Must be called to initialize the ITslService
   * 
   * @param config
   * @throws TslInitializationException
   */
  public abstract void initialize(ITslConfiguration config) throws TslInitializationException;

  /**
   * Updates the Trust Service List information used by this ITslService
   * 
   * @throws TslUpdateException
   * @throws TslException
   */
  public abstract void updateTSLInformation() throws TslUpdateException, TslException;

  /**
   * 
   * @return a CertStoreParameter object which contains all Certificates listed
   *         in the TSL of the current instance of this ITslService.
   */
  public abstract CertStoreParameters getCertStoreWithTSLCertificates() throws TslException;

  /**
   * This method builds a customized CA-truststore. Certificates in this
   * truststore must fulfill the submitted search criterias. To select more than
   * one criteria of the same kind, build a List object containing the respective
   * value and submit this List object as the actual parameter
   * 
   * @param serviceTypeIdentifiers
   *          submit a List of Strings that contains all acceptable service type
   *          identifiers. Set null to just ignore this condition.
   * 
   * @param serviceStatus
   *          submit a List of URI objects that contains all acceptable status.
   *          Set null to just ignore this condition.
   * 
   * @param schemeTerritories
   *          submit a List of Pattern-objects that contains the ISO3166-codes of
   *          all acceptable scheme territories. The Patterns are needed to also
   *          cover the Scheme Operator Names. Set null to just ignore this
   *          condition.
   * 
   * @param storeName
   *          submit the desired name of the Map-Entry in the MOA-SS trust store
   *          configurator.
   * 
   * @return the requested Tsl Trust Store Profile
   * @throws TslPKIException
   */
  public abstract TslTrustStoreProfile buildTrustStoreProfile(List<String> serviceTypeIdentifiers,
      List<URI> serviceStatus, List<Pattern> schemeTerritories, String storeName) throws TslPKIException;

  /**
   * Evaluates the trust anchor of the submitted certificate path. It evaluates
   * the current service status of the certificate.
   * 
   * @param trustAnchor
   *          the trust anchor of the certificate path
   * @param x509Model
   *          the selected X.509 model
   * 
   * @return an ITslEndEntityResult object, that contains all required information
   *         about the certificate status
   * @throws TslException
   */
  public abstract ITslEndEntityResult evaluate(List<X509Certificate> trustAnchor, TslConstants.X509Model x509Model)
      throws TslException;

  /**
   * Evaluates the trust anchor of the submitted certificate path. It
   * automatically searches for the qualified entries for that certificate. It
   * also evaluates to which Certificates the trust anchor belongs to and
   * check the status of these certificates.
   * 
   * 
   * @param trustAnchor
   *          the trust anchor of the certificate path
   * @param date
   *          The date when the trust anchor was used
   * @param x509Model
   *          the selected X.509 model
   * 
   * @return an ITslEndEntityResult object, that contains all required information
   *         about the certificate status
   * @throws TslException
   */
  public abstract ITslEndEntityResult evaluate(List<X509Certificate> trustAnchor, Date date,
      TslConstants.X509Model x509Model) throws TslException;

  /**
   * 
   * @return a List of all TSL processing result elements that were currently
   *         parsed as expected. A database implementation must at least return
   *         an empty List.
   */
  public abstract List<TSLProcessingResultElement> getCurrentTSLClientStatus();

  /**
   * This method is not used in the evaluate() call and has therefore only
   * limited functionality. It accesses the same database tables as the
   * evaluate() call, but it will ignore if the service is revoked or not. It
   * will only check for the first entry in the TSL that contains the requested
   * trust anchor
   * 
   * @param trustAnchor
   *          the trust anchor
   * @return the serviceTypeIdentifier of a certificate
   * @throws TslException
   */
  @Deprecated
  public abstract URI evaluateServiceTypeIdentifier(List<X509Certificate> trustAnchor) throws TslException;

  /**
   * This method is not used in the evaluate() call and has therefore only
   * limited functionality. It accesses the same database tables as the
   * evaluate() call, but it will ignore if the service is revoked or not. It
   * will only check for the first entry in the TSL that contains the requested
   * trust anchor
   * 
   * @param trustAnchor
   *          the trust anchor
   * @param date
   *          The date when the certificate was used (ignored)
   * @return the serviceTypeIdentifier of a certificate
   * @throws TslException
   */
  @Deprecated
  public abstract URI evaluateServiceTypeIdentifier(List<X509Certificate> trustAnchor, Date date) throws TslException;

  /**
   * This method is not used in the evaluate() call and has therefore only
   * limited functionality. It accesses the same database tables as the
   * evaluate() call, but it will ignore if the service is revoked or not. It
   * will only check for the first entry in the TSL that contains the requested
   * trust anchor
   * 
   * @param trustAnchor
   *          the trust anchor
   * @param date
   *          the date when this certificate was issued. It is used to determine
   *          the correct status of the certificate, which differs from the
   *          current one.
   * @return a List of URI objects containing the evaluated qualifier URIs
   * @throws TslException
   */
  @Deprecated
  public abstract List<URI> evaluateQualifier(List<X509Certificate> trustAnchor, Date date) throws TslException;

  /**
   * This method is not used in the evaluate() call and has therefore only
   * limited functionality. It accesses the same database tables as the
   * evaluate() call, but it will ignore if the service is revoked or not. It
   * will only check for the first entry in the TSL that contains the requested
   * trust anchor
   * 
   * @param trustAnchor
   *          the trust anchor
   * @return a List of URI objects containing the evaluated qualifier URIs
   * @throws TslException
   */
  @Deprecated
  public abstract List<URI> evaluateQualifier(List<X509Certificate> trustAnchor) throws TslException;

}
