/*
 * Builds a protobuf request for messages in a group, selected by group id, sequence, count and a
 * reversed flag, as an immutable Wire message with four optional tagged fields. The nested Builder
 * holds field values in public fields. build() sends them through the private constructor, which
 * stores them and then hands the builder to setBuilder. Equality and the cached hash cover all
 * four fields.
 */
package com.fentario.proto.group.msg;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import static com.squareup.wire.Message.Datatype.BOOL;
import static com.squareup.wire.Message.Datatype.INT32;
import static com.squareup.wire.Message.Datatype.INT64;

public final class ReqGetMsg extends Message {

	/**
	 * These defaults are never applied by either constructor, so a field left unset in the Builder
	 * stays null in the message.
	 */
	public static final Integer DEFAULT_GROUP_ID = 0;
	public static final Long    DEFAULT_SEQ      = 0L;
	public static final Integer DEFAULT_COUNT    = 0;
	public static final Boolean DEFAULT_IS_REVERSED = false;

	@ProtoField(tag = 1, type = INT32)
	public final Integer group_id;

	@ProtoField(tag = 2, type = INT64)
	public final Long seq;

	@ProtoField(tag = 3, type = INT32)
	public final Integer count;

	@ProtoField(tag = 4, type = BOOL)
	public final Boolean is_reversed;

	public ReqGetMsg(Integer group_id, Long seq, Integer count, Boolean is_reversed) {

			this.group_id = group_id;
			this.seq = seq;
			this.count = count;
			this.is_reversed = is_reversed;

	}

	private ReqGetMsg(Builder builder) {

			this(builder.group_id, builder.seq, builder.count, builder.is_reversed);
			setBuilder(builder);

	}

	@Override
	public boolean equals(Object obj) {

			if (obj == this) 
			{
				return true;
			}
			if (!(obj instanceof ReqGetMsg)) 
			{
				return false;
			}
			ReqGetMsg msg =  (ReqGetMsg) obj;
			// Compares the fields in tag order with the inherited two-argument equals helper, and
			// the first field that differs ends the chain.
			return equals(group_id, msg.group_id) && equals(seq, msg.seq) && equals(count, msg.count) && equals(is_reversed, msg.is_reversed);

	}

	@Override
	public int hashCode() {

			// The hash is cached in the inherited hashCode field, where 0 means not yet computed,
			// so a result that really is 0 is recomputed on every call. Example: group_id 1, seq
			// 5, count 10 and is_reversed false give 1, then 1*37+5=42, then 42*37+10=1564, then
			// 1564*37+1237 (the hash of Boolean false) = 59105.
			int hashCode = this.hashCode;
			if (hashCode == 0) 
			{
				hashCode = (this.group_id!= null ? this.group_id.hashCode(): 0);
				hashCode = hashCode * 37 + (this.seq!= null ? this.seq.hashCode(): 0);
				hashCode = hashCode * 37 + (this.count!= null ? this.count.hashCode(): 0);
				hashCode = hashCode * 37 + (this.is_reversed!= null ? this.is_reversed.hashCode(): 0);
				this.hashCode = hashCode;

			}
			return hashCode;

	}

	public static final class Builder extends Message.Builder<ReqGetMsg> {

			public Integer group_id;
			public Long seq;
			public Integer count;
			public Boolean is_reversed;

			public Builder() {

			}
			public Builder(ReqGetMsg message) {

					super(message);
					// A null source returns early and leaves an empty builder, the same as the
					// no-argument constructor.
					if (message == null) 
					{
						return;
					}
					this.group_id = message.group_id;

					this.seq = message.seq;

					this.count = message.count;

					this.is_reversed = message.is_reversed;

			}
			public Builder group_id(Integer group_id) {

					this.group_id = group_id;
					return this;

			}
			public Builder seq(Long seq) {

					this.seq = seq;
					return this;

			}
			public Builder count(Integer count) {

					this.count = count;
					return this;

			}
			public Builder is_reversed(Boolean is_reversed) {

					this.is_reversed = is_reversed;
					return this;

			}
			@Override
			public ReqGetMsg build() {

					return new ReqGetMsg(this);

			}

	}

}
