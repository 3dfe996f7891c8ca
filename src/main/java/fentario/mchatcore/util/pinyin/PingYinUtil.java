/*
 * Converts a string to lowercase pinyin through HanziToPinyin tokens, appending the target for
 * type-2 tokens and the unchanged source text otherwise.
 */
package fentario.mchatcore.util.pinyin;

import java.util.ArrayList;

import fentario.mchatcore.util.pinyin.HanziToPinyin.Token;

public class PingYinUtil {
    public static String getPinYin(String word) {
	ArrayList<Token> tokens = HanziToPinyin.getInstance().get(word);
	StringBuilder sb = new StringBuilder();
	if (tokens != null && tokens.size() > 0) {
	    for (Token token : tokens) {
		if (2 == token.type) {
		    sb.append(token.target);
		} else {
		    sb.append(token.source);
		}
	    }
	    return sb.toString().toLowerCase();
	} else {
	    // With no tokens, the input is only lowercased.
	    return word.toLowerCase();
	}
    }
}
