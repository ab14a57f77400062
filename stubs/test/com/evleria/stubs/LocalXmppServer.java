package com.evleria.stubs;

import java.io.File;
import java.security.SecureRandom;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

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
import org.apache.vysper.xml.fragment.XMLElement;
import org.apache.vysper.xmpp.addressing.Entity;
import org.apache.vysper.xmpp.addressing.EntityImpl;
import org.apache.vysper.xmpp.authorization.AccountManagement;
import org.apache.vysper.xmpp.delivery.LocalDeliveryUtils;
import org.apache.vysper.xmpp.modules.DefaultModule;
import org.apache.vysper.xmpp.modules.core.base.handler.DefaultIQHandler;
import org.apache.vysper.xmpp.modules.core.im.handler.PresenceHandler;
import org.apache.vysper.xmpp.modules.extension.xep0054_vcardtemp.VcardTempIQHandler;
import org.apache.vysper.xmpp.modules.extension.xep0054_vcardtemp.VcardTempModule;
import org.apache.vysper.xmpp.modules.roster.RosterItem;
import org.apache.vysper.xmpp.modules.roster.SubscriptionType;
import org.apache.vysper.xmpp.modules.roster.persistence.RosterManager;
import org.apache.vysper.xmpp.protocol.HandlerDictionary;
import org.apache.vysper.xmpp.protocol.NamespaceHandlerDictionary;
import org.apache.vysper.xmpp.protocol.NamespaceURIs;
import org.apache.vysper.xmpp.server.DefaultServerRuntimeContext;
import org.apache.vysper.xmpp.server.ServerRuntimeContext;
import org.apache.vysper.xmpp.server.SessionContext;
import org.apache.vysper.xmpp.server.XMPPServer;
import org.apache.vysper.xmpp.stanza.IQStanza;
import org.apache.vysper.xmpp.stanza.IQStanzaType;
import org.apache.vysper.xmpp.stanza.Stanza;
import org.apache.vysper.xmpp.stanza.StanzaBuilder;
import org.apache.vysper.xmpp.stanza.XMPPCoreStanza;
import org.robolectric.util.ReflectionHelpers;

/**
 * Stands in for the chat (XMPP) server: Apache Vysper on 127.0.0.1 with the domain and port the program
 * uses, with its vCard module (the vCards the users save kept for the run), the program's online probe
 * (evleria:iq:statusprobe), and a contact's approval of a friend request handed to the user as well;
 * the start ({@link Host}) runs it with the accounts registered so far, tests with their own.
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
		server.addModule(new KeptVcards());
		server.addModule(new StatusProbe());
		ReflectionHelpers.setField(ReflectionHelpers.getField(server.getServerRuntimeContext(), "stanzaHandlerLookup"),
				"presenceHandler", new ApprovalDelivered());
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

	/** Whether the account has the other on its roster, both subscribed. */
	public boolean areFriends(String account, String other) throws Exception {
		RosterManager rosters = (RosterManager) users.retrieve(RosterManager.class);
		RosterItem item = rosters.getContact(EntityImpl.parseUnchecked(account + "@" + DOMAIN), EntityImpl.parseUnchecked(other + "@" + DOMAIN));
		return item != null && item.getSubscriptionType() == SubscriptionType.BOTH;
	}

	/**
	 * Vysper's vCard module (vcard-temp), the users' vCards kept in memory. Vysper 0.7 answers a
	 * stored vCard as escaped text, which no client reads as a vCard, so they are kept and answered
	 * as elements; one never saved is empty, as Vysper answers it.
	 */
	private static class KeptVcards extends VcardTempModule {
		private final Map<Entity, XMLElement> vcards = new ConcurrentHashMap<Entity, XMLElement>();

		@Override
		public void initialize(ServerRuntimeContext context) {
			// no store of Vysper's: the vCards are kept here
		}

		@Override
		protected void addHandlerDictionaries(List<HandlerDictionary> dictionary) {
			dictionary.add(new NamespaceHandlerDictionary(NamespaceURIs.VCARD_TEMP, new VcardTempIQHandler() {
				@Override
				protected Stanza handleSet(IQStanza stanza, ServerRuntimeContext context, SessionContext session) {
					Entity from = stanza.getFrom() != null ? stanza.getFrom() : session.getInitiatingEntity();
					vcards.put(from.getBareJID(), stanza.getFirstInnerElement());
					return StanzaBuilder.createIQStanza(null, from, IQStanzaType.RESULT, stanza.getID()).build();
				}

				@Override
				protected Stanza handleGet(IQStanza stanza, ServerRuntimeContext context, SessionContext session) {
					Entity of = stanza.getTo() != null ? stanza.getTo() : session.getInitiatingEntity();
					XMLElement vcard = vcards.get(of.getBareJID());
					StanzaBuilder answer = StanzaBuilder.createIQStanza(stanza.getTo(), stanza.getFrom(), IQStanzaType.RESULT, stanza.getID());
					if (vcard == null) {
						answer.startInnerElement("vCard", NamespaceURIs.VCARD_TEMP).endInnerElement();
					} else {
						answer.addPreparedElement(vcard);
					}
					return answer.build();
				}
			}));
		}
	}

	/**
	 * The program's online probe (evleria:iq:statusprobe): the asked jid is online (online 1, offline 0)
	 * while it has a resource bound to a session, else offline (online 0, offline 1).
	 */
	private static class StatusProbe extends DefaultModule {
		private static final String NAMESPACE = "evleria:iq:statusprobe";

		@Override
		public String getName() {
			return "status probe";
		}

		@Override
		public String getVersion() {
			return "1.0";
		}

		@Override
		protected void addHandlerDictionaries(List<HandlerDictionary> dictionary) {
			dictionary.add(new NamespaceHandlerDictionary(NAMESPACE, new DefaultIQHandler() {
				@Override
				protected boolean verifyNamespace(Stanza stanza) {
					return verifyInnerNamespace(stanza, NAMESPACE);
				}

				@Override
				protected Stanza handleGet(IQStanza stanza, ServerRuntimeContext context, SessionContext session) {
					String jid = stanza.getFirstInnerElement().getFirstInnerElement().getAttributeValue("jid");
					boolean online = !context.getResourceRegistry().getBoundResources(EntityImpl.parseUnchecked(jid).getBareJID(), false).isEmpty();
					return StanzaBuilder.createIQStanza(stanza.getTo(), stanza.getFrom(), IQStanzaType.RESULT, stanza.getID())
							.startInnerElement("query", NAMESPACE).startInnerElement("item", NAMESPACE).addAttribute("jid", jid)
							.addAttribute("online", online ? "1" : "0").addAttribute("offline", online ? "0" : "1")
							.endInnerElement().endInnerElement().build();
				}
			}));
		}
	}

	/**
	 * Vysper 0.7 puts a contact's approval ("subscribed") on the user's roster but never hands the
	 * presence itself to the user's resources, as RFC 3921 (8.2) has the server do; the program hears
	 * from it alone that a friend request was accepted.
	 */
	private static class ApprovalDelivered extends PresenceHandler {
		@Override
		protected Stanza executeCore(XMPPCoreStanza stanza, ServerRuntimeContext context, boolean outbound, SessionContext session) {
			Stanza answer = super.executeCore(stanza, context, outbound, session);
			if (!outbound && "subscribed".equals(stanza.getType()) && stanza.getTo() != null) {
				for (String resource : context.getResourceRegistry().getInterestedResources(stanza.getTo().getBareJID())) {
					LocalDeliveryUtils.relayToResourceDirectly(context.getResourceRegistry(), resource, stanza);
				}
			}
			return answer;
		}
	}

	/**
	 * Stops the server. MINA's unbind frees the port first, then waits until every client session has
	 * closed; a client that never closes (the program's chat client signing in again and again) would
	 * hold it for good, so the stop waits ten seconds at most.
	 */
	public void stop() {
		Thread stopping = new Thread(server::stop, "chat server stop");
		stopping.setDaemon(true);
		stopping.start();
		try {
			stopping.join(10000);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
}
