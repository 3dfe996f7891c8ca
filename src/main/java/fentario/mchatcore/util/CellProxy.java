/*
 * Lazily created singleton around the TelephonyManager obtained through CoreApp, giving device and
 * subscriber identifiers and the operator codes split out of the operator strings. The identifier
 * getters first check READ_PHONE_STATE through EasyPermissions and return an empty string when it
 * is missing. The operator getters return an empty string when the phone is not GSM, when the SIM
 * state is not 5, or when the operator string is shorter than five characters.
 */
package fentario.mchatcore.util;

import android.Manifest;
import android.content.Context;
import android.telephony.TelephonyManager;

import fentario.mchatcore.CoreApp;

import pub.devrel.easypermissions.EasyPermissions;

public class CellProxy {
	private TelephonyManager tel = null;

	private static CellProxy ins = null;

	/**
	 * Set once in the constructor, to 50 if data was connected when the instance was created and
	 * to 0 otherwise.
	 */
	protected int signalStrength = 0;

	private CellProxy() {
		tel = (TelephonyManager) CoreApp.GetSystemService(Context.TELEPHONY_SERVICE);
		if (tel.getDataState() == TelephonyManager.DATA_CONNECTED) {
			signalStrength = 50;
		}
	}

	/**
	 * Synchronized so that concurrent first calls create only one instance.
	 */
	public static synchronized CellProxy i() {
		if (ins == null) {
			ins = new CellProxy();
		}
		return ins;
	}

	public String GetDeviceID() {
		String[] perms = {Manifest.permission.READ_PHONE_STATE
		};
		if (EasyPermissions.hasPermissions(CoreApp.getInst(), perms)) {
			// Have permission, do the thing!
			return tel.getDeviceId();
		} else {
			return "";
		}
	}

	public final String getNetworkMNC() {
		if (tel != null) {
			if (tel.getPhoneType() == TelephonyManager.PHONE_TYPE_GSM) {
				String operator = tel.getNetworkOperator();
				// The operator string holds the 3-digit country code followed by the network code,
				// e.g. "310260" gives a network code of "260" here and a country code of "310" in
				// getNetworkMCC.
				if (operator != null && operator.length() >= 5) {
					return operator.substring(3);
				}
			}
		}
		return "";
	}

	public final String getNetworkMCC() {
		if (tel != null) {
			if (tel.getPhoneType() == TelephonyManager.PHONE_TYPE_GSM) {
				String operator = tel.getNetworkOperator();
				if (operator != null && operator.length() >= 5) {
					return operator.substring(0, 3);
				}
			}
		}
		return "";
	}

	public final String GetSIMMNC() {
		if (tel != null) {
			// The SIM operator codes are returned only when getSimState() equals 5; any other
			// state gives an empty string.
			if (tel.getSimState() == 5) {
				String operator = tel.getSimOperator();
				if (operator != null && operator.length() >= 5) {
					return operator.substring(3);
				}
			}

		}
		return "";
	}

	public final String GetSIMMCC() {
		if (tel != null) {
			if (tel.getSimState() == 5) {
				String operator = tel.getSimOperator();
				if (operator != null && operator.length() >= 5) {
					return operator.substring(0, 3);
				}
			}
		}
		return "";
	}

	public final String getIMSI() {
		String[] perms = {Manifest.permission.READ_PHONE_STATE
		};
		if (EasyPermissions.hasPermissions(CoreApp.getInst(), perms)) {
			// Have permission, do the thing!
			if (tel != null) {
				return tel.getSubscriberId();
			}
		}

		return "";
	}

	public final String getPhoneNumber() {
		String[] perms = {Manifest.permission.READ_PHONE_STATE
		};
		if (EasyPermissions.hasPermissions(CoreApp.getInst(), perms)) {
			// Have permission, do the thing!
			if (tel != null) {
				return tel.getLine1Number();
			}
		}

		return "";
	}

}
