/*
 * Holds an HTTP endpoint address plus a host string, built only through parse, with the address
 * made to end with a slash.
 */
package fentario.mchatcore.model.domain;

import fentario.mchatcore.util.Util;

/*
 *
 * 节点接口信息
 *
 */
public class DomainApiObject extends DomainObjectBase {
    private String mAddress;

    private String mHost;

    private DomainApiObject(TDomainType domainType)
    {
        super(domainType);
        this.mAddress = "";
        this.mHost = "";
    }

    public String getAddress()
    {
        return mAddress;
    }

    public String getHost() {
        return mHost;
    }

    @Override
    public String toString() {
        return this.mAddress;
    }

    public static DomainApiObject parse(TDomainType domainType, String address, boolean isIP, String host)
    {
        // Null or empty input gives null instead of an object.
        if (Util.isNullOrEmpty(address)) {
            return null;
        }

        DomainApiObject domainApiObject = new DomainApiObject(domainType);

        if (!Util.isNullOrEmpty(address)) {
            // For example "host/api" becomes "host/api/", while an address already ending in "/"
            // is kept, so toString output parses back unchanged.
            domainApiObject.mAddress = address.endsWith("/") ? address : (address + "/");
        }
        domainApiObject.mIsIPDomain = isIP;
        domainApiObject.mHost = host;

        return domainApiObject;
    }

    /**
     * Only the normalised address counts; host, IP flag and domain type are ignored, which matches
     * hashCode.
     */
    @Override
    public boolean equals(Object obj) {
        if (null != obj && obj instanceof DomainApiObject) {
            DomainApiObject other = (DomainApiObject)obj;
            return this.mAddress.equals(other.mAddress);
        }
        return false;
    }

    @Override
    public int hashCode() {
        int hashCode = 527;
        hashCode = hashCode * 31 + mAddress.hashCode();
        return hashCode;
    }
}
