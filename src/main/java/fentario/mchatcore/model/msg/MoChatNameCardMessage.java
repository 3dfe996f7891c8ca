/*
 * Name-card message carrying a user id, name, tagline and avatar string, encoded as
 * tag-length-value fields 51 to 54. parseTLVField decodes the id with Util.toInt and the three
 * strings from UTF-8, and leaves other tags to the parent. getTLVShorts emits the same four tags
 * in id, name, tagline, avatar order. Keywords and attachment are always empty here, and
 * isAlwaysRetry returns false.
 */
package fentario.mchatcore.model.msg;

import java.util.ArrayList;

import fentario.mchatcore.model.msg.owner.MsgOwnerBase;
import fentario.mchatcore.util.TSLProxy;
import fentario.mchatcore.util.Util;
import fentario.mchatcore.util.tlv.ITLVEntry;

public class MoChatNameCardMessage extends MoChatMessage
{
	/**
	 * These tag numbers overlap the location and sticker tags; only this class's parseTLVField
	 * reads them, so their meaning depends on the message type.
	 */
	protected static final byte TAG_NAME_CARD_USERID = (byte) 51;
	protected static final byte TAG_NAME_CARD_USERNAME = (byte) 52;
	protected static final byte TAG_NAME_CARD_USERTAGLINE = (byte) 53;
	protected static final byte TAG_NAME_CARD_AVATAR = (byte) 54;
	private static final long serialVersionUID = -3413881673497712199L;

	/**
	 * The zero and empty-string defaults remain for any field whose tag is absent from decoded
	 * data.
	 */
	private int fNameCardUserId = 0;
	private String fNameCardUserName = "";
	private String fNameCardUserTagline = "";
	private String fNameCardAvatar = "";

	/**
	 * Used when rebuilding from stored data: the card fields keep their defaults until
	 * parseTLVField fills them.
	 */
	public MoChatNameCardMessage(int msgId, MsgOwnerBase owner, long protocolMsgId, int extra)
	{
		super(msgId, owner, TMessageType.NAME_CARD_MSG, "", "", protocolMsgId, extra);
	}

	public MoChatNameCardMessage(MsgOwnerBase _Owner, int _NameCardUserId, String _NameCardUserName, String _NameCardUserTagline, String _NameCardAvatar, long _TimeStamp, long _Sequence)
	{
		super(_Owner, TMessageType.NAME_CARD_MSG, "", "",  _TimeStamp, _Sequence);
		this.fNameCardUserId = _NameCardUserId;
		this.fNameCardUserName = _NameCardUserName;
		this.fNameCardUserTagline = _NameCardUserTagline;
		this.fNameCardAvatar = _NameCardAvatar;
	}

	@Override
	public void parseTLVField(byte tag, byte[] data)
	{
		switch (tag)
		{
			case TAG_NAME_CARD_USERID:
				// The id is written with Util.toBytes(int) and read back with Util.toInt, so both
				// sides must agree on the byte layout.
				fNameCardUserId = Util.toInt(data);
				break;
			case TAG_NAME_CARD_USERNAME:
				fNameCardUserName = Util.FromUTF8(data);
				break;
			case TAG_NAME_CARD_USERTAGLINE:
				fNameCardUserTagline = Util.FromUTF8(data);
				break;
			case TAG_NAME_CARD_AVATAR:
				fNameCardAvatar = Util.FromUTF8(data);
				break;
			default:
				super.parseTLVField(tag, data);
		}
	}

	protected void getTLVShorts(ArrayList<ITLVEntry> retList)
	{
		// Each entry reads its field at GetValue time rather than capturing the value when the
		// list is built.
		retList.add(new ITLVEntry()
		{
			public byte[] GetValue()
			{
				return Util.toBytes(fNameCardUserId);
			}

			public byte GetTag()
			{
				return TAG_NAME_CARD_USERID;
			}
		});

		retList.add(new ITLVEntry()
		{
			public byte[] GetValue()
			{
				return Util.toBytes(fNameCardUserName);
			}

			public byte GetTag()
			{
				return TAG_NAME_CARD_USERNAME;
			}
		});

		retList.add(new ITLVEntry()
		{
			public byte[] GetValue()
			{
				return Util.toBytes(fNameCardUserTagline);
			}

			public byte GetTag()
			{
				return TAG_NAME_CARD_USERTAGLINE;
			}
		});

		retList.add(new ITLVEntry()
		{
			public byte[] GetValue()
			{
				return Util.toBytes(fNameCardAvatar);
			}

			public byte GetTag()
			{
				return TAG_NAME_CARD_AVATAR;
			}
		});
	}

	public int GetNameCardUserId()
	{
		return this.fNameCardUserId;
	}

	public String GetNameCardUserName()
	{
		return this.fNameCardUserName;
	}

	public String GetNameCardUserTagline()
	{
		return this.fNameCardUserTagline;
	}

	public String GetNameCardAvatar()
	{
		return this.fNameCardAvatar;
	}

	private String GetAddress()
	{
		return this.getKeywords();
	}

	@Override
	public String getDescription()
	{
		return String.format(TSLProxy.trans( "[Name Card]" ));
	}

	@Override
	public void deleteAttachment()
	{

		super.deleteAttachment();
	}

	@Override
	public boolean isAlwaysRetry()
	{
		return false;
	}

	@Override
	public boolean isToWriteData()
	{
		return true;
	}
}
