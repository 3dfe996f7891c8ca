/*
 * Wraps a single repeated field, a list of MsgUpdateInfo entries on tag 1, as an immutable Wire
 * message with a Builder. The constructor passes the list through immutableCopyOf. The Builder
 * setter rejects lists that hold null elements, and seeding a Builder from a message takes the
 * list through copyOf.
 */
package com.fentario.proto.group.msg;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.Collections;
import java.util.List;

import static com.squareup.wire.Message.Label.REPEATED;

public final class RespGetMsgUpdate extends Message {

	public static final List<MsgUpdateInfo> DEFAULT_MSG_UPDATE_INFO = Collections.emptyList();

	@ProtoField(tag = 1, label = REPEATED, messageType = MsgUpdateInfo.class)
	public final List<MsgUpdateInfo> msg_update_info;

	public RespGetMsgUpdate(List<MsgUpdateInfo> msg_update_info) {

			this.msg_update_info = immutableCopyOf(msg_update_info);

	}

	private RespGetMsgUpdate(Builder builder) {

			this(builder.msg_update_info);
			setBuilder(builder);

	}

	@Override
	public boolean equals(Object obj) {

			if (obj == this) 
			{
				return true;
			}
			if (!(obj instanceof RespGetMsgUpdate)) 
			{
				return false;
			}
			RespGetMsgUpdate msg =  (RespGetMsgUpdate) obj;
			return equals(msg_update_info, msg.msg_update_info);

	}

	@Override
	public int hashCode() {

			int hashCode = this.hashCode;
			if (hashCode == 0) 
			{
				// With only one field, the hash is just the list's hash, or 1 when the list is
				// null. An empty list also gives 1, which is nonzero, so it is cached.
				hashCode = (this.msg_update_info!= null ? this.msg_update_info.hashCode(): 1);
				this.hashCode = hashCode;

			}
			return hashCode;

	}

	public static final class Builder extends Message.Builder<RespGetMsgUpdate> {

			public List<MsgUpdateInfo> msg_update_info;

			public Builder() {

			}
			public Builder(RespGetMsgUpdate message) {

					super(message);
					if (message == null) 
					{
						return;
					}
					this.msg_update_info = copyOf(message.msg_update_info);

			}
			public Builder msg_update_info(List<MsgUpdateInfo> msg_update_info) {

					// checkForNulls throws on a null element before the assignment runs, so one
					// bad entry fails the call and leaves the earlier list in place.
					this.msg_update_info = checkForNulls(msg_update_info);
					return this;

			}
			@Override
			public RespGetMsgUpdate build() {

					return new RespGetMsgUpdate(this);

			}

	}

}
