// Stand-in for IAIK's X509Certificate, which no registry here serves: parses DER with the JDK.
package iaik.x509;

import java.io.ByteArrayInputStream;
import java.security.cert.*;
import java.util.Date;

public class X509Certificate
{

  private final java.security.cert.X509Certificate cert;

  public X509Certificate(byte[] der) throws CertificateException
  {
    cert = (java.security.cert.X509Certificate) CertificateFactory.getInstance("X.509")
        .generateCertificate(new ByteArrayInputStream(der));
  }

  public byte[] getEncoded() throws CertificateEncodingException
  {
    return cert.getEncoded();
  }

  public Date getNotBefore()
  {
    return cert.getNotBefore();
  }

}
