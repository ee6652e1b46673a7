// Stand-in for a TV with the IRCC service (a device is not rebuilt), on 127.0.0.1: it answers an SSDP
// M-SEARCH for the IRCC service with the LOCATION of its description, serves that description over HTTP,
// and keeps and prints the IRCCCode of each X_SendIRCC post.
// Alone: java stubs/tv/TvStandIn.java [udp-port] [name]
package tv;

import com.sun.net.httpserver.*;

import java.io.IOException;
import java.net.*;
import java.util.*;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TvStandIn {
	static final String IRCC = "urn:schemas-sony-com:service:IRCC:1";

	public final List<String> Codes = Collections.synchronizedList(new ArrayList<String>());
	public final List<Long> CodeTimes = Collections.synchronizedList(new ArrayList<Long>());
	private final DatagramSocket Socket;
	private final HttpServer Http;

	public TvStandIn(int udpPort, String name) throws IOException {
		InetAddress loopback = InetAddress.getByName("127.0.0.1");
		Socket = new DatagramSocket(udpPort, loopback);
		Http = HttpServer.create(new InetSocketAddress(loopback, 0), 0);
		String description = "<?xml version=\"1.0\"?><root xmlns=\"urn:schemas-upnp-org:device-1-0\"><device><friendlyName>" + name
				+ "</friendlyName><UDN>uuid:" + UUID.randomUUID() + "</UDN><serviceList><service><serviceType>" + IRCC
				+ "</serviceType><controlURL>/ircc</controlURL></service></serviceList></device></root>";
		Http.createContext("/description.xml", exchange -> Reply(exchange, description));
		Http.createContext("/ircc", exchange -> {
			Matcher code = Pattern.compile("<IRCCCode>(.*?)</IRCCCode>").matcher(new String(exchange.getRequestBody().readAllBytes(), "UTF-8"));
			if (code.find()) {
				CodeTimes.add(System.currentTimeMillis());
				Codes.add(code.group(1));
				System.out.println(name + " got IRCCCode " + code.group(1));
			}
			Reply(exchange, "<?xml version=\"1.0\"?><s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\"><s:Body>"
					+ "<u:X_SendIRCCResponse xmlns:u=\"" + IRCC + "\"/></s:Body></s:Envelope>");
		});
		Http.start();
		new Thread(this::AnswerSearches).start();
	}

	private static void Reply(HttpExchange exchange, String xml) throws IOException {
		byte[] body = xml.getBytes("UTF-8");
		exchange.sendResponseHeaders(200, body.length);
		exchange.getResponseBody().write(body);
		exchange.close();
	}

	private void AnswerSearches() {
		byte[] buffer = new byte[2048];
		while (!Socket.isClosed()) {
			try {
				DatagramPacket request = new DatagramPacket(buffer, buffer.length);
				Socket.receive(request);
				// A UPnP device also answers ssdp:all and upnp:rootdevice searches; this one
				// answers only an ST that names the IRCC service.
				if (new String(buffer, 0, request.getLength(), "UTF-8").matches("(?s)M-SEARCH .*\r\nST: " + IRCC + "\r\n.*")) {
					// The answer carries only ST and LOCATION, without the USN and CACHE-CONTROL
					// headers that UPnP asks of a search response.
					byte[] answer = ("HTTP/1.1 200 OK\r\nST: " + IRCC + "\r\nLOCATION: http://127.0.0.1:" + Http.getAddress().getPort()
							+ "/description.xml\r\n\r\n").getBytes("UTF-8");
					Socket.send(new DatagramPacket(answer, answer.length, request.getSocketAddress()));
				}
			}
			catch (IOException ex) {
				// closed by Stop
			}
		}
	}

	public int GetPort() {
		return Socket.getLocalPort();
	}

	public void Stop() {
		Socket.close();
		Http.stop(0);
	}

	public static void main(String[] args) throws IOException {
		TvStandIn tv = new TvStandIn(args.length > 0 ? Integer.parseInt(args[0]) : 1900, args.length > 1 ? args[1] : "TV");
		System.out.println("TV stand-in answers M-SEARCH on 127.0.0.1:" + tv.GetPort());
	}
}
