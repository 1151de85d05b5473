/*
 * Reads the line-1 phone number, and derives a carrier name from the prefix of the SIM subscriber
 * ID, both through TelephonyManager.
 */
package com.tornero.base;

import android.content.Context;
import android.telephony.TelephonyManager;

public class PhoneInfo {
	private TelephonyManager telephony;
	private String subscriberId;

	public PhoneInfo(Context context) {
		telephony = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);

	}

	public String getPhoneNumber() {

		// May be null or empty when the SIM does not store the number.
		return telephony.getLine1Number();
	}

	public String getCarrierName() {

		String carrierName = null;

		subscriberId = telephony.getSubscriberId();
		System.out.println(subscriberId);

		// no SIM card: the carrier is unknown
		if (subscriberId == null) {
			return carrierName;
		}

		// Only these four prefixes are recognised; any other subscriber ID also returns null.
		if (subscriberId.startsWith("46000") || subscriberId.startsWith("46002")) {
			carrierName = "中国移动";
		} else if (subscriberId.startsWith("46001")) {
			carrierName = "中国联通";
		} else if (subscriberId.startsWith("46003")) {
			carrierName = "中国电信";
		}

		return carrierName;
	}
}
