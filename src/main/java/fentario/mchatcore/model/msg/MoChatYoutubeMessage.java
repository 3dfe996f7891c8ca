/*
 * Models a shared YouTube video: link, duration, title, video id, description and thumbnail link,
 * kept as TLV fields. The send constructor sets these fields directly; the stored-record
 * constructor leaves them empty until parseTLVField receives each tag. getTLVShorts writes the six
 * fields back under the same tags. TAG_TIME is accepted on read but never written or stored.
 */
package fentario.mchatcore.model.msg;

import java.util.ArrayList;

import fentario.mchatcore.model.msg.owner.MsgOwnerBase;
import fentario.mchatcore.util.TSLProxy;
import fentario.mchatcore.util.Util;
import fentario.mchatcore.util.tlv.ITLVEntry;

public class MoChatYoutubeMessage extends MoChatMessage {
	private static final long serialVersionUID = 3365118244008940313L;

	private static final byte TAG_URL = 51;
	private static final byte TAG_DURATION = 52;
	private static final byte TAG_TITLE = 53;
	private static final byte TAG_VIDEO_ID = 54;
	private static final byte TAG_DESCRIPTION = 55;
	private static final byte TAG_THUMBNAIL_URL = 56;
	/**
	 * Recognized only so that parseTLVField consumes the tag instead of passing it to the base
	 * class.
	 */
	private static final byte TAG_TIME = 57;

	private String fUrl = "";
	private int fDuration = 0;
	private String fTitle = "";
	private String fVideoID = "";
	private String fThumbnailUrl = "";
	private String fDescription = "";

	public MoChatYoutubeMessage(int id, MsgOwnerBase owner, String keywords, String attachment,
			long protocolMsgId, int extra) {
		super(id, owner, TMessageType.YOUTUBE_MSG, keywords, attachment, protocolMsgId, extra);
	}

	public MoChatYoutubeMessage(MsgOwnerBase owner, String receiver,
			String thumbnailUrl, String url, int duration, String title,
			String videoID, String description, long sendTime, long id) {
		// The base receives an empty string for its fourth argument; every video detail lives in
		// this class's own fields.
		super(owner, TMessageType.YOUTUBE_MSG, receiver, "", sendTime, id);
		fUrl = url;
		fDuration = duration;
		fTitle = title;
		fVideoID = videoID;
		fDescription = description;
		fThumbnailUrl = thumbnailUrl;
	}

	@Override
	public void parseTLVField(byte tag, byte[] value) {
		switch (tag) {
		case TAG_URL:
			fUrl = Util.FromUTF8(value);
			break;
		case TAG_DURATION:
			fDuration = Util.toInt(value);
			break;
		case TAG_TITLE:
			fTitle = Util.FromUTF8(value);
			break;
		case TAG_VIDEO_ID:
			fVideoID = Util.FromUTF8(value);
			break;
		case TAG_DESCRIPTION:
			fDescription = Util.FromUTF8(value);
			break;
		case TAG_THUMBNAIL_URL:
			fThumbnailUrl = Util.FromUTF8(value);
			break;
		// The value is dropped: no field holds it and getTLVShorts never writes it.
		case TAG_TIME:
			break;

		default:
			super.parseTLVField(tag, value);
		}
    }

	@Override
	protected void getTLVShorts(ArrayList<ITLVEntry> rtn) {
        rtn.add(new ITLVEntry() {
            public byte   GetTag() {
                return TAG_URL;
            }
            public byte[] GetValue() {
                return Util.toBytes(fUrl);
            }
        });
        rtn.add(new ITLVEntry() {
            public byte   GetTag() {
                return TAG_DURATION;
            }
            public byte[] GetValue() {
                return Util.toBytes(fDuration);
            }
        });
        rtn.add(new ITLVEntry() {
            public byte   GetTag() {
                return TAG_TITLE;
            }
            public byte[] GetValue() {
                return Util.toBytes(fTitle);
            }
        });
        rtn.add(new ITLVEntry() {
            public byte   GetTag() {
                return TAG_VIDEO_ID;
            }
            public byte[] GetValue() {
                return Util.toBytes(fVideoID);
            }
        });
        rtn.add(new ITLVEntry() {
            public byte   GetTag() {
                return TAG_DESCRIPTION;
            }
            public byte[] GetValue() {
                return Util.toBytes(fDescription);
            }
        });
        rtn.add(new ITLVEntry() {
            public byte   GetTag() {
                return TAG_THUMBNAIL_URL;
            }
            public byte[] GetValue() {
                return Util.toBytes(fThumbnailUrl);
            }
        });
	}

	public String GetUrl() {
		return fUrl;
	}

	public int GetDuration() {
		return fDuration;
	}

	public String GetTitle() {
		return fTitle;
	}

	public String GetVideoID() {
		return fVideoID;
	}

	@Override
	public String getDescription() {
		// Fixed, localized preview text that does not depend on the title or link.
		return TSLProxy.trans("[YouTube Video]");
	}

	public String GetThumbnail() {
		return fThumbnailUrl;
	}

	@Override
	public boolean isToWriteData() {
		return true;
	}

	@Override
	public boolean isAlwaysRetry() {
		return false;
	}
}
