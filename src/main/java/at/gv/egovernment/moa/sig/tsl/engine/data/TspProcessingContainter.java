package at.gv.egovernment.moa.sig.tsl.engine.data;

import iaik.x509.X509Certificate;

import java.util.Date;

/** qualifiers: the qualifier URIs joined by blanks. */
public record TspProcessingContainter(X509Certificate certificate, Date statusStartingTime, String qualifiers,
    String tslDownloadURL)
{
}
