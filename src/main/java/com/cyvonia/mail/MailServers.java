/*
 * A lazily created single registry of mail servers keyed by name, filled once from the
 * mail_servers.xml resource. Each Server element becomes a MailServer: hosts are copied, and
 * protocols and authentication replace the defaults only when given. Ports become -1 when absent
 * or not numeric. Property entries under the first ServerProperties element become the server's
 * extra properties. Parser setup, parse and I/O errors are printed and leave the registry empty,
 * because they occur before any server is added.
 */
package com.cyvonia.mail;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * 邮箱服务器列表
 */
public class MailServers {

	private static MailServers instance;

	public static MailServers getInstance() {
		if (instance == null) {
			instance = new MailServers();
		}
		return instance;
	}

	private static final String XML_FILE = "mail_servers.xml";

	private static final String NODE_SERVER = "Server";

	private static final String NODE_SERVER_PROPERTIES = "ServerProperties";

	private static final String NODE_PROPERTY = "Property";

	private static final String ATTR_NAME = "name";

	private static final String ATTR_TRANSPORT_HOST = "transportHost";

	private static final String ATTR_ACCESS_HOST = "accessHost";

	private static final String ATTR_TRANSPORT_PORT = "transportPort";

	private static final String ATTR_ACCESS_PORT = "accessPort";

	private static final String ATTR_TRANSPORT_PROTOCOL = "transportProtocol";

	private static final String ATTR_ACCESS_PROTOCOL = "accessProtocol";

	private static final String ATTR_NEED_AUTHENTICATION = "needAuthentication";

	private static final String ATTR_KEY = "key";

	private static final String ATTR_VALUE = "value";

	private Map<String, IMailServer> servers;

	private MailServers() {
		this.servers = new HashMap<String, IMailServer>();
		// getResourceAsStream resolves the bare name relative to the com/cyvonia/mail package.
		this.init(MailServers.class.getResourceAsStream(XML_FILE));
	}

	private void init(InputStream input) {
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		try {
			//do not resolve external entities
			dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			DocumentBuilder db = dbf.newDocumentBuilder();
			Document doc = db.parse(input);
			Element root = doc.getDocumentElement();
			//read all servers
			NodeList serverList = root.getElementsByTagName(NODE_SERVER);
			// getElementsByTagName searches all descendants, so Server elements are found at any
			// depth, in document order.
			for (int i = 0; i < serverList.getLength(); i++) {
				Element serverNode = (Element) serverList.item(i);
				//server attributes
				IMailServer server = new MailServer();
				server.setName(serverNode.getAttribute(ATTR_NAME));
				// getAttribute returns "" for a missing attribute, so hosts are never null after
				// loading, only possibly empty.
				server.setTransportHost(serverNode.getAttribute(ATTR_TRANSPORT_HOST));
				// A missing attribute reads as "", so only a given one replaces the default.
				if (serverNode.hasAttribute(ATTR_TRANSPORT_PROTOCOL)) {
					server.setTransportProtocol(serverNode.getAttribute(ATTR_TRANSPORT_PROTOCOL));
				}
				// A missing attribute reads as "", which parseInt rejects, so the port becomes -1
				// and MailServer later falls back to the protocol's default. For example,
				// transportPort="465" is kept as 465, while "abc" becomes -1.
				String transportPort = serverNode.getAttribute(ATTR_TRANSPORT_PORT);
				if (transportPort != null) {
					int port = -1;
					try {
						port = Integer.parseInt(transportPort);
					} catch (Exception ignored) {
						port = -1;
					}
					server.setTransportPort(port);
				}
				server.setAccessHost(serverNode.getAttribute(ATTR_ACCESS_HOST));
				if (serverNode.hasAttribute(ATTR_ACCESS_PROTOCOL)) {
					server.setAccessProtocol(serverNode.getAttribute(ATTR_ACCESS_PROTOCOL));
				}
				String accessPort = serverNode.getAttribute(ATTR_ACCESS_PORT);
				if (accessPort != null) {
					int port = -1;
					try {
						port = Integer.parseInt(accessPort);
					} catch (Exception ignored) {
						port = -1;
					}
					server.setAccessPort(port);
				}
				String needAuthentication = serverNode.getAttribute(ATTR_NEED_AUTHENTICATION);
				if (serverNode.hasAttribute(ATTR_NEED_AUTHENTICATION)) {
					// parseBoolean gives true only for "true", ignoring case. Any other text turns
					// authentication off; without the attribute it stays on.
					server.setNeedAuthentication(Boolean.parseBoolean(needAuthentication));
				}
				//server properties
				NodeList propsList = serverNode.getElementsByTagName(NODE_SERVER_PROPERTIES);
				// Only the first ServerProperties element is read. If it contains no Property, the
				// server keeps null extra properties.
				if (propsList != null && propsList.getLength() > 0) {
					Element props = (Element) propsList.item(0);
					NodeList propList = props.getElementsByTagName(NODE_PROPERTY);
					if (propList != null && propList.getLength() > 0) {
						Properties serverProperties = new Properties();
						for (int j = 0; j < propList.getLength(); j++) {
							Element prop = (Element) propList.item(j);
							String key = prop.getAttribute(ATTR_KEY);
							String value = prop.getAttribute(ATTR_VALUE);
							if (key != null) {
								// A repeated key keeps its last value.
								serverProperties.put(key, value);
							}
						}
						server.setServerProperties(serverProperties);
					}
				}
				//add to list
				this.addServer(server);
			}
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void addServer(IMailServer server) {
		// A later server with the same name replaces the earlier one.
		this.servers.put(server.getName(), server);
	}

	public IMailServer removeServer(String name) {
		return this.servers.remove(name);
	}

	public IMailServer getServer(String name) {
		return this.servers.get(name);
	}

	public List<IMailServer> getServers() {
		// Returns a copy, in HashMap order.
		return new ArrayList<IMailServer>(servers.values());
	}

}
