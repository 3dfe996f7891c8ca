/*
 * Defines an empty reply message with no declared fields, and its Builder lets it be built and
 * seeded like the other Wire messages.
 */
package com.fentario.proto.group.msg;

import com.squareup.wire.Message;

public final class RespInitClientCounter extends Message {

	public RespInitClientCounter() {


	}

	private RespInitClientCounter(Builder builder) {

			setBuilder(builder);

	}

	@Override
	public boolean equals(Object obj) {

			// With no fields, every instance equals every other one, and the fixed hash 0 below
			// keeps hashCode consistent with that.
			return (obj == this) || (obj instanceof RespInitClientCounter);

	}

	@Override
	public int hashCode() {

			return 0;

	}

	public static final class Builder extends Message.Builder<RespInitClientCounter> {

			public Builder() {

			}
			public Builder(RespInitClientCounter message) {

					super(message);

			}
			@Override
			public RespInitClientCounter build() {

					return new RespInitClientCounter(this);

			}

	}

}
