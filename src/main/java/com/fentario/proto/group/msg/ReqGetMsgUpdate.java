/*
 * Defines an empty Wire request message with no declared fields, built through a Builder that
 * carries only the base state.
 */
package com.fentario.proto.group.msg;

import com.squareup.wire.Message;

public final class ReqGetMsgUpdate extends Message {

	public ReqGetMsgUpdate() {


	}

	private ReqGetMsgUpdate(Builder builder) {

			setBuilder(builder);

	}

	@Override
	public boolean equals(Object obj) {

			// With no fields, any two instances are equal, so the constant hash 0 keeps hashCode
			// consistent with equals.
			return (obj == this) || (obj instanceof ReqGetMsgUpdate);

	}

	@Override
	public int hashCode() {

			return 0;

	}

	public static final class Builder extends Message.Builder<ReqGetMsgUpdate> {

			public Builder() {

			}
			public Builder(ReqGetMsgUpdate message) {

					super(message);

			}
			@Override
			public ReqGetMsgUpdate build() {

					return new ReqGetMsgUpdate(this);

			}

	}

}
