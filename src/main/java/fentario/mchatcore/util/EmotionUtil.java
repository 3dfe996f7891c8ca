/*
 * Loads two families of inline images from app resources and swaps matching text for them in
 * Android spannables. initSmiley cuts one strip bitmap into square smiley images keyed by their
 * text codes, and initEmoji loads one raw image per emoji keyed by the first char of its Unicode
 * string; both fill static tables shared by every caller. The public ReplaceEmotion overloads wrap
 * text in a SpannableString and funnel into one private method, which puts an ImageSpan on each
 * emoji char and then scans for multi-char smiley codes. Both init methods must run first, or
 * replacement returns null.
 */
package fentario.mchatcore.util;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.util.SparseArray;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

import fentario.mchatcore.CoreApp;
import fentario.mchatcore.R;
import fentario.mchatcore.model.sticker.EmojiObject;
import fentario.mchatcore.model.sticker.EmojiSetObject;

public class EmotionUtil
{	
	/**
	 * Replaced by a fresh set on every initEmoji call; null before that.
	 */
	private static EmojiSetObject mEmojiSet;
	public static EmojiSetObject getEmojiSet()
	{
		return mEmojiSet;
	}
	
	private static int gSmileyWidth = 24;
	private static final int gEmojiWidth = 24;
	
	private static String[] gEmojiStrs;
	private static Bitmap[] gEmojies;
	/**
	 * Keyed by the first char of each emoji string, widened to an int key, so replacement matches
	 * that single UTF-16 unit; two strings sharing a first char keep the later bitmap.
	 */
	private static SparseArray<Bitmap> gEmojiHashMap = new SparseArray<Bitmap>();
	private static SparseArray<EmojiObject> mEmojiObjectHashMap = new SparseArray<EmojiObject>();

	private static Bitmap[] gSmilies = null;
	private static String[] gSmileyStr = null;
	private static HashMap<String, Bitmap> gSmileyHashMap = new HashMap<String, Bitmap>();
	/**
	 * Maps String.hashCode of each smiley code to the code, so ParseEmotion can look up a
	 * candidate by int and then confirm with equals, since different strings can share a hash.
	 */
	private static SparseArray<String> gSmileyHashCodeMap = new SparseArray<String>();
	/**
	 * Longest and shortest smiley code lengths, set in initSmiley; they bound the substring
	 * lengths ParseEmotion tries. _MinLen starts at 100, so any code shorter than that lowers it.
	 */
	public static int _MaxLen = 0;
	public static int _MinLen = 100;

	private static String[] GetSmileyStrings()
	{
		return gSmileyStr;
	}
	private static Bitmap[] GetSmilies()
	{
		return gSmilies;
	}
	public static Bitmap[] GetEmojis()
	{
		return gEmojies;
	}
	public static String[] GetEmojiStrs()
	{
		return gEmojiStrs;
	}
	private static int GetSmileyWidth()
	{
		return gSmileyWidth;
	}
	private static int GetEmojiWidth()
	{
		return gEmojiWidth;
	}
	public static SparseArray<Bitmap> getEmojiHashMap()
	{
		return gEmojiHashMap;
	}
	
	public static void initSmiley(Resources pResources)
	{
		gSmileyStr = pResources.getStringArray(R.array.smiley);
		gSmileyWidth = pResources.getInteger(R.integer.smiley_width);

		InputStream lIo = null;

		try 
		{
			lIo = pResources.openRawResource(R.drawable.smiley);
			Bitmap lSmileyBmp = BitmapUtil.loadBitmap(lIo);
			loop:
			{                                                       
				// the strip holds square smileys side by side
				int lSH = lSmileyBmp.getHeight();                      
				// The tile count is width divided by height, rounded down; e.g. a 240x24 strip
				// gives 10 smileys and leftover columns are ignored. The k-th smiley string names
				// the k-th tile, so the string array needs at least this many entries.
				int lTY = lSmileyBmp.getWidth() / lSH;                 
				gSmilies = new Bitmap [lTY];
				int x = 0;
				for (int k = 0; k < lTY; k++)
				{
					gSmilies[k] = Bitmap.createBitmap(lSmileyBmp,
							x,
							0,
							lSH,lSH);
					
					// Each tile is rescaled to the emoji_resize_width dimension, the same size
					// initEmoji uses for emoji.
					gSmilies[k] = BitmapUtil.createScaledBitmap(gSmilies[k], pResources.getDimensionPixelSize(R.dimen.emoji_resize_width), true);
					
					x = x + lSH;
					gSmileyHashMap.put(gSmileyStr[k], gSmilies[k]);
				}
				// The full strip is recycled once every tile has been copied and scaled.
				lSmileyBmp.recycle();
			}
		}                     
		catch (Exception e) 
		{
			// A failure is only logged; tiles not yet sliced stay out of gSmileyHashMap, while the
			// hash and length tables below are still built from every code string.
			e.printStackTrace();
		}finally
		{
			if(lIo != null)
			{
				try
				{
					lIo.close();
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
			}
		}
		for(String temp:gSmileyStr)
		{
			int hashCode = temp.hashCode();
			gSmileyHashCodeMap.put(hashCode, temp);
			_MaxLen = temp.length() >_MaxLen ? temp.length(): _MaxLen;
			_MinLen = temp.length() <_MinLen ? temp.length(): _MinLen;
		} 
	}                         
  
	/**
	 * Reads emoji_filename and emoji_unicode_new as parallel arrays, pairing them by index, so
	 * their orders must match. Each file name is resolved to a raw resource in this app's package.
	 */
	public static void initEmoji(Resources  pResources)
	{
		String[]    lFn       = pResources.getStringArray(R.array.emoji_filename);
		gEmojiStrs = pResources.getStringArray(R.array.emoji_unicode_new); 
		
		gEmojies =  new Bitmap[lFn.length];
		
		mEmojiSet = new EmojiSetObject();   
		Resources lRes = pResources;
		String PACKAGE_NAME = CoreApp.getInst().getPackageName();
		for (int j = 0; j < lFn.length; j++ )    
		{                                        
			// getIdentifier returns 0 for an unknown name; openRawResource then throws, the catch
			// logs it, and that slot of gEmojies stays null with the emoji left out of both maps.
			int id = lRes.getIdentifier(lFn[j], "raw", PACKAGE_NAME);
			InputStream lIo = null;
			try   
			{
				lIo = pResources.openRawResource(id);
				
				Bitmap bitmap = BitmapUtil.loadBitmap(lIo);
				gEmojies[j] = BitmapUtil.createScaledBitmap(bitmap, pResources.getDimensionPixelSize(R.dimen.emoji_resize_width), true);
				
				char c = gEmojiStrs[j].charAt(0);
				
				gEmojiHashMap.put(c, gEmojies[j]);
				
				EmojiObject obj = new EmojiObject(gEmojiStrs[j]);
				mEmojiSet.add(obj);
				mEmojiObjectHashMap.put(c, obj);
			}
			catch (Exception e) 
			{
				e.printStackTrace();
			}finally
			{
				if(lIo != null)
				{
					try
					{
						lIo.close();
					}
					catch (IOException e)
					{
						e.printStackTrace();
					}
				}
			}
		}
	}
	
	/**
	 * Builds plain text where each char that keys an emoji bitmap becomes the literal [Smiley];
	 * other chars, including smiley text codes, are copied as they are. e.g. "hi" followed by one
	 * emoji char gives "hi[Smiley]".
	 */
	public static String toEmotionString(String str)
	{
		StringBuilder result = new StringBuilder();
		for(int i = 0; i<str.length(); i++)
		{
			char temp = str.charAt(i);
			if(gEmojiHashMap.indexOfKey(temp)>=0)
			{
				result.append("[Smiley]");
			}
			else
			{
				result.append(str.charAt(i));
			}
		}
		return result.toString();
		
	}
	
	/**
	 * Returns the EmojiObject of each emoji char in text order, repeats included; the list is
	 * empty when none match or before initEmoji.
	 */
	public static ArrayList<EmojiObject> extractEmojiFromString(String source)
	{
		ArrayList<EmojiObject> results = new ArrayList<EmojiObject>();
		for(int i = 0; i<source.length(); i++)
		{
			char temp = source.charAt(i);
			if(mEmojiObjectHashMap.indexOfKey(temp)>=0)
			{
				results.add(mEmojiObjectHashMap.get(temp));
			}
		}
		return results;
	}
	
	public static void ReplaceEmotion(TextView tv)
	{    
		// The view's text size in pixels, truncated to int, becomes the image size.
		int s = (int)tv.getTextSize();
		SpannableString c = new SpannableString(tv.getText());
		tv.setText(ReplaceEmotion(c, s));
	} 
	public static void ReplaceEmotion(TextView tv, int pSize)
	{    
		SpannableString c = new SpannableString(tv.getText());
		tv.setText(ReplaceEmotion(c, pSize));
	}  
	
	public static Spannable ReplaceEmotion(CharSequence text, int size)
	{
		SpannableString c = new SpannableString(text);
		return ReplaceEmotion(c, size);
	}  
	
	public static Spannable ReplaceEmotion(String pText, int pSize)
	{                
		SpannableString s = new SpannableString(pText);
		
		return ReplaceEmotion(s, pSize);
	}           
	
	/**
	 * Returns null for null or empty text rather than an empty spannable.
	 */
	public static CharSequence ReplaceTextEmotion(String text,int size )
	{
		CharSequence inTex = null;
				if( !Util.isNullOrEmpty(text) )
				{				
					SpannableString ss = new SpannableString( text );
					inTex = EmotionUtil.ReplaceEmotion( ss, size);
				} 
		return inTex;
	}
	
	/**
	 * Old ImageSpans are removed first so running again on edited text does not stack spans; the
	 * Editable is changed in place and the returned Spannable is dropped.
	 */
	public static void ReplaceEmotion(Editable e, int size)
	{
		int len = e.toString().length();
	    ImageSpan[] spans   = e.getSpans(0, len, ImageSpan.class);
		
		if(spans!=null)
		{
			for(ImageSpan span:spans)
				e.removeSpan(span);
		}
		
		ReplaceEmotion((Spannable) e, size);
	}
	/**
	 * Returns the same Spannable it was given, with spans added. Emoji are matched one char at a
	 * time, each char getting its own span, then ParseEmotion adds smiley spans to the same
	 * object.
	 */
	private static Spannable ReplaceEmotion(Spannable s, int size)
	{
		if(gEmojiStrs == null || gSmileyStr == null)
			return null;
		// Images are drawn 5 px larger than the given size; e.g. a 40 px text size gives 45x45 px
		// images.
		size += 5;
		int    lLen = s.length();

		for (int i = 0; i < lLen; i++)
		{
			char c = s.charAt(i);

			int pos = gEmojiHashMap.indexOfKey(c);

			if (pos >= 0)
			{
				BitmapDrawable lD = new BitmapDrawable(CoreApp.getInst().getResources(), gEmojiHashMap.get(c));
				lD.setBounds(0, 0, 
						size,  
						size);

				s.setSpan(
						new ImageSpan(lD),  
						i,
						i+1,
						Spannable.SPAN_INCLUSIVE_INCLUSIVE);
			}
		}
		ParseEmotion(s, size);
		
		return s;
	} 
	
	/**
	 * Looks for smiley codes only where the char is one of the listed lead characters, trying
	 * lengths from _MinLen up to _MaxLen and taking the shortest code that matches.
	 */
	private static void ParseEmotion(Spannable pSp, int size)
	{

		String inStr = pSp.toString();
	
		int index=0; 
		int pos = 0;
		int end;
		for(int i = 0; i < inStr.length(); i++)
		{
			end =0;
			// No code can fit once fewer than _MinLen chars remain.
			if(_MinLen > (inStr.length() -i))// too short;
				break;
			
			if(inStr.charAt(i) == ':'||
			   inStr.charAt(i) == ';'||
			   inStr.charAt(i) == '('||
			   inStr.charAt(i) == '+'||
			   inStr.charAt(i) == '|'||
			   inStr.charAt(i) == '\\'||
			   inStr.charAt(i) == '\u2640'||
			   inStr.charAt(i) == '\u2642'
			   )
			{
				// Caps the longest try at the chars left; e.g. with _MinLen 2, _MaxLen 4 and 3
				// chars left from i, lengths 2 and 3 are tried.
				int len = (inStr.length() -i) > _MaxLen ? _MaxLen: (inStr.length() -i);
				for(int z = _MinLen; z <= len; z++)
				{
					String temp = inStr.substring(i, i+z);
					int tempHash = temp.hashCode();
					if(gSmileyHashCodeMap.indexOfKey(tempHash)>=0 && temp.equals(gSmileyHashCodeMap.get(tempHash)))
					{
						String tempB = gSmileyHashCodeMap.get(tempHash);
						BitmapDrawable lD = new BitmapDrawable(CoreApp.getInst().getResources(), gSmileyHashMap.get(gSmileyHashCodeMap.get(tempHash)));
						lD.setBounds(0, 0, 
								size,  
								size);

						pSp.setSpan(
								new ImageSpan(lD),  
								i,
								i+tempB.length(),
								Spannable.SPAN_INCLUSIVE_INCLUSIVE);
						end = i;
						if(end-1 > pos)
						{
							String n = inStr.substring(pos, end); 
						}
						pos = i + tempB.length(); 
						// Jumps past the match, less one for the loop's i++, so matches never
						// overlap; e.g. a 2-char code at i=5 resumes scanning at 7.
						i = i + tempB.length() - 1;
						break;
					}
				}
				
			}
				
		}
		if(pos < inStr.length()) 
		{
			String no = inStr.substring(pos, inStr.length());
		}

	}
	
	/**
	 * Colors the half-open range offsetL to offsetR orange; negative offsets or an empty or
	 * reversed range leave the view unchanged.
	 */
	public static void setHighLight(TextView tv, int offsetL, int offsetR)
	{
		if(offsetL<0 || offsetR<0 || offsetR <= offsetL)
			return;
		
		Spannable spann = new SpannableString(tv.getText());
		spann.setSpan(new ForegroundColorSpan(Color.parseColor("#ff6600")), offsetL, offsetR, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		tv.setText(spann);
	} 
}
