// Stand-in for Cling's Device (no registry here serves Cling): a UPnP device read from the
// description XML at an SSDP answer's LOCATION, whose services' actions are called with SOAP.
package org.fourthline.cling.model.meta;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class Device {
	private final String friendlyName;
	private final String udn;
	private final Map<String, URL> controlURLs = new HashMap<String, URL>();

	/**
	 * Fetches and parses the description here, blocking the calling thread. In Cling the registry
	 * retrieves descriptions, and a Device is not built from a URL.
	 */
	public Device(URL location) throws Exception {
		Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(location.toString()).getDocumentElement();
		friendlyName = text(root, "friendlyName");
		udn = text(root, "UDN");
		NodeList services = root.getElementsByTagName("service");
		for (int i = 0; i < services.getLength(); i++) {
			Element service = (Element)services.item(i);
			// a controlURL is relative to the description's URL
			controlURLs.put(text(service, "serviceType"), new URL(location, text(service, "controlURL")));
		}
	}

	private static String text(Element parent, String tag) {
		NodeList nodes = parent.getElementsByTagName(tag);
		return nodes.getLength() > 0 ? nodes.item(0).getTextContent().trim() : "";
	}

	public String getFriendlyName() {
		return friendlyName;
	}

	public String getUdn() {
		return udn;
	}

	public boolean hasService(String serviceType) {
		return controlURLs.containsKey(serviceType);
	}

	/**
	 * Posts the service's action with one input argument; throws when the device refuses it.
	 */
	public void invoke(String serviceType, String action, String argument, String value) throws IOException {
		// Cling's Device has no invoke method; there, actions go through an ActionInvocation that
		// the control point runs.
		HttpURLConnection connection = (HttpURLConnection)controlURLs.get(serviceType).openConnection();
		connection.setDoOutput(true);
		connection.setRequestProperty("Content-Type", "text/xml; charset=\"utf-8\"");
		connection.setRequestProperty("SOAPACTION", "\"" + serviceType + "#" + action + "\"");
		connection.getOutputStream().write(("<?xml version=\"1.0\"?><s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\""
				+ " s:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\"><s:Body><u:" + action + " xmlns:u=\"" + serviceType
				+ "\"><" + argument + ">" + value + "</" + argument + "></u:" + action + "></s:Body></s:Envelope>").getBytes("UTF-8"));
		int status = connection.getResponseCode();
		connection.disconnect();
		if (status != HttpURLConnection.HTTP_OK) {
			throw new IOException(action + " failed: HTTP " + status);
		}
	}
}
