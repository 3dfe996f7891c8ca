/*
 * Holds the four filters of a video search (sort order, upload date, duration and captions) as
 * serializable enum fields, each starting at its no-filter value. Each enum pairs a fixed integer
 * code with a translated label from TSLProxy.trans and a request value from toJsonString or
 * toJsonInt. itemsToStrArray and itemsToIntArray walk the same fixed order, so a list can show the
 * labels and turn a chosen index back into an enum through the code at that index and
 * mapIntToValue.
 */
package fentario.mchatcore.model;

import java.io.Serializable;
import java.util.ArrayList;

import fentario.mchatcore.util.TSLProxy;

public class YoutubeSearchSetting implements Serializable {

	/**
	 * A fixed serialVersionUID keeps earlier serialized settings readable while the field layout
	 * stays compatible.
	 */
	private static final long serialVersionUID = -1376779879754902280L;

	/**
	 * Every default here maps to an empty request string, or to -1 for captions, so a fresh
	 * instance applies no filter.
	 */
	public TOrderBySign mOrderBySign = TOrderBySign.EAll;
	public TTimeSign mTimeSign = TTimeSign.EAnyTime;
	public TDurationSign mDurationSign = TDurationSign.EAll;
	public TCaptionSign mCaptionSign = TCaptionSign.EAll;
	
	public enum TOrderBySign {
		/**
		 * The codes 1 to 5 are independent of ordinal(), so reordering the constants is harmless,
		 * but changing a code changes what earlier codes decode to.
		 */
		EAll(1), ERelevance(2), EPublished(3), EViewCount(4), Erating(5);

		private int mIntValue;

		/**
		 * Linear search over values(); a code with no match, such as 0 or 9, falls back to EAll
		 * instead of failing.
		 */
		public static TOrderBySign mapIntToValue(int aValue) {
			TOrderBySign[] values = TOrderBySign.values();
			for (TOrderBySign lVal : values)
				if (aValue == lVal.getIntValue()) {
					return lVal;
				}
			return EAll;
		}

		private TOrderBySign(int aValue) {
			mIntValue = aValue;
		}

		/**
		 * Package-private, so code outside this package sees the codes only through
		 * itemsToIntArray.
		 */
		int getIntValue() {
			return mIntValue;
		}
		
		public String toUIString(){
			if(this == EAll) return TSLProxy.trans("All");
			else if(this == ERelevance) return TSLProxy.trans("Relevance");
			else if(this == EPublished) return TSLProxy.trans("Published");
			else if(this == EViewCount) return TSLProxy.trans("View Count");
			else if(this == Erating) return TSLProxy.trans("Rating");
			else return TSLProxy.trans("All");
		}
		
		public static String getTitleStr() {
			return TSLProxy.trans("Sort by");
		}
		
		public String toJsonString() {
			// Each constant yields a non-null string, and EAll gives an empty one.
			if(this == EAll) return "";
			else if(this == ERelevance) return "relevance";
			else if(this == EPublished) return "published";
			else if(this == EViewCount) return "viewCount";
			else if(this == Erating) return "rating";
			else return "";
		} 
		
		/**
		 * Labels come in the same order as itemsToIntArray, so index 3 is "View Count" here and
		 * code 4 there.
		 */
		public static String[] itemsToStrArray() {
			ArrayList<TOrderBySign> list = new ArrayList<TOrderBySign>();
			list.add(EAll);
			list.add(ERelevance);
			list.add(EPublished);
			list.add(EViewCount);
			list.add(Erating);
			String[] retList = new String[list.size()];
			
			for(int i = 0; i< list.size(); i++){
				retList[i] = list.get(i).toUIString();
			}
			return retList;
		}
		
		public static int[] itemsToIntArray(){
			ArrayList<TOrderBySign> list = new ArrayList<TOrderBySign>();
			list.add(EAll);
			list.add(ERelevance);
			list.add(EPublished);
			list.add(EViewCount);
			list.add(Erating);
			int[] retList = new int[list.size()];
			
			for(int i = 0; i< list.size(); i++){
				retList[i] = list.get(i).getIntValue();
			}
			return retList;
		}
	}

	/**
	 * EAnyTime has code 4 but is listed first in both item arrays, so index 0 pairs with code 4;
	 * unknown codes also fall back to EAnyTime.
	 */
	public enum TTimeSign {
		EToday(1), EThisWeek(2), EThisMonth(3), EAnyTime(4);

		private int mIntValue;

		public static TTimeSign mapIntToValue(int aValue) {
			TTimeSign[] values = TTimeSign.values();
			for (TTimeSign lVal : values)
				if (aValue == lVal.getIntValue()) {
					return lVal;
				}
			return EAnyTime;
		}

		private TTimeSign(int aValue) {
			mIntValue = aValue;
		}

		int getIntValue() {
			return mIntValue;
		}
		
		public String toUIString(){
			if(this == EToday) return TSLProxy.trans("Today");
			else if(this == EThisWeek) return TSLProxy.trans("This Week");
			else if(this == EThisMonth) return TSLProxy.trans("This Month");
			else if(this == EAnyTime) return TSLProxy.trans("Anytime");
			else return TSLProxy.trans("Anytime");
		}

		public static String getTitleStr() {
			return TSLProxy.trans("Upload Date");
		}
		
		public String toJsonString() {
			// Request values use underscores, for example "this_week", while EAnyTime gives an
			// empty string.
			if(this == EToday) return "today";
			else if(this == EThisWeek) return "this_week";
			else if(this == EThisMonth) return "this_month";
			else if(this == EAnyTime) return "";
			else return "";
		}
		
		/**
		 * The order starts with EAnyTime: index 0 is "Anytime" with code 4, and index 1 is "Today"
		 * with code 1.
		 */
		public static String[] itemsToStrArray() {
			ArrayList<TTimeSign> list = new ArrayList<TTimeSign>();
			list.add(EAnyTime);
			list.add(EToday);
			list.add(EThisWeek);
			list.add(EThisMonth);
			String[] retList = new String[list.size()];
			
			for(int i = 0; i< list.size(); i++){
				retList[i] = list.get(i).toUIString();
			}
			return retList;
		}
		
		public static int[] itemsToIntArray(){
			ArrayList<TTimeSign> list = new ArrayList<TTimeSign>();
			list.add(EAnyTime);
			list.add(EToday);
			list.add(EThisWeek);
			list.add(EThisMonth);
				
			int[] retList = new int[list.size()];
			
			for(int i = 0; i< list.size(); i++){
				retList[i] = list.get(i).getIntValue();
			}
			return retList;
		}
	}

	/**
	 * The duration limits exist only in the labels (under 4 minutes, 4 to 20 minutes, over 20
	 * minutes); the request values are just "short", "medium" and "long".
	 */
	public enum TDurationSign {
		EAll(1), EShort(2), EMedium(3), ELong(4);
		
		private int mIntValue;

		public static TDurationSign mapIntToValue(int aValue) {
			TDurationSign[] values = TDurationSign.values();
			for (TDurationSign lVal : values)
				if (aValue == lVal.getIntValue()) {
					return lVal;
				}
			return EAll;
		}

		private TDurationSign(int aValue) {
			mIntValue = aValue;
		}

		int getIntValue() {
			return mIntValue;
		}
		
		public String toUIString(){
			if(this == EAll) return TSLProxy.trans("All");
			else if(this == EShort) return TSLProxy.trans("Short(<4 minutes)");
			else if(this == EMedium) return TSLProxy.trans("Medium(>4 minutes && < 20minutes)");
			else if(this == ELong) return TSLProxy.trans("Long(>20 minutes)");
			else return TSLProxy.trans("All");
		}
		
		public static String getTitleStr() {
			return TSLProxy.trans("Duration");
		}
		
		public String toJsonString() {
			if(this == EAll) return "";
			else if(this == EShort) return "short";
			else if(this == EMedium) return "medium";
			else if(this == ELong) return "long";
			else return "";
		}
		
		public static String[] itemsToStrArray() {
			ArrayList<TDurationSign> list = new ArrayList<TDurationSign>();
			list.add(EAll);
			list.add(EShort);
			list.add(EMedium);
			list.add(ELong);
			String[] retList = new String[list.size()];
			
			for(int i = 0; i< list.size(); i++){
				retList[i] = list.get(i).toUIString();
			}
			return retList;
		}
		
		public static int[] itemsToIntArray(){
			ArrayList<TDurationSign> list = new ArrayList<TDurationSign>();
			list.add(EAll);
			list.add(EShort);
			list.add(EMedium);
			list.add(ELong);
			int[] retList = new int[list.size()];
			
			for(int i = 0; i< list.size(); i++){
				retList[i] = list.get(i).getIntValue();
			}
			return retList;
		}
		
	}

	/**
	 * The codes 1 to 3 are separate from the request values given by toJsonInt.
	 */
	public enum TCaptionSign {
		EAll(1), EWithoutCaption(2), EWithCaption(3);
		
		private int mIntValue;

		public static TCaptionSign mapIntToValue(int aValue) {
			TCaptionSign[] values = TCaptionSign.values();
			for (TCaptionSign lVal : values)
				if (aValue == lVal.getIntValue()) {
					return lVal;
				}
			return EAll;
		}

		private TCaptionSign(int aValue) {
			mIntValue = aValue;
		}

		int getIntValue() {
			return mIntValue;
		}
		
		public String toUIString(){
			if(this == EAll) return TSLProxy.trans("All");
			else if(this == EWithoutCaption) return TSLProxy.trans("Without Caption");
			else if(this == EWithCaption) return TSLProxy.trans("With Caption");
			else return TSLProxy.trans("All");
		}
		
		public static String getTitleStr() {
			return TSLProxy.trans("Features");
		}
		
		/**
		 * Returns an int instead of a string: -1 for EAll, 0 without captions and 1 with captions,
		 * so EWithCaption (code 3) becomes 1.
		 */
		public int toJsonInt() {
			if(this == EAll) return -1;
			else if(this == EWithoutCaption) return 0;
			else if(this == EWithCaption) return 1;
			else return -1;
		}
		
		public static String[] itemsToStrArray() {
			ArrayList<TCaptionSign> list = new ArrayList<TCaptionSign>();
			list.add(EAll);
			list.add(EWithoutCaption);
			list.add(EWithCaption);
			String[] retList = new String[list.size()];
			
			for(int i = 0; i< list.size(); i++){
				retList[i] = list.get(i).toUIString();
			}
			return retList;
		}
		
		public static int[] itemsToIntArray(){
			ArrayList<TCaptionSign> list = new ArrayList<TCaptionSign>();
			list.add(EAll);
			list.add(EWithoutCaption);
			list.add(EWithCaption);
			int[] retList = new int[list.size()];
			
			for(int i = 0; i< list.size(); i++){
				retList[i] = list.get(i).getIntValue();
			}
			return retList;
		}
	}
}
