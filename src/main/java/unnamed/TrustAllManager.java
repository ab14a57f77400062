/*
 * Delegates certificate checks to the first X509 trust manager of the platform's default
 * TrustManagerFactory, forwarding both client and server checks unchanged. If no such manager
 * exists, both checks throw CertificateException and getAcceptedIssuers returns null.
 */
package unnamed;

import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

class TrustAllManager implements X509TrustManager {

	final TlsSocketFactory factory;

	private final X509TrustManager delegate;

	TrustAllManager(TlsSocketFactory factory)
			throws NoSuchAlgorithmException, KeyStoreException {
		this.factory = factory;

		// check certificates against the platform's default trust store
		TrustManagerFactory trustManagerFactory = TrustManagerFactory
				.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		trustManagerFactory.init((KeyStore) null);
		X509TrustManager found = null;
		// Takes the first X509TrustManager the factory offers; if there is none, delegate stays
		// null and every check below throws.
		for (TrustManager manager : trustManagerFactory.getTrustManagers()) {
			if (manager instanceof X509TrustManager) {
				found = (X509TrustManager) manager;
				break;
			}
		}
		this.delegate = found;
	}

	@Override
	public void checkClientTrusted(X509Certificate[] chain, String authType)
			throws CertificateException {
		if (delegate == null) {
			throw new CertificateException("No default trust manager");
		}
		delegate.checkClientTrusted(chain, authType);
	}

	@Override
	public void checkServerTrusted(X509Certificate[] chain, String authType)
			throws CertificateException {
		if (delegate == null) {
			throw new CertificateException("No default trust manager");
		}
		delegate.checkServerTrusted(chain, authType);
	}

	@Override
	public X509Certificate[] getAcceptedIssuers() {
		return delegate != null ? delegate.getAcceptedIssuers() : null;
	}

}
