/*
 * Read-only view of one X.509 entry from a keystore, built by the trust store controller with the
 * entry's alias and creation date. Its getters derive display values from the certificate: its
 * type, public key size in bits, current validity and expiry date.
 */
package com.renritor.model.security.truststore;

import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.security.interfaces.DSAKey;
import java.security.interfaces.ECKey;
import java.security.interfaces.RSAKey;
import java.util.Date;

/**
 * A trusted certificate of a keystore.
 */
public class CertDescriptor {

    private final String alias;
    private final X509Certificate certificate;
    private final Date lastModifiedDate;

    CertDescriptor(String alias, X509Certificate certificate, Date lastModifiedDate) {
        this.alias = alias;
        this.certificate = certificate;
        this.lastModifiedDate = lastModifiedDate;
    }

    public String getAlias() {
        return alias;
    }

    public X509Certificate getCertificate() {
        return certificate;
    }

    public String getType() {
        return certificate.getType();
    }

    /**
     * Bits of the public key; 0 for a key type without a size.
     */
    public int getKeySize() {
        // RSA size is the modulus bit length (e.g. 2048), EC size is the curve's field size (e.g.
        // 256 for P-256), and DSA size is the bit length of the prime p.
        if (certificate.getPublicKey() instanceof RSAKey rsa) {
            return rsa.getModulus().bitLength();
        } else if (certificate.getPublicKey() instanceof ECKey ec) {
            return ec.getParams().getCurve().getField().getFieldSize();
        } else if (certificate.getPublicKey() instanceof DSAKey dsa) {
            return dsa.getParams().getP().bitLength();
        }
        return 0;
    }

    /**
     * Whether the certificate is valid now.
     */
    public Boolean isValid() {
        try {
            certificate.checkValidity();
            // checkValidity throws when the current time is outside the certificate's notBefore to
            // notAfter window, which maps to false.
            return true;
        } catch (CertificateException e) {
            return false;
        }
    }

    public Date getExpiryDate() {
        return certificate.getNotAfter();
    }

    public Date getLastModifiedDate() {
        return lastModifiedDate;
    }
}
