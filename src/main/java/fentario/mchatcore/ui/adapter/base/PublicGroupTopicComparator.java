/*
 * Sorts public group topics by upper-cased name, using the name variant for the current text
 * direction; a null topic counts as an empty name.
 */
package fentario.mchatcore.ui.adapter.base;

import java.util.Comparator;

import fentario.mchatcore.Configs;
import fentario.mchatcore.model.publicgroup.MoPublicGroupTopic;
import fentario.mchatcore.util.Util;

public class PublicGroupTopicComparator implements Comparator<MoPublicGroupTopic>
{

	@Override
	public int compare(MoPublicGroupTopic object1, MoPublicGroupTopic object2)
	{
		String headStr1 = "";
		String headStr2 = "";
		if (object1 != null)
		{
			headStr1 = object1.getName(Configs.IsRTL()).toUpperCase();
		}

		if (object2 != null)
		{
			headStr2 = object2.getName(Configs.IsRTL()).toUpperCase();
		}

		// Empty names go after all non-empty ones, and two empty names compare equal.
		if (Util.isNullOrEmpty(headStr1) && Util.isNullOrEmpty(headStr2))
		{
			return 0;
		}

		if (Util.isNullOrEmpty(headStr1) && !Util.isNullOrEmpty(headStr2))
		{
			return 1;
		}

		if (!Util.isNullOrEmpty(headStr1) && Util.isNullOrEmpty(headStr2))
		{
			return -1;
		}

		return headStr1.compareTo(headStr2);
	}
}
