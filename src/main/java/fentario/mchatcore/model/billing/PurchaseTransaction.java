/*
 * Mutable holder for a purchase result: a status code, a set ID and a message, each null until
 * set.
 */
package fentario.mchatcore.model.billing;

import java.util.HashMap;
import java.util.Map;

public class PurchaseTransaction {
	/**
	 * Boxed Integer, so an unset status is null and callers that unbox it must check first.
	 */
	private Integer mStatus;
	private String mSetId;
	private String mMessage;
	private Map<String, Object> mAdditionalProperties;

	public PurchaseTransaction() {
		mAdditionalProperties = new HashMap<String, Object>();
	}

	public Integer getStatus() {
		return mStatus;
	}

	public void setStatus(Integer aStatus) {
		mStatus = aStatus;
	}

	public String getSetId() {
		return mSetId;
	}

	public void setSetId(String aSetId) {
		mSetId = aSetId;
	}

	public String getMessage() {
		return mMessage;
	}

	public void setMessage(String aMessage) {
		mMessage = aMessage;
	}

	private Map<String, Object> getAdditionalProperties() {
		return this.mAdditionalProperties;
	}

	private void setAdditionalProperty(String aName, Object aValue) {
		this.mAdditionalProperties.put(aName, aValue);
	}
}
