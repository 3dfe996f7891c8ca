/*
 * Immutable Wire protobuf message with two int32 fields, sender (tag 1) and group_id (tag 2).
 * Callers either pass both to the public constructor or set them on Builder and call build(),
 * which goes through the private constructor so the Wire base class also receives the builder.
 */
package com.fentario.proto.group.notify.msg;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import static com.squareup.wire.Message.Datatype.INT32;

public final class NotifyReject extends Message {

	public static final Integer DEFAULT_SENDER = 0;
	public static final Integer DEFAULT_GROUP_ID = 0;
	
	@ProtoField(tag = 1, type = INT32)
	public final Integer sender;
	
	@ProtoField(tag = 2, type = INT32)
	public final Integer group_id;
	
	public NotifyReject(Integer sender, Integer group_id){
		this.sender = sender;
		this.group_id = group_id;
	}
	
	private NotifyReject(Builder builder){
		this(builder.sender, builder.group_id);
		setBuilder(builder);
	}
	
	@Override
	public boolean equals(Object other){
		if(other == this){
			return true;
		}
		// instanceof is false for null, so equals(null) returns false.
		if(!(other instanceof NotifyReject)){
			return false;
		}
		NotifyReject o = (NotifyReject)other;
		return equals(this.sender, o.sender)
				&& equals(this.group_id, o.group_id);
	}

	@Override
	public int hashCode(){
		int result = hashCode;
		// Cached after the first nonzero result; e.g. sender 4 and group_id 0 hashes to 37*4 =
		// 148, but sender 0 and group_id 148 also hashes to 148, so equal hashes do not imply
		// equal messages.
		if(result ==0){
			result = sender != null ? sender.hashCode(): 0;
			result = 37 * result + (group_id != null ? group_id.hashCode(): 0);
			hashCode = result;
		}
		return result;
	}
	
	public static final class Builder extends Message.Builder<NotifyReject> {
		public Integer sender;
		public Integer group_id;
		
		public Builder(){
		}
		
		/**
		 * With a null m the builder stays empty, and build() yields a message with both fields
		 * null.
		 */
		public Builder(NotifyReject m){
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
		public NotifyReject build(){
			return new NotifyReject(this);
		}
	}
}
