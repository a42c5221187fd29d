/*
 * A stand-in for the camera device library vstc2.nativecaller.NativeCaller (a native library that
 * can't be had here). It is not that library: it keeps a few cameras' state in memory, from a small
 * seed that matches the server stand-in's cameras, and answers the app's calls on its own thread by
 * calling com.braritra.bin.jiaju.BridgeService back, as the native library would. Only the calls the
 * app makes. The init string is taken as it is and never decoded.
 */
package vstc2.nativecaller;

import com.braritra.bin.jiaju.BridgeService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

public class NativeCaller {

	static final int KUAN = 160, GAO = 120;//画面大小

	static class SheXiangJi {
		String did, pwd;
		boolean zaixian, lianjie;
		int bufang;//1 布防, -1 撤防
		int yanse;//画面底色
		int zhen;
		List<ChuanGanQi> list = new ArrayList<ChuanGanQi>();
		ScheduledFuture<?> zhibo;

		SheXiangJi(String did, String pwd, boolean zaixian, int bufang, int yanse) {
			this.did = did;
			this.pwd = pwd;
			this.zaixian = zaixian;
			this.bufang = bufang;
			this.yanse = yanse;
		}

		void tianJia(String name, int type) {
			int index = list.isEmpty() ? 1 : list.get(list.size() - 1).index + 1;
			list.add(new ChuanGanQi(name, type, index));
		}
	}

	static class ChuanGanQi {
		String name;
		int type, index;

		ChuanGanQi(String name, int type, int index) {
			this.name = name;
			this.type = type;
			this.index = index;
		}
	}

	static final Map<String, SheXiangJi> sheXiangJi = new HashMap<String, SheXiangJi>();
	static final ScheduledExecutorService xianCheng = Executors.newSingleThreadScheduledExecutor(new ThreadFactory() {
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "NativeCaller");
			t.setDaemon(true);
			return t;
		}
	});

	static {
		zhongZi();
	}

	//种子：与服务器替身的摄像机一致
	static void zhongZi() {
		for (SheXiangJi s : sheXiangJi.values()) {
			if (s.zhibo != null) s.zhibo.cancel(false);
		}
		sheXiangJi.clear();
		SheXiangJi s = new SheXiangJi("VSTA100001ABCDE", "888888", true, -1, 0xff2060c0);
		s.tianJia("前门", 1);
		s.tianJia("后门", 1);
		s.tianJia("厨房烟感", 3);
		s.tianJia("厨房气感", 4);
		sheXiangJi.put(s.did, s);
		s = new SheXiangJi("VSTA100002FGHIJ", "666666", true, 1, 0xff20a060);
		s.tianJia("大门门磁", 1);
		sheXiangJi.put(s.did, s);
		s = new SheXiangJi("VSTA100003KLMNO", "555555", true, -1, 0xffc06020);//服务器上还未添加的一台
		sheXiangJi.put(s.did, s);
	}

	//库的初始化：串原样收下，不解读；摄像机的状态留在摄像机里
	public static void PPPPInitialOther(String svr) {
	}

	//连接摄像机：报告连接状态，连上后报告布防状态
	public static void StartPPPP(final String did, final String user, final String pwd) {
		xianCheng.execute(new Runnable() {
			public void run() {
				BridgeService.lianJie(did, BridgeService.LIANJIEZHONG);
				SheXiangJi s = sheXiangJi.get(did);
				if (s == null || !s.zaixian) {
					BridgeService.lianJie(did, BridgeService.LIXIAN);
				} else if (!"admin".equals(user) || !s.pwd.equals(pwd)) {
					s.lianjie = false;
					BridgeService.lianJie(did, BridgeService.MIMACUO);
				} else {
					s.lianjie = true;
					BridgeService.lianJie(did, BridgeService.ZAIXIAN);
					BridgeService.buFang(did, s.bufang);
				}
			}
		});
	}

	//cgi 命令：set_sensorstatus.cgi（cmd=0 布防，cmd=1 撤防），get_sensorlist.cgi，del_sensor.cgi
	public static void TransferMessage(final String did, final String msg, int type) {
		xianCheng.execute(new Runnable() {
			public void run() {
				SheXiangJi s = sheXiangJi.get(did);
				if (s == null || !s.lianjie) return;
				Map<String, String> canshu = new HashMap<String, String>();
				for (String kv : msg.substring(msg.indexOf('?') + 1).split("&")) {
					int i = kv.indexOf('=');
					if (i > 0) canshu.put(kv.substring(0, i), kv.substring(i + 1));
				}
				if (!s.pwd.equals(canshu.get("loginpas"))) {
					BridgeService.lianJie(did, BridgeService.MIMACUO);
				} else if (msg.startsWith("set_sensorstatus.cgi")) {
					s.bufang = "0".equals(canshu.get("cmd")) ? 1 : -1;
					BridgeService.buFang(did, s.bufang);
				} else if (msg.startsWith("get_sensorlist.cgi")) {
					for (ChuanGanQi c : s.list) {
						BridgeService.chuanGanQi(did, c.name, c.index, 0, 0, c.type, 1, 0, c.index);
					}
				} else if (msg.startsWith("del_sensor.cgi")) {
					for (int i = 0; i < s.list.size(); i++) {
						if (String.valueOf(s.list.get(i).index).equals(canshu.get("sensorid"))) {
							s.list.remove(i);
							break;
						}
					}
				}
			}
		});
	}

	//实时画面：每 200 毫秒一帧 RGB（底色上一条移动的白条）
	public static void StartPPPPLivestream(final String did, int streamid) {
		xianCheng.execute(new Runnable() {
			public void run() {
				final SheXiangJi s = sheXiangJi.get(did);
				if (s == null || !s.lianjie || s.zhibo != null) return;
				// Unlike the device library, which streams a real camera's video, this stub draws
				// each frame itself: a 160×120 RGB image in the camera's seed colour with an 8-row
				// white band that moves down 4 rows per frame and wraps at row 120. For example,
				// frame 31 starts the band at 124 % 120 = row 4.
				s.zhibo = xianCheng.scheduleAtFixedRate(new Runnable() {
					public void run() {
						byte[] data = new byte[KUAN * GAO * 3];
						int tiao = (s.zhen++ * 4) % GAO;
						for (int i = 0; i < KUAN * GAO; i++) {
							int y = i / KUAN;
							int c = y >= tiao && y < tiao + 8 ? 0xffffffff : s.yanse;
							data[i * 3] = (byte) (c >> 16);
							data[i * 3 + 1] = (byte) (c >> 8);
							data[i * 3 + 2] = (byte) c;
						}
						BridgeService.shiPin(did, data, data.length, KUAN, GAO);
					}
				}, 0, 200, TimeUnit.MILLISECONDS);
			}
		});
	}

	public static void StopPPPPLivestream(final String did) {
		xianCheng.execute(new Runnable() {
			public void run() {
				SheXiangJi s = sheXiangJi.get(did);
				if (s != null && s.zhibo != null) {
					s.zhibo.cancel(false);
					s.zhibo = null;
				}
			}
		});
	}
}
