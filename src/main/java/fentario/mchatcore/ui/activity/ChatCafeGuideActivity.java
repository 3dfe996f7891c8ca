/*
 * Shows a one-screen random-chat introduction with localized title, text and button. Pressing Next
 * logs a tutorial statistics event, opens ChatCafeProfileActivity flagged as a first visit for the
 * current user's own id, and finishes this screen. Back is swallowed, so Next is the only way
 * forward.
 */
package fentario.mchatcore.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import fentario.mchatcore.Configs;
import fentario.mchatcore.R;
import fentario.mchatcore.logic.statistics.IStatisticsConstant;
import fentario.mchatcore.logic.statistics.StatisticsFactory;
import fentario.mchatcore.model.statistics.LogObject;
import fentario.mchatcore.ui.BaseActivity;
import fentario.mchatcore.util.TSLProxy;

public class ChatCafeGuideActivity extends BaseActivity {

    private TextView mGuideTitle;
    private TextView mGuideContent;
    private Button mGuideButton;

    @Override
    protected void onCreateCustom(Bundle savedInstanceState) {
        // Picks the right-to-left layout when Configs reports an RTL language; both layouts must
        // define the three view ids used below.
        setContentView(Configs.IsRTL()?R.layout.chatcafe_guide_rtl : R.layout.chatcafe_guide);

        mGuideTitle = (TextView) findViewById(R.id.chat_cafe_guide_title);
        mGuideContent = (TextView) findViewById(R.id.chat_cafe_guide_content);
        mGuideButton = (Button) findViewById(R.id.chat_cafe_guide_next_btn);

        mGuideTitle.setText(TSLProxy.trans("Start a Random Chat"));
        mGuideContent.setText(TSLProxy.trans("Complete your profile to find someone who share common interests with you."));
        mGuideButton.setText(TSLProxy.trans("Next"));

        mGuideButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                StatisticsFactory.getLoginStatIns().addLogObject(
                        new LogObject(IStatisticsConstant.ID_RANDOM_CHAT_TUTORIAL_NEXT));
                Intent mChatCafeProfileActivity = new Intent(
                        ChatCafeGuideActivity.this,
                        ChatCafeProfileActivity.class);
                // Both extras are read by the profile screen: a first-visit flag and the user's
                // own id as the profile to edit.
                mChatCafeProfileActivity.putExtra("EXT_FROM_FIRST", true);
                mChatCafeProfileActivity.putExtra("EXT_PEER_ID", Configs.GetUserId());
                ChatCafeGuideActivity.this.startActivity(mChatCafeProfileActivity);
                // Finishing here means back from the profile screen does not return to this guide.
                ChatCafeGuideActivity.this.finish();
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Consuming back means this screen can only be left through Next; every other key goes
            // to the default handling.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected String getMainTitle() {
        return TSLProxy.trans("Chat Cafe");
    }

    @Override
    protected View getCustomTitle() {
        // Returns null, so no custom title view is supplied.
        return null;
    }
}
