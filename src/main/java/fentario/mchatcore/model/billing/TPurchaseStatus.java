/*
 * Lists the outcomes a purchase can have, with separate E_PHONE_PAY_ values for phone-payment
 * results and E_SMS_FAIL for a failed SMS.
 */
package fentario.mchatcore.model.billing;

/**
 * define for purchase status
 */
public enum TPurchaseStatus {
	E_SUCCESS, E_CANCEL, E_FAIL, E_EXPIRED, E_OWNED, E_UNKNOWN, E_ERROR, E_PHONE_PAY_SUCCESS, E_PHONE_PAY_FAIL, E_SMS_FAIL, E_PHONE_PAY_EXPIRE, E_PHONE_PAY_UNKNOWN, E_PHONE_PAY_ERROR
}
