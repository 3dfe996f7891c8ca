/*
 * Pairs a network type and sub type with a domain type and one parsed endpoint, and maps that
 * record to and from a database row with the columns network_type, network_sub_type, domain_type
 * and domain_content. The endpoint is stored as its toString text. On read it is rebuilt by the
 * parser that matches the domain type, so the stored text must be in the form that parser accepts.
 * netHashCode groups records by network and domain type alone, while equals and hashCode also
 * include the endpoint.
 */
package fentario.mchatcore.model.domain;

import android.content.ContentValues;
import android.database.Cursor;

/*
 *
 * 用于存放Domain节点相关信息
 *
 */
public class CacheDomainObject {
    /***
     *
     * 节点适用的网络类型
     */
    private int mNetworkType;

    /***
     *
     * Network sub type
     */
    private int mNetworkSubType;

    /***
     *
     * 节点域名属性
     */
    private TDomainType mDomainType;

    /***
     *
     * 节点（包括HTTP/SOCKET接口）
     */
    private DomainObjectBase mDomainObjectBase;


    /**
     * Used only by cursor2CacheDomainObject, which then assigns each field from the row.
     */
    private CacheDomainObject() {
        this.mNetworkType = 0;
        this.mNetworkSubType = 0;
        this.mDomainType = TDomainType.CHARGE_HTTP;
        this.mDomainObjectBase = null;
    }

    public CacheDomainObject(int networkType, int networkSubType, TDomainType domainType, DomainObjectBase domainObjectBase)
    {
        this.mNetworkType = networkType;
        this.mNetworkSubType = networkSubType;
        this.mDomainType = domainType;
        this.mDomainObjectBase = domainObjectBase;
    }

    public int getNetworkType()
    {
        return mNetworkType;
    }
    public int getNetworkSubType()
    {
        return mNetworkSubType;
    }
    public TDomainType getDomainType()
    {
        return mDomainType;
    }
    public DomainObjectBase getDomainObjectBase()
    {
        return mDomainObjectBase;
    }

    @Override
    public boolean equals(Object obj) {
        if (null != obj && obj instanceof CacheDomainObject) {
            CacheDomainObject other = (CacheDomainObject)obj;
            return this.mNetworkType == other.mNetworkType
                    && this.mNetworkSubType == other.mNetworkSubType
                    && this.mDomainType == other.mDomainType
                    && (this.mDomainObjectBase == null
                        ? other.mDomainObjectBase == null
                        : this.mDomainObjectBase.equals(other.mDomainObjectBase));
        }
        return false;
    }

    /**
     * Agrees with equals, and a null endpoint adds 0 so records without one still hash. The domain
     * type is read through getIntValue, so it must be non-null here.
     */
    @Override
    public int hashCode() {
        int hashCode = 527;
        hashCode = hashCode * 31 + mNetworkType;
        hashCode = hashCode * 31 + mNetworkSubType;
        hashCode = hashCode * 31 + mDomainType.getIntValue();
        hashCode = hashCode * 31 + (mDomainObjectBase == null ? 0 : mDomainObjectBase.hashCode());
        return hashCode;
    }

    public int netHashCode()
    {
        return calcNetHashCode(mNetworkType, mNetworkSubType, mDomainType);
    }

    /**
     * Leaves out the endpoint, so all records for the same network and domain type share one
     * value. For example, network type 1, sub type 0 and FREE_HTTP give ((527*31+1)*31+0)*31+1 =
     * 15700819.
     */
    public static int calcNetHashCode(int networkType, int networkSubType, TDomainType domainType) {
        int hashCode = 527;
        hashCode = hashCode * 31 + networkType;
        hashCode = hashCode * 31 + networkSubType;
        hashCode = hashCode * 31 + domainType.getIntValue();
        return hashCode;
    }

    public static CacheDomainObject cursor2CacheDomainObject(Cursor cursor)
    {
        CacheDomainObject cacheDomainObject = new CacheDomainObject();
        cacheDomainObject.mNetworkType = cursor.getInt(cursor.getColumnIndex("network_type"));
        cacheDomainObject.mNetworkSubType = cursor.getInt(cursor.getColumnIndex("network_sub_type"));
        // A stored code with no match falls back to FREE_HTTP through TDomainType.parseInt.
        cacheDomainObject.mDomainType = TDomainType.parseInt(cursor.getInt(cursor.getColumnIndex("domain_type")));

        String domainObject = cursor.getString(cursor.getColumnIndex("domain_content"));
        switch (cacheDomainObject.mDomainType)
        {
            case FREE_HTTP:
            case CHARGE_HTTP:
            case SYSTEM_CONFIG_HTTP:
                cacheDomainObject.mDomainObjectBase = DomainApiObject.parse(cacheDomainObject.mDomainType, domainObject, false,"");
                break;
            case FREE_SOCKET:
            case CHARGE_SOCKET:
                cacheDomainObject.mDomainObjectBase = DomainMonetObject.parse(cacheDomainObject.mDomainType, domainObject, false);
                break;
            default:
                break;
        }

        return cacheDomainObject;
    }

    public static ContentValues toContentValues(CacheDomainObject cacheDomainObject)
    {
        ContentValues values = new ContentValues();
        values.put("network_type", cacheDomainObject.mNetworkType);
        values.put("network_sub_type", cacheDomainObject.mNetworkSubType);
        values.put("domain_type", cacheDomainObject.mDomainType.getIntValue());
        // Calls toString on the endpoint, so the record must hold a non-null endpoint. The text
        // written here is the form the matching parser reads back.
        values.put("domain_content", cacheDomainObject.getDomainObjectBase().toString());
        return values;
    }
}
