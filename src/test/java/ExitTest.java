import static org.junit.Assert.*;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Vector;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.MicroEmulator;

/**
 * The last title items end the MIDlet. Ending it would end the game the other tests share, so
 * this class runs in a JVM of its own (pom.xml, execution exit-test). The device is watched through
 * MIDletBridge: what the MIDlet asks of it is recorded, the requests to end it are not passed on.
 */
public class ExitTest {
	@Test
	public void communityEntryAndExitEndTheMidlet() {
		// as "Community: true" in the JAD; GameConfig.load keeps it when the JAD has no such line
		GameConfig.communityEnabled = true;
		// The flag must be set before this first start, which builds mainMenuItems with the 社区
		// item.
		GameScreen gs = Game.start();
		assertArrayEquals(new String[] {"开始游戏", "声音:    ", "游戏帮助", "关于游戏", "社区", "退出游戏"},
				GameScreen.mainMenuItems);

		// Records platformRequest by its URL and notifyDestroyed by name, in the order the MIDlet
		// makes the calls.
		final Vector calls = new Vector();
		final MicroEmulator device = MIDletBridge.getMicroEmulator();
		MIDletBridge.setMicroEmulator((MicroEmulator) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class[] {MicroEmulator.class}, new InvocationHandler() {
					public Object invoke(Object p, Method m, Object[] a) throws Throwable {
						String name = m.getName();
						if (name.equals("notifyDestroyed") || name.equals("platformRequest")) {
							calls.addElement(name.equals("platformRequest") ? a[0] : name);
						}
						// These two calls are swallowed so the JVM and the device stay up; every
						// other call reaches the real device.
						if (name.equals("notifyDestroyed") || name.equals("destroyMIDletContext")) {
							return null;
						}
						return m.invoke(device, a);
					}
				}));

		// the community entry, second to last, with an exit address set: opens it, then ends
		GameConfig.customExit = true;
		GameConfig.exitTarget = "http://127.0.0.1/more";
		// Four downs from 开始游戏 reach 社区, the fifth of six items.
		for (int i = 0; i < 4; i++) {
			Game.key(2);
		}
		Game.key(5);
		assertEquals("[http://127.0.0.1/more, notifyDestroyed]", calls.toString());

		// 退出游戏: the game loop stops and the MIDlet ends
		calls.removeAllElements();
		// One more down, from 社区 to 退出游戏.
		Game.key(2);
		Game.key(5);
		assertEquals(-1, GameScreen.screenState);
		// frameTick must not move in half a second once the loop has stopped.
		int tick = GameScreen.frameTick;
		Game.sleep(500);
		assertEquals("the game loop has stopped", tick, GameScreen.frameTick);
		assertEquals("[notifyDestroyed]", calls.toString());
	}
}
