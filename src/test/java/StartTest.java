import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StartTest {
    /** Job 1: the splash, the title, a key, the main menu. */
    @Test
    public void splashTitleThenMainMenu() throws Exception {
        gs60cpd host = Phone.start();
        Phone.waitFor(new Phone.Check() {
            public Object get() {
                return Phone.host.assets.result == GameController.TITLE && Phone.host.nextState == 0 ? "" : null;
            }
        });
        Phone.key(-5);
        Phone.waitScreen(MenuList.class);
        assertEquals(GameController.MAIN, host.assets.result);
    }
}
