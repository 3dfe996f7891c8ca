/*
 * Single-constant enum whose GROUP_NOTIFY_MSG reports value 0 through ProtoEnum's getValue.
 */
package com.fentario.proto.group.notify.msg;

import com.squareup.wire.ProtoEnum;

public enum SERVICE_NAME implements ProtoEnum {

	GROUP_NOTIFY_MSG(0);

	private final int value;
	SERVICE_NAME(int value){
		this.value = value;
	}
	
	@Override
	public int getValue(){
		return value;
	}
}
