package fentario.mchatcore.net.monet.fun2;

import com.fentario.proto.group.info.SERVICE_NAME;

/**
 * Maps each service this client calls to the name string put in the request head's name field.
 * Each name is the constant name of the matching generated protobuf enum, so it follows that
 * enum's identifier. parseValue maps a name string back to its constant.
 */
public enum TMonetServiceName {
    SERVICE_GROUP_INFO(SERVICE_NAME.GROUP_INFO.name()),
    SERVICE_GROUP_MEMBER(com.fentario.proto.group.member.SERVICE_NAME.GROUP_MEMBER.name()),
    SERVICE_GROUP_NOTIFY_MSG(com.fentario.proto.group.notify.msg.SERVICE_NAME.GROUP_NOTIFY_MSG.name()),
    SERVICE_GROUP_NOTIFY_CENTER(com.fentario.proto.group.notify.center.SERVICE_NAME.GROUP_NOTIFY_CENTER.name()),
    SERVICE_GROUP_MSG(com.fentario.proto.group.msg.SERVICE_NAME.GROUP_MSG.name()),
    SERVICE_GROUP_GALLERY(com.fentario.proto.group.gallery.SERVICE_NAME.GROUP_GALLERY.name()),
    SERVICE_RANDOM_CHAT(com.fentario.proto.rchat_session.SERVICE_NAME.RCHAT_SESSION.name()),
    SERVICE_RANDOM_CHAT_NOTIFY(com.fentario.proto.rchat_session_notify.SERVICE_NAME.RCHAT_SESSION_NOTIFY.name()),
    SERVICE_UN_KNOW("unknow"),;

    private String mServiceName = "";
    TMonetServiceName(String name) {
        this.mServiceName = name;
    }

    public String getValue() {
        return mServiceName;
    }

    public static TMonetServiceName parseValue(String serviceName) {
        TMonetServiceName[] eServiceNames = TMonetServiceName.values();
        for (TMonetServiceName temp:eServiceNames) {
            if(temp.getValue().equals(serviceName)){
                return temp;
            }
        }
        // Reached when no constant's name equals the input, including a null input, since
        // equals(null) is false for every constant.
        return SERVICE_UN_KNOW;
    }
}
