/*
 * Indexes CA certificates by subject name to find a certificate's issuer: lookup takes the CAs
 * filed under its issuer name and returns the first whose public key verifies its signature.
 */
package unnamed

import java.security.cert.X509Certificate
import javax.security.auth.x500.X500Principal

class CaCertificateIndex(vararg caCerts: X509Certificate) : CertificateIssuerLookup {
	private val caCertsMap: Map<X500Principal, Set<X509Certificate>>

	init {
		val map = LinkedHashMap<X500Principal, MutableSet<X509Certificate>>()
		for (caCert in caCerts) {
			val x500Principal = caCert.subjectX500Principal
			// Certificates with the same subject keep argument order, which is the order lookup
			// tries them in.
			map.getOrPut(x500Principal) {
				LinkedHashSet()
			}.add(caCert)
		}
		caCertsMap = map
	}

	override fun equals(that: Any?): Boolean {
		return that === this || that is CaCertificateIndex && that.caCertsMap == caCertsMap
	}

	override fun hashCode(): Int {
		return caCertsMap.hashCode()
	}

	override fun findByIssuerAndSignature(cert: X509Certificate): X509Certificate? {
		val x500Principal = cert.issuerX500Principal
		val caCerts: Set<X509Certificate> = caCertsMap[x500Principal] ?: return null

		var verifiedBy: X509Certificate? = null

		for (caCert in caCerts) {
			// Any verify failure moves on to the next candidate; the result is null if none
			// verifies.
			try {
				cert.verify(caCert.publicKey)
				verifiedBy = caCert
				break
			} catch (e: Exception) {
			}
		}

		return verifiedBy
	}
}
