/*
 * Models a chat video message: a local video path, duration, byte counts, transfer progress,
 * source kind and thumbnail size, all stored as tagged TLV fields. A message is built either by
 * the stored-record constructor, with fields then filled one tag at a time by parseTLVField, or by
 * the send constructor from a VideoData. parseTLVField and getTLVShorts must agree on the tag
 * number and value width of each field, because one reads what the other writes. The transfer
 * fields drive isTransferedOver and isOutgoingFail. The transient file handle is opened lazily by
 * getFileHandle and released by closeFileHandle, which deleteAttachment also calls.
 */
package fentario.mchatcore.model.msg;

import java.util.ArrayList;

import fentario.mchatcore.logic.videotransfer.VideoMessageTransferManager;
import fentario.mchatcore.model.gallery.VideoData;
import fentario.mchatcore.model.msg.owner.MsgOwnerBase;
import fentario.mchatcore.util.BitmapUtil;
import fentario.mchatcore.util.FileUtil;
import fentario.mchatcore.util.FentarioFileHandle;
import fentario.mchatcore.util.TSLProxy;
import fentario.mchatcore.util.Util;
import fentario.mchatcore.util.tlv.ITLVEntry;

public class MoChatVideoMessage extends MoChatMessage {
	
	/**
	 * Source of the video, stored as the integer codes 0 to 4 under TAG_VIDEO_FROM_TYPE; the codes
	 * are written out in explicit if chains, not taken from ordinal(), so adding a constant means
	 * extending both the reader and the writer chain.
	 */
	public enum TVideoFromType{
		EReceivedVideo, 
		EChooseVideoFromSystem_NoTrans,	
		EChooseVideoFromSystem_WithTrans,
		ETakeVideoByCode,
		ETakeVideoBySystem,
	};
	
	private static final long	serialVersionUID		= 1389771458549096233L;

	/**
	 * Tag bytes for this subclass's TLV fields; the switch in parseTLVField checks them before
	 * falling through to the base parser, so a base tag with one of these numbers would never
	 * reach the base class.
	 */
	private static final byte TAG_VIDEO_FILE_WAY = 51;
	private static final byte TAG_VIDEO_LENGTH_IN_MICRO_SECOND = 52;	
	private static final byte TAG_VIDEO_FILE_DATA_LEN = 53;
	private static final byte TAG_VIDEO_FILE_TRANSFERED_DATA_LEN = 54;		
	private static final byte TAG_VIDEO_CREATE_USER_ID = 55;
	
	//transfer state	
	private static final byte TAG_VIDEO_TRANSFER_ID = 56;
	private static final byte TAG_VIDEO_TRANSFER_IS_TRANSFERING = 57;
	private static final byte TAG_VIDEO_TRANSFER_PACKET_COUNT = 58;
	private static final byte TAG_VIDEO_TRANSFER_SEQUENCE_ID = 59;
	
	private static final byte TAG_VIDEO_FROM_TYPE = 60;
	private static final byte TAG_VIDEO_IS_TRANSCODED_FOR_TAKE_BY_CODE = 61;

	private static final byte TAG_VIDEO_THUMBNAIL_WIDTH = 62;
	private static final byte TAG_VIDEO_THUMBNAIL_HEIGHT = 63;
	private static final byte TAG_VIDEO_THUMBNAIL_UTL = 64;
	
	/**
	 * Local path of the video file, used both for the existence check and for opening the file
	 * handle.
	 */
	public String mVideoFileWay = "";
	public long mVideoLengthInMicroSecond = 0;
	public int mVideoFileDataLen = 0;	
   	public int mVideoFileTransferedDataLen = 0;		
	public int mVideoCreateUserId = 0;
	
	//transfer state	
	public long mVideoTransferId = 0;
	/**
	 * A stored true survives parsing only while VideoMessageTransferManager confirms a live
	 * transfer; see the end of parseTLVField.
	 */
	public boolean mVideoTransferIsTransfering = false;
	/**
	 * Compared only for incoming videos: an incoming transfer with 10 packets is not finished
	 * until the sequence id reaches 10.
	 */
	public short mVideoTransferPacketCount = 0;
	public short mVideoTransferSequenceId = 0;
	
	/**
	 * Stays EReceivedVideo for stored records that carry no TAG_VIDEO_FROM_TYPE entry or carry a
	 * code outside 0 to 4.
	 */
	public TVideoFromType mVideoFromType = TVideoFromType.EReceivedVideo;	
    public boolean mIsTranscodedVideoForTakeByCode = false;
    
    public int mThumbnailWidth = 0;
    public int mThumbnailHeight = 0;
    public String mThumbnailUrl = "";

	/**
	 * Finished means no transfer is running and the byte count has reached the total; for example,
	 * outgoing with mVideoFileDataLen 5000 and 5000 bytes done counts as finished, while 4999 does
	 * not.
	 */
	public boolean isTransferedOver(){
	    boolean success = false;
		if(isIncoming()){
			// Incoming videos must also have received every packet, so all three checks have to
			// pass.
			if(mVideoTransferIsTransfering || mVideoFileTransferedDataLen < mVideoFileDataLen || mVideoTransferSequenceId < mVideoTransferPacketCount)
				return false;
		}else{
			// Outgoing videos skip the sequence check and depend only on the flag and the byte
			// counts.
			if(mVideoTransferIsTransfering || mVideoFileTransferedDataLen < mVideoFileDataLen)
				return false;
		}
		success = true;
		return success;
	}
	
	@Override
	public boolean isOutgoingFail(){
	    // An outgoing video that is neither transferring nor finished is reported as failed, in
	    // addition to whatever the base class reports; incoming videos never fail through this
	    // extra check.
	    boolean outgoingFail = !mVideoTransferIsTransfering && !isTransferedOver() && !isIncoming();
		return super.isOutgoingFail() || outgoingFail;
	}

	public MoChatVideoMessage(int id, MsgOwnerBase owner, String keywords, String attachment, long protocolMsgId,
			int extra) { // from DB
		super(id, owner, TMessageType.VIDEO_MSG, keywords, attachment, protocolMsgId, extra);
	}

	/**
	 * Starts with nothing transferred, sequence 0 and not transferring, so isOutgoingFail is true
	 * until a transfer starts, unless mVideoFileDataLen is 0, in which case isTransferedOver is
	 * already true.
	 */
	public MoChatVideoMessage(MsgOwnerBase owner, String receiver,
			VideoData videoData, String fileWay, int lenInMicroSecond, int mediaData, long transferId,
			short transferPacketCount, long sendTime, long id, TVideoFromType fromType) {// send, first call
    	super(owner, TMessageType.VIDEO_MSG, receiver, videoData.mThumbnailPath, sendTime, id);
    	mVideoFileWay = videoData.mVideoPath;
    	mVideoLengthInMicroSecond = videoData.mVideoDestTimeLenInmicroSec;
	    
    	mVideoFileDataLen = lenInMicroSecond;
    	mVideoFileTransferedDataLen = 0;
    	mVideoCreateUserId = mediaData;
	    
    	mVideoTransferId = transferId;
    	mVideoTransferIsTransfering = false;
    	mVideoTransferPacketCount = transferPacketCount;
    	mVideoTransferSequenceId = 0;
    	
    	mVideoFromType = fromType;
    	
    	mThumbnailWidth = videoData.mThumbnailWidth;
    	mThumbnailHeight = videoData.mThumbnailHeight;
    	mThumbnailUrl = fileWay;
	}

    @Override
    public void parseTLVField(byte tag, byte[] value) {
    	
    	// Each call handles one tag, decoding its value with the same width the writer used: long
    	// for the ids and duration, short for the packet fields, int for the rest, UTF-8 for the
    	// strings.
    	switch (tag) {
    		case TAG_VIDEO_FILE_WAY:
    			mVideoFileWay = Util.FromUTF8(value);
    			break;
    		case TAG_VIDEO_LENGTH_IN_MICRO_SECOND:
    			mVideoLengthInMicroSecond = Util.toLong(value);
    			break;
    		case TAG_VIDEO_FILE_DATA_LEN:
    			mVideoFileDataLen = Util.toInt(value);
    			break;
    		case TAG_VIDEO_FILE_TRANSFERED_DATA_LEN:
    			mVideoFileTransferedDataLen = Util.toInt(value);
    			break;
    		case TAG_VIDEO_CREATE_USER_ID:
    			mVideoCreateUserId = Util.toInt(value);
    			break;
    		case TAG_VIDEO_TRANSFER_ID:
    			mVideoTransferId = Util.toLong(value);
    			break;
    		case TAG_VIDEO_TRANSFER_IS_TRANSFERING:
    			// Booleans are stored as an int, and only 1 reads as true.
    			mVideoTransferIsTransfering = Util.toInt(value) == 1;
    			break;
    		case TAG_VIDEO_TRANSFER_PACKET_COUNT:
    			// Read as a short because the writer passes a short field to Util.toBytes, so
    			// changing either field's type changes the byte width on both sides.
    			mVideoTransferPacketCount = Util.toShort(value);
    			break;
    		case TAG_VIDEO_TRANSFER_SEQUENCE_ID:
    			mVideoTransferSequenceId = Util.toShort(value);
    			break;
    		case TAG_VIDEO_FROM_TYPE:
    			// Codes follow the writer in getTLVShorts; a code outside 0 to 4 leaves
    			// mVideoFromType unchanged.
    			int type = Util.toInt(value);
    			if (type == 0)
    				mVideoFromType = TVideoFromType.EReceivedVideo;
    			else if(type == 1)
    				mVideoFromType = TVideoFromType.EChooseVideoFromSystem_NoTrans;
    			else if(type == 2)
    				mVideoFromType = TVideoFromType.EChooseVideoFromSystem_WithTrans;    			
    			else if(type == 3)
    				mVideoFromType = TVideoFromType.ETakeVideoByCode;    			
    			else if(type == 4)
    				mVideoFromType = TVideoFromType.ETakeVideoBySystem;
    			break;
    		case TAG_VIDEO_IS_TRANSCODED_FOR_TAKE_BY_CODE:
    			mIsTranscodedVideoForTakeByCode = Util.toInt(value) == 1;
    			break;
    			
    		case TAG_VIDEO_THUMBNAIL_WIDTH:
    			mThumbnailWidth = Util.toInt(value);
    			break;
    			
    		case TAG_VIDEO_THUMBNAIL_HEIGHT:
    			mThumbnailHeight = Util.toInt(value);
    			break;
    			
    		case TAG_VIDEO_THUMBNAIL_UTL:
    			mThumbnailUrl = Util.FromUTF8(value);
    			break;

    		default:
    			super.parseTLVField(tag, value);
		}
    	// Runs after every tag, not only the transferring one, so a flag stored as true is kept
    	// only if the transfer manager still reports this message as transferring.
    	mVideoTransferIsTransfering = mVideoTransferIsTransfering && VideoMessageTransferManager.getIns().isTransfering(this);
    }
    
    @Override
    protected void getTLVShorts(ArrayList<ITLVEntry> rtn) {
        rtn.add(new ITLVEntry() {
            public byte GetTag() {
                return TAG_VIDEO_FILE_WAY;
            }

            public byte[] GetValue() {
                return Util.toBytes(mVideoFileWay);
            }
        });
        rtn.add(new ITLVEntry() {
            public byte GetTag() {
                return TAG_VIDEO_LENGTH_IN_MICRO_SECOND;
            }

            public byte[] GetValue() {
                return Util.toBytes(mVideoLengthInMicroSecond);
            }
        });        
        rtn.add(new ITLVEntry() {
            public byte GetTag() {
                return TAG_VIDEO_FILE_DATA_LEN;
            }

            public byte[] GetValue() {
                return Util.toBytes(mVideoFileDataLen);
            }
        });        
        rtn.add(new ITLVEntry() {
            public byte GetTag() {
                return TAG_VIDEO_FILE_TRANSFERED_DATA_LEN;
            }

            public byte[] GetValue() {
                return Util.toBytes(mVideoFileTransferedDataLen);
            }
        }); 
        rtn.add(new ITLVEntry() {
            public byte GetTag() {
                return TAG_VIDEO_CREATE_USER_ID;
            }

            public byte[] GetValue() {
                return Util.toBytes(mVideoCreateUserId);
            }
        });                          
        rtn.add(new ITLVEntry() {
            public byte GetTag() {
                return TAG_VIDEO_TRANSFER_ID;
            }

            public byte[] GetValue() {
                return Util.toBytes(mVideoTransferId);
            }
        });
        rtn.add(new ITLVEntry() {
            public byte GetTag() {
                return TAG_VIDEO_TRANSFER_IS_TRANSFERING;
            }

            public byte[] GetValue() {
                return Util.toBytes(mVideoTransferIsTransfering ? 1 : 0);
            }
        });        
        rtn.add(new ITLVEntry() {
            public byte GetTag() {
                return TAG_VIDEO_TRANSFER_PACKET_COUNT;
            }

            public byte[] GetValue() {
                return Util.toBytes(mVideoTransferPacketCount);
            }
        });        
        rtn.add(new ITLVEntry() {
            public byte GetTag() {
                return TAG_VIDEO_TRANSFER_SEQUENCE_ID;
            }

            public byte[] GetValue() {
                return Util.toBytes(mVideoTransferSequenceId);
            }
        });      
       
        rtn.add(new ITLVEntry() {
            public byte GetTag() {
                return TAG_VIDEO_FROM_TYPE;
            }

            // Mirrors the decoding in parseTLVField; a null mVideoFromType reaches the final else
            // and is written as 0.
            public byte[] GetValue() {
            	int fromType;
            	if(mVideoFromType == TVideoFromType.EReceivedVideo)
            		fromType = 0;
            	else if(mVideoFromType == TVideoFromType.EChooseVideoFromSystem_NoTrans)
            		fromType = 1;
            	else if(mVideoFromType == TVideoFromType.EChooseVideoFromSystem_WithTrans)
            		fromType = 2;
            	else if(mVideoFromType == TVideoFromType.ETakeVideoByCode)
            		fromType = 3;
            	else if(mVideoFromType == TVideoFromType.ETakeVideoBySystem)
            		fromType = 4;
            	else
            		fromType = 0;
                return Util.toBytes(fromType);
            }
        });   
        
        rtn.add(new ITLVEntry() {
            public byte GetTag() {
                return TAG_VIDEO_IS_TRANSCODED_FOR_TAKE_BY_CODE;
            }

            public byte[] GetValue() {
                return Util.toBytes(mIsTranscodedVideoForTakeByCode ? 1 : 0);
            }
        });

        rtn.add(new ITLVEntry() {
            public byte GetTag() {
                return TAG_VIDEO_THUMBNAIL_WIDTH;
            }

            public byte[] GetValue() {
                return Util.toBytes(mThumbnailWidth);
            }     
        });
        
        rtn.add(new ITLVEntry() {
            public byte GetTag() {
                return TAG_VIDEO_THUMBNAIL_HEIGHT;
            }

            public byte[] GetValue() {
                return Util.toBytes(mThumbnailHeight);
            }  
        });
        
        rtn.add(new ITLVEntry() {
            public byte GetTag() {
                return TAG_VIDEO_THUMBNAIL_UTL;
            }

            public byte[] GetValue() {
                return Util.toBytes(mThumbnailUrl);
            }  
        });
        
    }

	@Override
	public String getDescription() {
		return TSLProxy.trans("[Video]");
	}
	
	@Override
	public boolean isToWriteData() {
		return true;
	}
	
    @Override
    public void deleteAttachment() {
        // Closes the cached handle after the base deletion, so a later getFileHandle opens a new
        // one.
        super.deleteAttachment();
        closeFileHandle();
    }

    /**
     * Transient, so it is not serialized with the message and is null after deserialization until
     * getFileHandle creates it.
     */
    private transient FentarioFileHandle mFentarioFileHandle = null;
    public FentarioFileHandle getFileHandle(boolean isReadOnly) {
        // Incoming video gets a handle even before the file exists, but outgoing video needs an
        // existing file, otherwise null. isReadOnly matters only when the handle is first
        // created; later calls return the cached one.
        if (isIncoming() || FileUtil.isFileExist(mVideoFileWay)) {
            if (mFentarioFileHandle == null) {
                mFentarioFileHandle = new FentarioFileHandle(mVideoFileWay, isReadOnly);
            }
            return mFentarioFileHandle;
        } else {
            return null;
        }
    }
	
    /**
     * Clearing the field lets the next getFileHandle open a new handle, whose isReadOnly flag can
     * then differ.
     */
    public void closeFileHandle() {
        if (mFentarioFileHandle != null) {
            mFentarioFileHandle.close();
            mFentarioFileHandle = null;
        }
    }
    
    /**
     * When the width is zero or negative, reads the attachment image size; a successful read sets
     * both dimensions, so a later getThumbnailHeight returns without reading again, and a failed
     * read returns the stored value unchanged, such as 0.
     */
    public int getThumbnailWidth() {
        if(mThumbnailWidth <= 0){
            int[] size = new int[2];
            if(BitmapUtil.getBitmapSize(this.getAttachment(), size)){
                mThumbnailWidth = size[0];
                mThumbnailHeight = size[1];
            }
        }
        return mThumbnailWidth;
    }
    
    /**
     * Same lazy fill as getThumbnailWidth, but triggered by a height that is zero or negative.
     */
    public int getThumbnailHeight() {
        if(mThumbnailHeight <= 0){
            int[] size = new int[2];
            if(BitmapUtil.getBitmapSize(this.getAttachment(), size)){
                mThumbnailWidth = size[0];
                mThumbnailHeight = size[1];
            }
        }
        return  mThumbnailHeight;
    }

	@Override
	public boolean isAlwaysRetry() {
		return false;
	}   
}
