/*
 * Wraps the group-message requests in one envelope, where each of four tags holds one kind of
 * sub-request: send, get, get-update or init-counter. Each of them is optional, and nothing here
 * checks how many are set, so a message may carry none, one or several. The Builder gathers the
 * sub-messages, and build() runs the private constructor, which stores them and calls setBuilder.
 * Equality and the cached hash recurse into each sub-message's own equals and hashCode.
 */
package com.fentario.proto.group.msg;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class ReqGroupMsg extends Message {

	/**
	 * Tags 1 to 4 identify the sub-requests on the wire, so renumbering one breaks decoding by any
	 * peer still using the old numbers.
	 */
	@ProtoField(tag = 1)
	public final ReqSendMsg req_send_msg;

	@ProtoField(tag = 2)
	public final ReqGetMsg req_get_msg;

	@ProtoField(tag = 3)
	public final ReqGetMsgUpdate req_get_msg_update;

	@ProtoField(tag = 4)
	public final ReqInitClientCounter req_init_client_counter;

	public ReqGroupMsg(ReqSendMsg req_send_msg, ReqGetMsg req_get_msg, ReqGetMsgUpdate req_get_msg_update, ReqInitClientCounter req_init_client_counter) {

			this.req_send_msg = req_send_msg;
			this.req_get_msg = req_get_msg;
			this.req_get_msg_update = req_get_msg_update;
			this.req_init_client_counter = req_init_client_counter;

	}

	private ReqGroupMsg(Builder builder) {

			this(builder.req_send_msg, builder.req_get_msg, builder.req_get_msg_update, builder.req_init_client_counter);
			setBuilder(builder);

	}

	@Override
	public boolean equals(Object obj) {

			if (obj == this) 
			{
				return true;
			}
			if (!(obj instanceof ReqGroupMsg)) 
			{
				return false;
			}
			ReqGroupMsg msg =  (ReqGroupMsg) obj;
			// Sub-messages are compared with their own equals, so two envelopes that hold equal
			// but distinct sub-request objects are equal.
			return equals(req_send_msg, msg.req_send_msg) && equals(req_get_msg, msg.req_get_msg) && equals(req_get_msg_update, msg.req_get_msg_update) && equals(req_init_client_counter, msg.req_init_client_counter);

	}

	@Override
	public int hashCode() {

			// An absent sub-message counts as 0, and the four values fold as
			// ((send*37+get)*37+update)*37+init. Example: if only req_get_msg_update is set, its
			// hash is the constant 0, so the whole result is 0. That value is never cached and is
			// recomputed on each call.
			int hashCode = this.hashCode;
			if (hashCode == 0) 
			{
				hashCode = (this.req_send_msg!= null ? this.req_send_msg.hashCode(): 0);
				hashCode = hashCode * 37 + (this.req_get_msg!= null ? this.req_get_msg.hashCode(): 0);
				hashCode = hashCode * 37 + (this.req_get_msg_update!= null ? this.req_get_msg_update.hashCode(): 0);
				hashCode = hashCode * 37 + (this.req_init_client_counter!= null ? this.req_init_client_counter.hashCode(): 0);
				this.hashCode = hashCode;

			}
			return hashCode;

	}

	public static final class Builder extends Message.Builder<ReqGroupMsg> {

			public ReqSendMsg req_send_msg;
			public ReqGetMsg req_get_msg;
			public ReqGetMsgUpdate req_get_msg_update;
			public ReqInitClientCounter req_init_client_counter;

			public Builder() {

			}
			public Builder(ReqGroupMsg message) {

					super(message);
					// A null source returns early with all four sub-message slots null.
					if (message == null) 
					{
						return;
					}
					this.req_send_msg = message.req_send_msg;

					this.req_get_msg = message.req_get_msg;

					this.req_get_msg_update = message.req_get_msg_update;

					this.req_init_client_counter = message.req_init_client_counter;

			}
			public Builder req_send_msg(ReqSendMsg req_send_msg) {

					this.req_send_msg = req_send_msg;
					return this;

			}
			public Builder req_get_msg(ReqGetMsg req_get_msg) {

					this.req_get_msg = req_get_msg;
					return this;

			}
			public Builder req_get_msg_update(ReqGetMsgUpdate req_get_msg_update) {

					this.req_get_msg_update = req_get_msg_update;
					return this;

			}
			public Builder req_init_client_counter(ReqInitClientCounter req_init_client_counter) {

					this.req_init_client_counter = req_init_client_counter;
					return this;

			}
			@Override
			public ReqGroupMsg build() {

					return new ReqGroupMsg(this);

			}

	}

}
