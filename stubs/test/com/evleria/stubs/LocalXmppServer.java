package com.evleria.stubs;

import java.io.File;
import java.security.SecureRandom;

import javax.net.ssl.KeyManager;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLContextSpi;
import javax.net.ssl.SSLEngine;
import javax.net.ssl.SSLServerSocketFactory;
import javax.net.ssl.SSLSessionContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

import org.apache.vysper.mina.TCPEndpoint;
import org.apache.vysper.storage.inmemory.MemoryStorageProviderRegistry;
import org.apache.vysper.xmpp.addressing.Entity;
import org.apache.vysper.xmpp.addressing.EntityImpl;
import org.apache.vysper.xmpp.authorization.AccountManagement;
import org.apache.vysper.xmpp.modules.roster.RosterItem;
import org.apache.vysper.xmpp.modules.roster.SubscriptionType;
import org.apache.vysper.xmpp.modules.roster.persistence.RosterManager;
import org.apache.vysper.xmpp.server.DefaultServerRuntimeContext;
import org.apache.vysper.xmpp.server.XMPPServer;

/**
 * Stands in for the chat (XMPP) server: Apache Vysper on 127.0.0.1 with the domain and port the program
 * uses; the start ({@link Host}) runs it with the accounts registered so far, tests with their own.
 */
public class LocalXmppServer {
	public static final String DOMAIN = "openfire.chat.example";
	private final XMPPServer server = new XMPPServer(DOMAIN);
	private final MemoryStorageProviderRegistry users = new MemoryStorageProviderRegistry();

	public LocalXmppServer(int port, String... accountsAndPasswords) throws Exception {
		for (int i = 0; i < accountsAndPasswords.length; i += 2) {
			addUser(accountsAndPasswords[i], accountsAndPasswords[i + 1]);
		}
		server.setStorageProviderRegistry(users);
		TCPEndpoint endpoint = new TCPEndpoint();
		endpoint.setPort(port);
		server.addEndpoint(endpoint);
		// the program's connection asks for TLS: a self-signed key made for this run
		File keys = File.createTempFile("xmpp", ".p12");
		keys.delete();
		Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
				"-alias", "xmpp", "-keyalg", "RSA", "-dname", "CN=" + DOMAIN, "-validity", "2",
				"-keystore", keys.getPath(), "-storetype", "PKCS12", "-storepass", "xmppkeys").inheritIO().start();
		if (keytool.waitFor() != 0) {
			throw new IllegalStateException("keytool failed");
		}
		server.setTLSCertificateInfo(keys, "xmppkeys");
		server.start();
		keys.deleteOnExit();
		final SSLContext tls = server.getServerRuntimeContext().getSslContext();
		final SSLContext tls12 = new SSLContext(new SSLContextSpi() {
			protected void engineInit(KeyManager[] keys, TrustManager[] trust, SecureRandom random) { }
			protected SSLSocketFactory engineGetSocketFactory() { return tls.getSocketFactory(); }
			protected SSLServerSocketFactory engineGetServerSocketFactory() { return tls.getServerSocketFactory(); }
			protected SSLEngine engineCreateSSLEngine() { return tls12(tls.createSSLEngine()); }
			protected SSLEngine engineCreateSSLEngine(String host, int port) { return tls12(tls.createSSLEngine(host, port)); }
			protected SSLSessionContext engineGetServerSessionContext() { return tls.getServerSessionContext(); }
			protected SSLSessionContext engineGetClientSessionContext() { return tls.getClientSessionContext(); }
		}, tls.getProvider(), tls.getProtocol()) { };
		((DefaultServerRuntimeContext) server.getServerRuntimeContext()).setTlsContextFactory(() -> tls12);
	}

	/**
	 * TLS 1.2 only: Smack 3.2.1 restarts its stream right after the handshake, and on a TLS 1.3
	 * session (the JDK's default) about one connection in five then loses the stream and times out.
	 */
	private static SSLEngine tls12(SSLEngine engine) {
		engine.setEnabledProtocols(new String[] {"TLSv1.2"});
		return engine;
	}

	/** Adds an account (or sets its password anew). */
	public void addUser(String account, String password) throws Exception {
		AccountManagement accounts = (AccountManagement) users.retrieve(AccountManagement.class);
		Entity user = EntityImpl.parseUnchecked(account + "@" + DOMAIN);
		if (accounts.verifyAccountExists(user)) {
			accounts.changePassword(user, password);
		} else {
			accounts.addUser(user, password);
		}
	}

	/** Makes the two accounts friends: each is on the other's roster, both subscribed. */
	public void befriend(String account, String other) throws Exception {
		RosterManager rosters = (RosterManager) users.retrieve(RosterManager.class);
		Entity a = EntityImpl.parseUnchecked(account + "@" + DOMAIN), b = EntityImpl.parseUnchecked(other + "@" + DOMAIN);
		rosters.addContact(a, new RosterItem(b, SubscriptionType.BOTH));
		rosters.addContact(b, new RosterItem(a, SubscriptionType.BOTH));
	}

	public void stop() {
		server.stop();
	}
}
