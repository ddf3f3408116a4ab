package unnamed

import java.security.cert.X509Certificate

/**
 * Finds the trusted CA certificate that issued and signed a certificate.
 */
interface CertificateIssuerLookup {
    fun findByIssuerAndSignature(cert: X509Certificate): X509Certificate?
}
