/*
 * An ArrayList with order-preserving difference and union, found by pairwise equals() scans; each
 * operation returns a new list.
 */
package fentario.mchatcore.util;

import java.util.ArrayList;

public class CalculateArrayList<T> extends ArrayList<T> {

	private static final long serialVersionUID = 7932123435688903402L;

	public CalculateArrayList<T> doSubtraction(ArrayList<T> subtractors) {
		CalculateArrayList<T> ret = new CalculateArrayList<T>();
		for (T item : this) {
			boolean isExist = false;
			for (T subItem : subtractors) {
				if (item.equals(subItem)) {
					isExist = true;
					break;
				}
			}
			if (isExist == false) {
				ret.add(item);
			}
		}
		return ret;
	}

	/**
	 * Only items already in this are checked, so duplicates within addedOnes are all appended.
	 */
	public CalculateArrayList<T> doAddition(ArrayList<T> addedOnes) {
		CalculateArrayList<T> ret = new CalculateArrayList<T>();
		ret.addAll(this);
		for (T item : addedOnes) {
			boolean isExist = false;
			for (T existing : this) {
				if (item.equals(existing)) {
					isExist = true;
					break;
				}
			}
			if (isExist == false) {
				ret.add(item);
			}
		}
		return ret;
	}
}
