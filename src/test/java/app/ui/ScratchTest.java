package app.ui;
import org.junit.Test;
public class ScratchTest {
  static String st() { return "state " + GameScreen.gameState + " dialog " + GameScreen.dialogOpen + " lines " + java.util.Arrays.toString(GameScreen.instance.dialogLines) + " entering " + Scene.entering + " waiting " + GameScreen.waiting; }
  @Test public void boot() throws Exception {
    GameHarness.start();
    GameHarness.submitForm(0, new String[]{"accountField","passwordField","confirmField"}, new String[]{"alice1","pw1234","pw1234"});
    GameHarness.waitFor(new GameHarness.Condition(){ public boolean holds(){ return GameScreen.dialogOpen; }});
    System.out.println(st());
    GameHarness.key(131072);
    System.out.println(st() + " form " + GameScreen.instance.inputManager.mode);
    GameHarness.confirm(GameScreen.instance.inputManager, new String[0], new String[0]);
    GameHarness.waitFor(new GameHarness.Condition(){ public boolean holds(){ return GameScreen.gameState == 21; }});
    Thread.sleep(300);
    System.out.println(st());
    Menu page = GameScreen.instance.menuScreen.currentItem();
    System.out.println("page kind " + page.kind + " items " + page.items.size() + " alt " + page.altItems.size() + " sel " + page.selectedIndex);
    GameHarness.key(262144);
    Thread.sleep(1500);
    System.out.println(st() + " roles " + java.util.Arrays.toString(GameScreen.instance.roleNames) + " score " + Painter.score);
    GameHarness.key(131072);
    System.out.println(st());
    GameHarness.submitForm(3, new String[]{"accountField"}, new String[]{"Hero1"});
    System.out.println(st() + " input " + GameScreen.instance.inputText);
    Thread.sleep(1500);
    System.out.println(st() + " roles " + java.util.Arrays.toString(GameScreen.instance.roleNames));
    Painter.score = 0;
    GameHarness.key(131072);
    GameHarness.key(131072);
    Thread.sleep(3000);
    System.out.println(st() + " inGame " + GameScreen.inGame + " map " + GameScreen.currentMap + " w " + GameScreen.map.mapWidth + " player " + GameScreen.player.posX + "," + GameScreen.player.posY);
    GameHarness.key(65536); GameHarness.key(65536); GameHarness.key(65536);
    Thread.sleep(2000);
    System.out.println(st() + " inGame " + GameScreen.inGame + " player " + GameScreen.player.posX + "," + GameScreen.player.posY);
    javax.microedition.lcdui.Image img = javax.microedition.lcdui.Image.createImage(240, 320);
    try { GameScreen.instance.PAINT(img.getGraphics()); } catch (Throwable t) { t.printStackTrace(System.out); }
  }
}
