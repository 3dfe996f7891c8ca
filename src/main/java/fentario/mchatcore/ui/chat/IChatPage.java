/*
 * Declares, with no implementation of its own, the contract a chat page implements: methods that
 * send content or typing and recording state, callbacks for a voice button's touch, move and
 * release, capability checks, and accessors for the current input. Callers depend only on these
 * signatures, so each implementer decides how every call is carried out.
 */
package fentario.mchatcore.ui.chat;

import android.location.Location;

import java.util.ArrayList;

import fentario.mchatcore.model.YoutubeVideo;
import fentario.mchatcore.model.chatsession.TSessionType;
import fentario.mchatcore.model.contact.MoContact;
import fentario.mchatcore.model.gallery.PhotoData;
import fentario.mchatcore.model.gallery.VideoData;
import fentario.mchatcore.model.msg.MoChatVideoMessage;
import fentario.mchatcore.model.sticker.EmotionBase;

public interface IChatPage
{
	TSessionType getSessionType();
	void sendTyping(boolean isTyping);
	void sendRecording(boolean isRecording);
	void sendText(String msgData);
	void sendEmotion(EmotionBase emotion, String gifName);
	void sendVoice(long voiceId, int voiceLen);
	void sendPicture(ArrayList<PhotoData> data);
	void sendLocation(Location location, String address, long photoId);
	void SendNameCard(MoContact moContact);
	void sendVideo(VideoData videoData, MoChatVideoMessage.TVideoFromType tVideoFromType);

	/**
	 * The voice methods form one group driven by a press-and-hold control; the boolean on move and
	 * touch-up tells the page whether the gesture is in its cancel state.
	 */
	void onRecordDurationChanged(long elpaseTime);
	void onVoiceButtonTouchDown();
	void setVoiceTipsLayoutVisible(boolean visible);
	void onVoiceButtonTouchUp(boolean isCancelled);
	void onVoiceButtonMove(boolean isCanceled);
	void setVoiceButtonEnable(boolean enable);
	boolean checkIsSupportVideo();
	boolean checkIsSupportNameCard();

	byte getInputMode();
	String getLastInputText();

	boolean checkIsHasSender();
	void inputSmiley(String face);
	boolean isSendSpamMsg();
	void unblockUser();
	void sendYoutube(YoutubeVideo video);
	void sendStickerShareMessage(String url, String desc, String michatImgUrl, String deepLinkTemplate);
	void sendInputText();
}
