/*
 * Holds one game-center game entry and moves it between three forms: a server JSON object
 * (doParse), a database row (toContentValues and cursor2GameObject) and an in-memory copy. A row
 * keeps "local_id" as its own column and the other persisted fields inside one "_blob" column. The
 * blob is written as tag-length-value entries built by getTLVShorts and read back field by field
 * through parseTLVField. Each persisted field has a one-byte tag, and the writer and the switch in
 * parseTLVField must use the same tag for it, or a stored row would load into the wrong field.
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

public class GameCenterGameObject implements Serializable, ITLVParser {
	private static final long serialVersionUID = -5678055601414998553L;

	/**
	 * Tags are stored inside each blob, so changing a number here makes stored rows decode into
	 * different fields; a new field needs a new, unused number.
	 */
	private final static byte TAG_GAME_NAME = 1;
	private final static byte TAG_GAME_DESCRIPTION = 2;
	private final static byte TAG_GAME_ICON_URL = 3;
	private final static byte TAG_GAME_GAME_ID = 4;
	private final static byte TAG_GAME_DOWNLOAD_URL = 5;
	private final static byte TAG_GAME_IS_NEW = 6;
	private final static byte TAG_GAME_CREATE_TIME = 7;
	private final static byte TAG_GAME_SERVER_ID = 8;
	private final static byte TAG_GAME_STORY_CONTENT = 9;
	private final static byte TAG_GAME_STORY_IMG_URL = 10;
	private final static byte TAG_GAME_IS_INSALLED = 11;
    
    public int mDBPrimaryKey = 0;
	/**
	 * Stored in its own "local_id" column outside the blob, and set by doParse from
	 * GameCenterManager rather than from the JSON.
	 */
	public int mLocalId = 0;
	public String mName;
	public String mDescription;
	public String mIconUrl;
	public String mGameId;
	public String mDownloadUrl;
	public int mIsNew;
	public String mCreateTime;
	public long mServerId = 0;
	public String mStoryContent = "";
	public String mStoryImgUrl = "";
	/**
	 * The story image size has no tag, so it is never written to the blob, and an object built by
	 * cursor2GameObject always has the defaults 640 by 320.
	 */
	public int mStoryImgWidth = 640;
	public int mStoryImgHeight = 320;
	public boolean mIsIntalled = false;
	   
    /**
     * No key is required: optString gives an empty string for a missing key, optInt gives 0, and
     * "id" falls back to 0.
     */
    public static GameCenterGameObject doParse(JSONObject object) {
        GameCenterGameObject gameObject = new GameCenterGameObject();
        gameObject.mLocalId = GameCenterManager.getInst().getNextLocalId();
        gameObject.mName = object.optString("name");
        gameObject.mDescription = object.optString("description");
        gameObject.mIconUrl = object.optString("iconUrl");
        gameObject.mGameId = object.optString("gameId");
        gameObject.mDownloadUrl = object.optString("downloadUrl");
        gameObject.mIsNew = object.optInt("isNew");
        gameObject.mCreateTime = object.optString("createTime");
        gameObject.mServerId = object.optLong("id", 0);
        gameObject.mStoryContent = object.optString("storyContent");
        gameObject.mStoryImgUrl = object.optString("storyImgUrl");
        // The installed state is not taken from the server JSON; it starts false and changes only
        // from a stored blob or through the public field.
        gameObject.mIsIntalled = false;
        return gameObject;
    }
    
    @Override
    public String toString() {
        return "name = " + mName + "; description = " + mDescription; 
    }
    
    /**
     * Expects the row to have "primary_id", "local_id" and "_blob" columns.
     */
    public static GameCenterGameObject cursor2GameObject(Cursor cursor) {
        GameCenterGameObject gameObject = new GameCenterGameObject();
        gameObject.mDBPrimaryKey = cursor.getInt(cursor.getColumnIndex("primary_id"));
        gameObject.mLocalId = cursor.getInt(cursor.getColumnIndex("local_id"));
        byte[] blob = cursor.getBlob(cursor.getColumnIndex("_blob"));
        // A null or empty blob skips decoding, which leaves the text fields null, mIsNew and
        // mServerId at 0, the story strings empty and mIsIntalled false.
        if (blob != null && blob.length > 0) {
            BytesReader reader = new BytesReader(blob);
            try {
                Util.ParseTLVShort(reader, gameObject);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            finally {
                reader.finish();
            }
        }
        return gameObject;
    }
    
    /**
     * "primary_id" is not put here, so the returned values hold only "local_id" and the encoded
     * blob.
     */
    public static ContentValues toContentValues(GameCenterGameObject gameObject) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("local_id", gameObject.mLocalId);
        ArrayList<ITLVEntry> tlvEntries = new ArrayList<>();
        // Each entry reads its field only when its value is requested, so the blob reflects the
        // fields as they are while WriteTLVShortGroup runs.
        gameObject.getTLVShorts(tlvEntries);
        BytesWriter writer = new BytesWriter();
        byte[] data = null;
        try {
            Util.WriteTLVShortGroup(writer, tlvEntries); 
            data = writer.toByteArray();
        } catch (IOException e) {
            // If encoding fails, "_blob" is stored as null, and cursor2GameObject then skips
            // decoding for that row.
            data = null;
            e.printStackTrace();
        } finally {
            writer.finish(); 
        }
        contentValues.put("_blob", data);
        return contentValues;
    }

    @Override
    public void parseTLVField(byte cmd, byte[] data) {
        switch (cmd) {
            case  TAG_GAME_NAME:
                mName = Util.FromUTF8(data);
                break;
            case  TAG_GAME_DESCRIPTION:
                mDescription = Util.FromUTF8(data);
                break;
            case  TAG_GAME_ICON_URL:
                mIconUrl = Util.FromUTF8(data);
                break;
            case  TAG_GAME_GAME_ID:
                mGameId = Util.FromUTF8(data);
                break;
            case  TAG_GAME_DOWNLOAD_URL:
                mDownloadUrl = Util.FromUTF8(data);
                break;
            case  TAG_GAME_IS_NEW:
                mIsNew = Util.toInt(data);
                break;
            case TAG_GAME_CREATE_TIME:
                mCreateTime = Util.FromUTF8(data);
                break;
            case TAG_GAME_SERVER_ID:
                mServerId = Util.toLong(data);
                break;
            case TAG_GAME_STORY_CONTENT:
                mStoryContent = Util.FromUTF8(data);
                break;
            case TAG_GAME_STORY_IMG_URL:
                mStoryImgUrl = Util.FromUTF8(data);
                break;
            case TAG_GAME_IS_INSALLED:
                // Only a stored value of 1 means installed; any other integer gives false.
                mIsIntalled = Util.toInt(data) == 1;
                break;
        }
    }

    /**
     * Appends one entry per persisted field, with tags 1 through 11 in order. The anonymous
     * entries capture this object, so GetValue reads the field when it is called, not when the
     * entry is added.
     */
    protected void getTLVShorts(ArrayList<ITLVEntry> shorts) {
        shorts.add(new ITLVEntry() {
            @Override
            public byte[] GetValue() {
                return Util.toBytes(mName);
            }

            @Override
            public byte GetTag() {
                return TAG_GAME_NAME;
            }
        });
        shorts.add(new ITLVEntry() {
            @Override
            public byte[] GetValue() {
                return Util.toBytes(mDescription);
            }

            @Override
            public byte GetTag() {
                return TAG_GAME_DESCRIPTION;
            }
        });
        shorts.add(new ITLVEntry() {
            @Override
            public byte[] GetValue() {
                return Util.toBytes(mIconUrl);
            }

            @Override
            public byte GetTag() {
                return TAG_GAME_ICON_URL;
            }
        });
        shorts.add(new ITLVEntry() {
            @Override
            public byte[] GetValue() {
                return Util.toBytes(mGameId);
            }

            @Override
            public byte GetTag() {
                return TAG_GAME_GAME_ID;
            }
        });
        shorts.add(new ITLVEntry() {
            @Override
            public byte[] GetValue() {
                return Util.toBytes(mDownloadUrl);
            }

            @Override
            public byte GetTag() {
                return TAG_GAME_DOWNLOAD_URL;
            }
        });
        shorts.add(new ITLVEntry() {
            @Override
            public byte[] GetValue() {
                return Util.toBytes(mIsNew);
            }

            @Override
            public byte GetTag() {
                return TAG_GAME_IS_NEW;
            }
        });
        shorts.add(new ITLVEntry() {
            @Override
            public byte[] GetValue() {
                return Util.toBytes(mCreateTime);
            }

            @Override
            public byte GetTag() {
                return TAG_GAME_CREATE_TIME;
            }
        });
        shorts.add(new ITLVEntry() {
            @Override
            public byte[] GetValue() {
                return Util.toBytes(mServerId);
            }

            @Override
            public byte GetTag() {
                return TAG_GAME_SERVER_ID;
            }
        });
        shorts.add(new ITLVEntry() {
            @Override
            public byte[] GetValue() {
                return Util.toBytes(mStoryContent);
            }

            @Override
            public byte GetTag() {
                return TAG_GAME_STORY_CONTENT;
            }
        });
        shorts.add(new ITLVEntry() {
            @Override
            public byte[] GetValue() {
                return Util.toBytes(mStoryImgUrl);
            }

            @Override
            public byte GetTag() {
                return TAG_GAME_STORY_IMG_URL;
            }
        });
        shorts.add(new ITLVEntry() {
            @Override
            public byte[] GetValue() {
                // Encodes the flag as the integer 1 or 0 to match the "== 1" check in
                // parseTLVField.
                return Util.toBytes(mIsIntalled ? 1 : 0);
            }

            @Override
            public byte GetTag() {
                return TAG_GAME_IS_INSALLED;
            }
        });
    }
    
    /**
     * Copies every field, including the story image size that the blob leaves out; string fields
     * share the same immutable String objects.
     */
    public GameCenterGameObject copy() {
        GameCenterGameObject gameObject = new GameCenterGameObject();
        gameObject.mDBPrimaryKey = mDBPrimaryKey;
        gameObject.mLocalId = mLocalId;
        gameObject.mName = mName;
        gameObject.mDescription = mDescription;
        gameObject.mIconUrl = mIconUrl;
        gameObject.mGameId = mGameId;
        gameObject.mDownloadUrl = mDownloadUrl;
        gameObject.mIsNew = mIsNew;
        gameObject.mCreateTime = mCreateTime;
        gameObject.mServerId = mServerId;
        gameObject.mStoryContent = mStoryContent;
        gameObject.mStoryImgUrl = mStoryImgUrl;
        gameObject.mStoryImgWidth = mStoryImgWidth;
        gameObject.mStoryImgHeight = mStoryImgHeight;
        gameObject.mIsIntalled = mIsIntalled;
        return gameObject;
    }
}
