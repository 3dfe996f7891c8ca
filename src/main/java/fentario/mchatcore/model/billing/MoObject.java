/*
 * Mutable holder for an SMS destination and message content; both strings stay null until their
 * setters run.
 */
package fentario.mchatcore.model.billing;

import java.util.HashMap;
import java.util.Map;

public class MoObject {
	private String mSMSDestination;
	private String mSMSContent;
	/**
	 * Created per instance in the constructor, so setAdditionalProperty never finds a null map.
	 */
	private Map<String, Object> mAdditionalProperties;

	public MoObject() {
		mAdditionalProperties = new HashMap<String, Object>();
	}

	public String getSMSDestination() {
		return mSMSDestination;
	}

	public void setSMSDestination(String aSMSDestination) {
		mSMSDestination = aSMSDestination;
	}

	public String getSMSContent() {
		return mSMSContent;
	}

	public void setSMSContent(String aSMSContent) {
		mSMSContent = aSMSContent;
	}

	private Map<String, Object> getAdditionalProperties() {
		return this.mAdditionalProperties;
	}

	private void setAdditionalProperty(String aName, Object aValue) {
		this.mAdditionalProperties.put(aName, aValue);
	}
}
