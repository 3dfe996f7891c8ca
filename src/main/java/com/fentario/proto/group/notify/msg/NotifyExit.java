/*
 * Immutable Wire protobuf message carrying two optional int32 fields, sender (tag 1) and group_id
 * (tag 2). Instances come from the public constructor or from Builder, whose build() passes the
 * builder's fields to the private constructor. Equality and hashing compare both fields, and
 * either may be null.
 */
package com.fentario.proto.group.notify.msg;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import static com.squareup.wire.Message.Datatype.INT32;

public final class NotifyExit extends Message {

	/**
	 * Zero defaults for the two fields; nothing in this class puts them in place of a null field.
	 */
	public static final Integer DEFAULT_SENDER = 0;
	public static final Integer DEFAULT_GROUP_ID = 0;
	
	@ProtoField(tag = 1, type = INT32)
	public final Integer sender;
	
	@ProtoField(tag = 2, type = INT32)
	public final Integer group_id;
	
	public NotifyExit(Integer sender, Integer group_id){
		this.sender = sender;
		this.group_id = group_id;
	}
	
	private NotifyExit(Builder builder){
		this(builder.sender, builder.group_id);
		setBuilder(builder);
	}
	
	@Override
	public boolean equals(Object other){
		if(other == this){
			return true;
		}
		if(!(other instanceof NotifyExit)){
			return false;
		}
		NotifyExit o = (NotifyExit)other;
		return equals(this.sender, o.sender)
				&& equals(this.group_id, o.group_id);
	}

	@Override
	public int hashCode(){
		// The hash is cached in the base class field, where 0 means not yet computed; e.g. sender
		// 5 and group_id 7 give 37*5+7 = 192. A result that really is 0, as with both fields null,
		// is recomputed on each call.
		int result = hashCode;
		if(result ==0){
			result = sender != null ? sender.hashCode(): 0;
			result = 37 * result + (group_id != null ? group_id.hashCode(): 0);
			hashCode = result;
		}
		return result;
	}
	
	public static final class Builder extends Message.Builder<NotifyExit> {
		public Integer sender;
		public Integer group_id;
		
		public Builder(){
		}
		
		public Builder(NotifyExit m){
			super(m);
			if(m == null){
				return;
			}
			this.sender = m.sender;
			this.group_id = m.group_id;
		}
		
		public Builder sender(Integer sender){
			this.sender = sender;
			return this;
		}
		
		public Builder group_id(Integer group_id){
			this.group_id = group_id;
			return this;
		}
		
		
		@Override
		public NotifyExit build(){
			return new NotifyExit(this);
		}
	}
}
