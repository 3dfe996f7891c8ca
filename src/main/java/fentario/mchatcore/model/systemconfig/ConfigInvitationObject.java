/*
 * Holds the invitation texts for the email subject, the email body and the SMS body. They are
 * filled from JSON or from tag-value entries and written back out as tag-value entries under the
 * same three tags. copyFrom copies all three texts and then passes the object to the base class.
 */
package fentario.mchatcore.model.systemconfig;

import java.util.ArrayList;

import fentario.mchatcore.util.Util;
import fentario.mchatcore.util.tlv.ITLVEntry;

import org.json.JSONObject;

/**
 * Invitation Text Object
 */
public class ConfigInvitationObject extends ConfigBaseObject {
    /**
     * Tag numbers shared by getTLVShorts and parseTLVField, so the write and read sides must agree
     * on each one.
     */
    private static final int TAG_CONFIG_INVITATION_OBJECT_EMAIL_SUBJECT = 1;
    private static final int TAG_CONFIG_INVITATION_OBJECT_EMAIL_TEXT = 2;
    private static final int TAG_CONFIG_INVITATION_OBJECT_SMS_TEXT = 3;
    /**
     * These starting texts last only until a parse sets them. The two bodies each contain a single
     * %s slot.
     */
    private String mInvitationEmailSubject = "Chatly";
    private String mInvitationEmailText = "Hi, I'm using Chatly. Let's chat, play and have fun in it! Click http://chatly.example to download and add me by my PIN: %s.";
    private String mInvitationSMSText = "Hi, I'm using Chatly. Let's chat, play and have fun in it! Click http://chatly.example to download and add me by my PIN: %s.";

	public ConfigInvitationObject() {
		super(TSystemConfigSettingType.EInvitationObject);
	}

	@Override
	protected void doParseJSONObject(JSONObject jObjectParam) {
		// optString without a fallback yields "" for a missing key, so a JSON object lacking a key
		// replaces that text with an empty string rather than keeping the starting text.
		mInvitationEmailSubject = jObjectParam.optString("invitationEmailSubject");
		mInvitationEmailText = jObjectParam.optString("invitationEmailText");
		mInvitationSMSText = jObjectParam.optString("invitationSMSText");
	}

    /**
     * Adds one entry per text, in subject, email-body, SMS order. Each entry reads its field only
     * when GetValue is called.
     */
    protected void getTLVShorts(ArrayList<ITLVEntry> aEntrys) {
        aEntrys.add(new ITLVEntry() {
            public byte[] GetValue() {
                return Util.toBytes(mInvitationEmailSubject);
            }

            public byte GetTag() {
                return TAG_CONFIG_INVITATION_OBJECT_EMAIL_SUBJECT;
            }
        });
        aEntrys.add(new ITLVEntry() {
            public byte[] GetValue() {
                return Util.toBytes(mInvitationEmailText);
            }

            public byte GetTag() {
                return TAG_CONFIG_INVITATION_OBJECT_EMAIL_TEXT;
            }
        });
        aEntrys.add(new ITLVEntry() {
            public byte[] GetValue() {
                return Util.toBytes(mInvitationSMSText);
            }

            public byte GetTag() {
                return TAG_CONFIG_INVITATION_OBJECT_SMS_TEXT;
            }

        });
    }

    @Override
    public void parseTLVField(byte tag, byte[] aValue) {
        // There is no default branch: any other tag matches no case and changes nothing.
        switch (tag) {
            case TAG_CONFIG_INVITATION_OBJECT_EMAIL_SUBJECT:
                mInvitationEmailSubject = Util.FromUTF8(aValue);
                break;
            case TAG_CONFIG_INVITATION_OBJECT_EMAIL_TEXT:
                mInvitationEmailText = Util.FromUTF8(aValue);
                break;
            case TAG_CONFIG_INVITATION_OBJECT_SMS_TEXT:
                mInvitationSMSText = Util.FromUTF8(aValue);
                break;
        }
    }

    private String getInvitationEmailSubject() {
        return mInvitationEmailSubject;
    }

    private String getInvitationEmailText() {
        return mInvitationEmailText;
    }

    public String getInvitationSMSText() {
        return mInvitationSMSText;
    }

    /**
     * Copies the three texts directly from the source's fields, including those that have only
     * private getters, then runs the base-class copy.
     */
    public void copyFrom(ConfigInvitationObject invitationObject) {
        mInvitationEmailSubject = invitationObject.mInvitationEmailSubject;
        mInvitationEmailText = invitationObject.mInvitationEmailText;
        mInvitationSMSText = invitationObject.mInvitationSMSText;

        super.copyFromParament(invitationObject);
    }
}
