/*
 * Forms the reply envelope for group-message requests: an error number and text, plus four
 * optional sub-responses that match the request kinds send, get, get-update and init-counter.
 * Nothing here links err_no to which sub-responses are present, so any combination, including
 * none, can be built. The Builder's public fields feed build(), which runs the private
 * constructor. That constructor delegates the six fields to the public one and then calls
 * setBuilder. Equality and the cached hash cover all six fields in tag order and recurse into the
 * sub-messages.
 */
package com.fentario.proto.group.msg;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import static com.squareup.wire.Message.Datatype.INT32;
import static com.squareup.wire.Message.Datatype.STRING;

public final class RespGroupMsg extends Message {

	/**
	 * Neither constructor substitutes these defaults, so an unset err_no stays null. Null and 0
	 * both hash to 0 for that field, yet equals treats them as different values.
	 */
	public static final Integer DEFAULT_ERR_NO = 0;
	public static final String  DEFAULT_ERR_MSG = "";

	@ProtoField(tag = 1, type = INT32)
	public final Integer err_no;

	@ProtoField(tag = 2, type = STRING)
	public final String err_msg;

	/**
	 * Tags 3 to 6 hold the sub-responses, and every peer that decodes this message depends on
	 * those same numbers.
	 */
	@ProtoField(tag = 3)
	public final RespSendMsg resp_send_msg;

	@ProtoField(tag = 4)
	public final RespGetMsg resp_get_msg;

	@ProtoField(tag = 5)
	public final RespGetMsgUpdate resp_get_msg_update;

	@ProtoField(tag = 6)
	public final RespInitClientCounter resp_init_client_counter;

	public RespGroupMsg(Integer err_no, String err_msg, RespSendMsg resp_send_msg, RespGetMsg resp_get_msg, RespGetMsgUpdate resp_get_msg_update, RespInitClientCounter resp_init_client_counter) {

			this.err_no = err_no;
			this.err_msg = err_msg;
			this.resp_send_msg = resp_send_msg;
			this.resp_get_msg = resp_get_msg;
			this.resp_get_msg_update = resp_get_msg_update;
			this.resp_init_client_counter = resp_init_client_counter;

	}

	private RespGroupMsg(Builder builder) {

			this(builder.err_no, builder.err_msg, builder.resp_send_msg, builder.resp_get_msg, builder.resp_get_msg_update, builder.resp_init_client_counter);
			setBuilder(builder);

	}

	@Override
	public boolean equals(Object obj) {

			if (obj == this) 
			{
				return true;
			}
			if (!(obj instanceof RespGroupMsg)) 
			{
				return false;
			}
			RespGroupMsg msg =  (RespGroupMsg) obj;
			// The fields are chained in tag order, and the string and nested messages use their
			// own equals.
			return equals(err_no, msg.err_no) && equals(err_msg, msg.err_msg) && equals(resp_send_msg, msg.resp_send_msg) && equals(resp_get_msg, msg.resp_get_msg) && equals(resp_get_msg_update, msg.resp_get_msg_update) && equals(resp_init_client_counter, msg.resp_init_client_counter);

	}

	@Override
	public int hashCode() {

			// Example: err_no 1, err_msg null and only resp_init_client_counter set (its hash is
			// 0). The value starts at 1 and is multiplied by 37 five times with 0 added each time:
			// 37, 1369, 50653, 1874161, 69343957.
			int hashCode = this.hashCode;
			if (hashCode == 0) 
			{
				hashCode = (this.err_no!= null ? this.err_no.hashCode(): 0);
				hashCode = hashCode * 37 + (this.err_msg!= null ? this.err_msg.hashCode(): 0);
				hashCode = hashCode * 37 + (this.resp_send_msg!= null ? this.resp_send_msg.hashCode(): 0);
				hashCode = hashCode * 37 + (this.resp_get_msg!= null ? this.resp_get_msg.hashCode(): 0);
				hashCode = hashCode * 37 + (this.resp_get_msg_update!= null ? this.resp_get_msg_update.hashCode(): 0);
				hashCode = hashCode * 37 + (this.resp_init_client_counter!= null ? this.resp_init_client_counter.hashCode(): 0);
				this.hashCode = hashCode;

			}
			return hashCode;

	}

	public static final class Builder extends Message.Builder<RespGroupMsg> {

			public Integer err_no;
			public String err_msg;
			public RespSendMsg resp_send_msg;
			public RespGetMsg resp_get_msg;
			public RespGetMsgUpdate resp_get_msg_update;
			public RespInitClientCounter resp_init_client_counter;

			public Builder() {

			}
			public Builder(RespGroupMsg message) {

					super(message);
					if (message == null) 
					{
						// A null source leaves every field of the builder null.
						return;
					}
					this.err_no = message.err_no;

					this.err_msg = message.err_msg;

					this.resp_send_msg = message.resp_send_msg;

					this.resp_get_msg = message.resp_get_msg;

					this.resp_get_msg_update = message.resp_get_msg_update;

					this.resp_init_client_counter = message.resp_init_client_counter;

			}
			public Builder err_no(Integer err_no) {

					this.err_no = err_no;
					return this;

			}
			public Builder err_msg(String err_msg) {

					this.err_msg = err_msg;
					return this;

			}
			public Builder resp_send_msg(RespSendMsg resp_send_msg) {

					this.resp_send_msg = resp_send_msg;
					return this;

			}
			public Builder resp_get_msg(RespGetMsg resp_get_msg) {

					this.resp_get_msg = resp_get_msg;
					return this;

			}
			public Builder resp_get_msg_update(RespGetMsgUpdate resp_get_msg_update) {

					this.resp_get_msg_update = resp_get_msg_update;
					return this;

			}
			public Builder resp_init_client_counter(RespInitClientCounter resp_init_client_counter) {

					this.resp_init_client_counter = resp_init_client_counter;
					return this;

			}
			@Override
			public RespGroupMsg build() {

					return new RespGroupMsg(this);

			}

	}

}
