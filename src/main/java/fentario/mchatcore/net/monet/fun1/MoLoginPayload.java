/*
 * Builds the system-service packets for login, keep-alive and closing the connection. A login
 * payload is laid out as the password field, an int password type, three reserved bytes, the flag,
 * and then the user id in a 104-byte field. genLoginPacket wraps that payload in a packet, or
 * returns null when building it fails. The ping-pong packet is one shared instance kept in a
 * static field, while login and close packets are new on each call.
 */
package fentario.mchatcore.net.monet.fun1;

import fentario.mchatcore.Configs;
import fentario.mchatcore.model.monet.MonetPacket;
import fentario.mchatcore.net.monet.C;
import fentario.mchatcore.util.MoLog;
import fentario.mchatcore.util.Util;
import fentario.mchatcore.util.tlv.BytesWriter;

public class MoLoginPayload
{
	private static final byte USR_LENGTH = 104;
	
	private static final byte PWD_LENGTH = 16;
	
	private static final byte RESERVED_LENGTH = 3;
	
	private static MonetPacket pingPong = null;
	
	/**
	 * genLoginPayload reassigns this shared writer on each call and reads its bytes out with
	 * toByteArray at the end of that same call.
	 */
	private static BytesWriter bwr;
	
	/**
	 * With passwordType 1 the password slot holds the MD5 digest of the string; any other type
	 * writes the string itself into a 16-byte field. Any exception from hashing or writing makes
	 * the method return null rather than a partial payload.
	 */
	public static byte[] genLoginPayload(String user, String passwordStr, int passwordType, int flag)
	{
		bwr = new BytesWriter(128);
		try
		{
			if (1 == passwordType)
			{
				// type 1 sends the MD5 digest of the password
				bwr.write(Util.toMD5(Util.toBytes(passwordStr)));
			}
			else
			{
				bwr.writeFixedLen(passwordStr, PWD_LENGTH);
			}
			// write password type
			bwr.writeInt(passwordType);
			// write reserve
			bwr.writeFixedLen((byte[]) null, RESERVED_LENGTH);
			// write flag
			bwr.write(flag);
			// write user id
			bwr.writeFixedLen(user, USR_LENGTH);
		}
		catch (Exception e)
		{
			return null;
		}
		return bwr.toByteArray();
	}
	
	/**
	 * Uses the same layout as the String overload, but for type 1 the given bytes are written
	 * unchanged, with no hashing, so the caller supplies that slot's content directly.
	 */
	public static byte[] genLoginPayload(String user, byte[] password, int passwordType, int flag)
	{
		
		bwr = new BytesWriter(128);
		try
		{
			if (1 == passwordType)
			{
				bwr.write(password);
			}
			else
			{
				bwr.writeFixedLen(password, PWD_LENGTH);
			}
			// write password type
			bwr.writeInt(passwordType);
			// write reserve
			bwr.writeFixedLen((byte[]) null, RESERVED_LENGTH);
			// write flag
			bwr.write(flag);
			// write user id
			bwr.writeFixedLen(user, USR_LENGTH);
		}
		catch (Exception e)
		{
			return null;
		}
		return bwr.toByteArray();
	}
	private static byte[] genLoginPayload(String user, String password)
	{
		return genLoginPayload(user, password, 1, 0);
	}
	
	/**
	 * Login is message id MESSAGE_LOGIN on the system service; returns null when the payload
	 * could not be built.
	 */
	public static MonetPacket genLoginPacket(String user, String password, int passwordType, int flag)
	{
		MonetPacket monetPacket = new MonetPacket(0);
		monetPacket.msgType = Configs.GetSystemSvcID();
		monetPacket.msgID = C.SYS_MESSAGE_ID.MESSAGE_LOGIN;
		monetPacket.payload = genLoginPayload(user, password, passwordType, flag);
		// A null payload means genLoginPayload caught an exception, so the packet is dropped and
		// the caller never gets a login without a body.
		if (monetPacket.payload != null)
		{
			return monetPacket;
		}
		return null;
	}

	public static MonetPacket genLoginPacket(String user, byte[] password, int passwordType, int flag)
	{
		MonetPacket monetPacket = new MonetPacket(0);
		monetPacket.msgType = Configs.GetSystemSvcID();
		monetPacket.msgID = C.SYS_MESSAGE_ID.MESSAGE_LOGIN;
		monetPacket.payload = genLoginPayload(user, password, passwordType, flag);
		if (monetPacket.payload != null)
		{
			return monetPacket;
		}
		return null;
	}

	/**
	 * Defaults to password type 1 (the MD5 digest path) and flag 0.
	 */
	public static MonetPacket genLoginPacket(String user, String password)
	{
		return genLoginPacket(user, password, 1, 0);
	}

	private static MonetPacket genLoginPacket(String user, byte[] password)
	{
		return genLoginPacket(user, password, 1, 0);
	}
	
	
	/**
	 * One shared packet (message id MESSAGE_PING_PONG) is created on first call and handed out on every later
	 * call.
	 */
	public static MonetPacket getPingpong()
	{
		// Locking on the class serialises first creation, so concurrent callers end up with the
		// same instance.
		synchronized (MonetPacket.class)
		{
			if (pingPong == null)
			{
				pingPong = new MonetPacket(0);
				pingPong.msgType = Configs.GetSystemSvcID();
				pingPong.msgID = C.SYS_MESSAGE_ID.MESSAGE_PING_PONG;
			}
		}
		// The payload is filled on demand. If writing fails, the error is logged, the payload
		// stays null and the next call tries again.
		if (pingPong.payload == null)
		{
			BytesWriter bw = null;
			try
			{
				bw = new BytesWriter();
				bw.writeByte(80);
				pingPong.payload = bw.toByteArray();
			}
			catch (Exception e)
			{
				MoLog.e("[System Payload]", "generate pingpong packet error", e);
			}
			finally
			{
				if (bw != null)
				{
					try
					{
						bw.close();
					}
					catch (Throwable e)
					{
						e.printStackTrace();
					}
				}
			}
		}
		
		return pingPong;
	}
	
	/**
	 * Close connection is message id MESSAGE_CLOSE_CONNECTION and carries no payload.
	 */
	public static MonetPacket genCloseConnection()
	{
		MonetPacket mp = new MonetPacket(0);
		mp.msgType = Configs.GetSystemSvcID();
		mp.msgID = C.SYS_MESSAGE_ID.MESSAGE_CLOSE_CONNECTION;
		return mp;
	}
}
