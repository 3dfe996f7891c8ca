/*
 * Builds and parses a sticker-set purchase request. getPostData assembles a JSON body with the
 * user id, SIM MCC/MNC and set id, and caches it in mPostData. genURL signs that same cached body
 * into the sig query parameter, so the signature and the posted body match. parseData turns the
 * reply into a RequestPurchaseObject and reads the payment fields and the optional MO block only
 * when the operator is supported.
 */
package fentario.mchatcore.net.http.fun;

import fentario.mchatcore.Configs;
import fentario.mchatcore.model.billing.MoObject;
import fentario.mchatcore.model.billing.RequestPurchaseObject;
import fentario.mchatcore.model.sticker.StickerSetObject;
import fentario.mchatcore.net.http.HttpService;
import fentario.mchatcore.net.http.IRequestHandler;
import fentario.mchatcore.util.CellProxy;
import fentario.mchatcore.util.Util;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

public class StickerShopRequestPurchaseRequest extends AARequestWrapper 
{

	private static final String URL = "stickerShop/requestPurchase?";
	
	private StickerSetObject mStickerSet;
	private String mPostData = null;
	
	public StickerShopRequestPurchaseRequest(IRequestHandler handler, StickerSetObject stickerSet) 
	{
		super(handler, 43);
		
		mStickerSet = stickerSet;
	}
	
	@Override
	protected String genURL(String subPro)
	{
		// Calling getPostData here builds and caches the body if it is not built yet, so the
		// signature covers exactly the string that is later posted. Because URL already ends in
		// "?", the result reads "stickerShop/requestPurchase?sig=<signature>".
		String param = "sig="+ HttpService.sig(getPostData());  
		String fullUrl = URL + param;
		return fullUrl;
	}
	
	@Override
	public String getPostData()
	{
		// The body is built only while mPostData is null or empty, and later calls return the
		// cached string. If the result comes out empty, the next call builds it again.
		if(Util.isNullOrEmpty(mPostData))
		{
			JSONStringer st = new JSONStringer();
			JSONStringer object = null;
			try
			{
				object = st.object();
				object.key("userId").value(Configs.GetUserId());
				object.key("mcc").value(CellProxy.i().GetSIMMCC());
				object.key("mnc").value(CellProxy.i().GetSIMMNC());
				object.key("setId").value(mStickerSet.getSetId());
				
				object.endObject();
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
			mPostData = st.toString();
		}
		return mPostData;
	}
	

	@Override
	public Object parseData(byte[] data) 
	{
		JSONObject json = null;
		try
		{
			json = new JSONObject(Util.FromUTF8(data));
			RequestPurchaseObject obj = new RequestPurchaseObject();
			// The fallback is the object's own current value, so a missing key leaves its default
			// in place instead of forcing 0.
			obj.setOperatorSupported(json.optInt("operatorSupported", obj.getOperatorSupported()));
			// When the operator is unsupported, only the support flag is filled, and every payment
			// field keeps the default set by RequestPurchaseObject.
			if(obj.getIsOperatorSupported())
			{
				obj.setPaymentMode(json.optString("paymentMode", obj.getPaymentMode()));
				obj.setTransactionId(json.optString("transactionId"));
				obj.setConfirmMessage(json.optString("confirmMessage"));
				obj.setPullInterval(json.optInt("pullInterval"));
				obj.setPullTime(json.optInt("pullTime"));
				
				// MO is optional; when it is absent, no MoObject is attached and the getter keeps
				// whatever RequestPurchaseObject starts with.
				JSONObject moJson = json.optJSONObject("MO");
				if(moJson != null)
				{
					MoObject mo = new MoObject();
					mo.setSMSDestination(moJson.optString("SMSDest"));
					mo.setSMSContent(moJson.optString("SMSContent"));
					obj.setMoObject(mo);
				}
			}
			return obj;
		}
		catch(JSONException e)
		{
			// A reply that is not valid JSON yields null rather than a partly filled object.
			e.printStackTrace();
		}
		return null;
	}

	@Override
	public byte getType()
	{
		return 1;
	}

}
