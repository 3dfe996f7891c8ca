/*
 * Builds outgoing packets for the system-info service and defines the sub-type codes that
 * MoSysInfoAgent switches on. Each builder writes a fresh session id from Util.getNextSId, the
 * sub-type byte, and then that sub-type's fields into the payload. On a write error, the error is
 * logged and the packet is returned without a payload.
 */
package fentario.mchatcore.net.monet.fun1;

import java.io.IOException;

import fentario.mchatcore.Configs;
import fentario.mchatcore.CoreApp;
import fentario.mchatcore.model.monet.MonetPacket;
import fentario.mchatcore.util.MoLog;
import fentario.mchatcore.util.Util;
import fentario.mchatcore.util.tlv.BytesWriter;

public class MoSysInfoPayload
{
    private static final String LOG_TAG = "[SysInfor Payload]";

    public static final byte UPLOAD_FILE = 7;

    public static final byte REPORT_USER_AGENT = 11;

    private static final byte UPLOAD_LOG = 9;

    public static final byte REPORT_APP_FOREGROUND = 13;

    public static final byte ON_RE_LOGIN_REQUEST = 14;

    public static final byte REPORT_SECURITY_TOKEN = 17;

    public static final byte ON_TRIGGER_CLIENT_ACTION = 18;

    public static final byte CHECK_AVAILABLE_UPDATE = 20;
    
    public static final byte UPLOAD_SYS_LOG_EX = 19;
    
    /**
     * The payload is the session id, REPORT_USER_AGENT, and then the agent as a short string.
     */
    private static MonetPacket genReportUserAgent(String userAgent)
    {
        MonetPacket mp = new MonetPacket(0);
        mp.msgType = Configs.GetSysInfoSvcID();
        BytesWriter bw = new BytesWriter();
        bw.reset();
        try
        {
            bw.writeVarChar(Util.getNextSId());
            bw.write(REPORT_USER_AGENT);
            bw.writeShortString(userAgent);
            mp.payload = bw.toByteArray();
            bw.close();
        }
        catch (IOException e)
        {
            MoLog.e(LOG_TAG, "generate report user agent packet", e);
        }
        return mp;
    }


    /**
     * Uses the same layout as the user-agent report, but with REPORT_SECURITY_TOKEN followed by
     * the token.
     */
    private static MonetPacket genReportSecurityToken(String token)
    {
        MonetPacket mp = new MonetPacket(0);
        mp.msgType = Configs.GetSysInfoSvcID();
        BytesWriter bw = new BytesWriter();
        bw.reset();
        try
        {
            bw.writeVarChar(Util.getNextSId());
            bw.write(REPORT_SECURITY_TOKEN);
            bw.writeShortString(token);
            mp.payload = bw.toByteArray();
            bw.close();
        }
        catch (IOException e)
        {
            MoLog.e(LOG_TAG, "generate report security token packet", e);
        }
        return mp;
    }

    private static MonetPacket genCheckAvailableUpdate()
    {
        MonetPacket mp = new MonetPacket(0);
        mp.msgType = Configs.GetSysInfoSvcID();
        BytesWriter bw = new BytesWriter();
        bw.reset();
        try
        {
            bw.writeVarChar(Util.getNextSId());
            bw.write(CHECK_AVAILABLE_UPDATE);
            bw.writeByte(6);
            // The domain is sent with a leading "@", followed by the running app's version name;
            // MoSysInfoAgent compares the version in the reply against that same version name.
            bw.writeVarChar("@"+Configs.GetDomain());
            bw.writeVarChar(CoreApp.GetVersionName());
            mp.payload = bw.toByteArray();
            bw.close();
        }
        catch (Exception e)
        {
            // Any Exception lands here, including failures in the domain or version lookups inside
            // the try, not only writer errors.
            MoLog.e(LOG_TAG, "generate check available update packet", e);
        }
        return mp;
    }
}
