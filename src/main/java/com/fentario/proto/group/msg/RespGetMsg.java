/*
 * Holds the answer to a group-message fetch: an end value on tag 1 and a repeated list of MsgInfo
 * entries on tag 2. The list goes through immutableCopyOf in the constructor and through
 * checkForNulls in the Builder setter. It goes through copyOf when a Builder is seeded from an
 * existing message.
 */
package com.fentario.proto.group.msg;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.Collections;
import java.util.List;

import static com.squareup.wire.Message.Datatype.INT32;
import static com.squareup.wire.Message.Label.REPEATED;

public final class RespGetMsg extends Message {

	public static final Integer DEFAULT_END = 0;
	public static final List<MsgInfo> DEFAULT_MSG_INFO = Collections.emptyList();

	@ProtoField(tag = 1, type = INT32)
	public final Integer end;

	/**
	 * messageType gives Wire the element class, so each list entry is encoded as a nested MsgInfo
	 * message.
	 */
	@ProtoField(tag = 2, label = REPEATED, messageType = MsgInfo.class)
	public final List<MsgInfo> msg_info;

	public RespGetMsg(Integer end, List<MsgInfo> msg_info) {

			this.end = end;
			this.msg_info = immutableCopyOf(msg_info);

	}

	private RespGetMsg(Builder builder) {

			this(builder.end, builder.msg_info);
			setBuilder(builder);

	}

	@Override
	public boolean equals(Object obj) {

			if (obj == this) 
			{
				return true;
			}
			if (!(obj instanceof RespGetMsg)) 
			{
				return false;
			}
			RespGetMsg msg =  (RespGetMsg) obj;
			return equals(end, msg.end) && equals(msg_info, msg.msg_info);

	}

	@Override
	public int hashCode() {

			int hashCode = this.hashCode;
			if (hashCode == 0) 
			{
				hashCode = (this.end!= null ? this.end.hashCode(): 0);
				// A null list adds 1, and an empty list also hashes to 1 under the List contract.
				// Both cases therefore give end*37+1, for example 1 when end is 0.
				hashCode = hashCode * 37 + (this.msg_info!= null ? this.msg_info.hashCode(): 1);
				this.hashCode = hashCode;

			}
			return hashCode;

	}

	public static final class Builder extends Message.Builder<RespGetMsg> {

			public Integer end;
			public List<MsgInfo> msg_info;

			public Builder() {

			}
			public Builder(RespGetMsg message) {

					super(message);
					if (message == null) 
					{
						return;
					}
					this.end = message.end;

					this.msg_info = copyOf(message.msg_info);

			}
			public Builder end(Integer end) {

					this.end = end;
					return this;

			}
			public Builder msg_info(List<MsgInfo> msg_info) {

					this.msg_info = checkForNulls(msg_info);
					return this;

			}
			@Override
			public RespGetMsg build() {

					return new RespGetMsg(this);

			}

	}

}
