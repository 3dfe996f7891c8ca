package fentario.mchatcore.model.domain;

import fentario.mchatcore.util.Util;

/*
 *
 * Monet节点信息
 *
 */
public class DomainMonetObject extends DomainObjectBase {
    public static enum TDomainMonetType
    {
        ESOCKET("socket"),
        ESOCKET_SSL("socketssl"),
        EUNKNOW("unknow");

        private String mStrValue;

        TDomainMonetType(String type)
        {
            this.mStrValue = type;
        }

        public String toTypeStr()
        {
            return mStrValue;
        }

        public String toString() {
            return toTypeStr();
        }

        /**
         * Null, empty or unmatched text gives ESOCKET. The match ignores case, and only the text
         * "unknow" yields EUNKNOW.
         */
        public static TDomainMonetType parseStr(String strType)
        {
            TDomainMonetType result = TDomainMonetType.ESOCKET;

            do {
                if (Util.isNullOrEmpty(strType)) {
                    break;
                }

                final TDomainMonetType[] values = TDomainMonetType.values();
                for (TDomainMonetType value : values)
                {
                    if (value.mStrValue.equalsIgnoreCase(strType)) {
                        result = value;
                        break;
                    }
                }

            }while (false);

            return result;
        }
    };

    private TDomainMonetType mConnectType;
    private String mAddress;
    private int mPort;

    /**
     * These defaults apply when the text leaves a part out: without a scheme the type stays
     * ESOCKET_SSL, and an unreadable port stays 80.
     */
    private DomainMonetObject(TDomainType domainType)
    {
        super(domainType);
        this.mConnectType = TDomainMonetType.ESOCKET_SSL;
        this.mAddress = "";
        this.mPort = 80;
    }

    public boolean isNull()
    {
        return ((mConnectType == TDomainMonetType.EUNKNOW) || Util.isNullOrEmpty(mAddress));
    }

    public TDomainMonetType getConnectType()
    {
        return mConnectType;
    }
    public String getAddress()
    {
        return mAddress;
    }
    public int getPort()
    {
        return mPort;
    }

    @Override
    public String toString() {
        StringBuilder fullAddress = new StringBuilder();
        fullAddress.append(this.mConnectType.toString()).append("://")
                .append(this.mAddress).append(":").append(this.mPort);
        return fullAddress.toString();
    }

    public static DomainMonetObject parse(TDomainType domainType, String address, boolean isIP)
    {
        if (Util.isNullOrEmpty(address)) {
            return null;
        }

        DomainMonetObject domainMonetObject = new DomainMonetObject(domainType);

        int idx = address.indexOf("://");
        if (idx != -1) {
            domainMonetObject.mConnectType = TDomainMonetType.parseStr(address.substring(0, idx));
            idx = idx + 3;
        }
        else
            idx = 0;

        int idxTemp = address.indexOf(":", idx +1);

        if (idxTemp != -1)
            domainMonetObject.mAddress = address.substring(idx, idxTemp);

        // The port is read after the last colon, giving 8080 in the example. A non-numeric tail
        // such as "//host" falls back to 80.
        idxTemp = address.lastIndexOf(":");
        if (idxTemp != -1) {
            try {
                domainMonetObject.mPort = Integer.parseInt(address.substring(idxTemp+1));
            }
            catch (Exception e) {
                domainMonetObject.mPort = 80;
            }
        }

        domainMonetObject.mIsIPDomain = isIP;

        // Rejects an EUNKNOW scheme or an empty address.
        if (domainMonetObject.isNull())
            domainMonetObject = null;

        return domainMonetObject;
    }

    @Override
    public boolean equals(Object obj) {
        if (null != obj && obj instanceof DomainMonetObject) {
            DomainMonetObject other = (DomainMonetObject)obj;
            return this.toString().equals(other.toString());
        }
        return false;
    }

    @Override
    public int hashCode() {
        int hashCode = 527;
        hashCode = hashCode * 31 + this.toString().hashCode();
        return hashCode;
    }
}
