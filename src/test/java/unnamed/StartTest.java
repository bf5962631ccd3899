/*
 * Checks that a first start shows the splash screen with only Exit, Register and Login.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static unnamed.Phone.*;

import org.junit.Test;

public class StartTest {
	@Test
	public void firstStartShowsSplashWithRegisterAndLogin() throws Exception {
		start();
		await("SplashCanvas");
		assertEquals("Exit,Register,Login,", labels(screen()));
	}
}
