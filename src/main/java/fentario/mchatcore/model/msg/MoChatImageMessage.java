/*
 * Image message: bubble flag, width, height and URL stored under tags 51–54. getTLVShorts writes
 * them, and parseTLVField reads them back, deferring other tags to its parent. Width or height
 * that is not positive is filled later from the attachment's bitmap size.
 */
package fentario.mchatcore.model.msg;

import java.util.ArrayList;

import fentario.mchatcore.model.msg.owner.MsgOwnerBase;
import fentario.mchatcore.util.BitmapUtil;
import fentario.mchatcore.util.TSLProxy;
import fentario.mchatcore.util.Util;
import fentario.mchatcore.util.tlv.ITLVEntry;

public class MoChatImageMessage extends MoChatMessage
{
	private static final long serialVersionUID = -7795261089656412255L;

	// tags start after AChatMessage2.TAG_START (50)
	private static final byte TAG_BUBBLE_FLAG = (byte) 51;
	private static final byte TAG_IMAGE_WIDTH = (byte) 52;
	private static final byte TAG_IMAGE_HEIGHT = (byte) 53;
	private static final byte TAG_IMAGE_URL = (byte) 54;

	/**
	 * Default 0 equals FLAG_SHOW_BUBBLE. No setter is shown, so it changes only through parsing.
	 */
	private byte bubbleFlag = 0;

	private String mImageUrl = "";

	private int mImageWidth = 0;
	private int mImageHeight = 0;

	public static final byte FLAG_SHOW_BUBBLE = 0;

	public MoChatImageMessage(int msgId, MsgOwnerBase msgOwnerBase, String attachment, long protocolMsgId, int extra)
	{
		super(msgId, msgOwnerBase, TMessageType.IMAGE_MESSAGE, "", attachment, protocolMsgId, extra);
	}

	/**
	 * msgId becomes the protocol message id; the local id comes from the base constructor.
	 */
	public MoChatImageMessage(MsgOwnerBase msgOwnerBase, String attachment, String imageUrl, int width, int height, long timestamp, long msgId)
	{
		super(msgOwnerBase, TMessageType.IMAGE_MESSAGE, "", attachment, timestamp, msgId);
		mImageUrl = imageUrl;
		mImageWidth = width;
		mImageHeight = height;
	}

	@Override
	public void parseTLVField(byte tag, byte[] data)
	{
		switch (tag)
		{
			case TAG_BUBBLE_FLAG:
				// Reads only the first byte, so the value needs at least one byte; an empty array
				// throws ArrayIndexOutOfBoundsException.
				bubbleFlag = data[0];
				break;
			case TAG_IMAGE_WIDTH:
				mImageWidth = Util.toInt(data);
				break;
			case TAG_IMAGE_HEIGHT:
				mImageHeight = Util.toInt(data);
				break;
			case TAG_IMAGE_URL:
				mImageUrl = Util.FromUTF8(data);
				break;
			default:
				super.parseTLVField(tag, data);
				break;
		}
	}

	@Override
	protected void getTLVShorts(ArrayList<ITLVEntry> entries)
	{
		entries.add(new ITLVEntry()
		{
			@Override
			public byte GetTag()
			{
				return TAG_BUBBLE_FLAG;
			}

			@Override
			public byte[] GetValue()
			{
				return new byte[] { bubbleFlag };
			}
		});

		entries.add(new ITLVEntry()
		{
			@Override
			public byte GetTag()
			{
				return TAG_IMAGE_WIDTH;
			}

			@Override
			public byte[] GetValue()
			{
				return Util.toBytes(mImageWidth);
			}
		});

		entries.add(new ITLVEntry()
		{
			@Override
			public byte GetTag()
			{
				return TAG_IMAGE_HEIGHT;
			}

			@Override
			public byte[] GetValue()
			{
				return Util.toBytes(mImageHeight);
			}
		});

		entries.add(new ITLVEntry()
		{
			@Override
			public byte GetTag()
			{
				return TAG_IMAGE_URL;
			}

			@Override
			public byte[] GetValue()
			{
				return Util.toBytes(mImageUrl);
			}
		});
		
	}

	@Override
	public String getDescription()
	{
		return TSLProxy.trans("[Image]");
	}

	@Override
	public void deleteAttachment()
	{
		super.deleteAttachment();
	}

	@Override
	public boolean isToWriteData()
	{
		return true;
	}

	public String getImageUrl()
	{
		return mImageUrl;
	}

	public void setImageUrl(String url)
	{
		mImageUrl = url;
	}

	/**
	 * A non-positive width triggers a size lookup on the attachment. On success both width and
	 * height are cached. On failure the old value is returned and the lookup repeats on the next
	 * call.
	 */
	public int getImageWidth()
	{
		if (mImageWidth <= 0)
		{
			int[] wh = new int[2];
			if (BitmapUtil.getBitmapSize(getAttachment(), wh))
			{
				mImageWidth = wh[0];
				mImageHeight = wh[1];
			}
		}
		return mImageWidth;
	}

	public int getImageHeight()
	{
		// Same lookup as getImageWidth. Because either getter fills both dimensions, one
		// successful call covers the other getter too.
		if (mImageHeight <= 0)
		{
			int[] wh = new int[2];
			if (BitmapUtil.getBitmapSize(getAttachment(), wh))
			{
				mImageWidth = wh[0];
				mImageHeight = wh[1];
			}
		}
		return mImageHeight;
	}
	
	@Override
	public boolean isAlwaysRetry()
	{
		return false;
	}
}
