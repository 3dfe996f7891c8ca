/*
 * Fills a TextView with a contact's display name and a gender icon, then replaces emotion codes in
 * it. In RTL layouts the icon goes on the left, otherwise on the right.
 */
package fentario.mchatcore.ui;

import android.widget.TextView;

import fentario.mchatcore.Configs;
import fentario.mchatcore.R;
import fentario.mchatcore.logic.friend.ContactsManager;
import fentario.mchatcore.model.contact.MonetPeer2;
import fentario.mchatcore.util.EmotionUtil;

public class UIUtil {

    public static void setTextViewWithNameAndGender(TextView nameText, MonetPeer2 peer){
        // A null view or peer leaves the view unchanged.
        if(nameText==null||peer==null)
            return;    
            
        // The female icon is the default: only EGENDER_MALE switches to the male icon, so any
        // other gender value shows the female one.
        int genderIconId = R.drawable.ic_female;
        switch (peer.getGender()) {
            case EGENDER_MALE:                                
                genderIconId = R.drawable.ic_male;
                break;
        }
            
        // The name shown comes from ContactsManager, given the peer's id and its own name.
        nameText.setText(ContactsManager.getIns().getDisplayName(peer.getMonetId(), peer.getName()));
        if (genderIconId != -1) {
            if (Configs.IsRTL()) {
                android.graphics.drawable.Drawable d = nameText.getContext().getResources().getDrawable(genderIconId);
                nameText.setCompoundDrawablesWithIntrinsicBounds(d, null, null, null);
            } else {
                android.graphics.drawable.Drawable d = nameText.getContext().getResources().getDrawable(genderIconId);
                nameText.setCompoundDrawablesWithIntrinsicBounds(null, null, d, null);
            }
        }
        // Runs after setText, so emotion codes in the display name are converted in the view's
        // current text.
        EmotionUtil.ReplaceEmotion(nameText);
    }
}
