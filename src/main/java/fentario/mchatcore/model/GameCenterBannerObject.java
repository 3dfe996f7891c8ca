/*
 * Holds one game-center banner: image link, game id, download link, display duration and server
 * id, plus a local id and a database key. doParse builds a banner from server JSON and assigns a
 * new local id from GameCenterManager. toContentValues stores the local id as a column and the
 * five content fields as a TLV blob in _blob. cursor2BannerObject reverses this, reading the key
 * and local id from columns and the rest from the blob.
 */
package fentario.mchatcore.model;

import android.content.ContentValues;
import android.database.Cursor;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;

import fentario.mchatcore.logic.gamecenter.GameCenterManager;
import fentario.mchatcore.util.Util;
import fentario.mchatcore.util.tlv.BytesReader;
import fentario.mchatcore.util.tlv.BytesWriter;
import fentario.mchatcore.util.tlv.ITLVEntry;
import fentario.mchatcore.util.tlv.ITLVParser;
import fentario.mchatcore.util.tlv.ParseException;

import org.json.JSONObject;

public class GameCenterBannerObject implements Serializable, ITLVParser
{
	/**
	 * type String
	 */
	public String mImgUrl;

	/**
	 * type String
	 */
	public String mGameId;

	/**
	 * type String
	 */
	public String mDownloadUrl;

	/**
	 * type int
	 */
	public int mDuration;

	/**
	 * Client-side id drawn from GameCenterManager's counter on creation and kept in the local_id
	 * column.
	 */
	public int mLocalId = 0;

	public long mServerId = 0;

	/**
	 * Database row key, filled only when reading a cursor; toContentValues does not write it.
	 */
	public int mDBPrimaryKey = 0;

	private static final long serialVersionUID = 3696738175539742053L;
    /**
     * Tag bytes naming each field inside _blob; existing rows depend on these values staying the
     * same.
     */
    private static final byte TAG_BANNER_IMAGE_URL = 0x01;
    private static final byte TAG_BANNER_GAME_ID = 0x02;
    private static final byte TAG_BANNER_DOWNLOAD_URL = 0x03;
    private static final byte TAG_BANNER_DOWNLOAD_DURATION = 0x04;
    private static final byte TAG_BANNER_SERVER_ID = 0x05;

	public static GameCenterBannerObject doParse(JSONObject jso)
	{
		GameCenterBannerObject object = new GameCenterBannerObject();
		object.mLocalId = GameCenterManager.getInst().getNextLocalId();
		// optString and optInt return an empty string and 0 for missing keys, so a sparse JSON
		// object still yields a banner; the server id defaults to 0.
		object.mImgUrl = jso.optString("imgUrl");
		object.mGameId = jso.optString("gameId");
		object.mDownloadUrl = jso.optString("downloadUrl");
		object.mDuration = jso.optInt("duration");
        object.mServerId = jso.optLong("id", 0);
		return object;
	}

	private static GameCenterBannerObject testData()
	{
		GameCenterBannerObject object = new GameCenterBannerObject();
		object.mLocalId = GameCenterManager.getInst().getNextLocalId();
		object.mImgUrl = "http://images.example/photos/banner-900.jpg";
		object.mGameId = "milk.ui";
		object.mDownloadUrl = "http://download.example/";
		object.mDuration = 5;
        object.mServerId = 1390204122914L;
		return object;
	}

	@Override
	public String toString()
	{
		return "gameId = " + mGameId + "; downloadUrl = " + mDownloadUrl;
	}

    public static GameCenterBannerObject cursor2BannerObject(Cursor aCursor)
    {
    	GameCenterBannerObject bannerObject = new GameCenterBannerObject();
    	bannerObject.mDBPrimaryKey = aCursor.getInt(aCursor.getColumnIndex("primary_id"));
    	bannerObject.mLocalId = aCursor.getInt(aCursor.getColumnIndex("local_id"));
        byte[] blob = aCursor.getBlob(aCursor.getColumnIndex("_blob"));

        // With no blob, the banner keeps only its key and local id, and its content fields stay
        // null; a parse error keeps the fields decoded before it.
        if (blob != null && blob.length > 0)
        {
            BytesReader br = new BytesReader(blob);
            try
            {
                Util.ParseTLVShort(br, bannerObject);
            }
            catch (ParseException e)
            {
                e.printStackTrace();
            }
            finally
            {
                br.finish();
            }
        }
    
    	return bannerObject;
    }
    
    public static ContentValues toContentValues(GameCenterBannerObject bannerObject)
    {
        ContentValues cv = new ContentValues();
        cv.put("local_id", bannerObject.mLocalId);

        ArrayList<ITLVEntry> entries = new ArrayList<ITLVEntry>();
        bannerObject.getTLVShorts(entries);
        BytesWriter sw = new BytesWriter();
        // Stays null if writing the TLV group throws IOException, and the null is then stored in
        // _blob.
        byte[] blob = null;

        try
        {
            Util.WriteTLVShortGroup(sw, entries);
            blob = sw.toByteArray();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        finally
        {
            sw.finish();
        }
        cv.put("_blob", blob);

        return cv;
    }

	@Override
	public void parseTLVField(byte aTag, byte[] aValue)
    {
    	// Unknown tags fall to default and are skipped.
    	switch(aTag)
    	{
	    	case TAG_BANNER_IMAGE_URL:
	    		mImgUrl = Util.FromUTF8(aValue);
	    		break;
	    	case TAG_BANNER_GAME_ID:
	    		mGameId = Util.FromUTF8(aValue);
	    		break;
	    	case TAG_BANNER_DOWNLOAD_URL:
	    		mDownloadUrl = Util.FromUTF8(aValue);
	    		break;
	    	case TAG_BANNER_DOWNLOAD_DURATION:
	    		mDuration = Util.toInt(aValue);
	    		break;
            case TAG_BANNER_SERVER_ID:
                // Server id is read with toLong and duration with toInt; each must match the width
                // written by the matching toBytes overload in getTLVShorts.
                mServerId = Util.toLong(aValue);
                break;
	    	default:
	    		break;
    	}
    }

    /**
     * Entries read their fields lazily when the writer calls GetValue, in tag order 1 to 5;
     * mDuration and mServerId pick the int and long overloads of toBytes.
     */
    protected void getTLVShorts(ArrayList<ITLVEntry> aEntrys)
    {
    	aEntrys.add(new ITLVEntry() {
			public byte[] GetValue() {
				return Util.toBytes(mImgUrl);
			}

			public byte GetTag() {
				return TAG_BANNER_IMAGE_URL;
			}
		});

    	aEntrys.add(new ITLVEntry() {
			public byte[] GetValue() {
				return Util.toBytes(mGameId);
			}

			public byte GetTag() {
				return TAG_BANNER_GAME_ID;
			}
		});

    	aEntrys.add(new ITLVEntry() {
			public byte[] GetValue() {
				return Util.toBytes(mDownloadUrl);
			}

			public byte GetTag() {
				return TAG_BANNER_DOWNLOAD_URL;
			}
		});

    	aEntrys.add(new ITLVEntry() {
			public byte[] GetValue() {
				return Util.toBytes(mDuration);
			}

			public byte GetTag() {
				return TAG_BANNER_DOWNLOAD_DURATION;
			}
		});

        aEntrys.add(new ITLVEntry() {
            public byte[] GetValue() {
                return Util.toBytes(mServerId);
            }

            public byte GetTag() {
                return TAG_BANNER_SERVER_ID;
            }
        });

    }
}
