// Stand-in for Cling's registry listener (no registry here serves Cling): told of each new device.
package org.fourthline.cling.registry;

import org.fourthline.cling.model.meta.Device;

public interface RegistryListener {
	/**
	 * Cling's listener also has callbacks for removals and updates; this one reports only
	 * additions.
	 */
	void deviceAdded(Device device);
}
