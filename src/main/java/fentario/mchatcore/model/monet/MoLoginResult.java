/*
 * Plain holder for one login outcome: a status meant to carry one of the byte codes below, plus
 * account figures and a cookie, with failurePrompt staying null unless a caller sets it.
 */
package fentario.mchatcore.model.monet;

public class MoLoginResult
{
	public static final byte LOGIN_SUCCESS = (byte) 0;
	public static final byte LOGIN_WRONG_INFO = (byte) 1;
	public static final byte LOGIN_OUT_OF_SERV = (byte) 2;
	public static final byte LOGIN_MAX_CLT = (byte) 3;
	public static final byte LOGIN_BANNED = (byte) 4;

	public static final byte LOGIN_BANNED_BY_ADMIN = (byte) 6;
	public static final byte LOGIN_DATA_CHARGE_BY_PAID_USER = (byte) 7;
	public static final byte LOGIN_DATA_FREE_BY_FREE_USER = (byte) 8;

	public int status;
	public int money;
	public int payTime;
	public int expiryTime;
	public int level;
	public int flag;
	public String cookie;
	public String failurePrompt = null;
}
