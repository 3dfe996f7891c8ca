/*
 * Relays airdrop results from the network layer to observers and sends the packets that enter and
 * leave airdrop. Each handle method wraps its values in an Object array and notifies observers
 * under its own event type. The enter and leave methods build a packet, clear reSend and pass it
 * to MonetService. getInstance creates the shared instance lazily on its first call.
 */
package fentario.mchatcore.ui.airdrop;

import fentario.mchatcore.logic.EventType;
import fentario.mchatcore.model.contact.MonetPeer2;
import fentario.mchatcore.model.monet.MonetPacket;
import fentario.mchatcore.net.monet.MonetService;
import fentario.mchatcore.net.monet.fun1.MoAirdropPayload;
import fentario.mchatcore.observer.FentarioObservable;

/**
 * 空投功能控制器
 *
 */
public class AirdropController extends FentarioObservable
{
	private static AirdropController gInstance = null;

	/**
	 * @return the gInstance
	 */
	public static AirdropController getInstance()
	{
		if (gInstance == null)
		{
			gInstance = new AirdropController();
		}

		return gInstance;
	}

	public AirdropController()
	{
	}

	/** 处理通过GPS进入空投的结果 */
	public void handleEnterAirdropByGPSLocation(int ret, int enterAirdropError)
	{
		// Observers read the array by position: first the result code, then the enter error.
		notify(EventType.ID_ENTER_AIRDROP_BY_GPS_LOCATION, new Object[] { Integer.valueOf(ret), Integer.valueOf(enterAirdropError) });
	}

	/** 处理基站信息 */
	public void handleEnterAirdropByCellLocation(int ret, int enterAirdropError)
	{
		notify(EventType.ID_ENTER_AIRDROP_BY_CELL_LOCATION, new Object[] { Integer.valueOf(ret), Integer.valueOf(enterAirdropError) });
	}

	/** 处理有用户上线信息 */
	public void handleOnUserEnterAirdrop(MonetPeer2 monetPeer2)
	{
		notify(EventType.ID_ON_USER_ENTER_AIRDROP, new Object[] { monetPeer2 });
	}

	/** 处理用户下线 */
	public void handleOnUserLeftAirdrop(int monetPeerId)
	{
		// The id is boxed, so observers must cast the element to Integer.
		notify(EventType.ID_ON_USER_LEAVE_AIRDROP, new Object[] { Integer.valueOf(monetPeerId) });
	}

	/************************************************ 基本事件 *******************************************/

	/**
	 * 通过GPS地址进入空投模式
	 */
	public void enterAirDropByGPSLocation(String isocode ,String provinceCode, String cityCode)
	{
		MonetPacket packet = MoAirdropPayload.enterAirDropByGPSLoaction(isocode,provinceCode,cityCode);
		packet.reSend = false;
		MonetService.sendPacket(packet);
	}

	/**
	 * 离开空投聊天模式
	 */
	public void leaveAirdrop()
	{
		MonetPacket packet = MoAirdropPayload.leaveAirdrop();
		packet.reSend = false;
		MonetService.sendPacket(packet);
	}
}
