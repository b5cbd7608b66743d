// Stand-in for IAIK's iaik.pki.store.certstore.CertStoreParameters, which no registry here serves.
package iaik.pki.store.certstore;

import iaik.x509.X509Certificate;

import java.util.List;

public record CertStoreParameters(List<X509Certificate> certificates)
{
}
