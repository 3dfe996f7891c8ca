/*
 * Wire protobuf wrapper holding ten optional nested notification messages under tags 1 to 10, each
 * field typed by its own message class. Builder exposes one chained setter per field, and build()
 * passes all ten values to the private constructor, which forwards them in declaration order to
 * the public constructor and then hands the builder to the Wire base class. Nothing here limits
 * how many of the fields are set, so readers must check each for null. Equality and hashing
 * descend into the nested messages' own equals and hashCode.
 */
package com.fentario.proto.group.notify.msg;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PushNotifyMsg extends Message {
	
	
	/**
	 * ProtoField gives only a tag; with no type attribute, Wire treats the field as a nested
	 * message of the declared class.
	 */
	@ProtoField(tag = 1)
	public final NotifyMsg notify_msg;
	
	@ProtoField(tag = 2)
	public final NotifyApply notify_apply;
	
	@ProtoField(tag = 3)
	public final NotifyReject notify_reject;
	
	@ProtoField(tag = 4)
	public final NotifyAccept notify_accept;

	@ProtoField(tag = 5)
	public final NotifyKick notify_kick;
	
	@ProtoField(tag = 6)
	public final NotifyExit notify_exit;
	
	@ProtoField(tag = 7)
	public final NotifyAssign notify_assign;
	
	@ProtoField(tag = 8)
	public final NotifyAdd notify_add;
	
	@ProtoField(tag = 9)
	public final NotifyGroupStatus notify_group_status;
	
	/**
	 * The field, constructor parameter, builder field and setter all use the spelling
	 * notigy_change_owner, so any reference to it must match that spelling exactly.
	 */
	@ProtoField(tag = 10)
	public final NotifyChangeOwner notigy_change_owner;
	
	/**
	 * Every parameter has a distinct type, so passing arguments out of order fails to compile
	 * rather than silently swapping fields.
	 */
	public PushNotifyMsg(NotifyMsg notify_msg, NotifyApply notify_apply, 
			NotifyReject notify_reject, NotifyAccept notify_accept, 
			NotifyKick notify_kick, NotifyExit notify_exit, 
			NotifyAssign notify_assign, NotifyAdd notify_add, 
			NotifyGroupStatus notify_group_status, NotifyChangeOwner notigy_change_owner){
		this.notify_msg = notify_msg;
		this.notify_apply = notify_apply;
		this.notify_reject = notify_reject;
		this.notify_accept = notify_accept;
		this.notify_kick = notify_kick;
		this.notify_exit = notify_exit;
		this.notify_assign = notify_assign;
		this.notify_add = notify_add;
		this.notify_group_status = notify_group_status;
		this.notigy_change_owner = notigy_change_owner;
	}
	
	private PushNotifyMsg(Builder builder){
		this(builder.notify_msg, builder.notify_apply,
				builder.notify_reject, builder.notify_accept,
				builder.notify_kick, builder.notify_exit,
				builder.notify_assign, builder.notify_add,
				builder.notify_group_status, builder.notigy_change_owner);
		setBuilder(builder);
	}
	
	@Override
	public boolean equals(Object other){
		if(other == this){
			return true;
		}
		if(!(other instanceof PushNotifyMsg)){
			return false;
		}
		PushNotifyMsg o = (PushNotifyMsg) other;
		// Nested values are compared with their own equals, so two wrappers match only when each
		// of the ten fields is null in both or equal message by message.
		return equals(this.notify_msg, o.notify_msg)
				&& equals(this.notify_apply, o.notify_apply)
				&& equals(this.notify_reject, o.notify_reject)
				&& equals(this.notify_accept, o.notify_accept)
				&& equals(this.notify_kick, o.notify_kick)
				&& equals(this.notify_exit, o.notify_exit)
				&& equals(this.notify_assign, o.notify_assign)
				&& equals(this.notify_add, o.notify_add)
				&& equals(this.notify_group_status, o.notify_group_status)
				&& equals(this.notigy_change_owner, o.notigy_change_owner);
	}
	
	@Override
	public int hashCode(){
		int result = hashCode;
		// Each nested message contributes its own hash; a null field adds 0 before the next
		// multiplication by 37, so a wrapper holding only notigy_change_owner hashes to that
		// message's hash alone.
		if(result == 0){
			result = notify_msg != null? notify_msg.hashCode(): 0;
			result = 37 * result + (notify_apply != null ? notify_apply.hashCode(): 0);
			result = 37 * result + (notify_reject != null ? notify_reject.hashCode(): 0);
			result = 37 * result + (notify_accept != null ? notify_accept.hashCode(): 0);
			result = 37 * result + (notify_kick != null ? notify_kick.hashCode(): 0);
			result = 37 * result + (notify_exit != null ? notify_exit.hashCode(): 0);
			result = 37 * result + (notify_assign != null ? notify_assign.hashCode(): 0);
			result = 37 * result + (notify_add != null ? notify_add.hashCode(): 0);
			result = 37 * result + (notify_group_status != null ? notify_group_status.hashCode(): 0);
			result = 37 * result + (notigy_change_owner != null ? notigy_change_owner.hashCode(): 0);
			hashCode = result;
		}
		return result;
	}
	
	public static final class Builder extends Message.Builder<PushNotifyMsg> {
		public NotifyMsg notify_msg;
		public NotifyApply notify_apply;
		public NotifyReject notify_reject;
		public NotifyAccept notify_accept;
		public NotifyKick notify_kick;
		public NotifyExit notify_exit;
		public NotifyAssign notify_assign;
		public NotifyAdd notify_add;
		public NotifyGroupStatus notify_group_status;
		public NotifyChangeOwner notigy_change_owner;
		
		public Builder(){
		}
		
		/**
		 * Copies all ten references from m, so the builder and m share the same nested message
		 * objects; a null m leaves every field null.
		 */
		public Builder(PushNotifyMsg m){
			super(m);
			if(m==null){
				return;
			}
			
			notify_msg = m.notify_msg;
			notify_apply = m.notify_apply;
			notify_reject = m.notify_reject;
			notify_accept = m.notify_accept;
			notify_kick = m.notify_kick;
			notify_exit = m.notify_exit;
			notify_assign = m.notify_assign;
			notify_add = m.notify_add;
			notify_group_status = m.notify_group_status;
			notigy_change_owner = m.notigy_change_owner;
		}
		
		public Builder notify_msg(NotifyMsg notify_msg){
			this.notify_msg = notify_msg;
			return this;
		}
		
		public Builder notify_apply(NotifyApply notify_apply){
			this.notify_apply = notify_apply;
			return this;
		}
		
		public Builder notify_reject(NotifyReject notify_reject){
			this.notify_reject = notify_reject;
			return this;
		}
		
		public Builder notify_accept(NotifyAccept notify_accept){
			this.notify_accept = notify_accept;
			return this;
		}
		
		public Builder notify_kick(NotifyKick notify_kick){
			this.notify_kick = notify_kick;
			return this;
		}
		
		public Builder notify_exit(NotifyExit notify_exit){
			this.notify_exit = notify_exit;
			return this;
		}
		
		public Builder notify_assign(NotifyAssign notify_assign){
			this.notify_assign = notify_assign;
			return this;
		}
		
		public Builder notify_add(NotifyAdd notify_add){
			this.notify_add = notify_add;
			return this;
		}
		
		public Builder notify_group_status(NotifyGroupStatus notify_group_status){
			this.notify_group_status = notify_group_status;
			return this;
		}
		
		public Builder notigy_change_owner(NotifyChangeOwner notigy_change_owner){
			this.notigy_change_owner = notigy_change_owner;
			return this;
		}
		
		@Override
		public PushNotifyMsg build(){
			return new PushNotifyMsg(this);
		}
		
	}
}
