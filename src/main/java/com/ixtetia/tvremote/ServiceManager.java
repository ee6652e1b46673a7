/*
 * Sends an IRCC search as soon as it is built. Each device the search reports is appended to
 * DeviceList on the UI thread, and then App.DeviceListAdapter, which shows that same list object,
 * and the launcher screen are updated. ActiveDevice is a plain slot that the screens set and read.
 */
package com.ixtetia.tvremote;

import com.ixtetia.tvremote.view.ActivityDeviceList;

import java.util.ArrayList;
import java.util.List;

import org.fourthline.cling.UpnpService;
import org.fourthline.cling.model.meta.Device;
import org.fourthline.cling.registry.RegistryListener;

/**
 * Searches the network for TVs with the IRCC service and keeps them, in the order found, in the list
 * that App.DeviceListAdapter shows.
 */
public class ServiceManager implements RegistryListener {
	public static final String IRCC_SERVICE_TYPE = "urn:schemas-sony-com:service:IRCC:1";

	private final ActivityDeviceList Activity;
	private final List<Device> DeviceList = new ArrayList<Device>();
	private final UpnpService UpnpService = new UpnpService(this);
	private Device ActiveDevice = null;

	public ServiceManager(ActivityDeviceList activity) {
		Activity = activity;
		Search();
	}

	/**
	 * Each call sends a new search; devices that this UpnpService has already reported are not
	 * handed on again.
	 */
	public void Search() {
		UpnpService.search(IRCC_SERVICE_TYPE);
	}

	public void Shutdown() {
		UpnpService.shutdown();
	}

	/**
	 * Called on the search thread once per device; the list and the screen change on the UI thread.
	 */
	@Override
	public void deviceAdded(final Device device) {
		Activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The add and the notify both happen here on the UI thread, where the ListView
				// reads the adapter's list.
				DeviceList.add(device);
				App.DeviceListAdapter.notifyDataSetChanged();
				Activity.HideNoDeviceTextMessage();
				Activity.VibrateTip();
				Activity.ShowMessage(Activity.getString(R.string.msg_device_found, device.getFriendlyName()));
			}
		});
	}

	public List<Device> GetDeviceList() {
		return DeviceList;
	}

	public void SetActiveDevice(Device device) {
		ActiveDevice = device;
	}

	public Device GetActiveDevice() {
		return ActiveDevice;
	}

	public static boolean ContainIRCCService(Device device) {
		return device != null && device.hasService(IRCC_SERVICE_TYPE);
	}
}
