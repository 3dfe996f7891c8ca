/*
 * Carries a request to post one message to a group: sender, group id, message id, timestamp and a
 * nested MsgBody, each an optional tagged Wire field. Values go from the Builder's public fields
 * through build() into the private constructor. That constructor delegates to the public one and
 * then calls setBuilder. A Builder seeded from a message copies the field references, so the
 * nested MsgBody object is shared by both.
 */
package com.fentario.proto.group.msg;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import static com.squareup.wire.Message.Datatype.INT32;
import static com.squareup.wire.Message.Datatype.INT64;

public final class ReqSendMsg extends Message {

	/**
	 * Neither constructor applies these defaults, so fields left unset stay null.
	 */
	public static final Integer DEFAULT_SENDER = 0;
	public static final Integer DEFAULT_GROUP_ID = 0;
	public static final Long    DEFAULT_MSG_ID   = 0L;
	public static final Long    DEFAULT_TIMESTAMP = 0L;

	@ProtoField(tag = 1, type = INT32)
	public final Integer sender;

	@ProtoField(tag = 2, type = INT32)
	public final Integer group_id;

	/**
	 * msg_id and timestamp are 64-bit INT64 fields mapped to Long, while sender and group_id are
	 * 32-bit and mapped to Integer.
	 */
	@ProtoField(tag = 3, type = INT64)
	public final Long msg_id;

	@ProtoField(tag = 4, type = INT64)
	public final Long timestamp;

	@ProtoField(tag = 5)
	public final MsgBody msg_body;

	public ReqSendMsg(Integer sender, Integer group_id, Long msg_id, Long timestamp, MsgBody msg_body) {

			this.sender = sender;
			this.group_id = group_id;
			this.msg_id = msg_id;
			this.timestamp = timestamp;
			this.msg_body = msg_body;

	}

	private ReqSendMsg(Builder builder) {

			this(builder.sender, builder.group_id, builder.msg_id, builder.timestamp, builder.msg_body);
			setBuilder(builder);

	}

	@Override
	public boolean equals(Object obj) {

			if (obj == this) 
			{
				return true;
			}
			if (!(obj instanceof ReqSendMsg)) 
			{
				return false;
			}
			ReqSendMsg msg =  (ReqSendMsg) obj;
			// msg_body is compared with MsgBody's own equals, which decides how deep the
			// comparison goes.
			return equals(sender, msg.sender) && equals(group_id, msg.group_id) && equals(msg_id, msg.msg_id) && equals(timestamp, msg.timestamp) && equals(msg_body, msg.msg_body);

	}

	@Override
	public int hashCode() {

			// Example with sender 3, group_id 4 and the rest null: 3, then 3*37+4=115, then 4255,
			// 157435 and 5825095. Larger inputs overflow int and wrap, which still gives a usable
			// hash.
			int hashCode = this.hashCode;
			if (hashCode == 0) 
			{
				hashCode = (this.sender!= null ? this.sender.hashCode(): 0);
				hashCode = hashCode * 37 + (this.group_id!= null ? this.group_id.hashCode(): 0);
				hashCode = hashCode * 37 + (this.msg_id!= null ? this.msg_id.hashCode(): 0);
				hashCode = hashCode * 37 + (this.timestamp!= null ? this.timestamp.hashCode(): 0);
				hashCode = hashCode * 37 + (this.msg_body!= null ? this.msg_body.hashCode(): 0);
				this.hashCode = hashCode;

			}
			return hashCode;

	}

	public static final class Builder extends Message.Builder<ReqSendMsg> {

			public Integer sender;
			public Integer group_id;
			public Long msg_id;
			public Long timestamp;
			public MsgBody msg_body;

			public Builder() {

			}
			public Builder(ReqSendMsg message) {

					super(message);
					if (message == null) 
					{
						return;
					}
					this.sender = message.sender;

					this.group_id = message.group_id;

					this.msg_id = message.msg_id;

					this.timestamp = message.timestamp;

					this.msg_body = message.msg_body;

			}
			public Builder sender(Integer sender) {

					this.sender = sender;
					return this;

			}
			public Builder group_id(Integer group_id) {

					this.group_id = group_id;
					return this;

			}
			public Builder msg_id(Long msg_id) {

					this.msg_id = msg_id;
					return this;

			}
			public Builder timestamp(Long timestamp) {

					this.timestamp = timestamp;
					return this;

			}
			public Builder msg_body(MsgBody msg_body) {

					this.msg_body = msg_body;
					return this;

			}
			@Override
			public ReqSendMsg build() {

					return new ReqSendMsg(this);

			}

	}

}
