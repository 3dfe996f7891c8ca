/*
 * Holds one address book entry, a contact name plus an ordered list of phone numbers, as an
 * immutable Wire message. It is built either through the public constructor or through the nested
 * Builder. Builder state flows into the private constructor, which delegates to the public one and
 * then hands the builder to the base class. Both equals and hashCode read the same two fields, so
 * equal entries hash alike.
 */
package com.fentario.proto.group.msg;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.Collections;
import java.util.List;

/**
 * 通讯录消息
 */
public final class AddressBookContact extends Message {

    /**
     * These are defaults for readers of absent fields, and the constructor never substitutes them,
     * so an unset contact_name stays null rather than becoming this empty string.
     */
    public static final List<String> DEFAULT_PHONE_NUMBER = Collections.emptyList();
    public static final String DEFAULT_CONTACT_NAME = "";
    @ProtoField(tag = 1, type = Message.Datatype.STRING)
    public final String contact_name;
    /**
     * 号码
     */
    @ProtoField(tag = 2, type = Message.Datatype.STRING, label = Message.Label.REPEATED)
    public final List<String> phone_number;

    public AddressBookContact(String contact_name, List<String> phone_number) {
        this.contact_name = contact_name;
        // The list is stored through immutableCopyOf rather than as the caller's reference, while
        // the Builder setter passes its list through checkForNulls instead.
        this.phone_number = immutableCopyOf(phone_number);
    }

    private AddressBookContact(AddressBookContact.Builder builder) {
        // Java requires this(...) to come first, so both fields are assigned before setBuilder
        // gives the base class the builder.
        this(builder.contact_name, builder.phone_number);
        super.setBuilder(builder);
    }

    public static final class Builder extends Message.Builder<AddressBookContact> {

        public String contact_name;
        public List<String> phone_number;

        public Builder() {

        }

        public Builder(AddressBookContact message) {
            super(message);
            // With a null message only the super call runs and both fields stay null, leaving an
            // empty builder.
            if (message != null) {
                this.contact_name = message.contact_name;
                this.phone_number = copyOf(message.phone_number);
            }
        }

        public Builder contact_name(String contact_name) {
            this.contact_name = contact_name;
            return this;
        }

        public Builder phone_number(List<String> phone_number) {
            this.phone_number = checkForNulls(phone_number);
            return this;
        }

        public AddressBookContact build() {
            return new AddressBookContact(this);
        }
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this)
            return true;

        if (!(obj instanceof AddressBookContact))
            return false;

        AddressBookContact other = (AddressBookContact) obj;
        // List equality depends on order, so numbers [a, b] and [b, a] make two contacts unequal.
        return equals(this.contact_name, other.contact_name)
                && equals(this.phone_number, other.phone_number);
    }

    public int hashCode() {
        int i = this.hashCode;
        // Zero marks the inherited cache as empty, so a hash that really works out to 0 is
        // recomputed on each call. A null list adds 1 while a null name adds 0, so an entry with
        // neither field set hashes to 0*37+1 = 1. That is the same as one with an empty name and
        // no list, because the empty string also hashes to 0.
        if (i == 0) {
            i = (this.contact_name != null ? this.contact_name.hashCode() : 0)
                    * 37 + (this.phone_number != null ? this.phone_number.hashCode() : 1);
            this.hashCode = i;
        }
        return i;
    }

}
