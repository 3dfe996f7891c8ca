/*
 * Holds a static map from source strings to their translations, filled from a raw resource named
 * after the configured language code. Init loads the map and then notifies Configs. trans returns
 * the mapped string, or the input itself when the map is empty or has no entry for it.
 */
package fentario.mchatcore.util;

import android.content.res.Resources;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Locale;

import fentario.mchatcore.Configs;
import fentario.mchatcore.CoreApp;

public final class TSLProxy {

	private TSLProxy() {
	}

	private final static HashMap<String, String> vecTSL = new HashMap<String, String>();

	public static void Init() {
		load();
		Configs.OnTranslationInitialized();
	}

	private static void load() {
		String lan = Configs.GetLanguage().getLanguage();
		DataInputStream t = null;
		// English or an empty language clears the map, so trans passes every string through
		// unchanged; a missing resource leaves any earlier entries in place.
		if (lan.length() == 0 || lan.equals(Locale.ENGLISH.getLanguage())) {
			vecTSL.clear();
		} else {
			Resources res = CoreApp.getInst().getResources();
			int nId = res.getIdentifier(lan, "raw", CoreApp.getInst().getPackageName());
			if (nId > 0) {
				t = new DataInputStream(res.openRawResource(nId));
			} else {
				MoLog.i("TSLProxy", "CAN NOT FIND TRANSLATION RESOURCE : " + lan);
				t = null;
			}
		}

		if (t == null)
			return;

		// merge
		try {
			// The format is a big-endian int count followed by count pairs of length-prefixed
			// strings. A failure midway keeps the pairs already read, and a repeated key keeps the
			// later translation.
			int cnt = t.readInt();
			for (int i = 0; i < cnt; i++) {
				String s = readString(t);
				String d = readString(t);
				vecTSL.put(s, d);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				t.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Reads a 4-byte length, then exactly that many bytes, which Util.FromUTF8 turns into a
	 * string.
	 */
	private static String readString(DataInputStream t) throws IOException {
		int strLen = t.readInt();
		byte[] b = new byte[strLen];
		t.readFully(b, 0, b.length);
		return Util.FromUTF8(b);
	}

	public synchronized static String trans(String str) {
		if (vecTSL.size() == 0)
			return str;

		String es = vecTSL.get(str);
		if (es == null)
			return str;

		return es;
	}
}
