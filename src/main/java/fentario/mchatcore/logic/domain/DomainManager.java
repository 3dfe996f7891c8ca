/*
 * Keeps the pools of server addresses the client can use: socket and HTTP API pools, each split
 * into free and charge, plus a system-config pool and a photo pool. For each network type, subtype
 * and domain type it also remembers one preferred address, which DBTableDomain persists. init must
 * run first, because it registers for general-config change events and loads the stored
 * preferences into the SparseArray that every getter and setter reads. On a config change,
 * onNotify calls update, which rebuilds all pools from SystemConfigManager and then deletes any
 * stored preference whose address has left its pool. The API getters return copies of a pool with
 * the current network's preferred address placed first.
 */
package fentario.mchatcore.logic.domain;

import android.net.Uri;
import android.util.Log;
import android.util.SparseArray;

import java.util.ArrayList;

import fentario.mchatcore.database.anonymous.DBTableDomain;
import fentario.mchatcore.logic.EventType;
import fentario.mchatcore.logic.network.NetworkStateManager;
import fentario.mchatcore.logic.systemconfig.SystemConfigManager;
import fentario.mchatcore.model.domain.CacheDomainObject;
import fentario.mchatcore.model.domain.DomainApiObject;
import fentario.mchatcore.model.domain.DomainMonetObject;
import fentario.mchatcore.model.domain.TDomainType;
import fentario.mchatcore.model.systemconfig.ConfigGeneralObject;
import fentario.mchatcore.observer.AutoEventRegistration;
import fentario.mchatcore.observer.FentarioObserver;
import fentario.mchatcore.util.Util;

/**
 * Lazily created singleton. The pools start empty and stay empty until the first
 * ID_CONFIG_GENERAL_CHANGED event runs update.
 */
public class DomainManager implements FentarioObserver {
    private static DomainManager _ins;

    /**
     * The key is CacheDomainObject.calcNetHashCode of network type, subtype and domain type, so
     * there is one stored address per key. The field is null until init runs, so a getter or
     * setter called earlier throws NullPointerException.
     */
    private SparseArray<CacheDomainObject> mCacheDomainObjectSparseArray;
    /**
     * Socket pools: after each update they hold the named entries first, then the IP entries, in
     * config order.
     */
    private ArrayList<DomainMonetObject> mDomainMonetObjectFreeArrayList = new ArrayList<DomainMonetObject>();
    private ArrayList<DomainMonetObject> mDomainMonetObjectChargeArrayList = new ArrayList<DomainMonetObject>();

    /**
     * API pools, in the same order as the socket pools: named entries, then IP entries.
     */
    private ArrayList<DomainApiObject> mDomainApiObjectFreeArrayList = new ArrayList<DomainApiObject>();
    private ArrayList<DomainApiObject> mDomainApiObjectChargeArrayList = new ArrayList<DomainApiObject>();
    private ArrayList<DomainApiObject> mDomainSystemConfigObjectArrayList = new ArrayList<DomainApiObject>();
    /**
     * Photo entries are parsed with type FREE_HTTP but kept apart from the free API pool. The
     * pruning in update never checks them, and only the private getter below reads them.
     */
    private ArrayList<DomainApiObject> mDomainPhotoArrayList = new ArrayList<DomainApiObject>();

    /**
     * Synchronized on the class, so concurrent first calls still create only one instance.
     */
    public static synchronized DomainManager getIns(){
        if(_ins == null){
            _ins = new DomainManager();
        }

        return _ins;
    }

    public void init(){
        // register observer
        AutoEventRegistration.registerEvent(this);

        // Replaces the whole in-memory cache with what the table holds.
        mCacheDomainObjectSparseArray = DBTableDomain.getIns().loadAllData();
    }

    private ArrayList<DomainApiObject> getDomainPhotoArrayList(){
        return mDomainPhotoArrayList;
    }

    /**
     * Works like getFreeDomainApiArray but for SYSTEM_CONFIG_HTTP. For example, pool [A, B, C]
     * with B stored for the current network gives [B, A, C].
     */
    public ArrayList<DomainApiObject> getRequestSystemConfigDomains(){
        int netHashCode = CacheDomainObject.calcNetHashCode(NetworkStateManager.getNetworkType(), NetworkStateManager.getNetworkSubtype(), TDomainType.SYSTEM_CONFIG_HTTP);
        CacheDomainObject object = mCacheDomainObjectSparseArray.get(netHashCode);

        // Copying leaves the pool untouched. remove drops the first element equal to the stored
        // address, so it appears once. If that address is not in the pool, remove does nothing and
        // the list comes back one longer.
        ArrayList<DomainApiObject> domainApiObjectArrayList = new ArrayList<DomainApiObject>(mDomainSystemConfigObjectArrayList);
        if(object != null){
            domainApiObjectArrayList.remove(object.getDomainObjectBase());
            domainApiObjectArrayList.add(0, (DomainApiObject)object.getDomainObjectBase());
        }
        return domainApiObjectArrayList;
    }

    /**
     * Returns a copy of the free API domain pool, with the domain cached for the current network moved to the front.
     * @return
     */
    public ArrayList<DomainApiObject> getFreeDomainApiArray(){
        // The key includes FREE_HTTP, so only an address stored for this domain type and the
        // current network is promoted.
        int netHashCode = CacheDomainObject.calcNetHashCode(NetworkStateManager.getNetworkType(), NetworkStateManager.getNetworkSubtype(), TDomainType.FREE_HTTP);
        CacheDomainObject object = mCacheDomainObjectSparseArray.get(netHashCode);

        ArrayList<DomainApiObject> domainApiObjectArrayList = new ArrayList<DomainApiObject>(mDomainApiObjectFreeArrayList);
        if(object != null){
            domainApiObjectArrayList.remove(object.getDomainObjectBase());
            domainApiObjectArrayList.add(0, (DomainApiObject)object.getDomainObjectBase());
        }
        return domainApiObjectArrayList;
    }

    /**
     * Returns a copy of the charge API domain pool, with the domain cached for the current network moved to the front.
     * @return
     */
    public ArrayList<DomainApiObject> getChargeDomainApiArray(){
        int netHashCode = CacheDomainObject.calcNetHashCode(NetworkStateManager.getNetworkType(), NetworkStateManager.getNetworkSubtype(), TDomainType.CHARGE_HTTP);
        CacheDomainObject object = mCacheDomainObjectSparseArray.get(netHashCode);

        ArrayList<DomainApiObject> domainApiObjectArrayList = new ArrayList<DomainApiObject>(mDomainApiObjectChargeArrayList);
        if(object != null){
            domainApiObjectArrayList.remove(object.getDomainObjectBase());
            domainApiObjectArrayList.add(0, (DomainApiObject)object.getDomainObjectBase());
        }
        return domainApiObjectArrayList;
    }

    /**
     * Returns a copy of the free socket domain pool as an array.
     * @return
     */
    public DomainMonetObject[] getFreeDomainMonetArray(){
        int netHashCode = CacheDomainObject.calcNetHashCode(NetworkStateManager.getNetworkType(), NetworkStateManager.getNetworkSubtype(), TDomainType.FREE_SOCKET);
        CacheDomainObject object = mCacheDomainObjectSparseArray.get(netHashCode);

        ArrayList<DomainMonetObject> domainMonetObjectArrayList = new ArrayList<DomainMonetObject>(mDomainMonetObjectFreeArrayList);

        // Returns a new array, in pool order: named entries before IP entries. The stored
        // preference is looked up above but does not change the order.
        return domainMonetObjectArrayList.toArray(new DomainMonetObject[domainMonetObjectArrayList.size()]);
    }

    /**
     * Returns a copy of the charge socket domain pool as an array.
     * @return
     */
    public DomainMonetObject[] getChargeDomainMonetArray(){
        int netHashCode = CacheDomainObject.calcNetHashCode(NetworkStateManager.getNetworkType(), NetworkStateManager.getNetworkSubtype(), TDomainType.CHARGE_SOCKET);
        CacheDomainObject object = mCacheDomainObjectSparseArray.get(netHashCode);

        ArrayList<DomainMonetObject> domainMonetObjectArrayList = new ArrayList<DomainMonetObject>(mDomainMonetObjectChargeArrayList);

        return domainMonetObjectArrayList.toArray(new DomainMonetObject[domainMonetObjectArrayList.size()]);
    }

    /**
     * Stores the address as preferred for the current network and for the address's own domain
     * type. Only the first address for a key is kept: later calls for the same key change nothing
     * until update prunes that entry. A new entry is written to the map and to the table.
     */
    public void setDomainApiObject(DomainApiObject apiDomainObject){
        int netType = NetworkStateManager.getNetworkType();
        int netSubType = NetworkStateManager.getNetworkSubtype();
        CacheDomainObject cacheIpObject = new CacheDomainObject(netType, netSubType, apiDomainObject.getDomainType(), apiDomainObject);
        if(mCacheDomainObjectSparseArray.get(cacheIpObject.netHashCode()) == null){
            mCacheDomainObjectSparseArray.put(cacheIpObject.netHashCode(), cacheIpObject);

            DBTableDomain.getIns().insertOrUpdate(cacheIpObject);
        }
    }

    public void setDomainMonetObject(DomainMonetObject monetDomainObject){
        int netType = NetworkStateManager.getNetworkType();
        int netSubType = NetworkStateManager.getNetworkSubtype();
        CacheDomainObject cacheIpObject = new CacheDomainObject(netType, netSubType, monetDomainObject.getDomainType(), monetDomainObject);

        // Same first-wins rule as setDomainApiObject, keyed by the socket domain type.
        if(mCacheDomainObjectSparseArray.get(cacheIpObject.netHashCode()) == null){
            mCacheDomainObjectSparseArray.put(cacheIpObject.netHashCode(), cacheIpObject);

            DBTableDomain.getIns().insertOrUpdate(cacheIpObject);
        }
    }

    @Override
    public ArrayList<Integer> getEventArrayList() {
        // Subscribes to ID_CONFIG_GENERAL_CHANGED only, so onNotify sees no other event.
        ArrayList<Integer> eventArrayList = new ArrayList<Integer>();
        eventArrayList.add(Integer.valueOf(EventType.ID_CONFIG_GENERAL_CHANGED));
        return eventArrayList;
    }

    @Override
    public void onNotify(Object observable, int event, Object... args) {
        if(event == EventType.ID_CONFIG_GENERAL_CHANGED){
            // The cast requires args to be non-empty with a ConfigGeneralObject first. Otherwise
            // this throws before update runs. update then reads the current values from
            // SystemConfigManager itself.
            ConfigGeneralObject configGeneralObjectNew = (ConfigGeneralObject)args[0];
            update();
        }
    }

    // 跟據從 system config 來的資料更新
    private void update(){
        // update monet domain table
        updateMonetDomainPool(
                SystemConfigManager.getIns().getConfigGeneralObject().getMonetDomainNameFreeMultipleSSL(),
                SystemConfigManager.getIns().getConfigGeneralObject().getMonetIPDomainNameFreeMultipleSSL(),
                SystemConfigManager.getIns().getConfigGeneralObject().getMonetDomainNameChargeMultipleSSL(),
                SystemConfigManager.getIns().getConfigGeneralObject().getMonetIPDomainNameChargeMultipleSSL());

        // update api domain table
        updateApiDomainPool(
                SystemConfigManager.getIns().getConfigGeneralObject().getApiDomainNameFreeMultipleSSL(),
                SystemConfigManager.getIns().getConfigGeneralObject().getApiIPDomainNameFreeMultipleSSL(),
                SystemConfigManager.getIns().getConfigGeneralObject().getApiDomainNameChargeMultipleSSL(),
                SystemConfigManager.getIns().getConfigGeneralObject().getApiIPDomainNameChargeMultipleSSL());

        // update system config domain table
        updateApiSystemConfigDomainPool(
                SystemConfigManager.getIns().getConfigGeneralObject().getApiDomainNameSystemConfig(),
                SystemConfigManager.getIns().getConfigGeneralObject().getApiIPDomainNameSystemConfig());

        // update photo domain table
        updatePhotoDomainPool(SystemConfigManager.getIns().getConfigGeneralObject().getPhotoDomainNameMultiple());


        // check need remove any record
        ArrayList<CacheDomainObject> deleteCacheDomainObjectArrayList = new ArrayList<CacheDomainObject>();
        // Runs after all pools are rebuilt, so membership is tested against the new pools using
        // equals. The loop walks from the highest index down, so removing the current key cannot
        // shift entries not yet visited. Example: a stored FREE_HTTP entry for X, with X absent
        // from the new free API pool, leaves the map and is queued for deletion.
        for(int i = mCacheDomainObjectSparseArray.size() - 1; i >= 0; i--){
            int key = mCacheDomainObjectSparseArray.keyAt(i);
            CacheDomainObject cacheDomainObject = mCacheDomainObjectSparseArray.get(key);
            // Any domain type without a case here stays stored. None of the cases looks at the
            // photo pool.
            switch(cacheDomainObject.getDomainType()){
                case CHARGE_HTTP:
                    if(!mDomainApiObjectChargeArrayList.contains(cacheDomainObject.getDomainObjectBase())){
                        mCacheDomainObjectSparseArray.remove(key);
                        deleteCacheDomainObjectArrayList.add(cacheDomainObject);
                    }
                    break;
                case CHARGE_SOCKET:
                    if(!mDomainMonetObjectChargeArrayList.contains(cacheDomainObject.getDomainObjectBase())){
                        mCacheDomainObjectSparseArray.remove(key);
                        deleteCacheDomainObjectArrayList.add(cacheDomainObject);
                    }
                    break;
                case FREE_HTTP:
                    if(!mDomainApiObjectFreeArrayList.contains(cacheDomainObject.getDomainObjectBase())){
                        mCacheDomainObjectSparseArray.remove(key);
                        deleteCacheDomainObjectArrayList.add(cacheDomainObject);
                    }
                    break;
                case FREE_SOCKET:
                    if(!mDomainMonetObjectFreeArrayList.contains(cacheDomainObject.getDomainObjectBase())){
                        mCacheDomainObjectSparseArray.remove(key);
                        deleteCacheDomainObjectArrayList.add(cacheDomainObject);
                    }
                    break;
                case SYSTEM_CONFIG_HTTP:
                    if(!mDomainSystemConfigObjectArrayList.contains(cacheDomainObject.getDomainObjectBase())){
                        mCacheDomainObjectSparseArray.remove(key);
                        deleteCacheDomainObjectArrayList.add(cacheDomainObject);
                    }
                    break;
                default:
                    break;
            }
        }

        // Deletes all pruned rows in one call, and skips the table when nothing was removed.
        if(deleteCacheDomainObjectArrayList.size() > 0){
            DBTableDomain.getIns().delete(deleteCacheDomainObjectArrayList);
        }
    }

    /**
     * Clears the pool and refills it from the ';'-separated list, dropping entries that parse to
     * null. The string is split directly, so it must be non-null. There is no IP list for photos.
     */
    private void updatePhotoDomainPool(String photoMultipleSSL){
        mDomainPhotoArrayList.clear();

        // String.split drops trailing empty strings, so "a;b;" gives two entries, while an empty
        // middle entry still reaches parse.
        String[] photoDomains = photoMultipleSSL.split(";");
        for(String photoDomain: photoDomains){
            DomainApiObject domainApiObject = DomainApiObject.parse(TDomainType.FREE_HTTP, photoDomain, false, "");
            if(domainApiObject != null){
                mDomainPhotoArrayList.add(domainApiObject);
            }
        }
    }

    /**
     * Both socket pools are cleared before parsing, so the result reflects only the values passed
     * in, never entries from an earlier config.
     */
    private void updateMonetDomainPool(String monetFreeMultipleSSL, String monetIPFreeMultipleSSL, String monetChargeMultipleSSL, String monetIPChargeMultipleSSL){
        Log.d("new_chat", "updateMonetDomainPool");
        Log.d("new_chat", "monetFreeDomains:" + monetFreeMultipleSSL);
        Log.d("new_chat", "monetFreeIPDomains:" + monetIPFreeMultipleSSL);
        Log.d("new_chat", "monetChargeDomains:" + monetChargeMultipleSSL);
        Log.d("new_chat", "monetChargeIPDomains:" + monetIPChargeMultipleSSL);
        mDomainMonetObjectFreeArrayList.clear();
        mDomainMonetObjectChargeArrayList.clear();

        // the socket pools are built from the configured values: named domains first, then the IP entries
        String[] fentarioFreeDomains = monetFreeMultipleSSL.split(";");
        for(String fentarioFreeDomain:fentarioFreeDomains){
            // false marks a named entry. The IP entries below pass true.
            DomainMonetObject hardCodeMonetObject = DomainMonetObject.parse(TDomainType.FREE_SOCKET, fentarioFreeDomain, false);
            if(hardCodeMonetObject != null){
                mDomainMonetObjectFreeArrayList.add(hardCodeMonetObject);
            }
        }

        // The IP lists may be null or empty and are then skipped. The named lists are split
        // without such a check, so they must be non-null.
        if(!Util.isNullOrEmpty(monetIPFreeMultipleSSL)){
            String[] monetFreeIPDomains = monetIPFreeMultipleSSL.split(";");

            for(String monetFreeIPDomain: monetFreeIPDomains){
                DomainMonetObject monetDomainObject = DomainMonetObject.parse(TDomainType.FREE_SOCKET, monetFreeIPDomain, true);
                if(monetDomainObject != null){
                    mDomainMonetObjectFreeArrayList.add(monetDomainObject);
                }
            }
        }

        // The charge pool is built the same way as the free one, with CHARGE_SOCKET type: named
        // entries first, then IP entries.
        String[] hKSslDomains = monetChargeMultipleSSL.split(";");
        for(String hkSslDomain:hKSslDomains){
            DomainMonetObject hardCodeMonetObject = DomainMonetObject.parse(TDomainType.CHARGE_SOCKET, hkSslDomain, false);
            if(hardCodeMonetObject != null){
                mDomainMonetObjectChargeArrayList.add(hardCodeMonetObject);
            }
        }

        if(!Util.isNullOrEmpty(monetIPChargeMultipleSSL)){
            String[] monetChargeIPDomains = monetIPChargeMultipleSSL.split(";");

            for(String monetChargeIPDomain: monetChargeIPDomains){
                DomainMonetObject monetDomainObject = DomainMonetObject.parse(TDomainType.CHARGE_SOCKET, monetChargeIPDomain, true);
                if(monetDomainObject != null){
                    mDomainMonetObjectChargeArrayList.add(monetDomainObject);
                }
            }
        }


    }

    /**
     * Rebuilds the free and charge API pools. Each IP entry gets an extra "host:port" argument:
     * the host comes from the named list and the port from the IP entry itself.
     */
    private void updateApiDomainPool(String apiFreeMultipleSSL, String apiIPFreeMultipleSSL, String apiChargeMultipleSSL, String apiIPChargeMultipleSSL){
        String freeDomain = "";

        mDomainApiObjectFreeArrayList.clear();
        mDomainApiObjectChargeArrayList.clear();
        String[] apiFreeDomains = apiFreeMultipleSSL.split(";");

        // host of the last configured domain, used as the host name for the IP entries
        for(String apiFreeDomain:apiFreeDomains){
            // Each pass overwrites freeDomain, so only the host of the last named entry survives.
            // If the list ends with a URL whose host is H, freeDomain is H.
            freeDomain = Uri.parse(apiFreeDomain).getHost();
        }

        for(String apiFreeDomain:apiFreeDomains){
            DomainApiObject domainApiObject = DomainApiObject.parse(TDomainType.FREE_HTTP, apiFreeDomain, false, "");
            if(domainApiObject != null){
                mDomainApiObjectFreeArrayList.add(domainApiObject);
            }
        }
        if(!Util.isNullOrEmpty(apiIPFreeMultipleSSL)){
            String tmpFreeDomain;
            String[] apiFreeDomains2 = apiIPFreeMultipleSSL.split(";");
            for(String apiFreeDomain2:apiFreeDomains2){
                tmpFreeDomain = apiFreeDomain2;
                // Uri.getPort returns -1 when the entry has no explicit port. With host H, an
                // entry on port 443 yields "H:443", and one without a port yields "H:-1".
                int nPort = Uri.parse(tmpFreeDomain).getPort();
                // Named entries were added first, so every free IP entry follows them in the pool.
                DomainApiObject domainApiObject = DomainApiObject.parse(TDomainType.FREE_HTTP, apiFreeDomain2, true, freeDomain+":"+nPort);
                if(domainApiObject != null){
                    mDomainApiObjectFreeArrayList.add(domainApiObject);
                }
            }
        }

        String chargeDomain = "";

        String[] apiChargeDomains = apiChargeMultipleSSL.split(";");
        for(String apiChargeDomain:apiChargeDomains){
            // Taken from the charge list alone, so the charge IP entries get the host of the last
            // charge entry, not the free host.
            chargeDomain = Uri.parse(apiChargeDomain).getHost();
        }

        for(String apiChargeDomain:apiChargeDomains){
            DomainApiObject domainApiObject = DomainApiObject.parse(TDomainType.CHARGE_HTTP, apiChargeDomain, false, "");
            if(domainApiObject != null){
                mDomainApiObjectChargeArrayList.add(domainApiObject);
            }
        }

        if(!Util.isNullOrEmpty(apiIPChargeMultipleSSL)){
            String[] apiChargeDomains2 = apiIPChargeMultipleSSL.split(";");
            String tmpChargeDomain;

            for(String apiChargeDomain2:apiChargeDomains2){
                tmpChargeDomain = apiChargeDomain2;
                int nPort = Uri.parse(tmpChargeDomain).getPort();
                // Same host-plus-port argument as the free IP entries, using chargeDomain.
                DomainApiObject domainApiObject = DomainApiObject.parse(TDomainType.CHARGE_HTTP, apiChargeDomain2, true, chargeDomain+":"+nPort);
                if(domainApiObject != null){
                    mDomainApiObjectChargeArrayList.add(domainApiObject);
                }
            }
        }
    }

    /**
     * Uses the same scheme as updateApiDomainPool for the single system-config pool: named entries
     * parsed first, then IP entries carrying the last named host and their own port.
     */
    private void updateApiSystemConfigDomainPool(String apiMultipleSSL, String apiIPMultipleSSL){
        String domain = "";

        mDomainSystemConfigObjectArrayList.clear();
        String[] apiDomains = apiMultipleSSL.split(";");

        for(String apiDomain:apiDomains){
            // Only the last entry's host is kept. For a list "U1;U2", the IP entries get U2's
            // host.
            domain = Uri.parse(apiDomain).getHost();
        }

        for(String apiDomain:apiDomains){
            DomainApiObject domainApiObject = DomainApiObject.parse(TDomainType.SYSTEM_CONFIG_HTTP, apiDomain, false, "");
            if(domainApiObject != null){
                mDomainSystemConfigObjectArrayList.add(domainApiObject);
            }
        }

        if(!Util.isNullOrEmpty(apiIPMultipleSSL)){
            String[] apiDomains2 = apiIPMultipleSSL.split(";");
            String tmpDomain2;

            for(String apiDomain2: apiDomains2){
                tmpDomain2 = apiDomain2;
                int nPort = Uri.parse(tmpDomain2).getPort();
                // true marks an IP entry, whose extra argument is "domain:port", as in the API
                // pools above.
                DomainApiObject domainApiObject = DomainApiObject.parse(TDomainType.SYSTEM_CONFIG_HTTP, apiDomain2, true, domain+":"+nPort);
                if(domainApiObject != null){
                    mDomainSystemConfigObjectArrayList.add(domainApiObject);
                }
            }
        }
    }
}
