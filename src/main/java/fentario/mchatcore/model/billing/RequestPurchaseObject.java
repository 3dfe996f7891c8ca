/*
 * Mutable description of a purchase request: an operator-support flag, payment mode, transaction
 * ID, an attached MoObject with SMS details, a confirmation message, and pull interval and pull
 * time values. Every field except the map starts null until its setter runs.
 */
package fentario.mchatcore.model.billing;

import java.util.HashMap;
import java.util.Map;

public class RequestPurchaseObject {
	private Integer mOperatorSupported;
	private String mPaymentMode;
	private String mTransactionId;
	private MoObject mMoObject;
	private String mConfirmMessage;
	private Integer mPullInterval;
	private Integer mPullTime;
	private Map<String, Object> mAdditionalProperties;

	public RequestPurchaseObject() {
		mAdditionalProperties = new HashMap<String, Object>();
	}

	public Integer getOperatorSupported() {
		mOperatorSupported = 0;
		mPaymentMode = "";
		return mOperatorSupported;
	}

	/**
	 * Unboxes mOperatorSupported: it returns true only for exactly 1 and false for any other
	 * number, and a null value throws NullPointerException.
	 */
	public boolean getIsOperatorSupported() {

		return (mOperatorSupported == 1 ? true : false);
	}

	public void setOperatorSupported(Integer aOperatorSupported) {
		mOperatorSupported = aOperatorSupported;
	}

	public String getPaymentMode() {
		return mPaymentMode;
	}

	public void setPaymentMode(String aPaymentMode) {
		mPaymentMode = aPaymentMode;
	}

	public String getTransactionId() {
		return mTransactionId;
	}

	public void setTransactionId(String aTransactionId) {
		mTransactionId = aTransactionId;
	}

	public MoObject getMoObject() {
		return mMoObject;
	}

	/**
	 * Stores the caller's reference, so later changes to that MoObject show through getMoObject.
	 */
	public void setMoObject(MoObject aMoObject) {
		mMoObject = aMoObject;
	}

	public String getConfirmMessage() {
		return mConfirmMessage;
	}

	public void setConfirmMessage(String aConfirmMessage) {
		mConfirmMessage = aConfirmMessage;
	}

	public Integer getPullInterval() {
		return mPullInterval;
	}

	public void setPullInterval(Integer aPullInterval) {
		mPullInterval = aPullInterval;
	}

	public Integer getPullTime() {
		return mPullTime;
	}

	public void setPullTime(Integer aPullTime) {
		mPullTime = aPullTime;
	}

	private Map<String, Object> getAdditionalProperties() {
		return this.mAdditionalProperties;
	}

	private void setAdditionalProperty(String aName, Object aValue) {
		this.mAdditionalProperties.put(aName, aValue);
	}

}
