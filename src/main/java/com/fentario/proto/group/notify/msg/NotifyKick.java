/*
 * Immutable Wire protobuf message with three int32 fields: sender (tag 1), group_id (tag 2) and
 * uid (tag 3). Builder gathers them through chained setters, and build() routes them into the
 * private constructor, which delegates to the public one and then hands the builder to the Wire
 * base class. Equality requires all three fields to match, with nulls compared null-safely.
 */
package com.fentario.proto.group.notify.msg;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import static com.squareup.wire.Message.Datatype.INT32;

public final class NotifyKick extends Message {

	public static final Integer DEFAULT_SENDER = 0;
	public static final Integer DEFAULT_GROUP_ID = 0;
	public static final Integer DEFAULT_UID = 0;
	
	@ProtoField(tag = 1, type = INT32)
	public final Integer sender;
	
	@ProtoField(tag = 2, type = INT32)
	public final Integer group_id;
	
	@ProtoField(tag = 3, type = INT32)
	public final Integer uid;
	
	public NotifyKick(Integer sender, Integer group_id, Integer uid){
		this.sender = sender;
		this.group_id = group_id;
		this.uid = uid;
	}
	
	private NotifyKick(Builder builder){
		this(builder.sender, builder.group_id, builder.uid);
		setBuilder(builder);
	}
	
	@Override
	public boolean equals(Object other){
		if(other == this){
			return true;
		}
		if(!(other instanceof NotifyKick)){
			return false;
		}
		NotifyKick o = (NotifyKick)other;
		return equals(this.sender, o.sender)
				&& equals(this.group_id, o.group_id)
				&& equals(this.uid, o.uid);
	}
	
	@Override
	public int hashCode(){
		int result = hashCode;
		// Fields fold in tag order with multiplier 37, so order matters: sender 1, group_id 2, uid
		// 3 gives (37*1+2)*37+3 = 1446, while swapping sender and uid gives (37*3+2)*37+1 = 4182.
		if(result == 0){
			result = sender != null? sender.hashCode(): 0;
			result = 37 * result + (group_id != null ? group_id.hashCode(): 0);
			result = 37 * result + (uid != null ? uid.hashCode(): 0);
			hashCode = result;
		}
		return result;
	}
	
	public static final class Builder extends Message.Builder<NotifyKick> {
		public Integer sender;
		public Integer group_id;
		public Integer uid;
		
		public Builder(){
		}
		
		public Builder(NotifyKick m){
			super(m);
			if(m==null){
				return;
			}
			this.sender = m.sender;
			this.group_id = m.group_id;
			this.uid = m.uid;
		}
		
		public Builder sender(Integer sender){
			this.sender = sender;
			return this;
		}
		
		public Builder group_id(Integer group_id){
			this.group_id = group_id;
			return this;
		}
		
		public Builder uid(Integer uid){
			this.uid = uid;
			return this;
		}
		
		@Override 
		public NotifyKick build(){
			return new NotifyKick(this);
		}
	}
}
