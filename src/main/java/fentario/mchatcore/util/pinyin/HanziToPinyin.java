package fentario.mchatcore.util.pinyin;

import android.icu.text.Transliterator;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Splits a text into tokens for sorting by pinyin: runs of Latin letters, Chinese characters with
 * their pinyin, and everything else. The pinyin comes from the platform's ICU transliterator; where
 * that is missing, get returns no tokens.
 */
public class HanziToPinyin {

    public static class Token {
        public static final int LATIN = 1;
        public static final int PINYIN = 2;
        public static final int UNKNOWN = 3;

        /** One of LATIN, PINYIN or UNKNOWN. */
        public int type;
        /** The original text of the token. */
        public String source;
        /** The pinyin, upper-case, for PINYIN tokens; the source for the others. */
        public String target;

        public Token(int type, String source, String target) {
            this.type = type;
            this.source = source;
            this.target = target;
        }
    }

    private static HanziToPinyin gInstance = null;

    private final Transliterator mTransliterator;

    private HanziToPinyin(Transliterator transliterator) {
        mTransliterator = transliterator;
    }

    public static synchronized HanziToPinyin getInstance() {
        if (gInstance == null) {
            Transliterator transliterator = null;
            try {
                transliterator = Transliterator.getInstance("Han-Latin/Names; Latin-ASCII");
            } catch (RuntimeException e) {
                // no Han transliteration on this platform
            } catch (LinkageError e) {
                // no ICU on this platform
            }
            gInstance = new HanziToPinyin(transliterator);
        }
        return gInstance;
    }

    /**
     * Each Chinese character is a token of its own; Latin letters and other characters are grouped
     * into runs of one type. Spaces end a run and are dropped.
     */
    public ArrayList<Token> get(String input) {
        ArrayList<Token> tokens = new ArrayList<Token>();
        if (mTransliterator == null || input == null || input.length() == 0) {
            return tokens;
        }
        StringBuilder run = new StringBuilder();
        int runType = Token.LATIN;
        int offset = 0;
        while (offset < input.length()) {
            int codePoint = input.codePointAt(offset);
            String character = new String(Character.toChars(codePoint));
            offset += character.length();
            if (Character.isWhitespace(codePoint)) {
                addRun(tokens, run, runType);
                continue;
            }
            if (Character.UnicodeScript.of(codePoint) == Character.UnicodeScript.HAN) {
                addRun(tokens, run, runType);
                String pinyin = mTransliterator.transliterate(character).replace(" ", "");
                if (pinyin.length() == 0 || pinyin.equals(character)) {
                    tokens.add(new Token(Token.UNKNOWN, character, character));
                } else {
                    tokens.add(new Token(Token.PINYIN, character, pinyin.toUpperCase(Locale.US)));
                }
                continue;
            }
            int type = codePoint < 0x250 && Character.isLetter(codePoint) ? Token.LATIN : Token.UNKNOWN;
            if (type != runType) {
                addRun(tokens, run, runType);
                runType = type;
            }
            run.append(character);
        }
        addRun(tokens, run, runType);
        return tokens;
    }

    private static void addRun(ArrayList<Token> tokens, StringBuilder run, int type) {
        if (run.length() > 0) {
            String text = run.toString();
            tokens.add(new Token(type, text, text));
            run.setLength(0);
        }
    }
}
