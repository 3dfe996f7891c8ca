/*
 * Holds a request that names a group and a repeated list of user ids, as a Wire message on tags 1
 * and 3. The public constructor passes the list through immutableCopyOf, so messages made directly
 * and those made through the Builder both get that treatment. The Builder checks incoming lists
 * with checkForNulls. When the Builder is seeded from a message, it takes the list through copyOf
 * instead of sharing the reference the way it does for group_id.
 */
package com.fentario.proto.group.msg;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.Collections;
import java.util.List;

import static com.squareup.wire.Message.Datatype.INT32;
import static com.squareup.wire.Message.Label.REPEATED;

public final class ReqInitClientCounter extends Message {

	public static final Integer DEFAULT_GROUP_ID = 0;
	public static final List<Integer> DEFAULT_USER_IDS = Collections.emptyList();

	@ProtoField(tag = 1, type = INT32)
	public final Integer group_id;

	@ProtoField(tag = 3, type = INT32, label = REPEATED)
	public final List<Integer> user_ids;

	public ReqInitClientCounter(Integer group_id, List<Integer> user_ids) {

			this.group_id = group_id;
			this.user_ids = immutableCopyOf(user_ids);

	}

	private ReqInitClientCounter(Builder builder) {

			this(builder.group_id, builder.user_ids);
			setBuilder(builder);

	}

	@Override
	public boolean equals(Object obj) {

			if (obj == this) 
			{
				return true;
			}
			if (!(obj instanceof ReqInitClientCounter)) 
			{
				return false;
			}
			ReqInitClientCounter msg =  (ReqInitClientCounter) obj;
			return equals(group_id, msg.group_id) && equals(user_ids, msg.user_ids);

	}

	@Override
	public int hashCode() {

			int hashCode = this.hashCode;
			if (hashCode == 0) 
			{
				hashCode = (this.group_id!= null ? this.group_id.hashCode(): 0);
				// A null list adds 1 here, not the 0 used for a null scalar. Example: group_id 7
				// with user_ids [2] gives 7*37 + (31*1+2) = 259+33 = 292.
				hashCode = hashCode * 37 + (this.user_ids!= null ? this.user_ids.hashCode(): 1);
				this.hashCode = hashCode;

			}
			return hashCode;

	}

	public static final class Builder extends Message.Builder<ReqInitClientCounter> {

			public Integer group_id;
			public List<Integer> user_ids;

			public Builder() {

			}
			public Builder(ReqInitClientCounter message) {

					super(message);
					if (message == null) 
					{
						return;
					}
					this.group_id = message.group_id;

					this.user_ids = copyOf(message.user_ids);

			}
			public Builder group_id(Integer group_id) {

					this.group_id = group_id;
					return this;

			}
			public Builder user_ids(List<Integer> user_ids) {

					// If checkForNulls throws on a null element, the assignment never runs and the
					// builder keeps its previous list.
					this.user_ids = checkForNulls(user_ids);
					return this;

			}
			@Override
			public ReqInitClientCounter build() {

					return new ReqInitClientCounter(this);

			}

	}

}
