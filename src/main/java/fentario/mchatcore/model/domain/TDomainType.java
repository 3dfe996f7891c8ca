/*
 * Lists the endpoint kinds with fixed integer codes 1 to 5, the values stored in and read back
 * from the domain_type column.
 */
package fentario.mchatcore.model.domain;

/*
 *
 * 节点域名接口类型
 * 收费HTTP、非收费HTTP
 *
 */
public enum TDomainType{
    FREE_HTTP(1),                                 //非收费HTTP
    FREE_SOCKET(2),
    CHARGE_HTTP(3),                                 //收费HTTP
    CHARGE_SOCKET(4),                                 //收费SOCKET
    SYSTEM_CONFIG_HTTP(5);                                 //系统参数配置HTTP

    private int mIntValue = -1;

    private TDomainType(int intValue)
    {
        this.mIntValue = intValue;
    }

    public int getIntValue()
    {
        return mIntValue;
    }

    /**
     * A code with no match falls back to FREE_HTTP; for example parseInt(9) returns FREE_HTTP.
     */
    public static TDomainType parseInt(int value)
    {
        TDomainType result = FREE_HTTP;

        for (TDomainType type : TDomainType.values())
        {
            if (type.getIntValue() == value) {
                result = type;
                break;
            }
        }

        return result;
    }
}
