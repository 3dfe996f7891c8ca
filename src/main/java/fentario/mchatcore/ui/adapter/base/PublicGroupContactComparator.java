/*
 * Sorts public group contacts by their peer's upper-cased name in ascending string order. A null
 * contact, or one without a peer, counts as an empty name.
 */
package fentario.mchatcore.ui.adapter.base;

import java.util.Comparator;

import fentario.mchatcore.model.publicgroup.MoPublicGroupContact;
import fentario.mchatcore.util.Util;

public class PublicGroupContactComparator implements Comparator<MoPublicGroupContact> {

	@Override
	public int compare(MoPublicGroupContact object1,
			MoPublicGroupContact object2) {
		String headStr1 = "";
		String headStr2 = "";
		if (object1 != null && object1.getMonetPeer() != null) {
			headStr1 = object1.getMonetPeer().getName().toUpperCase();
		}

		if (object2 != null && object2.getMonetPeer() != null) {
			headStr2 = object2.getMonetPeer().getName().toUpperCase();
		}

		// Empty names sort after every non-empty one, and two empty names are equal.
		if (Util.isNullOrEmpty(headStr1) && Util.isNullOrEmpty(headStr2)) {
			return 0;
		}

		if (Util.isNullOrEmpty(headStr1) && !Util.isNullOrEmpty(headStr2)) {
			return 1;
		}

		if (!Util.isNullOrEmpty(headStr1) && Util.isNullOrEmpty(headStr2)) {
			return -1;
		}

		return headStr1.compareTo(headStr2);
	}
}
