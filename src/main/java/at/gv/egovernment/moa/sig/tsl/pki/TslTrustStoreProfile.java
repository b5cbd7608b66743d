/*
 * A store name together with the certificates that buildTrustStoreProfile's filters selected.
 */
package at.gv.egovernment.moa.sig.tsl.pki;

import iaik.x509.X509Certificate;

import java.util.List;

public record TslTrustStoreProfile(String storeName, List<X509Certificate> certificates)
{
}
