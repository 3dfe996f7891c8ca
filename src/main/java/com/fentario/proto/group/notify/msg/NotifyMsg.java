/*
 * Immutable Wire protobuf message holding an int32 group_id (tag 1) and an int64 seq (tag 2), the
 * only field here typed as Long. Builder collects both values, and build() passes them to the
 * private constructor, which then hands the builder to the Wire base class.
 */
package com.fentario.proto.group.notify.msg;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import static com.squareup.wire.Message.Datatype.INT32;
import static com.squareup.wire.Message.Datatype.INT64;

public final class NotifyMsg extends Message {

	public static final Integer DEFAULT_GROUP_ID = 0;
	/**
	 * Long default, matching the INT64 type of seq.
	 */
	public static final Long DEFAULT_SEQ = 0L;
	
	@ProtoField(tag = 1, type = INT32)
	public final Integer group_id;
	
	@ProtoField(tag = 2, type = INT64)
	public final Long seq;
	
	public NotifyMsg(Integer group_id, Long seq){
		this.group_id = group_id;
		this.seq = seq;
	}
	
	private NotifyMsg(Builder builder){
		this(builder.group_id, builder.seq);
		setBuilder(builder);
	}
	
	@Override
	public boolean equals(Object other){
		if(other == this){
			return true;
		}
		if(!(other instanceof NotifyMsg)){
			return false;
		}
		NotifyMsg o = (NotifyMsg) other;
		return equals(this.group_id, o.group_id)
				&& equals(this.seq, o.seq);
	}
	
	@Override
	public int hashCode(){
		int result = hashCode;
		// Long.hashCode folds the high and low 32 bits together, so seq 3 hashes to 3, and
		// group_id 2 with seq 3 gives 37*2+3 = 77; a cached 0 means not yet computed.
		if(result ==0){
			result = group_id != null ? group_id.hashCode(): 0;
			result = 37 * result + (seq != null ? seq.hashCode(): 0);
			hashCode = result;
		}
		return result;
	}
	
	public static final class Builder extends Message.Builder<NotifyMsg> {
		public Integer group_id;
		public Long seq;
		
		public Builder(){
		}
		
		public Builder(NotifyMsg m){
			super(m);
			if(m == null){
				return;
			}
			group_id = m.group_id;
			seq = m.seq;
		}
		
		public Builder group_id(Integer group_id){
			this.group_id = group_id;
			return this;
		}
		
		public Builder seq(Long seq){
			this.seq = seq;
			return this;
		}
		
		
		@Override
		public NotifyMsg build(){
			return new NotifyMsg(this);
		}
	}
}
