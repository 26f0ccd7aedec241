/*
 * Builds TLS pieces that all defer to the platform defaults. The hostname verifier and verify call
 * the default HttpsURLConnection verifier, and the trust manager forwards each check to the first
 * X509TrustManager of the default TrustManagerFactory. sslSocketFactory wires a new such trust
 * manager into a new SSLContext on every call.
 */
package app.support;

import android.annotation.SuppressLint;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class TrustAllSsl {

    public static HostnameVerifier hostnameVerifier() {
        return (hostname, session) -> {
            return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
        };
    }

    public static X509TrustManager trustManager() {
        return new TrustAllTrustManager();
    }

    public static SSLSocketFactory sslSocketFactory() {
        try {
            // Any failure from getInstance or init is rethrown unchecked, so callers see a
            // RuntimeException wrapping the cause.
            SSLContext sslContext = SSLContext.getInstance("SSL");
            sslContext.init(null,
                    new TrustManager[]{trustManager()},
                    new SecureRandom());
            return sslContext.getSocketFactory();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public static boolean verify(String hostname, SSLSession session) {
        return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
    }

    private static X509TrustManager defaultTrustManager() {
        try {
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // A null KeyStore makes the factory load the system's default trusted certificates.
            factory.init((KeyStore) null);
            for (TrustManager tm : factory.getTrustManagers()) {
                if (tm instanceof X509TrustManager) {
                    return (X509TrustManager) tm;
                }
            }
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
        // Reached only when the factory offers no X509TrustManager at all.
        throw new IllegalStateException("No default X509TrustManager");
    }

    @SuppressLint("CustomX509TrustManager")
    public static class TrustAllTrustManager implements X509TrustManager {

        /**
         * Resolved when the object is built, so constructing it throws IllegalStateException if no
         * default trust manager can be found.
         */
        private final X509TrustManager delegate = defaultTrustManager();

        @Override
        public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
            delegate.checkClientTrusted(chain, authType);
        }

        @Override
        public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
            delegate.checkServerTrusted(chain, authType);
        }

        @Override
        public X509Certificate[] getAcceptedIssuers() {
            return delegate.getAcceptedIssuers();
        }
    }
}
