/*
 * Shows the outcome of a sticker payment from intent extras. Status 0 shows a centred success
 * title with the icon hidden; any other value shows a failure title with the icon visible. The
 * status message is shown below the title. OK returns RESULT_OK with the received intent and
 * closes the screen, and touch events that reach the activity, including those outside the window,
 * are consumed.
 */
package fentario.mchatcore.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import fentario.mchatcore.R;
import fentario.mchatcore.model.sticker.StickerSetObject;
import fentario.mchatcore.ui.BaseActivity;
import fentario.mchatcore.util.TSLProxy;

public class StickerShopPaymentStatusActivity extends BaseActivity {
    public static final String KEY_PAYMENT_STATUS = "KEY_PAYMENT_STATUS";
    public static final String KEY_PAYMENT_STATUS_MESSAGE = "KEY_PAYMENT_STATUS_MESSAGE";

    @Override
    protected String getMainTitle(){
        return null;
    }

    @Override
    protected View getCustomTitle(){
        return null;
    }

    @Override
    protected void onCreateCustom(Bundle savedInstanceState) {
        // FLAG_WATCH_OUTSIDE_TOUCH makes touches outside the window arrive in onTouchEvent as
        // ACTION_OUTSIDE.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH, WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);
        setContentView(R.layout.pg_sticker_shop_payment_result);

        View titleIcon = findViewById(R.id.titleIcon);
        TextView statusPageTitle = (TextView) findViewById(R.id.statusPageTitle);
        TextView statusText = (TextView) findViewById(R.id.statusText);
        Button okButton = (Button) findViewById(R.id.okButton);
        okButton.setText(TSLProxy.trans("OK"));

        Intent intent = getIntent();
        // The caller must supply KEY_PAYMENT_STATUS as an Integer, because intValue is called on
        // it below.
        Integer paymentStatus = (Integer) intent.getSerializableExtra(KEY_PAYMENT_STATUS);
        String paymentStatusMessage = intent.getStringExtra(KEY_PAYMENT_STATUS_MESSAGE);
        StickerSetObject stickerSetObject = (StickerSetObject) intent.getSerializableExtra("STICKER_SET_OBJECT_KEY");

        //different pages
        if(paymentStatus.intValue() == 0) {
            titleIcon.setVisibility(View.GONE);
            statusPageTitle.setText(TSLProxy.trans("Payment Successful"));
            statusPageTitle.setGravity(Gravity.CENTER);
        } else {
            titleIcon.setVisibility(View.VISIBLE);
            statusPageTitle.setText(TSLProxy.trans("Transaction Failed"));
        }
        statusText.setText(paymentStatusMessage);

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The intent this screen was started with is returned as the result data, so the
                // caller gets its own extras back.
                Intent ret = getIntent();
                setResult(RESULT_OK, ret);
                finish();
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Both branches return true, so every touch that reaches the activity, inside or outside,
        // is consumed and does nothing else.
        if (MotionEvent.ACTION_OUTSIDE == event.getAction()) {
            return true;
        }
        return true;
    }
}
