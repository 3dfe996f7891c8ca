/*
 * Handles packets from the system-info service. Each payload starts with a varchar session id and
 * a one-byte sub-type, and processPacket reads the fields that follow for that sub-type. It
 * applies them to configuration, the push client or the app. The sub-type codes come from
 * MoSysInfoPayload. A trigger-action packet whose action has the KILL bit set turns off
 * auto-login, blanks the stored password, unregisters push and quits the app. Parse errors are
 * logged, and the reader is closed whether or not parsing succeeds.
 */
package fentario.mchatcore.net.monet.fun1;

import java.io.IOException;
import java.util.HashMap;

import fentario.mchatcore.Configs;
import fentario.mchatcore.CoreApp;
import fentario.mchatcore.logic.pushnotification.PushClient;
import fentario.mchatcore.model.monet.MonetPacket;
import fentario.mchatcore.util.MoLog;
import fentario.mchatcore.util.TSLProxy;
import fentario.mchatcore.util.Util;
import fentario.mchatcore.util.tlv.BytesReader;

public class MoSysInfoAgent
{
    /**
     * Holds pending file messages keyed by the decimal text of the message id, each value holding
     * the path and the id; the map is created on first registration.
     */
    private static HashMap<String,Object[]> gWaitingMessages;

    private static final String LOG_TAG = "[SysInfor Agent]";

    private static final int KILL = 0x10;

    private static final int DISABLE_ALWAYS_ON = 0x08;

    private static final int REFRESH_ADDRESS_MAPPING_LIST = 0x04;

    private static final int REFRESH_CONTACT = 0x02;

    private static final int REFRESH_REQUEST = 0x01;

    public static void processPacket(MonetPacket mp)
    {
        BytesReader br = null;
        try
        {
            br = new BytesReader(mp.payload);
            mp.payload = null;
            String sId = br.readVarchar();
            int subId = br.readByte();
            // Sub-types not listed here match no case, and their remaining bytes are left unread.
            switch (subId)
            {
                case MoSysInfoPayload.ON_RE_LOGIN_REQUEST: // 14
                {
                    br.readByte();
                    MoLog.i(LOG_TAG, "Performed relogin action requested by server.");
                    break;
                }

                case MoSysInfoPayload.UPLOAD_FILE: // 7
                {
                    br.readShortString();
                    OnSentFileMsg(sId);
                    break;
                }

                case MoSysInfoPayload.REPORT_USER_AGENT: // 11
                {
                    // A value of 1 turns off sending the user agent; any other byte turns it on.
                    Configs.gSendUAWhenOpenUrl = (br.readByte() != 1);
                    break;
                }

                case MoSysInfoPayload.ON_TRIGGER_CLIENT_ACTION: // 18
                {
                    int action = br.readInt();
                    triggerClientAction(action);
                    break;
                }

                case MoSysInfoPayload.REPORT_APP_FOREGROUND: // 13
                {
                    // Both fields are read only to consume them and are then ignored.
                    br.readByte();
                    br.readInt();
                    break;
                }

                case MoSysInfoPayload.REPORT_SECURITY_TOKEN: // 17
                {
                    // The sender id is optional; when no bytes remain, the push client is left
                    // untouched.
                    if (br.available() > 0)
                    {
                        String senderId = br.readShortString();
                        PushClient.getInstance().OnSenderIDUpdated(senderId);
                    }
                    break;
                }
                case MoSysInfoPayload.CHECK_AVAILABLE_UPDATE: // 20
                {
                    boolean isUpdate = (br.readByte() == 1);
                    String aulUrl = br.readVarchar();
                    String newVer = br.readShortString();
                    if(Configs.IsDebug()){
                    	MoLog.i(LOG_TAG, "CAU: " + isUpdate + ", " + aulUrl + ", " + newVer);
                    }
                    if(isUpdate && !Util.isNullOrEmpty(aulUrl)){
                    	String[] currents = CoreApp.GetVersionName().split("[.]");
                    	String[] clouds = newVer.split("[.]");
                    	// Compares dot-separated parts up to the shorter count: a longer part
                    	// counts as larger, and parts of equal length compare as text ignoring
                    	// case. Example: current 1.9.3 against offered 1.10.0 gives 2 − 1 > 0 at
                    	// the second part, so the new version is logged; current 1.2 against 1.3
                    	// compares "3" with "2" and logs too. If all compared parts are equal,
                    	// nothing is logged.
                    	int len = currents.length < clouds.length ? currents.length:clouds.length;
                    	for(int i = 0; i < len; ++ i){
                    		int cmp = clouds[i].length() != currents[i].length() ? clouds[i].length() - currents[i].length() : clouds[i].compareToIgnoreCase(currents[i]);
                    		if(cmp != 0){
                    			if(cmp > 0){
                            		MoLog.i(LOG_TAG, String.format(TSLProxy.trans("New version %s is available."), newVer));
                    			}
                    			break;
                    		}
                    	}
                    	
                    }
                    break;
                }
            }
        }
        catch (Exception e)
        {
            MoLog.e(LOG_TAG, "Exception", e);
        }
        finally
        {
            if (br != null)
            {
                try
                {
                    br.close();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
        }
    }
    
    private static void triggerClientAction(int action)
    {
        // Tests only the 0x10 bit, so an action of 0x18 kills while 0x08 alone does not.
        if (KILL == (action & KILL))
        {
            Configs.SetAutoLoginEnabled(false);
            Configs.SetUserPsw(0, "");
            PushClient.getInstance().UnregisterGCM();
            CoreApp.Quit();
        }
    }
    
    private static void RegisterIMSendingFileMsg(long msgID, String path)
    {
    	if(gWaitingMessages == null){
    		gWaitingMessages = new HashMap<String, Object[]>(5); 
    	}
    	// Keys are made with Long.toString, so OnSentFileMsg finds an entry only when the session
    	// id is that same decimal text.
    	gWaitingMessages.put(Long.toString(msgID), new Object[]{path, msgID});
    }

    private static void OnSentFileMsg(String sID)
    {
    	if(gWaitingMessages != null){
    		Object[] data = gWaitingMessages.get(sID);
    	}
    }
}
