/*
 * Runs the confirm-to-pay dialog for buying a sticker set from phone balance, either by direct
 * charge or by an SMS the device sends ("mo" mode). Purchase details arrive as intent extras and
 * are kept in a RequestPurchaseObject. Pressing Pay asks StickerShopManager to confirm the
 * transaction, and replies come back through handlerTask. In mo mode an SMS is then sent and two
 * receivers report its sent and delivered states. After delivery, or straight away otherwise, the
 * screen polls the purchase result until it gets a final status or reaches the pull limit, then
 * returns the launching intent with a purchase status under RESULT_OK.
 */
package fentario.mchatcore.ui.activity;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.telephony.SmsManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import fentario.mchatcore.R;
import fentario.mchatcore.logic.stickershop.StickerShopManager;
import fentario.mchatcore.model.billing.MoObject;
import fentario.mchatcore.model.billing.PurchaseTransaction;
import fentario.mchatcore.model.billing.RequestPurchaseObject;
import fentario.mchatcore.model.billing.TPurchaseStatus;
import fentario.mchatcore.model.sticker.StickerSetObject;
import fentario.mchatcore.task.ITaskHandler;
import fentario.mchatcore.task.KTask;
import fentario.mchatcore.task.KWeakTask;
import fentario.mchatcore.ui.BaseActivity;
import fentario.mchatcore.util.TSLProxy;

/**
 * Implements ITaskHandler so that both StickerShopManager replies and the KTask messages it posts
 * to itself arrive in handlerTask.
 */
public class StickerShopConfirmToPayActivity extends BaseActivity implements ITaskHandler{
	
	public static final String INTENT_KEY_STICKER_SET_OBJECT="INTENT_KEY_STICKER_SET_OBJECT"; 
	
	/**
	 * Extras that fill mRequestPurchaseObject; the pull interval and pull time are read as
	 * serializable Integers.
	 */
	public static final String INTENT_KEY_PAYMENT_MODE="INTENT_KEY_PAYMENT_MODE";
	public static final String INTENT_KEY_CONFIRM_MESSAGE="INTENT_KEY_CONFIRM_MESSAGE";
	public static final String INTENT_KEY_TRANSACTION_ID="INTENT_KEY_TRANSACTION_ID";
	public static final String INTENT_KEY_PULL_INTERVAL="INTENT_KEY_PULL_INTERVAL";
	public static final String INTENT_KEY_PULL_TIME="INTENT_KEY_PULL_TIME";
	
	/**
	 * Read only when the payment mode is "mo", to build the MoObject for the outgoing SMS.
	 */
	public static final String INTENT_KEY_SMS_DEST="INTENT_KEY_SMS_DEST";
	public static final String INTENT_KEY_SMS_CONTENT="INTENT_KEY_SMS_CONTENT";
	
	/**
	 * Codes this activity posts to itself through KTask; handlerTask switches on them next to the
	 * numeric codes it receives from outside this class.
	 */
	public static final int MSG_ON_PULL_PURCHASE_RESULT=4098;
	public static final int MSG_ON_SEND_SMS_FAILED=4096;
	public static final int MSG_ON_SEND_SMS_DELIVERED=4097;  
	
	/**
	 * Result extra that tells the caller how the purchase ended, since every status is returned
	 * under RESULT_OK.
	 */
	public static final String KEY_PURCHASE_STATUS="PURCHASE_STATUS_KEY";
	
	private RequestPurchaseObject mRequestPurchaseObject;
	private StickerSetObject mStickerSetObject;
	private ProgressBar mPaymentProgressBar;
	private View mButtonLayout;
	
	/**
	 * Broadcast actions that tie the PendingIntents built in sendSMS to the two receivers'
	 * IntentFilters; they must match exactly.
	 */
	private static final String SMS_SENT = "MO_SHABIK_SMS_SENT"; 
	private static final String SMS_DELIVERED = "MO_SHABIK_SMS_DELIVERED"; 
	/**
	 * Stay null unless the payment mode is "mo"; onResume and onDestroy test these for null before
	 * registering or unregistering.
	 */
	private BroadcastReceiver mSMSSentReceiver = null; 
	private BroadcastReceiver mSMSDeliveredReceiver = null; 
	
	/**
	 * Counts poll rounds against the pull time limit, and drives the progress bar as a percentage
	 * of that limit.
	 */
	private int mCurrentPullTime=0;
	
	@Override
	protected void onCreateCustom(Bundle savedInstanceState) {
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_LOCAL_FOCUS_MODE,
				WindowManager.LayoutParams.FLAG_LOCAL_FOCUS_MODE);

		setContentView(R.layout.pg_sticker_shop_confirm_to_pay);
		
		mRequestPurchaseObject=new RequestPurchaseObject();
		
		mRequestPurchaseObject.setPaymentMode(getIntent().getStringExtra(INTENT_KEY_PAYMENT_MODE));
		mRequestPurchaseObject.setConfirmMessage(getIntent().getStringExtra(INTENT_KEY_CONFIRM_MESSAGE));
		mRequestPurchaseObject.setTransactionId(getIntent().getStringExtra(INTENT_KEY_TRANSACTION_ID));
		mRequestPurchaseObject.setPullInterval((Integer)getIntent().getSerializableExtra(INTENT_KEY_PULL_INTERVAL));
		mRequestPurchaseObject.setPullTime((Integer)getIntent().getSerializableExtra(INTENT_KEY_PULL_TIME));
		
		// The payment mode extra must be present, because it is compared without a null check.
		if(mRequestPurchaseObject.getPaymentMode().equalsIgnoreCase("mo"))
		{
			MoObject moObject=new MoObject();
			
			moObject.setSMSDestination(getIntent().getStringExtra(INTENT_KEY_SMS_DEST));
			moObject.setSMSContent(getIntent().getStringExtra(INTENT_KEY_SMS_CONTENT));
			
			mRequestPurchaseObject.setMoObject(moObject);
			
			mSMSSentReceiver= new BroadcastReceiver() {

				@Override
				public void onReceive(Context context, Intent intent) {
					// Reads the result code the SMS framework sets on the sent PendingIntent.
					// RESULT_OK only shows a toast and leaves the flow waiting for the delivery
					// report; each error code, and any unlisted code, posts
					// MSG_ON_SEND_SMS_FAILED.
					switch (getResultCode()) {
					case Activity.RESULT_OK:
						Toast.makeText(getBaseContext(), "SMS sent", 
								Toast.LENGTH_SHORT).show();
						
					   break;
					case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
						Toast.makeText(getBaseContext(), "Generic failure", 
								Toast.LENGTH_SHORT).show();

						new KTask(StickerShopConfirmToPayActivity.this,MSG_ON_SEND_SMS_FAILED).PostToUI(null);
						break;
					case SmsManager.RESULT_ERROR_NO_SERVICE:
						Toast.makeText(getBaseContext(), "No service",
								Toast.LENGTH_SHORT).show();
						
						new KTask(StickerShopConfirmToPayActivity.this,MSG_ON_SEND_SMS_FAILED).PostToUI(null);
						break;
					case SmsManager.RESULT_ERROR_NULL_PDU:
						Toast.makeText(getBaseContext(), "Null PDU",
								Toast.LENGTH_SHORT).show();
						
						new KTask(StickerShopConfirmToPayActivity.this,MSG_ON_SEND_SMS_FAILED).PostToUI(null);
						break;
					case SmsManager.RESULT_ERROR_RADIO_OFF:
						Toast.makeText(getBaseContext(), "Radio off", 
								Toast.LENGTH_SHORT).show();
						
						new KTask(StickerShopConfirmToPayActivity.this,MSG_ON_SEND_SMS_FAILED).PostToUI(null);
						break;
					default:
						new KTask(StickerShopConfirmToPayActivity.this,MSG_ON_SEND_SMS_FAILED).PostToUI(null);
						break;
					}
				}
			};

			mSMSDeliveredReceiver= new BroadcastReceiver() {

				@Override
				public void onReceive(Context context, Intent intent) {
					// Only RESULT_OK, which starts polling, and RESULT_CANCELED, which fails the
					// purchase, are handled; any other code leaves the screen waiting.
					switch (getResultCode()) {
					case Activity.RESULT_OK:
						new KTask(StickerShopConfirmToPayActivity.this,MSG_ON_SEND_SMS_DELIVERED).PostToUI(null);
						
						break;
					case Activity.RESULT_CANCELED:
						Toast.makeText(getBaseContext(), "SMS not delivered",
								Toast.LENGTH_SHORT).show();
						
						new KTask(StickerShopConfirmToPayActivity.this,MSG_ON_SEND_SMS_FAILED).PostToUI(null);
						break;
					}
				}
			};
		}

		// The sticker set extra is required, because its display price is read below without a
		// null check.
		mStickerSetObject=(StickerSetObject)getIntent().getSerializableExtra(INTENT_KEY_STICKER_SET_OBJECT);
		
		TextView channelName=(TextView)findViewById(R.id.channelName);
		TextView priceText=(TextView)findViewById(R.id.priceText);
		TextView moHintText=(TextView)findViewById(R.id.moHintText);
		
		Button payButton=(Button)findViewById(R.id.payButton);
		Button cancelPayButton=(Button)findViewById(R.id.cancelPayButton);
		
		mPaymentProgressBar=(ProgressBar)findViewById(R.id.paymentProgressBar);
		
		mButtonLayout=findViewById(R.id.button_layout);
		
		channelName.setText(TSLProxy.trans("Pay by Phone Balance"));
		priceText.setText(mStickerSetObject.getDisplayPrice());
		moHintText.setText(mRequestPurchaseObject.getConfirmMessage());
		
		mPaymentProgressBar.setMax(100);
		
		payButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Hides the buttons so Pay cannot be pressed twice, and shows the progress bar at
				// 0 until polling advances it.
				mButtonLayout.setVisibility(View.GONE);
				mPaymentProgressBar.setVisibility(View.VISIBLE);
				mPaymentProgressBar.setProgress(0);
				
				// "mo" and "directcharge" make the same confirm call and diverge later in
				// handlerTask. Any other mode finishes without setting a result.
				if(mRequestPurchaseObject.getPaymentMode().equalsIgnoreCase("mo"))
					StickerShopManager.getIns().confirmToPayAsync(new KWeakTask(StickerShopConfirmToPayActivity.this), mRequestPurchaseObject.getTransactionId());
				else if(mRequestPurchaseObject.getPaymentMode().equalsIgnoreCase("directcharge"))
					StickerShopManager.getIns().confirmToPayAsync(new KWeakTask(StickerShopConfirmToPayActivity.this), mRequestPurchaseObject.getTransactionId());
				else
					finish();
			}
			
		});
		payButton.setText(TSLProxy.trans("Pay"));

		cancelPayButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Returns the launching intent itself, so the caller gets its original extras back
				// along with the cancel status and the sticker set.
				Intent data=getIntent();
				data.putExtra(KEY_PURCHASE_STATUS, TPurchaseStatus.E_CANCEL);
				data.putExtra("STICKER_SET_OBJECT_KEY", mStickerSetObject);
				
				setResult(Activity.RESULT_OK, data);
				finish();
			}
		});
		cancelPayButton.setText(TSLProxy.trans("Cancel"));
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Every touch is consumed, whether or not it is ACTION_OUTSIDE.
		if(MotionEvent.ACTION_OUTSIDE==event.getAction())
			return true;
		
		return true;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Registration happens only in "mo" mode, which is the only mode that creates both
		// receivers.
		if(null!=mSMSSentReceiver&&null!=mSMSDeliveredReceiver)
		{
			registerReceiver(mSMSSentReceiver, 
					new IntentFilter(SMS_SENT));
			registerReceiver(mSMSDeliveredReceiver, 
					new IntentFilter(SMS_DELIVERED));
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(null!=mSMSSentReceiver&&null!=mSMSDeliveredReceiver)
		{
			unregisterReceiver(mSMSSentReceiver);
			unregisterReceiver(mSMSDeliveredReceiver);
		}
	}
	
	@Override
	public void handlerTask(int resultCode, int taskID, int subTaskID, Object result) {
		// Each branch writes its result extras onto the launching intent, which is then passed to
		// setResult.
		Intent data=getIntent();
		
		switch (resultCode) {
		case MSG_ON_SEND_SMS_FAILED:
			data.putExtra(KEY_PURCHASE_STATUS, TPurchaseStatus.E_SMS_FAIL);
			data.putExtra("STICKER_SET_OBJECT_KEY", mStickerSetObject);
			data.putExtra("KEY_PAYMENT_STATUS", 1);
			data.putExtra("KEY_PAYMENT_STATUS_MESSAGE", TSLProxy.trans("SMS sent failed"));
			
			setResult(Activity.RESULT_OK, data);
			finish();
			
			break;
		case MSG_ON_SEND_SMS_DELIVERED:
			
			// Polling starts only after the SMS is reported delivered, with the round count reset.
			mCurrentPullTime=0;
	    	new KTask(this,MSG_ON_PULL_PURCHASE_RESULT).PostToUI(null);
			
			break;
		case MSG_ON_PULL_PURCHASE_RESULT:
			// This raises the count a second time on retries, because the retry branches already
			// raised it before posting. With a pull time of 4, a first round sets 1 and shows 25;
			// a status-2 retry then moves the count through 2 to 3 and shows 75.
			mCurrentPullTime++;
			// Integer percentage: count 3 with pull time 10 gives 30.
			mPaymentProgressBar.setProgress(mCurrentPullTime*100/mRequestPurchaseObject.getPullTime());
			StickerShopManager.getIns().pullPurchaseResultAsync(new KWeakTask(this), mRequestPurchaseObject.getTransactionId());
			break;	
			
		// transaction status received: 0 success, 1 failed, 2 still processing
		case 5476:
			
			// A null result changes nothing, so the screen stays in its progress state.
			if(null!=result)
			{
				PurchaseTransaction purchaseTransaction=(PurchaseTransaction)result;
				
				if(purchaseTransaction.getStatus()==0)
				{
					data.putExtra(KEY_PURCHASE_STATUS, TPurchaseStatus.E_PHONE_PAY_SUCCESS);
					data.putExtra("STICKER_SET_OBJECT_KEY", mStickerSetObject);
					data.putExtra("KEY_PAYMENT_STATUS", purchaseTransaction.getStatus());
					data.putExtra("KEY_PAYMENT_STATUS_MESSAGE", purchaseTransaction.getMessage());
					
					setResult(Activity.RESULT_OK, data);
					finish();
				}
				else if(purchaseTransaction.getStatus()==2)
				{
					// Retries while the count is below the pull time, otherwise reports an expired
					// payment. The interval is in seconds and is scaled to milliseconds for the
					// delay, so an interval of 5 waits 5000 before the next pull.
					if(mCurrentPullTime<mRequestPurchaseObject.getPullTime())
					{
						mCurrentPullTime++;
						
						new KTask(this, MSG_ON_PULL_PURCHASE_RESULT).PostToBG(null, mRequestPurchaseObject.getPullInterval()*1000);
					}
					else
					{
						data.putExtra(KEY_PURCHASE_STATUS, TPurchaseStatus.E_PHONE_PAY_EXPIRE);
						data.putExtra("STICKER_SET_OBJECT_KEY", mStickerSetObject);
						data.putExtra("KEY_PAYMENT_STATUS", purchaseTransaction.getStatus());
						data.putExtra("KEY_PAYMENT_STATUS_MESSAGE", TSLProxy.trans("Sorry your payment was not successful, Please make sure you have enough balance and try again."));
						
						setResult(Activity.RESULT_OK, data);
						finish();
					}
				}
				else if(purchaseTransaction.getStatus()==1)
				{
					data.putExtra(KEY_PURCHASE_STATUS, TPurchaseStatus.E_PHONE_PAY_FAIL);
					data.putExtra("STICKER_SET_OBJECT_KEY", mStickerSetObject);
					data.putExtra("KEY_PAYMENT_STATUS", purchaseTransaction.getStatus());
					data.putExtra("KEY_PAYMENT_STATUS_MESSAGE", purchaseTransaction.getMessage());
					
					setResult(Activity.RESULT_OK, data);
					finish();
				}
				else
				{
					data.putExtra(KEY_PURCHASE_STATUS, TPurchaseStatus.E_PHONE_PAY_UNKNOWN);
					data.putExtra("STICKER_SET_OBJECT_KEY", mStickerSetObject);
					data.putExtra("KEY_PAYMENT_STATUS", purchaseTransaction.getStatus());
					data.putExtra("KEY_PAYMENT_STATUS_MESSAGE", purchaseTransaction.getMessage());
					
					setResult(Activity.RESULT_OK, data);
					finish();
				}
			}
			
			break;
		// payment request failed
		case 5475:
			
			// Unlike the other failure branches, this one sets payment status 1 without reading
			// any transaction.
			data.putExtra(KEY_PURCHASE_STATUS, TPurchaseStatus.E_PHONE_PAY_FAIL);
			data.putExtra("KEY_PAYMENT_STATUS", 1);
			data.putExtra("KEY_PAYMENT_STATUS_MESSAGE", TSLProxy.trans("Sorry your payment was not successful, Please make sure you have enough balance and try again"));
			data.putExtra("STICKER_SET_OBJECT_KEY", mStickerSetObject);
			
			setResult(Activity.RESULT_OK, data);
			finish();
			
			break;
		// poll the transaction again until the pull limit is reached
		case 5473:
			if(mCurrentPullTime<mRequestPurchaseObject.getPullTime())
			{
				mCurrentPullTime++;
				
				new KTask(this, MSG_ON_PULL_PURCHASE_RESULT).PostToBG(null, mRequestPurchaseObject.getPullInterval()*1000);
			}
			else
			{
				data.putExtra(KEY_PURCHASE_STATUS, TPurchaseStatus.E_PHONE_PAY_EXPIRE);
				data.putExtra("STICKER_SET_OBJECT_KEY", mStickerSetObject);
				// The status written is 2, matching the still-processing value of the expiry
				// branch above.
				data.putExtra("KEY_PAYMENT_STATUS", 2);
				data.putExtra("KEY_PAYMENT_STATUS_MESSAGE", TSLProxy.trans("Sorry your payment was not successful, Please make sure you have enough balance and try again."));
				
				setResult(Activity.RESULT_OK, data);
				finish();
			}
			
			break;
		// purchase confirmed: send the MO SMS or start polling
		case 5474:
			// A result of 0 in "mo" mode sends the SMS, and polling then waits for its delivery
			// report. Direct charge, or a non-zero result in either mode, starts polling at once.
			// The result is unboxed from Integer, so it must not be null here.
			if(0==(Integer)result&&mRequestPurchaseObject.getPaymentMode().equalsIgnoreCase("mo"))
			{
				sendSMS(mRequestPurchaseObject.getMoObject().getSMSDestination(), mRequestPurchaseObject.getMoObject().getSMSContent());
			}
			else
			{
				mCurrentPullTime=0;
		    	new KTask(this,MSG_ON_PULL_PURCHASE_RESULT).PostToUI(null);
			}
			break;
		}
	}
	
	@Override
	protected String getMainTitle() {
		return null;
	}

	@Override
	protected View getCustomTitle() {
		return null;
	}
	
	//sms transaction
    private void sendSMS(String phoneNumber, String message) { 
    	// Both PendingIntents use request code 0 but different actions, so they stay distinct and
    	// each reaches its own receiver.
    	PendingIntent sentPI = PendingIntent.getBroadcast(this, 0, 
    			new Intent(SMS_SENT), 0); 
    	 
    	PendingIntent deliveredPI = PendingIntent.getBroadcast(this, 0, 
    			new Intent(SMS_DELIVERED), 0); 
     
    	//---send the SMS--- 
    	SmsManager sms = SmsManager.getDefault(); 
    	// A null service center address makes SmsManager use the device default. Sent and delivery
    	// reports come back through the PendingIntents to the receivers registered in onResume.
    	sms.sendTextMessage(phoneNumber, null, message, sentPI, deliveredPI);         
    }
}
