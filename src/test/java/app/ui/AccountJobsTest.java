/*
 * Drives the main menu's account entries: the log-in and register forms, quick log-in from saved
 * settings, password change and the sound toggle. Each test starts back at the main menu.
 * GameHarness starts the server only once per run, so its passwords map persists between tests,
 * and each test therefore uses its own account name.
 */
package app.ui;

import static app.ui.GameHarness.DOWN;
import static app.ui.GameHarness.FIRE;
import static app.ui.GameHarness.RIGHT_SOFT;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Display;

import org.junit.Before;
import org.junit.Test;

/** The main menu's account jobs, each from the main menu, against the stand-in server. */
public class AccountJobsTest {
    /**
     * These are names of ScreenController's TextField fields, which GameHarness.confirm fills by
     * reflection, in the same order as the values passed with them.
     */
    static final String[] REGISTER_FIELDS = {"accountField", "passwordField", "confirmField"};
    static final String[] LOGIN_FIELDS = {"accountField", "passwordField"};

    @Before
    public void toMainMenu() throws Exception {
        GameHarness.start();
        GameHarness.toMainMenu();
    }

    @Test
    public void menuItemsOpenTheLogInAndRegisterForms() throws Exception {
        // Painter.score is set directly to fix where the menu starts. From 0, one DOWN and FIRE
        // open form mode 1 (log-in); from 2, FIRE alone opens mode 0 (register).
        Painter.score = 0;
        GameHarness.key(DOWN);
        GameHarness.key(FIRE);
        assertEquals(1, GameScreen.instance.inputManager.mode);
        assertTrue(Display.getDisplay(GameScreen.midlet).getCurrent() == ScreenController.form);
        GameHarness.toMainMenu();
        Painter.score = 2;
        GameHarness.key(FIRE);
        assertEquals(0, GameScreen.instance.inputManager.mode);
    }

    @Test
    public void registerThenTheTakenNameIsRefused() throws Exception {
        GameHarness.submitForm(0, REGISTER_FIELDS, new String[] {"carol01", "secret1", "secret1"});
        assertTrue(GameHarness.dialogSays("Account carol01 registered"));
        // After a successful registration, the program opens the log-in form (mode 1) by itself.
        assertEquals("the log-in form comes next", 1, GameScreen.instance.inputManager.mode);
        GameHarness.toMainMenu();
        // The same name again is refused, and the register form stays open.
        GameHarness.submitForm(0, REGISTER_FIELDS, new String[] {"carol01", "secret1", "secret1"});
        assertTrue(GameHarness.dialogSays("Account carol01 is taken"));
        assertEquals(0, GameScreen.instance.inputManager.mode);
    }

    @Test
    public void registerFormRefusesMismatchedPasswordsWithoutSending() throws Exception {
        GameHarness.submitForm(0, REGISTER_FIELDS, new String[] {"dave001", "secret1", "secret2"});
        // Nothing is expected to happen here, so the test waits a fixed time and then checks that
        // no dialog opened and that the server never saw the account.
        Thread.sleep(300);
        assertFalse(GameScreen.dialogOpen);
        assertFalse(GameHarness.server.passwords.containsKey("dave001"));
    }

    @Test
    public void logInLeadsToTheServerListAndAWrongPasswordIsAnswered() throws Exception {
        GameHarness.server.passwords.put("erin001", "secret1");
        GameHarness.submitForm(1, LOGIN_FIELDS, new String[] {"erin001", "wrong11"});
        assertTrue(GameHarness.dialogSays("Wrong account or password"));
        // The wrong-password reply has to end the loading screen as well as show the dialog.
        assertFalse("the loading screen ends", Scene.entering);
        GameHarness.toMainMenu();
        GameHarness.submitForm(1, LOGIN_FIELDS, new String[] {"erin001", "secret1"});
        // State 21 is the list screen whose current item is the server choice.
        assertTrue(GameHarness.inState(21));
        assertEquals("Chọn máy chủ", GameScreen.instance.menuScreen.currentItem().name);
    }

    @Test
    public void quickLogInUsesTheSavedAccount() throws Exception {
        GameHarness.server.passwords.put("fay0001", "secret1");
        SaveSettings.playerName = "fay0001";
        SaveSettings.accountId = "secret1";
        // The account is written to the record store and then blanked in memory. The FIRE press
        // can only log in if quick log-in reads it back from storage, which the last assertion
        // proves.
        SaveSettings.savePlayer();
        SaveSettings.playerName = "";
        SaveSettings.accountId = "";
        Painter.score = 0;
        GameHarness.key(FIRE);
        assertTrue(GameHarness.inState(21));
        assertEquals("fay0001", SaveSettings.playerName);
    }

    @Test
    public void changePasswordReachesTheServer() throws Exception {
        GameHarness.server.passwords.put("gus0001", "secret1");
        GameHarness.submitForm(2, new String[] {"accountField", "passwordField", "newPasswordField", "confirmField"},
                new String[] {"gus0001", "secret1", "secret2", "secret2"});
        assertTrue(GameHarness.dialogSays("Password changed"));
        assertEquals("secret2", GameHarness.server.passwords.get("gus0001"));
    }

    @Test
    public void rightSoftKeyTogglesSound() throws Exception {
        int before = SaveSettings.getPermission(7);
        GameHarness.key(RIGHT_SOFT);
        // Permission 7 flips between 0 and 1, so the expected value is 1 - before: 0 becomes 1 and
        // 1 becomes 0.
        assertEquals(1 - before, SaveSettings.getPermission(7));
    }
}
