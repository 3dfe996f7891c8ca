/*
 * Models a voice chat message whose only extra field is its duration, carried as a single TLV
 * entry under TAG_DURATION, with all other tags passed to the base parser; MIME names the AMR
 * audio type.
 */
package fentario.mchatcore.model.msg;

import java.util.ArrayList;

import fentario.mchatcore.model.msg.owner.MsgOwnerBase;
import fentario.mchatcore.util.TSLProxy;
import fentario.mchatcore.util.Util;
import fentario.mchatcore.util.tlv.ITLVEntry;

public class MoChatVoiceMessage extends MoChatMessage  {
    public static final String	MIME				    = "audio/amr";
	
    private static final long	serialVersionUID		= -6047963788457956158L;

	/**
	 * Each subclass checks its own tags before delegating, so this class can use 51 even though
	 * other message classes also use 51.
	 */
	protected static final byte TAG_DURATION = 51;
	
	private int fDuration = 0; // milliseconds
	
    public MoChatVoiceMessage(int id, MsgOwnerBase owner, String attachment, long protocolMsgId,
			int extra) { // from DB
		super(id, owner, TMessageType.VOICE_MSG, "", attachment, protocolMsgId, extra);
	}

	public MoChatVoiceMessage(MsgOwnerBase owner, int duration, String receiver,
			long sendTime, long id) {// send, first call
		super(owner, TMessageType.VOICE_MSG, "", receiver, sendTime, id);
    	fDuration = duration;
	}

    @Override
    public void parseTLVField(byte tag, byte[] value) {
    	if (tag == TAG_DURATION) {
    		fDuration = Util.toInt(value);
    	} else {
    		super.parseTLVField(tag, value);
    	}
	}
    
    @Override
    protected void getTLVShorts(ArrayList<ITLVEntry> rtn) {
        rtn.add(new ITLVEntry() {
            public byte   GetTag() {
                return TAG_DURATION;
            }
            public byte[] GetValue() {
                return Util.toBytes(fDuration);
            }
        });
    }
    
	public int GetDuration() {
		return fDuration;
	}

	@Override
	public String getDescription() {
		return TSLProxy.trans("[Audio]");
	}

	/**
	 * Formats milliseconds as minutes:seconds. For example, 75000 gives "01:15". Minutes wrap at
	 * 60, so 3600000 gives "00:00".
	 */
	public String GetDurationDescription() {
		// Integer division drops the fraction of a second, so 1999 ms shows as "00:01".
		long seconds = (fDuration / 1000) % 60;
		long minute = fDuration / 1000 / 60 % 60;
		return String.format("%02d:%02d", minute, seconds);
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
