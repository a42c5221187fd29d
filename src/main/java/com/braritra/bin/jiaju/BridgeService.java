/*
 * Routes camera-library callbacks to screens: each of three static fields holds at most one
 * listener, a setter replaces it (null removes it), and each static dispatch method forwards its
 * arguments to the current listener or drops them when none is set. ShouYeFragment registers for
 * connection and arming states, and ShiPinActivity for frames while it is started.
 */
package com.braritra.bin.jiaju;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * 摄像机库的回调：库在自己的线程上调用这里的静态方法，这里交给登记的页面
 */
public class BridgeService extends Service {
	//连接状态
	public static final int LIANJIEZHONG = 0, ZAIXIAN = 1, MIMACUO = 2, LIXIAN = 3;

	/**
	 * Read by the dispatch methods on the library's thread and written by setters from the pages,
	 * so each dispatch copies it to a local first; the null check and the call then see the same
	 * listener even if it is swapped in between.
	 */
	private static IpcamClientInterface ipcamClientInterface;
	private static SensorInterface sensorInterface;
	private static PlayInterface playInterface;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	public static void setIpcamClientInterface(IpcamClientInterface i) {
		ipcamClientInterface = i;
	}

	public static void setSensorInterface(SensorInterface i) {
		sensorInterface = i;
	}

	public static void setPlayInterface(PlayInterface i) {
		playInterface = i;
	}

	//连接状态
	public static void lianJie(String did, int zt) {
		IpcamClientInterface i = ipcamClientInterface;
		if (i != null) i.lianJie(did, zt);
	}

	//布防状态：1 布防，-1 撤防
	public static void buFang(String did, int zt) {
		IpcamClientInterface i = ipcamClientInterface;
		if (i != null) i.buFang(did, zt);
	}

	//传感器列表，每个传感器一次
	public static void chuanGanQi(String did, String name, int sensorid1, int sensorid2, int sensorid3,
			int sensortype, int sensorstatus, int presetid, int index) {
		SensorInterface i = sensorInterface;
		if (i != null) i.chuanGanQi(did, name, sensorid1, sensorid2, sensorid3, sensortype, sensorstatus, presetid, index);
	}

	//实时画面，一帧 RGB
	public static void shiPin(String did, byte[] data, int len, int width, int height) {
		PlayInterface i = playInterface;
		if (i != null) i.shiPin(did, data, len, width, height);
	}

	public interface IpcamClientInterface {
		void lianJie(String did, int zt);

		void buFang(String did, int zt);
	}

	public interface SensorInterface {
		void chuanGanQi(String did, String name, int sensorid1, int sensorid2, int sensorid3,
				int sensortype, int sensorstatus, int presetid, int index);
	}

	public interface PlayInterface {
		void shiPin(String did, byte[] data, int len, int width, int height);
	}
}
