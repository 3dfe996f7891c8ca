/*
 * Orders pinyin adapter nodes by an index key, then by their raw source keys, then by the node's
 * own comparePinYinNode. getPinYinNodePinYin works the key out once per language and stores it on
 * the node with setPinyin, so later comparisons read it back through getPinyin. The key alphabet
 * is a string array resource that the constructor picks by text direction.
 */
package fentario.mchatcore.ui.adapter.base;

import java.util.Comparator;

import fentario.mchatcore.Configs;
import fentario.mchatcore.CoreApp;
import fentario.mchatcore.R;
import fentario.mchatcore.util.Util;
import fentario.mchatcore.util.pinyin.PingYinUtil;

/**
 * Class <code>PinyinComparator</code> This class controls the pinyin comparison
 *
 */
public class PinyinComparator<T> implements Comparator<BasePinyinAdapterNode<T>> {
	String[] mKeyArray = null;

	public PinyinComparator() {

		if (Configs.IsRTL())
			mKeyArray = CoreApp.getInst().getResources().getStringArray(R.array.key_search_ar);
		else
			mKeyArray = CoreApp.getInst().getResources().getStringArray(R.array.key_search_en);
	}

	@Override
	public int compare(BasePinyinAdapterNode<T> o1, BasePinyinAdapterNode<T> o2) {

		String pinYin1 = getPinYinNodePinYin(o1);
		String pinYin2 = getPinYinNodePinYin(o2);

		int result = pinYin1.compareTo(pinYin2);

		// The "#" bucket is forced after every other key, overriding plain string order: "#"
		// against "B" compares negative by character code but becomes 1 here.
		if (pinYin1.equals("#") && pinYin2.equals("#"))
			result = 0;
		else if (pinYin1.equals("#") && !pinYin2.equals("#"))
			result = 1;
		else if (!pinYin1.equals("#") && pinYin2.equals("#"))
			result = -1;

		if (result == 0) {
			pinYin1 = o1.getPinYinSourceKey(o1.getContent());
			pinYin2 = o2.getPinYinSourceKey(o2.getContent());

			result = pinYin1.compareTo(pinYin2);
		}

		if (result == 0)
			result = o1.comparePinYinNode(o2.getContent());

		return result;
	}



	public String getPinYinNodePinYin(BasePinyinAdapterNode<T> node) {
		String key = node.getPinYinSourceKey(node.getContent());
		String pinyin = "";
		// The key is cached per language, so after a language change the node computes it again.
		if (node.isHasPinyin(Configs.GetLanguage().getLanguage())==false) {
			String headStr = "#"; // # 充当搜索字符串

			// RTL
			if (Configs.IsRTL()) {
				// In RTL the key is the source key's first character if that character is in the
				// array, otherwise "#"; an empty source key always gives "#".
				if (!Util.isNullOrEmpty(key)) {
					char sourceChar = key.charAt(0);
					String fstChar = "" + sourceChar;
					for (String key1 : mKeyArray) {
						if (key1.equals(fstChar)) {
							headStr = key1;
							break;
						}
					}
				}
				if (!Util.isNullOrEmpty(headStr)) {
					pinyin = headStr;
				} else {
					pinyin = "#";
				}
			}
			// LTR
			else {
				// 拼音转换
				String strHead = PingYinUtil.getPinYin(key);
				strHead = strHead.toUpperCase();

				// The whole upper-cased pinyin is kept when its first character lies between the
				// first characters of the first and last array entries, inclusive; an empty
				// conversion or any other character goes to "#".
				if (!Util.isNullOrEmpty(strHead) // 不为空字符串
						&& strHead.charAt(0) >= mKeyArray[0].charAt(0)
						&& strHead.charAt(0) <= mKeyArray[mKeyArray.length - 1].charAt(0)) // 在有效范围
				{
					// [a-z]的部分按字母存储
					pinyin = strHead;
				} else {
					// 其它语言和符号则存储为 #
					pinyin = headStr;
				}
			}
			node.setPinyin(pinyin, Configs.GetLanguage().getLanguage());
		} else {
			pinyin = node.getPinyin();
		}
		return pinyin;
	}

}
