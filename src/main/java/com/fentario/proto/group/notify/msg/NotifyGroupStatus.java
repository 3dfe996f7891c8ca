/*
 * Immutable Wire protobuf message pairing an int32 group_id (tag 1) with an int32 status (tag 2).
 * Builder collects both values, and build() passes them through the private constructor, which
 * also hands the builder to the Wire base class. Equality and the cached hash use both fields,
 * with null allowed in either.
 */
package com.fentario.proto.group.notify.msg;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import static com.squareup.wire.Message.Datatype.INT32;

public final class NotifyGroupStatus extends Message {
	
	public static final Integer DEFAULT_GROUP_ID = 0;
	public static final Integer DEFAULT_STATUS = 0;
	
	@ProtoField(tag=1, type=INT32)
	public final Integer group_id;
	
	@ProtoField(tag=2, type=INT32)
	public final Integer status;
	
	public NotifyGroupStatus(Integer group_id, Integer status){
		this.group_id = group_id;
		this.status = status;
	}
	
	private NotifyGroupStatus(Builder builder){
		this(builder.group_id, builder.status);
		setBuilder(builder);
	}
	
	@Override
	public boolean equals(Object other){
		if(other == this){
			return true;
		}
		if(!(other instanceof NotifyGroupStatus)){
			return false;
		}
		NotifyGroupStatus o = (NotifyGroupStatus) other;
		return equals(this.group_id, o.group_id)
				&& equals(this.status, o.status);
	}
	
	@Override
	public int hashCode(){
		int result = hashCode;
		// Zero marks the cache as empty; with group_id 3 and status 1 the hash is 37*3+1 = 112,
		// while an all-null message hashes to 0 and is recomputed every time.
		if(result == 0){
			result = group_id != null ? group_id.hashCode(): 0;
			result = 37 * result + (status != null ? status.hashCode(): 0);
			hashCode = result;
		}
		return result;
	}
	
	public static final class Builder extends Message.Builder<NotifyGroupStatus> {
		public Integer group_id;
		public Integer status;
		
		public Builder(){
		}
		
		/**
		 * A null m leaves both builder fields null, so build() then yields a message with no
		 * values set.
		 */
		public Builder(NotifyGroupStatus m){
			super(m);
			if(m==null){
				return;
			}
			this.group_id = m.group_id;
			this.status = m.status;
		}
		
		public Builder group_id(Integer group_id){
			this.group_id = group_id;
			return this;
		}
		
		public Builder status(Integer status){
			this.status = status;
			return this;
		}
		
		@Override
		public NotifyGroupStatus build(){
			return new NotifyGroupStatus(this);
		}
		
	}

}
