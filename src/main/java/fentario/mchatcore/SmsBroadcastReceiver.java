/*
 * Listens for incoming SMS, rebuilds the messages from their PDUs and joins their bodies. It looks
 * for the configured prefix, takes the fixed-length code right after the first occurrence, hands
 * it to the listener and aborts the broadcast. For example, with prefix "code:" and length 4, "ab
 * code:1234 x" finds the prefix at 3, so the code starts at 8 and substring(8, 12) gives "1234".
 */
package fentario.mchatcore;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsMessage;

import fentario.mchatcore.util.MoLog;

public class SmsBroadcastReceiver extends BroadcastReceiver {
	private static final String RECEIVED_ACTION = "android.provider.Telephony.SMS_RECEIVED";

	private OnReceiveSmsListener onReceiveSmsListener;

	public SmsBroadcastReceiver(OnReceiveSmsListener onReceiveSmsListener) {
		this.onReceiveSmsListener = onReceiveSmsListener;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// Other actions are ignored.
		if (intent.getAction().equals(RECEIVED_ACTION)) {
			SmsMessage[] messages = null;
			String messageContent = null;
			Bundle bundle = intent.getExtras();

			if (null != bundle) {
				// The "pdus" extra holds one raw PDU per part of the message.
				Object[] smsObj = (Object[]) bundle.get("pdus");
				messages = new SmsMessage[smsObj.length];
				for (int i = 0; i < smsObj.length; i++) {
					messages[i] = SmsMessage.createFromPdu((byte[]) smsObj[i]);
				}
				if (messages.length > 0) {
					// The bodies of all parts are joined so that a code in any part of a multipart
					// message is seen.
					StringBuilder contentBuilder = new StringBuilder();
					for (SmsMessage message : messages) {
						contentBuilder.append(message.getDisplayMessageBody());
					}
					messageContent = contentBuilder.toString();
					// The full body is logged only in debug builds.
					if (Configs.IsDebug()) {
						MoLog.i("SmsBroadcastReceiver", "messageContent = " + messageContent);
					}
					String verifyPrefix = Configs.GetSmsVerifyPrefix();
					int verifyCodeLength = Configs.getSmsVerifyCodeLength();
					// A null or empty prefix, or a body without it, leaves the broadcast
					// untouched.
					if (verifyPrefix != null && !verifyPrefix.equals("") && messageContent.contains(verifyPrefix)) {
						// Only the first occurrence of the prefix is used.
						int prefixPosition = messageContent.indexOf(verifyPrefix);
						int code_position = prefixPosition + verifyPrefix.length();
						// If fewer than verifyCodeLength characters follow the prefix, nothing is
						// extracted and the broadcast is not aborted.
						if (code_position + verifyCodeLength <= messageContent.length()) {
							String verifyCode = messageContent.substring(code_position, code_position + verifyCodeLength);
							onReceiveSmsListener.onReceiveSms(verifyCode);
							// Aborting stops an ordered broadcast from reaching lower-priority
							// receivers.
							abortBroadcast();
						}
					}
				}
			}
		}
	}

	public interface OnReceiveSmsListener {
		public void onReceiveSms(String verifyCode);
	}
}
