/*
 * Base for parsed endpoints. It holds the domain type fixed at construction and an IP flag that
 * the subclass parse methods set directly through the protected field.
 */
package fentario.mchatcore.model.domain;

/*
 *
 * 节点域名信息基类
 *
 */
public abstract class DomainObjectBase {
    /*
    * 节点域名属性
    */
   private TDomainType mDomainType;

    /*
     * 节点域名是否是IP
     */
    protected boolean mIsIPDomain;

   protected DomainObjectBase(TDomainType domainType)
   {
       mDomainType = domainType;

       mIsIPDomain = false;
   }

   public TDomainType getDomainType()
   {
       return mDomainType;
   }

    public boolean getIsIPDomain()
    {
        return mIsIPDomain;
    }
}
