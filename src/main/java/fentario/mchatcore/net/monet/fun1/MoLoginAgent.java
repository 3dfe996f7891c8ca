/*
 * Decodes the login reply payload into a MoLoginResult: six int fields, a 32-byte cookie turned
 * into a string by Util.genString, then an optional short-string failure prompt when bytes remain.
 */
package fentario.mchatcore.net.monet.fun1;

import java.io.IOException;

import fentario.mchatcore.model.monet.MoLoginResult;
import fentario.mchatcore.util.MoLog;
import fentario.mchatcore.util.Util;
import fentario.mchatcore.util.tlv.BytesReader;
import fentario.mchatcore.util.tlv.ParseException;

public class MoLoginAgent {
    private static final String LOG_TAG = "LoginAgent";

    public static MoLoginResult parseLoginResult(byte[] payload) {
        // Payloads under 24 bytes, the size of the six leading ints at four bytes each, return
        // null before any parsing.
        if (payload.length < 24) return null;

        MoLoginResult loginResult = new MoLoginResult();

        BytesReader reader = new BytesReader(payload);
        try {
            loginResult.status = reader.readInt();
            loginResult.level = reader.readInt();
            loginResult.flag = reader.readInt();
            loginResult.money = reader.readInt();
            loginResult.expiryTime = reader.readInt();
            loginResult.payTime = reader.readInt();
            loginResult.cookie = Util.genString(reader.readBytes(32));
            if (reader.available() > 0) {
                loginResult.failurePrompt = reader.readShortString();
            }
        } catch (ParseException e) {
            MoLog.e(LOG_TAG, "Error while parsing login result!", e);
            // A parse failure discards the partly filled result, so callers get null for both
            // short and malformed payloads.
            loginResult = null;
        } finally {
            try {
                reader.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return loginResult;
    }
}
