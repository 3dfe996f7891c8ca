/*
 * Installs a default sticker set parsed from a language-specific JSON asset and keeps its id and a
 * data version in shared preferences. loadCachedData reads both values and regenerates the set
 * when the stored version differs from CURRENT_STICKER_SET_DEFAULT_VERSION. A language change
 * regenerates it without adding it to the user's sets, but only when the user id is positive.
 * generateDefaultStickerSet merges the parsed set through StickerShopManager, then either adds it
 * to the user's sets and records its id, or only saves its details to DBTableSticker and clears
 * the id; isDefault compares against that id.
 */
package fentario.mchatcore.logic.stickershop;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Scanner;

import fentario.mchatcore.Configs;
import fentario.mchatcore.CoreApp;
import fentario.mchatcore.IOnLanguageChangedListener;
import fentario.mchatcore.SharedPreferencesFactory;
import fentario.mchatcore.database.onymous.sticker.DBTableSticker;
import fentario.mchatcore.logic.EventType;
import fentario.mchatcore.model.sticker.StickerSetObject;
import fentario.mchatcore.model.sticker.TStickerDownloadStatus;
import fentario.mchatcore.observer.AutoEventRegistration;
import fentario.mchatcore.observer.FentarioObserver;

import org.json.JSONObject;

public class StickerDefaultManager implements FentarioObserver, IOnLanguageChangedListener {

    /**
     * %s becomes the language code, en or ar.
     */
    private static final String DEFAULT_JSON_NAME = "defaultjson_%s.txt";
    /**
     * Raising this value makes loadCachedData regenerate the set, because the stored code will no
     * longer match.
     */
    private static final int CURRENT_STICKER_SET_DEFAULT_VERSION = 1;
    
    private static StickerDefaultManager _ins;
    
    public static synchronized StickerDefaultManager getIns() {
        if (_ins == null) {
            _ins = new StickerDefaultManager();
        }
        return _ins;
    }

	/**
	 * Empty when no set was force-added, so isDefault then matches only an empty id.
	 */
	private String mDefaultStickerSetId = "";
	private int mCurrentDataVersion = 0;
	
	public void loadCachedData() {
		mCurrentDataVersion = SharedPreferencesFactory.getCurrentDefaultStickerSetVersionCode(CoreApp.getInst().getApplicationContext(), 0);
		mDefaultStickerSetId = SharedPreferencesFactory.getCurrentDefaultStickerSetId(CoreApp.getInst().getApplicationContext(), "");
		// With nothing stored, the default 0 differs from 1, so the first run generates and
		// force-adds the set.
		if (mCurrentDataVersion != CURRENT_STICKER_SET_DEFAULT_VERSION) {
			generateDefaultStickerSet(true);
		}
	}
	
	public void init() {
		AutoEventRegistration.registerEvent(this);
		
		CoreApp.RegisterWeakOnLangChangedListener(this);
	}
	
	@Override
	public void OnLanguageChanged() {
		// Not forced, so only the stored details are refreshed in the new language and the
		// recorded id is cleared.
		if (Configs.GetUserId() > 0) {
			generateDefaultStickerSet(false);
		}
	}

	@Override
	public ArrayList<Integer> getEventArrayList() {
		ArrayList<Integer> eventList = new ArrayList<Integer>();
		eventList.add(EventType.ID_ON_LOGIN_SUCCESS);
		eventList.add(EventType.ID_ON_DISCONNECT);
		return eventList;
	}
	  
	@Override
	public void onNotify(Object o, final int event, final Object... args) {
		switch (event) {
		case EventType.ID_ON_LOGIN_SUCCESS:
			boolean from_cache = (Boolean)args[0];
			break;
		case EventType.ID_ON_DISCONNECT:
			int lost = (Integer)args[0];

            // Resets the id and version in memory only; the values in shared preferences are left
            // as they are.
            if (((lost & 4) == 4) || ((lost & 2) == 2)) {
				clearAll();
			}
			break;
		default:
			break;
		}
	}

	private void clearAll() {
	    mDefaultStickerSetId = "";
        mCurrentDataVersion = 0;	
	}

	public void generateDefaultStickerSet(boolean bForceAddStickerSet) {
		StickerSetObject defaultSet = loadDefaultStickerSet();
		if (defaultSet != null) {
		    StickerShopManager.getIns().mergeServerSetObjectWithLocal(
		            defaultSet);
		    if (bForceAddStickerSet) {
		        StickerShopManager.getIns().addOrUpdateMySetObject(defaultSet);
		        mDefaultStickerSetId = defaultSet.getSetId();
		    }
		else {
		    // Saves only the set's details and clears the recorded id, so isDefault is false for
		    // this set.
		    DBTableSticker.getIns().addOrUpdateDetailData(defaultSet);
		    mDefaultStickerSetId = "";
		}
		} else {
            // Asset missing or unparsable: the id is cleared but the version below is still saved,
            // so loadCachedData does not retry until the constant changes.
            mDefaultStickerSetId = "";
		}

		mCurrentDataVersion = CURRENT_STICKER_SET_DEFAULT_VERSION;
		SharedPreferencesFactory.setCurrentDefaultStickerSetId(CoreApp.getInst().getApplicationContext(),
				mDefaultStickerSetId);
		SharedPreferencesFactory.setCurrentDefaultStickerSetVersionCode(
				CoreApp.getInst().getApplicationContext(),
				mCurrentDataVersion);
	}
	
    private StickerSetObject loadDefaultStickerSet() {
        String defaultStickerSetName = "";
        InputStream stream = null;
        try {
            String lang = Configs.GetLanguage().getLanguage();
            // Only en and ar are handled; any other language falls back to en.
            if (lang.equals("en")) {
                defaultStickerSetName = String.format(DEFAULT_JSON_NAME, "en");
            }
            else if (lang.equals("ar")) {
                defaultStickerSetName = String.format(DEFAULT_JSON_NAME, "ar");
            }
            else {
                defaultStickerSetName = String.format(DEFAULT_JSON_NAME, "en");
            }
            stream = CoreApp.getInst().getAssets().open(defaultStickerSetName);
            String string = convertStreamToString(stream);
            JSONObject json = new JSONObject(string);
            StickerSetObject object = StickerSetObject.doParse(json);
            // Marked as downloaded, since its content comes from the app's assets.
            object.setDownloadStatus(TStickerDownloadStatus.EDownloadSuccess);
            return object;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
    
    private Scanner scanner;

    private String convertStreamToString(InputStream is) {
        scanner = new Scanner(is);
        // \A matches only at the start of input, so a single token holds the whole stream; an
        // empty stream gives an empty string.
        scanner = scanner.useDelimiter("\\A");
        String content =  scanner.hasNext() ? scanner.next() : "";  
        scanner.close();
        return content;
   }
    
	/**
	 * A null setId gives false, since equals is called on the non-null field.
	 */
	public boolean isDefault(String setId) {
		return mDefaultStickerSetId.equals(setId);
	}
}
