/*
 * Maps the remote's key names to IRCC codes and posts them to one device's IRCC service.
 * SendCommand sends one key, and PlayMacro sends a whole macro, sending keys and sleeping for
 * delays in list order. Both block, on the network or on the sleep.
 */
package com.ixtetia.tvremote.control;

import com.ixtetia.tvremote.ServiceManager;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import org.fourthline.cling.model.meta.Device;

/**
 * Sends keys to a TV's IRCC service. Calls block, so callers run them on a background thread.
 */
public class IRCCController {
	/** Key names and their IRCC codes, in the order the remote shows them. */
	public static final Map<String, String> Commands = new LinkedHashMap<String, String>();
	static {
		// LinkedHashMap keeps this insertion order, which sets the remote's button order and the
		// first part of Macro.GetActionList.
		Commands.put("Power", "AAAAAQAAAAEAAAAVAw==");
		Commands.put("Input", "AAAAAQAAAAEAAAAlAw==");
		Commands.put("VolumeUp", "AAAAAQAAAAEAAAASAw==");
		Commands.put("VolumeDown", "AAAAAQAAAAEAAAATAw==");
		Commands.put("Mute", "AAAAAQAAAAEAAAAUAw==");
		Commands.put("ChannelUp", "AAAAAQAAAAEAAAAQAw==");
		Commands.put("ChannelDown", "AAAAAQAAAAEAAAARAw==");
		Commands.put("Up", "AAAAAQAAAAEAAAB0Aw==");
		Commands.put("Down", "AAAAAQAAAAEAAAB1Aw==");
		Commands.put("Left", "AAAAAQAAAAEAAAA0Aw==");
		Commands.put("Right", "AAAAAQAAAAEAAAAzAw==");
		Commands.put("Confirm", "AAAAAQAAAAEAAABlAw==");
		Commands.put("Return", "AAAAAgAAAJcAAAAjAw==");
		Commands.put("Home", "AAAAAQAAAAEAAABgAw==");
	}

	private final Device Device;

	public IRCCController(Device device) {
		Device = device;
	}

	/**
	 * Sends the key's code as X_SendIRCC. A name outside Commands sends nothing; a failed call is
	 * only logged.
	 */
	public void SendCommand(String Action) {
		String code = Commands.get(Action);
		if (code == null) {
			return;
		}
		try {
			Device.invoke(ServiceManager.IRCC_SERVICE_TYPE, "X_SendIRCC", "IRCCCode", code);
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Plays the actions in order: DELAY_nS waits n seconds, a key is sent, the empty add row is skipped.
	 */
	public void PlayMacro(Macro macro) {
		for (String action : new ArrayList<String>(macro.getActions())) {
			if (action.startsWith("DELAY_")) {
				try {
					// For "DELAY_5S", substring(6, 7) is "5", so the thread sleeps 5000 ms. The
					// empty add row falls through to SendCommand, which finds no code for it and
					// returns.
					Thread.sleep(Integer.parseInt(action.substring(6, action.length() - 1)) * 1000L);
				}
				catch (InterruptedException ex) {
					// An interrupt ends the macro, and the actions after the delay are not sent.
					return;
				}
			}
			else {
				SendCommand(action);
			}
		}
	}
}
