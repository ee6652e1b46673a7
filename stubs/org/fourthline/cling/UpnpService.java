// Stand-in for Cling's UPnP service (no registry here serves Cling): an SSDP search whose answers are
// read on a background thread for a few seconds; each device, by UDN, is handed once to the listener.
// The search goes to the multicast group, or to the host:port targets (comma-separated) that the
// system property cling.ssdp.address names.
package org.fourthline.cling;

import java.net.*;
import java.util.HashSet;
import java.util.Set;

import org.fourthline.cling.model.meta.Device;
import org.fourthline.cling.registry.RegistryListener;

public class UpnpService {
	private final RegistryListener listener;
	private final Set<String> udns = new HashSet<String>();
	private volatile boolean running = true;

	public UpnpService(RegistryListener listener) {
		this.listener = listener;
	}

	public void search(final String searchTarget) {
		new Thread() {
			@Override
			public void run() {
				try (DatagramSocket socket = new DatagramSocket()) {
					byte[] request = ("M-SEARCH * HTTP/1.1\r\nHOST: 239.255.255.250:1900\r\nMAN: \"ssdp:discover\"\r\nMX: 3\r\nST: "
							+ searchTarget + "\r\n\r\n").getBytes("UTF-8");
					for (String target : System.getProperty("cling.ssdp.address", "239.255.255.250:1900").split(",")) {
						String[] hostPort = target.trim().split(":");
						socket.send(new DatagramPacket(request, request.length, new InetSocketAddress(hostPort[0], Integer.parseInt(hostPort[1]))));
					}
					socket.setSoTimeout(3000);
					while (running) {
						DatagramPacket answer = new DatagramPacket(new byte[2048], 2048);
						socket.receive(answer);
						for (String line : new String(answer.getData(), 0, answer.getLength(), "UTF-8").split("\r\n")) {
							if (line.toUpperCase().startsWith("LOCATION:")) {
								added(line.substring(9).trim());
							}
						}
					}
				}
				catch (SocketTimeoutException ex) {
					// no more answers
				}
				catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}.start();
	}

	private void added(String location) {
		try {
			Device device = new Device(new URL(location));
			synchronized (udns) {
				if (running && udns.add(device.getUdn())) {
					listener.deviceAdded(device);
				}
			}
		}
		catch (Exception ex) {
			// an answer whose description can't be read is passed over
			ex.printStackTrace();
		}
	}

	/**
	 * This only stops later devices from reaching the listener; the search thread keeps waiting
	 * until 3 s pass with no answer. Cling's shutdown also stops its network router and registry.
	 */
	public void shutdown() {
		running = false;
	}
}
