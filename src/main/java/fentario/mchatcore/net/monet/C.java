/*
 * Protocol constants for the monet layer, grouped by kind: system message ids, packet length
 * bounds, protocol version and device type.
 */
package fentario.mchatcore.net.monet;

public class C {

	public static final int NO_DATA_SLEEP_TIME = 50; // thread sleep time when there is no data

	/**
	 * System message ids; 1 and 3 to 5 are written in hex, 41 to 43 in decimal.
	 */
	public static final class SYS_MESSAGE_ID {
        public static final int MESSAGE_PING_PONG = 0x00000001;
        public static final int MESSAGE_LOGIN = 0x00000003;
        public static final int MESSAGE_LOGIN_RESULT = 0x00000004;
        public static final int MESSAGE_CLOSE_CONNECTION = 0x00000005;
        public static final int MESSAGE_KICK_SUB = 41;
        public static final int MESSAGE_KICK_UN_SUB = 42;
        public static final int MESSAGE_PUSH_TO_UPDATE_CONFIG = 43;
    }


	public static final class PACKET_LENGTH {
		/**
		 * 5 × 1024 × 1024 = 5,242,880 bytes.
		 */
		public static final int MAX_LENGTH = 1024 * 1024 * 5; // max packet length should be 5M
		public static final int MIN_LENGTH = 13;
	}

	public static final class PROTOCOL_VERSION {
        public static final int NORMAL_LOGIN = 0x00000001;
	}

	public static final class DEVICE_TYPE {
		public static final int DEVICE_MOBILE = 0;
	}
}
