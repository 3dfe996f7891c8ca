/*
 * Immutable Wire protobuf message with ten optional scalar fields under tags 1 to 10: five
 * Integers, four Strings and one Long. Instances come from the public positional constructor or
 * from the nested Builder, whose build() passes its public fields through the private constructor.
 * equals and hashCode compare and hash all ten fields in tag order. Unset fields stay null,
 * because no DEFAULT_ constant is ever assigned here, so readers must substitute the defaults
 * themselves.
 */
package com.fentario.proto.head;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class MoHead extends Message {

  /**
   * Values a reader can substitute when the matching field is null; nothing in this class assigns
   * them.
   */
  public static final Integer DEFAULT_SEQ = 0;
  public static final Integer DEFAULT_VER = 0;
  public static final String DEFAULT_NAME = "";
  public static final Integer DEFAULT_CMD = 0;
  public static final Integer DEFAULT_UID = 0;
  public static final Integer DEFAULT_ERRNO = 0;
  public static final String DEFAULT_CLIENT_IP = "";
  public static final String DEFAULT_SIG = "";
  public static final Long DEFAULT_ROUTING_KEY = 0L;
  public static final String DEFAULT_SERVER_ADDR = "";

  @ProtoField(tag = 1, type = Message.Datatype.INT32)
  public final Integer seq;

  @ProtoField(tag = 2, type = Message.Datatype.INT32)
  public final Integer ver;

  @ProtoField(tag = 3, type = Message.Datatype.STRING)
  public final String name;

  @ProtoField(tag = 4, type = Message.Datatype.INT32)
  public final Integer cmd;

  @ProtoField(tag = 5, type = Message.Datatype.INT32)
  public final Integer uid;

  @ProtoField(tag = 6, type = Message.Datatype.INT32)
  public final Integer errno;

  @ProtoField(tag = 7, type = Message.Datatype.STRING)
  public final String client_ip;

  @ProtoField(tag = 8, type = Message.Datatype.STRING)
  public final String sig;

  @ProtoField(tag = 9, type = Message.Datatype.INT64)
  public final Long routing_key;

  @ProtoField(tag = 10, type = Message.Datatype.STRING)
  public final String server_addr;

  /**
   * Arguments are positional in tag order; with five Integer and four String parameters, swapping
   * two of the same type still compiles and silently stores the values under the wrong tags.
   */
  public MoHead(Integer seq, Integer ver, String name, Integer cmd, Integer uid, Integer errno, String client_ip, String sig, Long routing_key, String server_addr) {
    this.seq = seq;
    this.ver = ver;
    this.name = name;
    this.cmd = cmd;
    this.uid = uid;
    this.errno = errno;
    this.client_ip = client_ip;
    this.sig = sig;
    this.routing_key = routing_key;
    this.server_addr = server_addr;
  }

  /**
   * Reached only from Builder.build(); copies the builder's current field values, then hands the
   * builder to the Message base through setBuilder.
   */
  private MoHead(Builder builder) {
    this(builder.seq, builder.ver, builder.name, builder.cmd, builder.uid, builder.errno, builder.client_ip, builder.sig, builder.routing_key, builder.server_addr);
    setBuilder(builder);
  }

  @Override
  public boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof MoHead)) return false;
    MoHead o = (MoHead) other;
    // Compares field by field through the base class's two-argument equals helper, over the same
    // fields in the same order as hashCode, so equal messages hash alike.
    return equals(seq, o.seq)
        && equals(ver, o.ver)
        && equals(name, o.name)
        && equals(cmd, o.cmd)
        && equals(uid, o.uid)
        && equals(errno, o.errno)
        && equals(client_ip, o.client_ip)
        && equals(sig, o.sig)
        && equals(routing_key, o.routing_key)
        && equals(server_addr, o.server_addr);
  }

  @Override
  public int hashCode() {
    // The hash is cached in the inherited hashCode field, where 0 means not yet computed. Integer
    // 0, Long 0 and "" all hash to 0, so a message holding only nulls or default values hashes to
    // 0 and is recomputed on every call. The arithmetic is int and wraps on overflow: seq=1, ver=2
    // and the rest null gives 1, then 1*37+2=39, then a multiply by 37 for each of the eight
    // remaining fields.
    int result = hashCode;
    if (result == 0) {
      result = seq != null ? seq.hashCode() : 0;
      result = result * 37 + (ver != null ? ver.hashCode() : 0);
      result = result * 37 + (name != null ? name.hashCode() : 0);
      result = result * 37 + (cmd != null ? cmd.hashCode() : 0);
      result = result * 37 + (uid != null ? uid.hashCode() : 0);
      result = result * 37 + (errno != null ? errno.hashCode() : 0);
      result = result * 37 + (client_ip != null ? client_ip.hashCode() : 0);
      result = result * 37 + (sig != null ? sig.hashCode() : 0);
      result = result * 37 + (routing_key != null ? routing_key.hashCode() : 0);
      result = result * 37 + (server_addr != null ? server_addr.hashCode() : 0);
      hashCode = result;
    }
    return result;
  }

  public static final class Builder extends Message.Builder<MoHead> {

    /**
     * Mutable and public; build() reads these directly, so a plain assignment and a chained setter
     * call have the same effect.
     */
    public Integer seq;
    public Integer ver;
    public String name;
    public Integer cmd;
    public Integer uid;
    public Integer errno;
    public String client_ip;
    public String sig;
    public Long routing_key;
    public String server_addr;

    public Builder() {
      super();
    }

    /**
     * Copies each field reference from an existing message so that it can be altered and rebuilt;
     * a null message leaves every field null.
     */
    public Builder(MoHead message) {
      super(message);
      if (message == null) return;
      this.seq = message.seq;
      this.ver = message.ver;
      this.name = message.name;
      this.cmd = message.cmd;
      this.uid = message.uid;
      this.errno = message.errno;
      this.client_ip = message.client_ip;
      this.sig = message.sig;
      this.routing_key = message.routing_key;
      this.server_addr = message.server_addr;
    }

    public Builder seq(Integer seq) {
      this.seq = seq;
      return this;
    }

    public Builder ver(Integer ver) {
      this.ver = ver;
      return this;
    }

    public Builder name(String name) {
      this.name = name;
      return this;
    }

    public Builder cmd(Integer cmd) {
      this.cmd = cmd;
      return this;
    }

    public Builder uid(Integer uid) {
      this.uid = uid;
      return this;
    }

    public Builder errno(Integer errno) {
      this.errno = errno;
      return this;
    }

    public Builder client_ip(String client_ip) {
      this.client_ip = client_ip;
      return this;
    }

    public Builder sig(String sig) {
      this.sig = sig;
      return this;
    }

    public Builder routing_key(Long routing_key) {
      this.routing_key = routing_key;
      return this;
    }

    public Builder server_addr(String server_addr) {
      this.server_addr = server_addr;
      return this;
    }

    /**
     * Performs no checks. A builder can be built more than once, and each message takes the values
     * present at that call.
     */
    @Override
    public MoHead build() {
      return new MoHead(this);
    }
  }
}
