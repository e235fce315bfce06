/*
 * Runs the game's main canvas: one object whose run loop advances the world and its timers about
 * every 70 ms, whose PAINT draws the current screen with overlays stacked on top, and whose key
 * and pointer callbacks all funnel into handleKey. The integer gameState drives most of it.
 * enterState sets up each state, handleKey dispatches its keys and PAINT picks its renderer, while
 * static overlay flags take keys ahead of the state in a fixed order. Player choices become text
 * commands such as "S:<code>&<args>" handed to session.a, often after a confirm panel whose code
 * and payload wait in fields until a key resolves them. Static fields are shared with other
 * classes; cinitclone sets their defaults and clears wipes them.
 */
package game.ui;

import b.Static;
import vendor.sdk.account.api.AccountSdk;
import vendor.sdk.account.api.AccountService;
import vendor.sdk.pay.api.core.PayService;
import vendor.sdk.pay.api.core.PaySdk;
import vendor.sdk.pay.api.ui.InputBridge;

import java.io.ByteArrayOutputStream;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.io.Connection;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import lib.Canvas;

/**
 * Implements Runnable so the screen itself is the body of gameThread; the constructor creates that
 * thread but does not start it, and run keeps looping only while the executing thread is
 * gameThread.
 */
public final class GameScreen extends Canvas implements ProfessionData, Runnable {
    public static boolean musicOn;
    public static int clientCode;
    public static int versionCode;
    public static String versionName;
    public static int baseSize;
    /**
     * When non-empty at exit, run passes it to midlet.a just before notifyDestroyed; cinitclone
     * starts it empty.
     */
    public static String exitUrl;
    /**
     * The constructor starts in state 25 only when Util.a(splashId, "") is false and the image
     * named from GameMIDlet.a, "s" and this id loads; otherwise it starts in state 0.
     */
    public static String splashId;
    public static boolean extraFlag;
    /**
     * Defaults are 240 x 320 from cinitclone; dialog and hint widths switch to fixed pixel values
     * once screenWidth reaches 400.
     */
    public static int screenWidth;
    public static int screenHeight;
    /**
     * Used by the constructor, reconnect and reconnectPrimary; enterState(1) calls
     * reconnectPrimary when session.g no longer equals it, and reconnectSecondary uses
     * altServerAddress instead.
     */
    public static String serverAddress;
    public static String altServerAddress;
    public static byte[] rawData;
    public static String[] textTable;
    /**
     * Created in cinitclone, so it exists before any screen instance; PAINT hands nearly all
     * per-state drawing to its methods.
     */
    public static BubbleRenderer renderer;
    /**
     * menuPanel, chat and menuScreen are created by run's staged loading (steps 5, 7 and 0) and
     * are null before that sequence reaches them.
     */
    public MenuPanel menuPanel;
    public ChatManager chat;
    public MenuScreen2 menuScreen;
    public static byte charWidth;
    public static byte fontHeight;
    /**
     * Side length drawEntries uses for the collectible hit box and marker offset; 16 by default.
     */
    public static byte tileSize;
    public static boolean spareFlag;
    public static boolean optionFlag;
    public byte spareByte = 0;
    /**
     * Minimum milliseconds per loop in run; the constructor sets 70, the same 70 that toFrames and
     * toSeconds divide by.
     */
    static byte frameDelay;
    /**
     * When true, run measures elapsed time through Calendar instead of System.currentTimeMillis;
     * the fps figure always uses currentTimeMillis.
     */
    boolean useCalendarTime = false;
    byte spareState = 0;
    /**
     * While true, handleKey drops keys after its early cleanups, run counts LoadingState.a up
     * every tick, and PAINT keeps selectedItem and draws BubbleRenderer.T; PAINT clears the flag
     * itself once that count passes its timeout.
     */
    public static boolean modalOpen;
    /**
     * Set by changeState(23) and by key 2048 in state 4; returnToGame and clearMapData clear it,
     * and handleAction's code 24 returns to the game while it is set.
     */
    public static boolean chatOpen;
    public static boolean quickLogin;
    /**
     * Guards updateWorld and world drawing; enterState(1), enterState(9) and both reconnect
     * helpers clear it.
     */
    public static boolean inGame;
    /**
     * Message panel opened by showMessage; while it is open, keys go to handleMessageKey, except
     * for a type-2 dialog in state 21.
     */
    public static boolean panelOpen;
    /**
     * Choice list opened by showList; keys move dialogIndex, and a confirm replies with
     * pendingCode, pendingId and the chosen row.
     */
    public static boolean listPanelOpen;
    /**
     * When true, handleKey stops after all overlays have had the key, before the per-state
     * dispatch and popup navigation.
     */
    public static boolean inputLocked;
    public static boolean inputOpen;
    /**
     * Changes bag handling: the detail title becomes "Thêm", key 262144 calls chat.d() and key
     * 524288 calls midlet.a(MenuScreen2.b_9).
     */
    public static boolean selectMode;
    public static boolean pendingFlag;
    /**
     * Number-entry overlay from showNumberInput; handleNumberKey clears it on 262144 and on
     * 524288.
     */
    public static boolean listOpen;
    public static boolean miscFlag;
    /**
     * Popup menu from showPopupMenu; it never stays open together with playerMenuOpen, because
     * each show method clears the other flag.
     */
    public static boolean noteOpen;
    /**
     * While set, handleKey only moves noticeIndex or closes the notice, and returns before any
     * other handler sees the key.
     */
    public static boolean noticeOpen;
    /**
     * Detail view from showDetail; on 262144 it either passes detailCommand to session.a or, when
     * detailTitle is set, lets the key fall through so the state handler applies detailTitle as
     * the action.
     */
    public static boolean confirmOpen;
    public static boolean pickerOpen;
    /**
     * Quantity dialog opened by the bag's "Hợp thành" action; it takes every key in handleKey, and
     * its confirm keys send "S:13520&..." built from targetItem, UiState.D and UiState.F.
     */
    public static boolean tradeOpen;
    /**
     * True only while PAINT runs renderer.F() for the trade dialog, so isTouched accepts hits
     * there even though an overlay is open.
     */
    private static boolean overlayTouch;
    public static boolean showEquipTab;
    /**
     * While set, PAINT shows a waiting text and the reconnect helpers keep the contents of
     * session.e and session.d.
     */
    public static boolean testingNetwork;
    public static boolean playerMenuOpen;
    /**
     * Set by the first tap in pointerReleased and reset only by clears; once set, PAINT zeroes
     * touchX and touchY at the end of every frame, so a tap reaches the hit tests of one frame.
     */
    private static boolean touchActive;
    private static boolean unusedToggle;
    public static boolean variantFlag;
    public static boolean drawEnabled;
    /**
     * Screen position of the latest tap; zero in both coordinates means no tap, which isTouched
     * rejects.
     */
    public static int touchX;
    public static int touchY;
    public static int dragX;
    public static int dragY;
    /**
     * Holds a key code made up during a frame rather than a count. PAINT zeroes it at the start,
     * drawing or a vertical swipe may set it, and PAINT passes a non-zero value to handleKey at
     * the end. While it is non-zero, the default isTouched refuses further touches that frame.
     */
    public static int frameCounter;
    /**
     * Incremented once per run loop. It paces the 8-tick render-list rebuild, the 720-tick clock
     * refresh and blink effects; enterState zeroes it for states 0, 1, 13 and 25 so their key
     * delays count from entry.
     */
    public static int tick;
    /**
     * Current screen id. enterState stores it last, but several handlers also assign it directly
     * (24, 21, previousState), which skips enterState's setup for that state.
     */
    public static int gameState;
    /**
     * Saved by composeMail and rememberGameState; key 524288 in state 28 restores it.
     */
    public static int previousState;
    public static Graphics screenGraphics;
    public static GameMIDlet midlet;
    /**
     * Checked on every loop by run, which then calls midlet.e(), clears gameThread, opens exitUrl
     * if any and calls notifyDestroyed; handleMessageKey sets it when an exit dialog is confirmed
     * in state 1.
     */
    protected static boolean exitRequested;
    /**
     * Loop owner for run; once it no longer matches the running thread, including after it is set
     * to null, the loop ends.
     */
    public static Thread gameThread;
    /**
     * Queue of strings that fillPlaceholders takes from the front, one per "/-1" marker.
     */
    public static Vector paramQueue;
    /**
     * Set by the constructor; static helpers such as handleTrainKey and the clearSlots loop bound
     * reach instance fields through it.
     */
    public static GameScreen instance;
    static Image logoImage;
    public static GameClient session;
    static Camera camera;
    /**
     * Local player object created at run's loading step 3; many handlers use it without a null
     * check once the game is running.
     */
    public static ColorMapper player;
    /**
     * RemotePlayer objects keyed by the decimal string of their id (field W); getPlayer adds
     * entries, and updateWorld and drawEntries drop those whose map field Q differs from mapId.
     */
    public static Hashtable players;
    /**
     * Indexed by the id stored in drop-item render entries; getDropItem checks indexes against its
     * length.
     */
    static DropItem[] dropItems;
    public String statusText;
    /**
     * When set while inGame, sendPendingSettings builds one 9104 message, hands it to session.a
     * and clears the flag.
     */
    public static boolean settingsDirty;
    public byte flashTimer;
    public byte mode;
    /**
     * Cursor objects keyed by the decimal string of field a; updateWorld drops entries whose map
     * field d differs from mapId.
     */
    public static Hashtable collectibles;
    /**
     * 1000 divided by the length of the last loop in ms, wait included; at the 70 ms pace this
     * reads 14.
     */
    public static short fps;
    public static byte loginStep;
    static String cachedName;
    /**
     * Set to 5 on each tap and counted down once per tick in run.
     */
    private byte tapTimer;
    /**
     * Tap position with Camera.j and Camera.k added to the screen coordinates.
     */
    private short tapWorldX;
    private short tapWorldY;
    /**
     * Flag and step index for run's staged creation; whenever gameState is not 0 or the flag is
     * false, run resets loadStep to 0.
     */
    public boolean loading = false;
    public byte loadStep = 0;
    /**
     * Set when entering state 5; in that state key 262144 goes back to state 1 while this is true,
     * and 524288 clears it.
     */
    public boolean settingsFromLogin = false;
    boolean spareBool;
    public String[][] menuTable;
    byte spareIndex;
    byte chatPage = 0;
    /**
     * Counted down once per tick in run and never below zero.
     */
    public short cooldown;
    public String[] textLines;
    public String[] titleLines;
    public String[] hintLines;
    /**
     * Confirming a plain (type 0) message while this is non-empty passes "S:1" + this string to
     * session.a and then empties it.
     */
    public String pendingCommand = "";
    /**
     * Row selected in the showList choice list; it wraps at both ends.
     */
    public byte dialogIndex;
    /**
     * Decides how handleMessageKey reads keys: 0 plain, 1 exit confirmation, 2 yes/no that depends
     * on gameState, 3, 4, 6 and 9 replies built from pendingCode, 5 number input, 10 the prompt
     * PAINT raises when player.l() holds, 11 reopen menuScreen.a.
     */
    public byte dialogType = 0;
    public int pendingId;
    public String pendingPayload;
    /**
     * Command code kept without its leading 1, because replies are built as "S:1" + pendingCode;
     * 3465 becomes "S:13465".
     */
    int pendingCode;
    public boolean hintFlag;
    public static byte hintTimer;
    /**
     * Progress bar state: PAINT moves progress up by one per frame toward progressMax, which
     * startProgress sets in frames through toFrames.
     */
    public static short progress;
    public static short progressMax;
    public static short progressStep;
    /**
     * Selects what happens when the bar fills (2, 3 or 4 in PAINT); 0 means no bar, and a bar with
     * action 2 is cancelled by any key or tap.
     */
    public byte progressAction = 0;
    /**
     * Counted down per tick in run. returnToGameThrottled does nothing while it is positive, and
     * PAINT opens the type-10 prompt while it is positive and player.l() holds.
     */
    public short logoutTimer;
    /**
     * Current map id; actors and collectibles whose own map id differs are evicted against it.
     */
    public static int mapId;
    /**
     * Animation state and appearance bytes for drawPreview; enterState(59) fills previewLook 0..2
     * from player.N and 7, 3 and 5 from slotCodes.
     */
    public short[] previewFrame = new short[3];
    public byte[] previewLook = new byte[8];
    /**
     * Emptied by returnToGame.
     */
    public static Vector effects;
    /**
     * Four parallel slot arrays allocated by initSlots and zeroed by clearSlots; slotCount is
     * tested in handleMessageKey before the "S:12904" message.
     */
    int[] slotValues;
    String[] slotTexts;
    byte[] slotTypes;
    short[] slotTimers;
    byte[] slotFlags;
    byte slotCount = 0;
    public String[] mapTexts;
    String[] mapLabels;
    /**
     * Each row holds [0] a cell code turned into a point by camera.a and camera.c, and [1] a
     * radius scaled by GameMIDlet.g / 16; useShortcut refuses skills inside any zone.
     */
    short[][] noMagicZones;
    /**
     * Parallel per-character arrays indexed by UiState.G in state 9; the index equal to
     * characterNames.length selects new-character creation.
     */
    String[] characterNames;
    byte[] characterJobs;
    byte[] characterSexes;
    short[] characterIds;
    /**
     * Checked with ColorMapper.b((byte) 2, ...) when a progress bar with action 3 completes.
     */
    public int absorbTargetId;
    public short markX;
    public short markY;
    public byte markType;
    /**
     * Indexed by UiState.y_2; an id of 0 marks an empty entry that the soul handlers ignore.
     */
    public long[] soulIds;
    public String[] soulNames;
    public boolean[] soulActive;
    public byte[] soulLevels;
    public String[] soulTexts;
    /**
     * Per-soul skill slots; "Lĩnh ngộ" fills the first free slot from index 1, so index 0 is never
     * picked.
     */
    public Item[][] soulSkills;
    public MotionHelper motion;
    /**
     * Sixteen shortcut slots in two banks of eight, chosen by setting 13, allocated at loading
     * step 8; all shortcut arrays are parallel by slot index.
     */
    short[] shortcutIds;
    byte[] shortcutTypes;
    byte[] shortcutIcons;
    byte[] shortcutFlags;
    short[] shortcutMax;
    /**
     * Per-slot cooldowns in ticks, counted down by run.
     */
    short[] shortcutCooldowns;
    byte[] shortcutLevels;
    /**
     * For skills, compared with player.Q * player.P / 25; for any other type, a value of zero or
     * below refuses the use.
     */
    short[] shortcutCosts;
    short[] shortcutTotals;
    /**
     * Set to toFrames(1) = 14 ticks after a skill starts and blocks every skill slot until run
     * counts it down.
     */
    byte globalCooldown = 0;
    byte[] shortcutKinds;
    short[] shortcutExtra;
    public String[] listLines;
    String newCharacterName = "";
    /**
     * Set to 0 on entering state 40. At 1, handleBossKey handles the reward page first, and both
     * its confirm and its close set the page to 2.
     */
    public byte bossPage = 0;
    /**
     * Balances that applyShopAction divides by the item price; currencyType 0 uses gold, 1
     * crystals, 2 silver and 4 points.
     */
    public int gold;
    public int silver;
    public int crystals;
    public int points;
    public int rankValue;
    /**
     * The ones digit is this side's lock, toggled between 0 and 1 in state 35, row 6; the trade
     * action on row 7 needs the whole value to be exactly 11.
     */
    byte tradeLock;
    /**
     * Looked up in players on entering state 35; leaving that state through returnToGame sends a
     * 13101 message with it.
     */
    public int tradePartnerId;
    /**
     * [0] holds the gold amount and [1] the crystal amount entered by number input in state 35.
     */
    int[] tradeAmounts = new int[4];
    public String[] infoLines = new String[16];
    int shopId;
    int currencyType;
    /**
     * PAINT resets it to null at the start of each frame unless modalOpen, so every handler that
     * reads it must allow null.
     */
    public static Item selectedItem;
    /**
     * Three vectors created by the constructor; [0] feeds pickers and forge lists, and [1] and [2]
     * back the extra tabs reached with keys 8 and 16.
     */
    public Vector[] itemLists = new Vector[3];
    public Item targetItem;
    /**
     * Used twice: as the four trade slots (allocated by enterState(35)) and as forge materials,
     * where index 1 holds the optional material.
     */
    public Item[] tradeItems;
    public byte forgeRate;
    /**
     * Extra-material count in forge tab 0 (0..4, capped by tradeItems[1].i) and a 0/1 option in
     * state 60, tab 1.
     */
    public byte forgeOption;
    public int forgeCost;
    public String forgeText = "";
    public String forgeTitle;
    public boolean forgeProtect;
    public short forgeLevel;
    public Item[] forgeMaterials;
    /**
     * Supplies the material code offset from 106 in openForgePicker and seeds previewLook in state
     * 59.
     */
    public byte[] slotCodes;
    /**
     * Crystal price that state 59 checks against crystals before sending the appearance request; 0
     * sends nothing.
     */
    public int cost;
    public Item forgeResult;
    public int forgeCount;
    public String[] forgeLines;
    public Item[] forgeOutputs;
    public int createStep;
    public String[] socketNames;
    /**
     * In forge tab 3 only the row just after the last filled socket (socketCount + 1) can be
     * confirmed, and only when targetItem.h is larger than socketCount.
     */
    public byte socketCount;
    /**
     * Chosen through forge tab 4, row 1; row 2 sends it together with targetItem.
     */
    public Item gemItem;
    public int forgeValue;
    byte tabIndex;
    byte rowIndex;
    byte colIndex;
    byte pageIndex;
    /**
     * [0] holds the string passed to composeMail and [1] a second field blanked for a new draft;
     * mailRefs[0] and [1] identify the mail in 13202 requests, and [2] holds an amount from number
     * entry.
     */
    String[] mailFields;
    int[] mailRefs;
    public byte mailFlag;
    int[] mailCounts = new int[3];
    boolean mailLoaded;
    public int[] baseStats;
    /**
     * In state 30, [0..3] count points added per stat and [4..7] what they cost; handleExchangeKey
     * reuses [0..2] as three counters.
     */
    public short[] pointDeltas;
    public int[] statValues;
    public String statTitle;
    public String statHint;
    /**
     * handleTrainKey compares [4..7] with [0..3] and sends the save request only when some pair
     * differs.
     */
    public short[] trainStats;
    public short trainLevel;
    public byte trainType;
    public byte trainMode;
    public int trainCost;
    public int trainLimit;
    String[] rankNames;
    /**
     * Five bytes allocated on entering state 211; indexes 1..4 are the filter choices sent with
     * 13350.
     */
    byte[] rankFilters;
    String[] pendingArgs;
    short[] rankValues;
    /**
     * When number entry over a message is cancelled, a positive code with args sends "S:1" + code
     * + "&" + pendingArgs[0].
     */
    short pendingCancelCode;
    private static byte tooltipTimer;
    private static String[] tooltipLines;
    private short tooltipX;
    private short tooltipY;
    int inputValue;
    int inputMax;
    String inputPrompt;
    String[] menuOptions;
    /**
     * Target of player-menu actions; a value of zero or below closes the menu on any key.
     */
    private int menuTargetId;
    public int menuIndex;
    /**
     * Animation id that releasePendingAnimation releases; 0 means none is held.
     */
    public int pendingAnimId;
    /**
     * Doubles as an action name: handlers that find confirmOpen or pickerOpen set apply
     * detailTitle as the chosen option.
     */
    public String detailTitle;
    public String detailCommand;
    public Vector pickerItems;
    public byte pickerIndex;
    /**
     * Cursor and size for notice paging; the handlers clamp or wrap noticeIndex against
     * noticeCount - 1.
     */
    byte noticeCount;
    byte noticeIndex;
    private byte previewTick;
    /**
     * Twelve key codes: handleNumberKey treats entries 0..8 as digits 1..9 and code 2 (entry 10)
     * as digit 0, and handleGameKey maps entries 0..7 to shortcut slots.
     */
    public static int[] numberKeys;
    /**
     * Local time as hour * 100 + minute, refreshed when tick % 720 == 10; 14:05 gives 1405.
     */
    static int clockTime;
    public static boolean autoMode;
    private static boolean autoPaused;
    public static int viewX;
    public static int viewY;
    public static int viewW;
    public static int viewH;
    /**
     * Emptied at the start of every PAINT.
     */
    private Vector hitAreas;
    private long paintStart;
    public static int listOffset;
    public static int listCount;
    /**
     * Press position and time from pointerPressed, read by pointerReleased for its tap and swipe
     * tests and set back to 0 after each release.
     */
    private int pressX;
    public int pressY;
    /**
     * Vertical distance dragged from the press point; enterState zeroes it together with the
     * scroll offsets.
     */
    public static int dragDelta;
    public static int scrollX;
    public static int scrollY;
    public static int pickerScroll;
    private long pressTime;
    public static boolean paused;
    private static Painter painter;
    /**
     * Both caches hold images keyed by decimal strings; getIcon stores its fallback image under
     * the key too, so a missing image is not looked up again.
     */
    private static Hashtable labelCache;
    private static Hashtable iconCache;
    /**
     * Animations keyed by decimal id, filled by loadAnimation and emptied by releaseAnimation and
     * clearMapData.
     */
    public static Hashtable animations;
    private PathFinder pathFinder;
    /**
     * Depth-sorted draw lists rebuilt every 8 ticks by updateWorld; entries for actors whose k()
     * holds go to topEntries, which PAINT draws after camera.c().
     */
    private Vector groundEntries;
    private Vector topEntries;

    static {
        // Static.regClass(3) runs first, then cinitclone assigns every static default, once, when
        // the class is initialized.
        Static.regClass(3);
        cinitclone();
    }

    /**
     * Builds the screen and chooses its first state; gameThread is created here but not started,
     * so run does not tick until something starts it.
     */
    public GameScreen(GameMIDlet midlet1) {
        // Gives all three item lists an empty vector so later code can call size() on any of them.
        for (int i1 = 0; i1 < itemLists.length; i1++) {
            itemLists[i1] = new Vector();
        }
        inputPrompt = "";
        pendingAnimId = 0;
        pickerItems = new Vector();
        hitAreas = new Vector();
        groundEntries = new Vector();
        topEntries = new Vector();
        // Published before the calls below, since static helpers reach this object only through
        // instance.
        instance = this;
        midlet = midlet1;
        setFullScreenMode(true);
        AccountService accountService = AccountSdk.a;
        Util.a();
        frameDelay = 70;
        // Connects the session object to serverAddress as set by cinitclone or changed before
        // construction.
        session = new GameClient(serverAddress, 0, clientCode);
        loginStep = 0;
        Settings.c();
        renderer.a();
        // Start state: 13 when AccountSdk.e is set; otherwise 25 when a splash image can be loaded
        // for splashId, else 0. From 25 and 0, a key after 10 ticks moves on to 0 and then to 1.
        changeState(AccountSdk.e ? 13 : (Util.a(splashId, "") || ImageUtils.a(new StringBuffer().append(GameMIDlet.a).append("s").append(splashId).toString()) == null) ? 0 : 25);
        gameThread = new Thread(this);
    }

    /**
     * Clears every forge and material field, with forgeRate back to 100; called on entering state
     * 54 and when returnToGame leaves it.
     */
    private void resetForgeState() {
        tradeItems = null;
        forgeRate = (byte) 100;
        forgeOption = 0;
        forgeCost = 0;
        forgeText = "";
        forgeProtect = false;
        forgeLevel = 0;
        forgeMaterials = null;
        cost = 0;
        forgeResult = null;
        forgeCount = 0;
        forgeLines = null;
        targetItem = null;
        forgeOutputs = null;
        createStep = 0;
        socketNames = null;
        socketCount = 0;
        gemItem = null;
        forgeValue = 0;
    }

    /**
     * Replaces each "/-1" in s1, left to right, with the next string taken off paramQueue, and
     * stops when no marker remains or the queue is empty, so extra markers stay in place. Example:
     * "A /-1 B /-1" with the queue ["x", "7"] gives "A x B 7" and empties the queue.
     */
    public static String fillPlaceholders(String s1) {
        int indexOf = s1.indexOf("/-1");
        while (indexOf != -1 && paramQueue.size() != 0) {
            String s2 = (String) paramQueue.elementAt(0);
            // The next search starts where the inserted text begins, and each used string is
            // removed from the front of the queue.
            indexOf = (s1 = new StringBuffer().append(s1.substring(0, indexOf)).append(s2).append(s1.substring(indexOf + 3)).toString()).indexOf("/-1", indexOf);
            paramQueue.removeElementAt(0);
        }
        return s1;
    }

    /**
     * Releases the animation keyed by pendingAnimId as a decimal string, then zeroes the id so a
     * second call does nothing.
     */
    public final void releasePendingAnimation() {
        if (pendingAnimId > 0) {
            releaseAnimation(new StringBuffer().append(pendingAnimId).toString());
        }
        pendingAnimId = 0;
    }

    public static final void idle() {
    }

    public static void setGameState(int state) {
        gameState = state;
    }

    public static void rememberGameState() {
        previousState = gameState;
    }

    public static final boolean isTouchActive() {
        return (touchActive);
    }

    /**
     * Default hit test: it refuses touches while a made-up key waits in frameCounter or an overlay
     * is open, unless overlayTouch is set.
     */
    public static boolean isTouched(int i1, int i2, int i3, int i4) {
        return isTouched(i1, i2, i3, i4, frameCounter != 0 || isOverlayOpen());
    }

    /**
     * True only when a tap is recorded, touchActive is set and Util.a accepts the rectangle grown
     * by one pixel on every side against a 2 x 2 box at the tap; z1 blocks the test unless
     * overlayTouch is set. Example: a 16 x 16 icon at (10, 20) is tested as (9, 19, 18, 18).
     */
    public static boolean isTouched(int i1, int i2, int i3, int i4, boolean z1) {
        if (!overlayTouch && z1) {
            return false;
        }
        if (touchX <= 0 && touchY <= 0) {
            return false;
        }
        if (!isTouchActive()) {
            return false;
        }
        return Util.a(i1 - 1, i2 - 1, i3 + 2, i4 + 2, touchX, touchY, 2, 2);
    }

    public static void clearTouch() {
        touchX = 0;
        touchY = 0;
        dragX = 0;
        dragY = 0;
    }

    /**
     * One world step per run tick, skipped outside the game or while LoadingState.d holds. It
     * advances the player, monsters, drop items, collectibles and remote players, and every eighth
     * tick rebuilds the draw lists PAINT uses. An exception ends the step silently, so the actors
     * after it wait until the next tick.
     */
    public final void updateWorld() {
        if (!inGame || LoadingState.d) {
            return;
        }
        // Lists are rebuilt on ticks 1, 9, 17 and so on; in between, PAINT draws the last built
        // order, which can be up to 8 ticks old.
        boolean bl = tick % 8 == 1;
        if (bl) {
            groundEntries.removeAllElements();
            topEntries.removeAllElements();
        }
        try {
            if (player != null) {
                player.F();
                if (player.y_2 && !LoadingState.d) {
                    if (player.k()) {
                        if (player.c(player.h(), player.E, player.F)) {
                            player.s();
                        }
                    } else if (player.e(player.h())) {
                        player.s();
                    } else {
                        player.a();
                        if (!ColorMapper.ad_2) {
                            player.f(6);
                        }
                    }

                } else {
                    ColorMapper.ad_2 = false;
                    player.v();
                }
                if (player.a(11)) {
                    player.u();
                }
                Painter.b(player.p(), player.J);
                if (bl) {
                    // Kind code 0 marks the local player; drawEntries handles codes 0, 1, 2 and 4
                    // in the same roles as here: player, remote player, monster and drop item.
                    RenderEntry entry = new RenderEntry((byte) 0, player.W, player.Z);
                    // Actors whose k() holds go to topEntries, drawn after camera.c(); all others
                    // go to groundEntries.
                    insertSorted(player.k() ? topEntries : groundEntries, entry);
                }
            }
            if (Monster.O != null) {
                boolean bl1 = false;
                for (int i2 = 0; i2 < Monster.O.length; ++i2) {
                    Monster monster;
                    if ((monster = getMonster(i2)) != null) {
                        monster.a();
                        if (!bl1 && !player.y_2 && player.a(11) && monster.r()) {
                            bl1 = true;
                        }
                        if (bl && monster.b(true)) {
                            RenderEntry entry = new RenderEntry((byte) 2, i2, monster.Z);
                            insertSorted(monster.k() ? topEntries : groundEntries, entry);
                        }
                    }
                }
            }
            if (dropItems != null) {
                for (int i2 = 0; i2 < dropItems.length; ++i2) {
                    DropItem item;
                    if ((item = getDropItem(i2)) != null && item.a()) {
                        // Each drop item whose a() holds is passed to player.a with kind 4, the
                        // same code its render entry uses.
                        player.a((byte) 4, i2, item.Y, item.Z);
                        if (bl) {
                            RenderEntry entry = new RenderEntry((byte) 4, i2, item.Z);
                            insertSorted(groundEntries, entry);
                        }
                    }
                }
            }
            Enumeration enumeration = collectibles.elements();
            while (enumeration.hasMoreElements()) {
                Cursor q1 = (Cursor) enumeration.nextElement();
                // Collectibles from another map are evicted by their decimal-id key and skipped
                // for this step.
                if (mapId != q1.d) {
                    collectibles.remove(new StringBuffer().append(q1.a).toString());
                    continue;
                }
                if (q1.a()) {
                    player.a((byte) 5, q1.a, q1.b(), q1.c());
                }
            }
            RemotePlayer x1;
            Enumeration enumeration1 = players.elements();
            while (enumeration1.hasMoreElements()) {
                // Ids of zero or below are skipped, matching getPlayer, which never stores them.
                if ((x1 = (RemotePlayer) enumeration1.nextElement()).W > 0) {
                    if (x1.Q != mapId) {
                        players.remove(new StringBuffer().append(x1.W).toString());
                        continue;
                    }
                    x1.a();

                    if (bl && x1.d()) {
                        RenderEntry entry = new RenderEntry(
                                (byte) 1, x1.W, x1.Z);
                        insertSorted(x1.k() ? topEntries : groundEntries, entry);
                    }
                }
            }
            player.J();
            player.r();
            return;
        } catch (Exception ep) {
            return;
        }
    }

    /**
     * Collectibles whose c is 2 are refused with a message; otherwise a 2-second bar with action 4
     * starts (toFrames(2) = 28 frames), and PAINT resolves it against ColorMapper.af_2 when it
     * fills.
     */
    public final void onCollect(Cursor q1) {
        if (q1.c == 2) {
            showMessage("Bạn chưa đạt được điều kiện thu thập vật phẩm này!", (byte) 0);
            return;
        }
        startProgress(false, 2, (byte) 4);
        modalOpen = false;
        new StringBuffer("==============>采集了:  ").append(q1.a).toString();
    }

    /**
     * The width given to TextWrap.a is half the screen plus 10, so 130 on a 240-pixel screen; the
     * position is stored as short values.
     */
    public final void showTooltip(String s1, int i1, int i2) {
        if (tooltipTimer > 0 && s1 != null) {
            tooltipLines = TextWrap.a(s1, screenWidth / 2 + 10);
            tooltipX = (short) i1;
            tooltipY = (short) i2;
        }
    }

    /**
     * Also drops any stored lines, so the next tooltip needs a fresh showTooltip call.
     */
    public static void resetTooltip() {
        tooltipLines = null;
        tooltipTimer = 30;
    }

    /**
     * Ends the bar by jumping progress to progressMax and zeroing progressAction; called before
     * the bar fills, it therefore skips the completion switch in PAINT.
     */
    private void finishProgress() {
        progress = progressMax;
        progressStep = 0;
        modalOpen = false;
        progressAction = 0;
    }

    /**
     * True while any overlay that should block world touches is up, including a visible hint
     * (hintTimer > 0), state 24, OverlayState.v and the trade dialog.
     */
    public static boolean isOverlayOpen() {
        if (panelOpen || listOpen || noteOpen || playerMenuOpen || listPanelOpen || hintTimer > 0 || confirmOpen
                || gameState == 24 || OverlayState.v || tradeOpen) {
            return true;
        }
        return false;
    }

    /**
     * Runs an action string "X:rest". B gives rest to platformRequest, and L reads rest as a
     * number: a few codes open chat or menus, and any other becomes a changeState target. S passes
     * the whole string to session.a, with "&" + s2 appended when s2 is given. Empty strings do
     * nothing, a one-character string throws at charAt(1), and strings whose second character is
     * not ':' are ignored. Example: ("S:13800", "5") passes "S:13800&5".
     */
    public final void handleAction(String s1, String s2) {
        if (s1.equals("")) {
            return;
        }
        char head = s1.charAt(0);
        if (s1.charAt(1) == ':') {
            switch (head) {
                case 'B':
                    try {
                        midlet.platformRequest(s1.substring(2, s1.length()));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return;
                case 'F':
                    return;
                case 'L': {
                    int i1;
                    // parseInt throws NumberFormatException on non-numeric text, and nothing here
                    // catches it.
                    switch (i1 = Integer.parseInt(s1.substring(2, s1.length()))) {
                        case 24:
                            if (chatOpen) {
                                returnToGame();
                                break;
                            }
                            gameState = 24;
                            break;
                        case 27:
                            chat.a((byte) 1, s2, true);
                            break;
                        case 33:
                            openChannelMenu((byte) 1);
                            break;
                        case 34:
                            openChannelMenu((byte) 2);
                            break;
                        case 36:
                        case 123:
                        case 150:
                            break;
                        case 42:
                            returnToGame();
                            startProgress(false, 20, (byte) 2);
                            break;
                        case 52:
                            openChannelMenu((byte) 20);
                            break;
                        case 63: {
                            AccountService accountService = AccountSdk.a;
                            break;
                        }
                        case 114: {
                            byte b1 = (byte) Integer.parseInt(s2);
                            chat.a(b1, "", true);
                            break;
                        }
                        case 119:
                            openChannelMenu((byte) 0);
                            break;
                        case 120:
                            openMenu((byte) 11);
                            break;
                        // Any other number is used as a state id: "L:39" runs changeState(39).
                        default:
                            changeState(i1);
                            return;
                    }
                    break;
                }
                case 'S':
                    if (s2 != null) {
                        s1 = new StringBuffer().append(s1).append("&").append(s2).toString();
                    }
                    session.a(session, s1);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Treats (i1, i2) as the bottom centre of an i3 x i4 box, subtracts Camera.j and Camera.k (the
     * values pointerReleased adds to screen points) and asks Util.a whether the box meets the
     * screen. Example: x 100, width 20 and Camera.j 50 give a left edge of 40.
     */
    public static boolean isOnScreen(int i1, int i2, int i3, int i4) {
        if (Util.a(i1 - Camera.j - (i3 >> 1), i2 - Camera.k - i4, i3, i4, 0, 0, screenWidth, screenHeight)) {
            return true;
        }
        return false;
    }

    /**
     * Looks up the decimal id. With z1 set, a missing id gets a placeholder holding only that id,
     * which is stored and passed to session.b(8, id), so later calls return the same object; with
     * z1 false, a missing id returns null.
     */
    public static Cursor getCollectible(int i1, boolean z1) {
        Cursor q1;
        if ((q1 = (Cursor) collectibles.get(new StringBuffer().append(i1).toString())) == null
                && z1) {
            (q1 = new Cursor()).a = (short) i1;
            session.b(8, i1);
            collectibles.put(new StringBuffer().append(i1).toString(), q1);
        }
        return q1;
    }

    /**
     * Returns null for a missing array, an index past its end or an empty slot; callers must pass
     * a non-negative index.
     */
    public static Monster getMonster(int i1) {
        if (Monster.O != null && i1 < Monster.O.length) {
            return Monster.O[i1];
        }
        return null;
    }

    public static DropItem getDropItem(int i1) {
        if (dropItems != null && i1 < dropItems.length) {
            return dropItems[i1];
        }
        return null;
    }

    /**
     * Returns the remote player for id i1 and creates it on first sight; ids of zero or below give
     * null. A new entry takes time as t_2 and the current mapId. When position and time are all
     * zero it starts at the local player's Y and Z and session.b(7, id) is called; otherwise it
     * starts at (i2, i3).
     */
    public static RemotePlayer getPlayer(int i1, int i2, int i3, long time) {
        if (i1 <= 0) {
            return null;
        }
        RemotePlayer x1;
        if ((x1 = (RemotePlayer) players.get(new StringBuffer().append(i1).toString())) == null) {
            (x1 = new RemotePlayer()).W = i1;
            if (i2 == 0 && i3 == 0 && time == 0L) {
                session.b(7, i1);
                x1.d(player.Y, player.Z);
            } else {
                x1.d(i2, i3);
            }
            x1.t_2 = time;
            x1.Q = mapId;
            players.put(new StringBuffer().append(i1).toString(), x1);
        }
        return x1;
    }

    /**
     * Converts seconds to 70 ms ticks, truncating: toFrames(1) = 14, toFrames(30) = 428,
     * toFrames(120) = 1714. The cast to short wraps for inputs above 2293, since 2294 gives 32771
     * before the cast.
     */
    public static short toFrames(int i1) {
        return (short) (i1 * 1000 / 70);
    }

    /**
     * Reverses toFrames with truncation, so 1714 ticks give 119 rather than 120.
     */
    public static int toSeconds(int i1) {
        return i1 * 70 / 1000;
    }

    public final void showMessage(String s1) {
        showMessage(s1, (byte) 0);
    }

    /**
     * Opens the message panel with s1 split to 260 pixels on wide screens, or to screenWidth minus
     * twice renderer.a; null or empty text only clears modalOpen and progressAction. Type 5
     * instead reads "prompt&error&max" from s1 and opens number entry.
     */
    public final void showMessage(String s1, byte type) {
        modalOpen = false;
        progressAction = 0;
        if (s1 == null || s1.equals("")) {
            return;
        }
        panelOpen = true;
        textLines = TextWrap.a(s1, screenWidth >= 400 ? 260 : screenWidth - (renderer.a << 1));
        this.dialogType = type;
        new StringBuffer().append(dialogType).append(":").append(type).toString();
        String s3;
        int i1;
        if (dialogType == 5) {
            // Example: "Amount&Too many&30" gives prompt "Amount", error "Too many" and max 30;
            // without a second '&' the error stays empty and the max 99, and without any '&' the
            // whole text is the prompt.
            int index = s1.indexOf("&");
            int indexNext = s1.indexOf("&", index + 1);
            s3 = s1;
            String s4 = "";
            i1 = 99;
            if (index >= 0) {
                s3 = s1.substring(0, index);
            }
            if (index >= 0 && indexNext >= 0) {
                s4 = s1.substring(index + 1, indexNext);
                // A non-numeric max makes parseInt throw out of showMessage.
                i1 = Integer.parseInt(s1.substring(indexNext + 1));
            }
            showNumberInput(s3, s4, i1);
            return;
        }
        if (s1 == null || s1.equals("")) {
            handleMessageKey(262144);
        }
        InputBridge.a();
        return;
    }

    /**
     * Width is 260 on wide screens or screenWidth - 90, and the heading is split 20 pixels
     * narrower; the lines are kept as given, with dialogIndex back at 0.
     */
    public final void showList(String s1, String[] lines) {
        int i1 = screenWidth >= 400 ? 260 : screenWidth - 90;
        modalOpen = false;
        listPanelOpen = true;
        dialogIndex = 0;
        textLines = s1 == null ? null : TextWrap.a(s1, i1 - 20);
        this.listLines = lines;
    }

    /**
     * Starts a bar lasting toFrames(i1) frames with the given completion action; PAINT advances it
     * one frame at a time and runs the action when it fills.
     */
    public final void startProgress(boolean z1, int i1, byte action) {
        this.progressAction = action;
        progressMax = toFrames(i1);
        progress = 0;
        LoadingState.a(false);
        progressStep = 0;
    }

    public final void openMenuWithPayload(String payload) {
        this.pendingPayload = payload;
        openMenu((byte) 17);
    }

    /**
     * Hint lines stay while hintTimer is positive; handleKey and any tap zero it, and while it is
     * positive isOverlayOpen reports true. Width is 400 on wide screens, otherwise screenWidth -
     * 40.
     */
    public final void showHint(String s1, boolean z1) {
        hintFlag = z1;
        hintLines = TextWrap.a(s1, screenWidth >= 400 ? 400 : screenWidth - 40);
        hintTimer = 30;
    }

    public final void openChannelMenu(byte m1) {
        chat.m = m1;
        openMenu((byte) 8);
    }

    public final void openMenu(byte b1) {
        menuScreen.a(b1);
    }

    public final void openMenuWithTarget(String l1) {
        chat.l = l1;
        menuScreen.a((byte) 12);
    }

    /**
     * Re-allocates the slot arrays through initSlots and drops menuTable, then runs the chat and
     * session resets with LoadingState.b_9 set between them.
     */
    public final void resetSession() {
        initSlots();
        if (menuTable != null) {
            menuTable = null;
        }
        chat.g();
        LoadingState.b_9 = true;
        session.b((byte) -1);
        Settings.d();
        session.m();
    }

    /**
     * Opens the mail editor in state 36 and saves the current state in previousState. The fields
     * are allocated when missing; with z1 false, field 0 receives s1, field 1 is blanked and any
     * attached item is dropped. If s1 contains the given support text, a 9004 stream from
     * session.a is passed back to session.a first.
     */
    public final void composeMail(String s1, boolean z1) {
        if (mailFields == null || mailFields.length != 2) {
            detailTitle = null;
            targetItem = null;
            mailFields = new String[2];
            mailRefs = new int[3];
            itemLists[0].removeAllElements();
        }

        if (s1.indexOf("Chăm sóc khách hàng") != -1) {
            ByteArrayOutputStream stream = session.a(9004);
            session.a(stream);
        }

        if (!z1) {
            mailFields[0] = s1;
            mailFields[1] = "";
            mailRefs = new int[3];
            targetItem = null;
            detailTitle = null;
            itemLists[0].removeAllElements();
        }
        previousState = gameState;
        changeState(36);
    }

    /**
     * z1 true opens state 24 without the equip tab. The shown tab's data is requested (session.p
     * for equip, session.q otherwise) only when menuPanel has no copy yet.
     */
    private void openCharacterPanel(boolean z1) {
        showEquipTab = !z1;
        changeState(24);
        if (showEquipTab) {
            if (menuPanel.e == null) {
                session.p();
                return;
            }
        } else if (menuPanel.h == null) {
            session.q();
        }
    }

    /**
     * Closes every overlay and goes to state 4; outside the game it only moves to state 1, and
     * only while LoadingState.d holds. The switch runs before changeState(4), so it still sees the
     * state being left: leaving 35 sends the trade cancel with the partner id, and leaving 54
     * clears forge data.
     */
    public final void returnToGame() {
        if (!inGame) {
            if (LoadingState.d) {
                changeState(1);
            }
            return;
        }
        LoadingState.a();
        effects.removeAllElements();
        logoutTimer = 0;
        listOpen = false;
        panelOpen = false;
        listPanelOpen = false;
        chatOpen = false;
        selectMode = false;
        inputOpen = false;
        noteOpen = false;
        noticeOpen = false;
        detailTitle = null;
        detailCommand = null;
        tradeOpen = false;
        pickerOpen = false;
        bossPage = 0;
        touchX = 0;
        touchY = 0;
        OverlayState.v = false;
        releasePendingAnimation();

        labelCache.clear();
        UiState.T.clear();
        UiState.z = false;
        GameScreen screen = this;
        switch (gameState) {
            case 35:
                session.a(session, new StringBuffer().append("S:13101&4&").append(screen.tradePartnerId).toString());
                break;
            case 54:
                screen.resetForgeState();
                break;
            default:
                break;
        }
        changeState(4);
    }

    /**
     * Lets returnToGame run at most once per toFrames(120) = 1714 ticks, about 120 seconds at 70
     * ms; run counts logoutTimer down.
     */
    public final void returnToGameThrottled() {
        if (logoutTimer > 0) {
            return;
        }
        returnToGame();
        logoutTimer = toFrames(120);
    }

    /**
     * Both menus share menuOptions, menuIndex and menuTargetId; opening one closes the other, and
     * menuIndex restarts at 0.
     */
    public final void showPopupMenu(String[] options, int targetId) {
        noteOpen = true;
        playerMenuOpen = false;
        this.menuOptions = options;
        menuIndex = 0;
        this.menuTargetId = targetId;
    }

    public final void showPlayerMenu(String[] options, int targetId) {
        noteOpen = false;
        playerMenuOpen = true;
        this.menuOptions = options;
        menuIndex = 0;
        this.menuTargetId = targetId;
    }

    /**
     * Returns null when menuIndex is out of range, so callers compare through Util.a, which
     * receives the null.
     */
    public final String getSelectedOption() {
        if (menuIndex >= menuOptions.length || menuIndex < 0) {
            return null;
        }
        return menuOptions[menuIndex];
    }

    /**
     * A max of zero or below opens no input and shows s1 as a plain message instead, for example
     * when gold is 0 in the mail editor. Otherwise entry starts at 0 and handleNumberKey keeps it
     * within max.
     */
    public final void showNumberInput(String prompt, String s1, int max) {
        if (max <= 0) {
            this.inputMax = max;
            showMessage(s1, (byte) 0);
            return;
        }
        this.inputPrompt = prompt;
        listOpen = true;
        inputValue = 0;
        this.inputMax = max;
    }

    /**
     * Resets the notice cursor and keeps the wrapped body in listLines; noticeCount is left at 0
     * here.
     */
    public final void showNotice(String title, String s1) {
        noticeCount = 0;
        noticeIndex = 0;
        modalOpen = false;
        noticeOpen = true;
        this.detailTitle = title;
        listLines = TextWrap.a(s1, screenWidth >= 400 ? 370 : screenWidth - UiState.i - 16);
    }

    /**
     * Opens the confirm view with the title as the action name and the trimmed text; UiState.F
     * restarts at 0, and keys 8192 and 16384 move it while the view is open.
     */
    public final void showDetail(String title, String s1) {
        UiState.F = 0;
        int i1 = screenWidth >= 400 ? 370 : screenWidth - (renderer.a << 1);
        this.detailTitle = title;
        listLines = TextWrap.a(s1.trim(), i1);
        modalOpen = false;
        confirmOpen = true;
        InputBridge.a();
    }

    /**
     * Keeps the given vector itself, so later changes to that vector show in the picker; the index
     * and scroll restart at 0.
     */
    public final void showItemPicker(String title, Vector items) {
        this.detailTitle = title;
        pickerOpen = true;
        this.pickerItems = items;
        pickerIndex = 0;
        pickerScroll = 0;
    }

    /**
     * Platform key codes are turned into the game's codes by midlet.a before handleKey sees them.
     */
    protected final void leyPressed(int i1) {
        handleKey(midlet.a(i1));
    }

    protected final void leyReleased(int i1) {
        int key = midlet.a(i1);
        onKeyReleased(gameState, key);
    }

    protected final void keyRepeated(int i1) {
        midlet.a(i1);
        int state = gameState;
    }

    /**
     * Allocates six parallel Monster tables of length i1 and replaces any previous ones.
     */
    public final void allocMonsterTables(int i1) {
        Monster.P = new short[i1];
        Monster.Q = new String[i1];
        Monster.S = new short[i1];
        Monster.V = new byte[i1];
        Monster.T = new short[i1];
        Monster.U = new short[i1];
    }

    private void initSlots() {
        slotValues = new int[4];
        slotTexts = new String[4];
        slotTypes = new byte[4];
        slotTimers = new short[4];
        slotFlags = new byte[4];
        clearSlots();
    }

    /**
     * The loop bound comes from instance.slotTexts, so every parallel slot array must be at least
     * that long.
     */
    public final void clearSlots() {
        slotCount = 0;
        for (int i1 = 0; i1 < instance.slotTexts.length; i1++) {
            slotValues[i1] = 0;
            slotTexts[i1] = "";
            slotTypes[i1] = 0;
            slotTimers[i1] = 0;
            slotFlags[i1] = 0;
        }
    }

    /**
     * Positions are in pixels, and the cell is pixel / GameMIDlet.g. Points on or past the edges
     * (0, camera.d_3, camera.e) are refused, and z1 skips the camera.b cell test. Example: with g
     * 16, (40, 70) is cell (2, 4).
     */
    public static boolean isWalkable(int i1, int i2, boolean z1) {
        int i3 = i1 / GameMIDlet.g;
        int i4 = i2 / GameMIDlet.g;
        if (i1 <= 0 || i1 >= camera.d_3 || i2 <= 0 || i2 >= camera.e) {
            return false;
        }
        if (z1) {
            return true;
        }
        return camera.b(i3, i4);
    }

    /**
     * Central key dispatcher. Layers are tried in fixed order, and the first that claims the key
     * returns: player.a(19) capture, modal and loading blocks, confirm view, trade dialog, picker,
     * notices, number entry over a message, message panel, choice list, then the current state's
     * handler. Popup menus get the keys that remain.
     */
    protected final void handleKey(int i1) {
        if (player != null && player.a(19)) {
            player.o();
            return;
        }
        // Only the four codes 8192, 16384, 32768 and 65536 keep the tap point; every other key
        // clears it.
        if (i1 != 8192
                && i1 != 16384
                && i1 != 32768
                && i1 != 65536) {
            clearTouch();
        }
        hintTimer = 0;
        // A bar with action 2 is cancelled by any key before the modal check.
        if (progressAction == 2) {
            modalOpen = false;
            progressAction = 0;
        }
        if (modalOpen) {
            return;
        }
        // While LoadingState.d holds, only the message panel takes keys.
        if (LoadingState.d && !panelOpen) {
            return;
        }
        int i2;
        if (confirmOpen) {
            if (i1 == 8192) {
                UiState.F--;
            } else if (i1 == 16384) {
                UiState.F++;
            } else if (i1 == 524288) {
                detailCommand = null;
                confirmOpen = false;
            } else if (i1 == 262144 && detailCommand != null && !detailCommand.equals("")) {
                confirmOpen = false;
                session.a(session, detailCommand);
                detailCommand = null;
                return;
            }
            // Falls through only for 262144 with a titled detail; the state handler below then
            // finds confirmOpen and applies detailTitle as its action.
            if (i1 != 262144 || detailTitle == null || detailTitle.length() == 0) {
                return;
            }
        } else if (tradeOpen) {
            switch (i1) {
                case 8192:
                    UiState.C--;
                    return;
                case 16384:
                    UiState.C++;
                    return;
                // On row C = 0 the side keys change UiState.D, on other rows UiState.F.
                case 32768:
                    if (UiState.C == 0) {
                        UiState.D--;
                    } else {
                        UiState.F--;
                    }
                    return;
                case 65536:
                    if (UiState.C == 0) {
                        UiState.D++;
                    } else {
                        UiState.F++;
                    }
                    return;
                case 131072:
                case 262144:
                    tradeOpen = false;
                    // The confirm sends the copied item's e and b_9 with the chosen UiState.D and
                    // UiState.F.
                    session.a(session, new StringBuffer().append("S:13520&").append(targetItem.e).append("&").append(targetItem.b_9).append("&").append(UiState.D).append("&").append(UiState.F).toString());
                    return;
                case 524288:
                    tradeOpen = false;
                    return;
                default:
                    return;
            }
        }
        if (pickerOpen) {
            // An empty picker closes on any key, as does 524288.
            if (pickerItems.size() <= 0 || i1 == 524288) {
                pickerOpen = false;
                motion.a = null;
            } else if (i1 == 8192) {
                pickerIndex--;
            } else if (i1 == 16384) {
                pickerIndex++;
            } else if (i1 == 32768) {
                UiState.D--;
            } else if (i1 == 65536) {
                UiState.D++;
            } else if (i1 == 131072) {
                if (selectedItem != null) {
                    if (selectedItem.d != null && selectedItem.d.length() > 0) {
                        showDetail(detailTitle, selectedItem.d);
                    } else {
                        session.a(session, new StringBuffer().append("S:12215&0&2&").append(selectedItem.b_9).toString());
                    }
                }
            }
            // Key 262144 goes on to the state handler, which applies the picked item.
            if (i1 != 262144) {
                return;
            }
        }

        // Keys 4096 and 2048 move UiState.y_2 unless UiState.z is set; while it is set, 524288 is
        // swallowed right after.
        if (i1 == 4096 && !UiState.z) {
            UiState.y_2++;
        } else if (i1 == 2048 && !UiState.z) {
            UiState.y_2--;
        }
        if (UiState.z && i1 == 524288) {
            return;
        }
        if (noticeOpen) {
            switch (i1) {
                case 8192:
                    noticeIndex--;
                    if (noticeIndex < 0) {
                        noticeIndex = 0;
                    }
                    break;
                case 16384:
                    noticeIndex++;
                    if (noticeIndex > noticeCount - 1) {
                        noticeIndex = (byte) (noticeCount - 1);
                    }
                    break;
                case 524288:
                    noticeOpen = false;
                    break;
            }
            // Key 2 on a notice outside states 4, 23 and 24 returns to the game when midlet.b()
            // holds and no number entry is open.
            if (i1 == 2
                    && inGame
                    && gameState != 4
                    && gameState != 23
                    && gameState != 24
                    && !listOpen
                    && midlet.b()) {
                returnToGame();
                noticeOpen = false;
            }
            return;
        }
        // Number entry over a message. A positive value sends "S:1" + pendingCode + "&" +
        // pendingPayload + "&" + value, so code 234, payload "9" and value 5 give "S:1234&9&5". A
        // result of 0 closes and may send the cancel code, and -1 keeps editing.
        if (listOpen && panelOpen) {
            if ((i2 = handleNumberKey(i1)) > 0) {
                listOpen = false;
                panelOpen = false;
                session.a(session, new StringBuffer().append("S:1").append(pendingCode).append("&").append(pendingPayload).append("&").append(i2).toString());
                return;
            }
            if (i2 == 0) {
                listOpen = false;
                panelOpen = false;
                if (instance.pendingCancelCode > 0 && instance.pendingArgs != null) {
                    session.a(session, new StringBuffer().append("S:1").append(instance.pendingCancelCode).append("&").append(instance.pendingArgs[0]).toString());
                }
                System.out.println(new StringBuffer().append("gameState=").append(gameState).toString());
            }
            return;
        }
        // The message panel takes keys, except a type-2 dialog in state 21, whose keys go on to
        // motion.a there.
        if (panelOpen && (gameState != 21 || gameState == 21 && dialogType != 2)) {
            handleMessageKey(i1);
            return;
        }
        if (listPanelOpen) {
            switch (i1) {
                case 8192:
                    dialogIndex--;
                    // Wraps at both ends: with 3 lines, 8192 from row 0 gives row 2.
                    if (dialogIndex < 0) {
                        dialogIndex = (byte) (listLines.length - 1);
                    }
                    return;
                case 16384:
                    dialogIndex++;
                    if (dialogIndex > listLines.length - 1) {
                        dialogIndex = 0;
                    }
                    return;
                case 262144:
                case 131072:
                    listPanelOpen = false;
                    // Replies with pendingCode, pendingId and the chosen row: code 500, id 7 and
                    // row 2 give "S:1500&7&2".
                    session.a(session, new StringBuffer().append("S:1").append(pendingCode).append("&").append(pendingId).append("&").append(dialogIndex).toString());
                    return;
                case 524288:
                    listPanelOpen = false;
                    break;
                default:
                    return;
            }
            return;
        }
        if (inputLocked) {
            return;
        }
        // The state dispatch runs when no popup is open, or for keys 131072 and 262144, which
        // confirm a popup's option; other keys go to popup navigation at the end.
        if (!noteOpen && !playerMenuOpen || i1 == 131072 || i1 == 262144) {
            state:
            switch (gameState) {
                case 0:
                    // States 0 and 25 ignore keys for the first 10 ticks, because enterState
                    // zeroed tick on entry.
                    if (!AccountSdk.e && tick > 10) {
                        changeState(1);
                        return;
                    }
                    break;
                case 1: {
                    AccountService accountService = AccountSdk.a;
                    AccountService accountService2 = AccountSdk.a;
                    switch (i1) {
                        case 8192:
                        case 32768:
                            UiState.G--;
                            break state;
                        case 16384:
                        case 65536:
                            UiState.G++;
                            break state;
                        case 131072:
                        case 262144: {
                            // With AccountSdk.e the row index shifts by one, so row 0 acts as case
                            // 1.
                            int i3 = AccountSdk.e ? 1 : 0;
                            switch (UiState.G + i3) {
                                case 0:
                                    quickLogin = true;
                                    // Quick login proceeds only if Settings.c() returns true;
                                    // otherwise a message is shown and the selection moves to row
                                    // 1.
                                    if (Settings.c()) {
                                        session.e(session.b());
                                        session.d(0);
                                        break;
                                    }
                                    showMessage("Đăng nhập nhanh thất bại, hãy họn “đăng nhập trò chơi” để đăng nhập!", (byte) 0);
                                    UiState.G = 1;
                                    break;
                                case 1:
                                    quickLogin = false;
                                    AccountSdk.a.b();
                                    break;
                                case 2:
                                    AccountSdk.a.c();
                                    break;
                                case 3: {
                                    AccountService accountService3 = AccountSdk.a;
                                    break;
                                }
                                case 4:
                                    changeState(5);
                                    return;
                                default:
                                    return;
                            }
                            break state;
                        }
                        case 524288:
                            if (!AccountSdk.e) {
                                // Flips setting 7 between 0 and 1 by storing 1 minus its value.
                                Settings.a(7, 1 - Settings.a(7));
                                Settings.d();
                                break state;
                            }
                            break;
                        default:
                            break;
                    }
                    return;
                }
                case 2:
                    switch (i1) {
                        case 8192:
                            // Rows wrap: moving up from row 0 lands on the last Texts.F entry, and
                            // moving down from the last returns to 0.
                            if (--UiState.G < 0) {
                                UiState.G = Texts.F.length - 1;
                            }
                            resetTooltip();
                            break state;
                        case 16384:
                            if (++UiState.G > Texts.F.length - 1) {
                                UiState.G = 0;
                            }
                            resetTooltip();
                            break state;
                        case 32768: {
                            int i3;
                            // Values cycle over 0 .. length - 2 of the row's Texts.F entry, so
                            // with a 4-entry row, 0 steps down to 2 and 2 steps up to 0.
                            if ((i3 = Settings.a(UiState.G) - 1) < 0) {
                                i3 = Texts.F[UiState.G].length - 2;
                            }
                            Settings.a(UiState.G, i3);
                            resetTooltip();
                            break state;
                        }
                        case 65536: {
                            int i3;
                            if ((i3 = Settings.a(UiState.G) + 1) > Texts.F[UiState.G].length - 2) {
                                i3 = 0;
                            }
                            Settings.a(UiState.G, i3);
                            resetTooltip();
                            break state;
                        }
                        case 262144:
                            LoadingState.a(false);
                            Settings.d();
                            if (inGame) {
                                Settings.a();
                                break state;
                            }
                            modalOpen = false;
                            break state;
                        case 524288:
                            if (inGame) {
                                returnToGame();
                                break state;
                            }
                            gameState = 1;
                            break;
                        default:
                            break;
                    }
                    return;
                case 4:
                    handleGameKey(i1);
                    return;
                case 5:
                    switch (i1) {
                        case 262144: {
                            if (settingsFromLogin) {
                                gameState = 1;
                                break state;
                            }
                            AccountService accountService = AccountSdk.a;
                            break state;
                        }
                        case 524288: {
                            if (settingsFromLogin) {
                                settingsFromLogin = false;
                                break state;
                            }
                            AccountService accountService = AccountSdk.a;
                            break;
                        }
                        default:
                            break;
                    }
                    return;
                case 8:
                    switch (i1) {
                        case 8192:
                            // The row stays clamped to 0 .. Texts.d.length - 1 without wrapping.
                            if (--UiState.G <= 0) {
                                UiState.G = 0;
                                break state;
                            }
                            break;
                        case 16384:
                            if (++UiState.G >= Texts.d.length) {
                                UiState.G = Texts.d.length - 1;
                                break state;
                            }
                            break;
                        case 32768:
                        case 65536:
                            switch (UiState.G) {
                                case 0:
                                    // Row 0 steps UiState.B, row 1 flips UiState.A between 0 and
                                    // 1, and row 2 opens menu 3.
                                    UiState.B += i1 == 32768 ? -1 : 1;
                                    return;
                                case 1:
                                    UiState.A = (byte) (UiState.A != 0 ? 0 : 1);
                                    return;
                                case 2:
                                    openMenu((byte) 3);
                                    break;
                                default:
                                    break;
                            }
                            break state;
                        case 131072:
                            if (UiState.G == 2) {
                                openMenu((byte) 3);
                                break state;
                            }
                            break;
                        case 262144:
                            // A non-empty name goes to session.l(); with no name yet, menu 3
                            // opens.
                            if (newCharacterName != null && newCharacterName.length() > 0) {
                                session.l();
                                break state;
                            }
                            openMenu((byte) 3);
                            break state;
                        case 524288: {
                            PayService payService = PaySdk.a;
                            changeState(9);
                            break;
                        }
                        default:
                            break;
                    }
                    return;
                case 9:
                    // A popup opened in this state is resolved here, since only keys 131072 and
                    // 262144 reach the state switch while it is open.
                    if (noteOpen) {
                        noteOpen = false;
                        applyCharacterAction(menuOptions[menuIndex]);
                        break;
                    }
                    switch (i1) {
                        case 8192:
                        case 32768:
                            UiState.G--;
                            break state;
                        case 16384:
                        case 65536:
                            UiState.G++;
                            break state;
                        case 131072:
                        case 262144:
                            // Rows 0 .. length - 1 are characters, and the row after them starts
                            // creation in state 8 with an empty name; 131072 enters at once while
                            // 262144 asks through a popup.
                            if (UiState.G < characterNames.length) {
                                if (i1 == 131072) {
                                    applyCharacterAction("Vào trò chơi");
                                    break state;
                                }
                                showPopupMenu(new String[]{"Vào trò chơi", "Phục hồi"}, 0);
                                break state;
                            }
                            newCharacterName = "";
                            changeState(8);
                            break state;
                        case 524288:
                            reconnect();
                            break;
                        default:
                            break;
                    }
                    return;
                case 11:
                case 12:
                    if (i1 == 524288) {
                        if (inGame) {
                            returnToGame();
                            return;
                        }
                        gameState = 1;
                        return;
                    }
                    break;
                case 13:
                    switch (i1) {
                        case 131072:
                        case 262144:
                            // Both answers go to state 0 and store the choice in setting 7: 0 for
                            // the confirm keys, 1 for 524288.
                            enterState(0);
                            Settings.a(7, 0L);
                            Settings.d();
                            break state;
                        case 524288:
                            enterState(0);
                            Settings.a(7, 1L);
                            Settings.d();
                            break;
                        default:
                            break;
                    }
                    return;
                case 21:
                    if (selectMode && i1 == 524288) {
                        openMenu((byte) 4);
                        return;
                    }
                    motion.a(session, i1);
                    return;
                case 22:
                    chat.c(i1);
                    return;
                case 23:
                    chat.d(i1);
                    return;
                case 24:
                    menuPanel.a(i1);
                    return;
                case 25:
                    if (!AccountSdk.e && tick > 10) {
                        changeState(0);
                        return;
                    }
                    break;
                case 28:
                    switch (i1) {
                        case 8192:
                            if (--noticeIndex < 0) {
                                noticeIndex = (byte) (noticeCount - 1);
                                break state;
                            }
                            break;
                        case 16384:
                            if (++noticeIndex > noticeCount - 1) {
                                noticeIndex = 0;
                                break state;
                            }
                            break;
                        case 32768:
                            UiState.G--;
                            break state;
                        case 65536:
                            UiState.G++;
                            break state;
                        case 131072:
                            if (selectedItem != null) {
                                detailTitle = null;
                                if (selectedItem.d != null && selectedItem.d.length() > 0) {
                                    instance.showDetail(detailTitle, selectedItem.d);
                                    break state;
                                }
                                session.a(session, new StringBuffer().append("S:12215&0&2&").append(selectedItem.b_9).toString());
                                break state;
                            }
                            break;
                        case 524288:
                            // Returns to whatever state was saved in previousState, without
                            // enterState's setup.
                            gameState = previousState;
                            break;
                        default:
                            break;
                    }
                    return;
                case 29:
                    switch (i1) {
                        case 8192:
                            if (--noticeIndex < 0) {
                                noticeIndex = (byte) (noticeCount - 1);
                                break state;
                            }
                            break;
                        case 16384:
                            if (++noticeIndex > noticeCount - 1) {
                                noticeIndex = 0;
                                break state;
                            }
                            break;
                        case 524288:
                            gameState = 24;
                            break;
                        default:
                            break;
                    }
                    return;
                case 30: {
                    PayService payService = PaySdk.a;
                    handlePointsKey(i1);
                    return;
                }
                case 35:
                    if (!confirmOpen && !pickerOpen) {
                        // Number entry in the trade screen: row 4 stores gold, row 5 crystals, and
                        // rows 2 and 3 set the count of trade item slot 0 or 1.
                        if (listOpen) {
                            int j1;
                            if ((j1 = handleNumberKey(i1)) <= 0) {
                                break;
                            }
                            if (UiState.G == 4) {
                                tradeAmounts[0] = j1;
                            } else {
                                if (UiState.G != 5) {
                                    if (UiState.G != 2 && UiState.G != 3) {
                                        break;
                                    }
                                    // Row 2 maps to slot 0 and row 3 to slot 1 through G % 2.
                                    tradeItems[UiState.G % 2].i = (byte) j1;
                                    break;
                                }
                                tradeAmounts[1] = j1;
                            }
                        } else {
                            switch (i1) {
                                case 8192:
                                    UiState.G--;
                                    tooltipTimer = 30;
                                    break state;
                                case 16384:
                                    UiState.G++;
                                    tooltipTimer = 30;
                                    break state;
                                case 32768:
                                    tooltipTimer = 30;
                                    break state;
                                case 65536:
                                    tooltipTimer = 30;
                                    break state;
                                case 131072:
                                case 262144:
                                    switch (UiState.G) {
                                        case 0:
                                        case 1:
                                        case 2:
                                        case 3:
                                            if (selectedItem != null) {
                                                if (i1 == 262144) {
                                                    applyTradeAction(UiState.H);
                                                    break;
                                                }
                                                if (selectedItem.d != null && selectedItem.d.length() > 0) {
                                                    instance.showDetail(UiState.H, selectedItem.d);
                                                    break;
                                                }
                                                detailTitle = UiState.H;
                                                // Rows 0 and 1 request item info with 2, rows 2 and
                                                // 3 with 1.
                                                session.a(session, new StringBuffer().append("S:12215&0&").append(UiState.G < 2 ? 2 : 1).append("&").append(selectedItem.b_9).toString());
                                                break;
                                            }
                                            if (UiState.G > 1) {
                                                // An empty own slot opens the bag picker unless this
                                                // side is locked (ones digit 1), in which case a
                                                // hint is shown instead.
                                                if (tradeLock % 10 != 1) {
                                                    showItemPicker(UiState.H, itemLists[0]);
                                                    break;
                                                }
                                                showHint("Bạn đã khoá vật phẩm giao dịch, nếu muốn sửa, hãy chọn “mở khoá”!", true);
                                            }
                                            break state;
                                        case 4:
                                        case 5:
                                            applyTradeAction(UiState.H);
                                            break;
                                        case 6:
                                            // Toggles the ones digit between 0 and 1, then calls
                                            // session.t().
                                            if (tradeLock % 10 == 0) {
                                                tradeLock++;
                                            } else {
                                                tradeLock--;
                                            }
                                            session.t();
                                            break;
                                        case 7:
                                            // Trading needs tradeLock to be exactly 11, meaning
                                            // both digits are 1.
                                            if (tradeLock != 11) {
                                                showHint("Chỉ cần 2 bên giao dịch khoá, là có thể thao tác “giao dịch”!", true);
                                                break state;
                                            }
                                            session.c((byte) 1);
                                            break state;
                                        default:
                                            break state;
                                    }
                                    break;
                                case 524288:
                                    returnToGame();
                                    break;
                                default:
                                    break;
                            }
                        }
                        return;
                    }
                    // A picker or confirm view closing in state 35 applies detailTitle as the
                    // trade action.
                    confirmOpen = false;
                    pickerOpen = false;
                    applyTradeAction(detailTitle);
                    break;
                case 36:
                    // While motion.a is set, it receives every key of the mail editor.
                    if (motion.a != null) {
                        motion.a.a(session, i1);
                        break;
                    }
                    // A picked item in the mail editor is attached by sending "S:13213&0&" with
                    // its b_9 and e.
                    if (pickerOpen && selectedItem != null) {
                        pickerOpen = false;
                        confirmOpen = false;
                        session.a(session, new StringBuffer().append("S:13213&0&").append(selectedItem.b_9).append("&").append(selectedItem.e).toString());
                        break;
                    }
                    if (listOpen) {
                        int j1;
                        // -1 keeps editing; any other result, 0 from a cancel included, goes into
                        // mailRefs[2] and closes the entry.
                        if ((j1 = handleNumberKey(i1)) != -1) {
                            mailRefs[2] = j1;
                            listOpen = false;
                        }
                        break;
                    }
                    switch (i1) {
                        case 8192:
                            UiState.G--;
                            break state;
                        case 16384:
                            UiState.G++;
                            break state;
                        case 131072:
                        case 262144:
                            // Key 262144 on row 0 always runs the recipient action; other rows use
                            // their Texts.b_9 label.
                            if (i1 == 262144 && UiState.G == 0) {
                                applyComposeAction("Người nhận");
                                break state;
                            }
                            applyComposeAction(Texts.b_9[UiState.G]);
                            break state;
                        case 524288:
                            // Abandoning the draft asks with a type-2 dialog; confirming it sends
                            // "S:13211" through handleMessageKey.
                            showMessage("Huỷ bỏ viết bức thư này?", (byte) 2);
                            break;
                        default:
                            break;
                    }
                    return;
                case 37:
                    switch (i1) {
                        case 8192:
                            UiState.G--;
                            break state;
                        case 16384:
                            UiState.G++;
                            break state;
                        case 131072:
                        case 262144:
                            // In the mail view, 262144 below row 2 and 131072 on rows other than 1
                            // use the row's Texts.c label; the two other cases are fixed actions.
                            if (i1 == 262144 && UiState.G > 2) {
                                applyMailAction("Xoá");
                                break state;
                            }
                            if (i1 == 131072 && UiState.G == 1) {
                                applyMailAction("Kiểm tra phụ kiện");
                                break state;
                            }
                            applyMailAction(Texts.c[UiState.G]);
                            break state;
                        case 524288:
                            gameState = 21;
                            break;
                        default:
                            break;
                    }
                    return;
                case 39:
                    handleShopKey(i1);
                    return;
                case 40:
                    handleBossKey(i1);
                    return;
                case 44:
                    handleBagKey(i1);
                    return;
                case 45:
                    handleItemListKey(i1);
                    return;
                case 46:
                    handleExchangeKey(i1);
                    return;
                case 49:
                    if (noteOpen) {
                        noteOpen = false;
                        // Map popup: both options act only when the selected node's map,
                        // renderer.w[G][2], differs from mapId.
                        if (!Util.a(getSelectedOption(), "Tìm đường")) {
                            if (Util.a(getSelectedOption(), "Dịch chuyển") && mapId != renderer.w[UiState.G][2]) {
                                session.c(new StringBuffer().append(renderer.w[UiState.G][2]).toString());
                            }
                            break;
                        }
                        if (mapId == renderer.w[UiState.G][2]) {
                            break;
                        }
                        session.d(new StringBuffer().append(renderer.w[UiState.G][2]).toString());
                    } else {
                        switch (i1) {
                            case 8192:
                                // renderer.x[G] lists neighbouring rows: [0] for 8192, [2] for
                                // 16384, [3] for 32768 and [1] for 65536; -1 means no neighbour,
                                // and G stays as it is.
                                if (renderer.x[UiState.G][0] != -1) {
                                    UiState.G = renderer.x[UiState.G][0];
                                    break state;
                                }
                                break;
                            case 16384:
                                if (renderer.x[UiState.G][2] != -1) {
                                    UiState.G = renderer.x[UiState.G][2];
                                    break state;
                                }
                                break;
                            case 32768:
                                if (renderer.x[UiState.G][3] != -1) {
                                    UiState.G = renderer.x[UiState.G][3];
                                    break state;
                                }
                                break;
                            case 65536:
                                if (renderer.x[UiState.G][1] != -1) {
                                    UiState.G = renderer.x[UiState.G][1];
                                    break state;
                                }
                                break;
                            case 131072:
                                session.e(new StringBuffer().append(renderer.w[UiState.G][2]).toString());
                                break state;
                            case 262144:
                                showPopupMenu(new String[]{"Tìm đường", "Dịch chuyển"}, 0);
                                break state;
                            case 524288:
                                returnToGame();
                                break;
                            default:
                                break;
                        }
                    }
                    return;
                case 54:
                    handleForgeKey(i1);
                    break;
                case 59:
                    switch (i1) {
                        case 8192:
                            UiState.G--;
                            break state;
                        case 16384:
                            UiState.G++;
                            break state;
                        case 32768:
                        case 65536:
                            switch (UiState.G) {
                                case 0:
                                    UiState.B += i1 == 32768 ? -1 : 1;
                                    return;
                                case 1:
                                    UiState.A += i1 == 32768 ? -1 : 1;
                                    return;
                                case 2:
                                    // Row 2 steps previewLook[5] directly, which drawPreview reads
                                    // on the next frame.
                                    previewLook[5] += i1 == 32768 ? -1 : 1;
                                    return;
                                case 3:
                                    // Row 3 is reversed: 65536 lowers UiState.D.
                                    UiState.D += i1 == 65536 ? -1 : 1;
                                    break;
                                default:
                                    break;
                            }
                            break state;
                        case 131072:
                        case 262144:
                            // A cost above crystals is refused with a message; a cost of 0 sends
                            // nothing.
                            if (cost > crystals) {
                                String s1 = "Thuỷ tinh tím của bạn thiếu rồi, không đủ chi phí lần này.";
                                showMessage(s1, (byte) 0);
                                break state;
                            }
                            if (cost > 0) {
                                session.a(session, new StringBuffer().append("S:18311&0&").append(previewLook[7]).append("&").append(previewLook[3]).append("&").append(previewLook[5]).toString());
                                break state;
                            }
                            break;
                        case 524288:
                            returnToGame();
                            break;
                        default:
                            break;
                    }
                    return;
                case 60:
                    switch (UiState.y_2) {
                        case 0:
                            switch (i1) {
                                case 32768:
                                    UiState.G--;
                                    break;
                                case 65536:
                                    UiState.G++;
                                    break;
                                case 131072:
                                case 262144:
                                    // Tab 0 confirm requires an item id of 0 or more that differs
                                    // from player.N[6].
                                    if (selectedItem != null && selectedItem.b_9 >= 0 && selectedItem.b_9 != player.N[6]) {
                                        session.a(session, new StringBuffer().append("S:14402&0&").append(selectedItem.b_9).toString());
                                        break;
                                    }
                                    break state;
                                case 524288:
                                    gameState = 24;
                                    break state;
                                default:
                                    break state;
                            }
                            break;
                        case 1:
                            switch (i1) {
                                case 8192:
                                    UiState.G--;
                                    break;
                                case 16384:
                                    UiState.G++;
                                    break;
                                case 32768:
                                    if (UiState.G == 1) {
                                        Item s1;
                                        // The option toggles only when Item.a(tradeItems, 1)
                                        // returns an item with a positive count; otherwise it
                                        // resets to 0 and a message names the missing item, using
                                        // a fixed name when none is found.
                                        if ((s1 = Item.a(tradeItems, 1)) != null && s1.i > 0) {
                                            if (--forgeOption < 0) {
                                                forgeOption = 1;
                                            }
                                            break;
                                        }
                                        forgeOption = 0;
                                        String s2 = s1 == null ? "An phủ quả thực" : s1.a();
                                        showMessage(new StringBuffer().append("Trong hành trang thiếu").append(s2).append(", có thể đến thương thành để mua!").toString(), (byte) 0);
                                    }
                                    break state;
                                case 65536:
                                    if (UiState.G == 1) {
                                        Item s1;
                                        if ((s1 = Item.a(tradeItems, 1)) != null && s1.i > 0) {
                                            if (++forgeOption > 1) {
                                                forgeOption = 0;
                                            }
                                            break;
                                        }
                                        forgeOption = 0;
                                        String s2 = s1 == null ? "An phủ quả thực" : s1.a();
                                        showMessage(new StringBuffer().append("Trong hành trang thiếu").append(s2).append(", có thể đến thương thành để mua!").toString(), (byte) 0);
                                    }
                                    break state;
                                case 131072:
                                case 262144:
                                    session.a(session, new StringBuffer().append("S:14403&0&").append(2).append("&").append(forgeOption).toString());
                                    break;
                                case 524288:
                                    gameState = 24;
                                    break state;
                                default:
                                    break state;
                            }
                            break;
                        case 2:
                            handleTrainKey(i1);
                            break;
                        default:
                            break;
                    }
                    return;
                case 80: {
                    PayService payService = PaySdk.a;
                    handleSoulKey(i1);
                    return;
                }
                case 211:
                    switch (i1) {
                        case 8192:
                            if (--UiState.G < 0) {
                                // Rows run from 0 to Texts.G.length inclusive: row 0 is the name
                                // row, where 131072 opens menu 20, and row r > 0 edits
                                // rankFilters[r] against Texts.G[r - 1]. rankFilters has 5
                                // entries, so Texts.G may hold at most 4 rows.
                                UiState.G = Texts.G.length;
                                break state;
                            }
                            break;
                        case 16384:
                            if (++UiState.G > Texts.G.length) {
                                UiState.G = 0;
                                break state;
                            }
                            break;
                        case 32768:
                            if (UiState.G > 0) {
                                rankFilters[UiState.G]--;
                                if (rankFilters[UiState.G] < 0) {
                                    // Filters wrap over 0 .. Texts.G[r - 1].length - 2.
                                    rankFilters[UiState.G] = (byte) (Texts.G[UiState.G - 1].length - 2);
                                }
                            }
                            break;
                        case 65536:
                            if (UiState.G > 0) {
                                rankFilters[UiState.G]++;
                                if (rankFilters[UiState.G] > Texts.G[UiState.G - 1].length - 2) {
                                    rankFilters[UiState.G] = 0;
                                    break state;
                                }
                            }
                            break;
                        case 131072:
                            if (UiState.G == 0) {
                                openMenu((byte) 20);
                                break state;
                            }
                            break;
                        case 262144:
                            // Sends detailTitle with filters 1 to 4, for example
                            // "S:13350&1&name&0&2&0&1".
                            session.a(session, new StringBuffer().append("S:13350&1&").append(detailTitle).append("&").append(rankFilters[1]).append("&").append(rankFilters[2]).append("&").append(rankFilters[3]).append("&").append(rankFilters[4]).toString());
                            break state;
                        case 524288:
                            returnToGame();
                            break state;
                        default:
                            break;
                    }
                    return;
                case 214:
                    switch (i1) {
                        case 8192:
                            UiState.A--;
                            resetTooltip();
                            break state;
                        case 16384:
                            UiState.A++;
                            resetTooltip();
                            break state;
                        case 32768:
                            UiState.B--;
                            resetTooltip();
                            break state;
                        case 65536:
                            UiState.B++;
                            resetTooltip();
                            break state;
                        case 131072:
                        case 262144:
                            if (UiState.A == 3) {
                                // Example: UiState.y_2 0 and UiState.B 2 give "S:18242&1&3".
                                String s1 = new StringBuffer().append("S:18242&").append(UiState.y_2 + 1).append("&").append(UiState.B + 1).toString();
                                session.a(session, s1);
                                break state;
                            }
                            if (UiState.A == 4) {
                                session.a(session, "S:18243");
                                break state;
                            }
                            if (selectedItem != null) {
                                detailTitle = null;
                                if (selectedItem.d != null && selectedItem.d.length() > 0) {
                                    instance.showDetail(detailTitle, selectedItem.d);
                                    break state;
                                }
                                session.a(session, new StringBuffer().append("S:12215&0&2&").append(selectedItem.b_9).toString());
                                break state;
                            }
                            break;
                        case 524288:
                            returnToGame();
                            break;
                        default:
                            break;
                    }
                    return;
                case 300:
                    handleStorageKey(i1);
                    return;
                case 320:
                    switch (i1) {
                        case 8192:
                            UiState.G--;
                            break state;
                        case 16384:
                            UiState.G++;
                            break state;
                        case 32768:
                            // rankFilters must already exist (enterState(211) allocates it) and be
                            // longer than UiState.G; values are not wrapped here.
                            rankFilters[UiState.G]--;
                            break state;
                        case 65536:
                            rankFilters[UiState.G]++;
                            break state;
                        case 131072:
                            break state;
                        case 262144:
                            session.i();
                            returnToGame();
                            break state;
                        case 524288:
                            gameState = 24;
                            break;
                        default:
                            break;
                    }
                    return;
                case 323:
                case 324:
                case 325:
                case 326:
                case 327:
                case 328:
                case 329:
                case 331: {
                    PayService payService = PaySdk.a;
                    return;
                }
                default:
                    break;
            }
            return;
        }
        // popup menu navigation
        switch (i1) {
            case 8192:
                // The popup cursor wraps at both ends of menuOptions.
                if (--menuIndex < 0) {
                    menuIndex = (byte) (menuOptions.length - 1);
                    return;
                }
                break;
            case 16384:
                if (++menuIndex > menuOptions.length - 1) {
                    menuIndex = 0;
                    return;
                }
                break;
            case 524288:
                playerMenuOpen = false;
                noteOpen = false;
                break;
            default:
                break;
        }
    }

    /**
     * Resolves the message panel by dialogType. Key 131072 only confirms plain (0) and menu (11)
     * dialogs, and 262144 closes the panel and runs the yes-action. Key 524288 runs the no-action
     * for other types and is ignored by types 0 and 11. Many replies use "S:1" + pendingCode with
     * "&1" or "&2" and pendingId or pendingPayload.
     */
    private void handleMessageKey(int i1) {
        // Type 10 empties player.C and player.B on any key, answers with session.b(1) or
        // session.b(0), and leaves panelOpen as it was.
        if (dialogType == 10) {
            player.C.removeAllElements();
            player.B.removeAllElements();
            switch (i1) {
                case 262144:
                    session.b(1);
                    return;
                case 524288:
                    session.b(0);
                    break;
                default:
                    break;
            }
            return;
        }

        dialog:
        switch (i1) {
            case 131072:
                if (dialogType == 0) {
                    panelOpen = false;
                    inputOpen = false;
                    if (!pendingCommand.equals("")) {
                        session.a(session, new StringBuffer().append("S:1").append(pendingCommand).toString());
                        pendingCommand = "";
                        return;
                    }
                    break;
                }
                if (dialogType == 11) {
                    panelOpen = false;
                    openMenu(menuScreen.a);
                    return;
                }
                break;

            case 262144:
                panelOpen = false;
                textLines = null;
                switch (dialogType) {
                    case 0:
                        inputOpen = false;
                        if (!pendingCommand.equals("")) {
                            session.a(session, new StringBuffer().append("S:1").append(pendingCommand).toString());
                            pendingCommand = "";
                            break dialog;
                        }
                        break;
                    case 1:
                        // Type 1 (the exit confirmation from state 26) calls camera.d(), sends
                        // "S:12904" when player.a(1) holds and slots are in use, then calls
                        // session.u().
                        camera.d();
                        if (player.a(1) && slotCount > 0) {
                            session.a(session, "S:12904");
                        }
                        session.u();
                        try {
                            LoadingState.a(true);
                            break dialog;
                        } catch (Exception e1) {
                            break dialog;
                        }
                    case 2:
                        switch (gameState) {
                            case 1:
                                // The exit happens in the game thread's loop, which checks
                                // exitRequested. This run() call takes the object's monitor and
                                // returns at once on any thread other than gameThread, because the
                                // loop is guarded by Thread.currentThread() == gameThread.
                                exitRequested = true;
                                run();
                                return;
                            case 4:
                                for (byte b1 = 0; b1 < camera.r; b1++) {
                                    // Cells are row-major with width camera.b_9: with b_9 50, p
                                    // 123 and g 16 the cell is column 23, row 2, tested at point
                                    // (376, 48), the cell's bottom centre.
                                    if (camera.q[b1] == 0 && player.d(camera.p[b1] % camera.b_9 * GameMIDlet.g + GameMIDlet.g / 2, camera.p[b1] / camera.b_9 * GameMIDlet.g + GameMIDlet.g, GameMIDlet.g)) {
                                        LoadingState.a(true);
                                        session.b(b1);
                                        return;
                                    }
                                }
                                return;
                            case 9:
                                switch (menuIndex) {
                                    // Index 1 matches the second option of state 9's popup, "Phục
                                    // hồi".
                                    case 1:
                                        clearMapData();
                                        session.a(false, characterNames[UiState.G], true);
                                        LoadingState.a(true);
                                        break;
                                    default:
                                        break;
                                }
                                break;
                            case 30: {
                                PayService payService = PaySdk.a;
                                session.k();
                                break;
                            }
                            case 35:
                                session.c((byte) 1);
                                break;
                            case 36:
                                session.a(session, "S:13211");
                                break;
                            case 37:
                                applyMailAction(menuOptions[menuIndex]);
                                break;
                            case 39:
                                // inputValue still holds the quantity chosen in number entry; a
                                // value of 0 leaves without sending.
                                if (inputValue > 0) {
                                    String s3 = "";
                                    switch (UiState.y_2) {
                                        case 0:
                                            s3 = new StringBuffer().append("S:13301&").append(shopId).append("&").append(selectedItem.b_9).append("&").append(inputValue).toString();
                                            break;
                                        case 1:
                                            s3 = new StringBuffer().append("S:13302&").append(selectedItem.b_9).append("&").append(selectedItem.e).append("&").append(inputValue).toString();
                                            break;
                                        default:
                                            break;
                                    }
                                    session.a(session, s3);
                                    break;
                                }
                                return;
                            case 50:
                                chat.g();
                                session.o();
                                LoadingState.a(true);
                                break;
                            case 118:
                                openMenu((byte) 10);
                                break;
                            default:
                                return;
                        }
                        break dialog;
                    case 3:
                        // Type 3 answers yes with "&1&" + pendingId; its 524288 answer below uses
                        // "&2".
                        session.a(session, new StringBuffer().append("S:1").append(pendingCode).append("&1").append("&").append(pendingId).toString());
                        break dialog;
                    case 4:
                        session.a(session, new StringBuffer().append("S:1").append(pendingCode).append("&1").append("&").append(pendingPayload).toString());
                        return;
                    case 6:
                        session.a(session, new StringBuffer().append("S:1").append(pendingCode).append("&").append(pendingPayload).toString());
                        break dialog;
                    case 9:
                        // Code 2116 also clears logoutTimer, which PAINT needs to be positive
                        // before it raises the type-10 prompt.
                        if (pendingCode == 2116) {
                            logoutTimer = 0;
                        }
                        session.a(session, new StringBuffer().append("S:1").append(pendingCode).append("&1").append("&").append(pendingPayload).toString());
                        break dialog;
                    case 11:
                        openMenu(menuScreen.a);
                        break dialog;
                    default:
                        break;
                }
                return;

            case 524288:
                // Types 0 and 11 ignore 524288 and keep the panel open.
                if (dialogType != 0 && dialogType != 11) {
                    panelOpen = false;
                    textLines = null;
                    switch (dialogType) {
                        case 2:
                            switch (gameState) {
                                // Only states 35, 50 and 118 return to the game after a declined
                                // type-2 dialog; state 35 calls session.c((byte) 2) first.
                                case 35:
                                    session.c((byte) 2);
                                    break;
                                case 50:
                                case 118:
                                    break;
                                default:
                                    break dialog;
                            }
                            returnToGame();
                            break;
                        case 3:
                            session.a(session, new StringBuffer().append("S:1").append(pendingCode).append("&2").append("&").append(pendingId).toString());
                            modalOpen = false;
                            return;
                        case 9:
                            session.a(session, new StringBuffer().append("S:1").append(pendingCode).append("&2").append("&").append(pendingPayload).toString());
                            return;
                        default:
                            break;
                    }
                    break;
                }
                return;
            default:
                break;
        }
    }

    public static void noop() {
    }

    /**
     * Stat point editor for state 30, with baseStats[G + 15] as the current stat. Adding a point
     * costs ColorMapper.j(new value), and removing one refunds ColorMapper.j(value being removed),
     * so an add followed by a remove leaves the budget unchanged. Example: base 10 adds a point
     * costing j(11), and removing it refunds j(11).
     */
    private void handlePointsKey(int i1) {
        if (noteOpen) {
            noteOpen = false;
            String s1 = getSelectedOption();
            // Saving happens only when the added points sum to more than zero.
            if (Util.a("Lưu tăng điểm", s1)) {
                int i2 = 0;
                for (int i3 = 0; i3 < 4; i3++) {
                    i2 += pointDeltas[i3];
                }
                if (i2 > 0) {
                    session.k();
                }
                return;
            }
            if (Util.a("Tăng lại điểm số", s1)) {
                session.a(session, "S:12811");
            }
            return;
        }
        switch (i1) {
            case 8192:
                UiState.G--;
                return;
            case 16384:
                UiState.G++;
                return;
            case 32768:
                if (pointDeltas[UiState.G] > 0) {
                    pointDeltas[UiState.G + 4] -= ColorMapper.j(baseStats[UiState.G + 15] + pointDeltas[UiState.G]);
                    pointDeltas[UiState.G]--;
                    return;
                }
                break;
            case 65536: {
                // Budget: Util.a(baseStats, 0) minus the costs already spent, after clamping any
                // negative cost to 0.
                int available = Util.a(instance.baseStats, 0);
                for (int i2 = 0; i2 < 4; i2++) {
                    if (instance.pointDeltas[i2 + 4] < 0) {
                        instance.pointDeltas[i2 + 4] = 0;
                    }
                    available -= instance.pointDeltas[i2 + 4];
                }
                // A stat that would reach 100 or more refuses further points with a message.
                if (baseStats[UiState.G + 15] + pointDeltas[UiState.G] >= 100) {
                    String s1 = "Thuộc tính bồi dưỡng hiện tại đã đạt cực hạn!";
                    showMessage(s1, (byte) 0);
                    return;
                }
                int j1 = ColorMapper.j(baseStats[UiState.G + 15] + pointDeltas[UiState.G] + 1);
                if (available >= j1) {
                    pointDeltas[UiState.G + 4] += j1;
                    pointDeltas[UiState.G]++;
                    return;
                }
                break;
            }
            case 131072:
                return;
            case 262144:
                showPopupMenu(Texts.P, 0);
                return;
            case 524288:
                gameState = 24;
                break;
            default:
                break;
        }
    }

    /**
     * Applies a soul menu option to soulIds[UiState.y_2] and selectedItem; nothing happens without
     * a selected item or for an empty (0) or out-of-range soul. The two seal options differ only
     * in the trailing 0 or 1.
     */
    private void applySoulAction(String s1) {
        if (selectedItem == null) {
            return;
        }
        if (soulIds == null || UiState.y_2 >= soulIds.length || soulIds[UiState.y_2] == 0L) {
            return;
        }
        if (Util.a("Phong ấn phổ thông", s1)) {
            String s2 = new StringBuffer().append("S:18126&0&").append(soulIds[UiState.y_2]).append("&").append(selectedItem.b_9).append("&0").toString();
            session.a(session, s2);
        } else if (Util.a("Phong ấn ma thạch", s1)) {
            String s2 = new StringBuffer().append("S:18126&0&").append(soulIds[UiState.y_2]).append("&").append(selectedItem.b_9).append("&1").toString();
            session.a(session, s2);
        } else if (Util.a("Lĩnh ngộ", s1)) {
            int i1 = -1;
            // Example: a row [s0, s1 with b_9 5, null, ...] picks slot 2; a row with every slot
            // from 1 on filled shows the full message.
            for (int i2 = 1; i2 < soulSkills[UiState.y_2].length; i2++) {
                if (soulSkills[UiState.y_2][i2] == null || soulSkills[UiState.y_2][i2].b_9 <= 0) {
                    i1 = i2;
                    break;
                }
            }
            if (i1 == -1) {
                String s2 = "Hồn khí này đã đầy kĩ năng, không thể thêm.";
                showMessage(s2, (byte) 0);
                return;
            }
            String s2 = new StringBuffer().append("S:18124&").append(soulIds[UiState.y_2]).append("&").append(i1).append("&").append(selectedItem.b_9).toString();
            session.a(session, s2);
        } else if (Util.a("Quên", s1)) {
            String s2 = new StringBuffer().append("S:18125&0&").append(selectedItem.b_9).toString();
            session.a(session, s2);
        }
    }

    /**
     * Soul screen (state 80). A confirm view or popup takes the next key and applies its option.
     * Otherwise 131072, and 262144 when no popup applies, act on column UiState.A: 0 and 1 send
     * 18122 and 18121 for the current soul. Any other column shows or requests the selected item's
     * details, titled "Lĩnh ngộ" when A > 2.
     */
    private void handleSoulKey(int i1) {
        String s1;

        if (confirmOpen) {
            confirmOpen = false;
            applySoulAction(detailTitle);
            return;
        }
        if (noteOpen) {
            noteOpen = false;
            applySoulAction(menuOptions[menuIndex]);
            return;
        }
        switch (i1) {
            case 8192:
                UiState.A--;
                return;
            case 16384:
                UiState.A++;
                return;
            case 32768:
                UiState.B--;
                return;
            case 65536:
                UiState.B++;
                return;
            case 131072:
                break;
            case 262144: {
                if (soulIds == null || UiState.y_2 >= soulIds.length || soulIds[UiState.y_2] == 0L) {
                    return;
                }

                // Column 2 with a positive B offers the seal popup and columns above 2 the skill
                // popup, each targeting the item's b_9; other cases fall through to the column
                // switch.
                if (UiState.A == 2 && selectedItem != null && UiState.B > 0) {
                    showPopupMenu(new String[]{"Phong ấn phổ thông", "Phong ấn ma thạch"}, selectedItem.b_9);
                    return;
                }

                if (UiState.A > 2 && selectedItem != null) {
                    showPopupMenu(new String[]{"Lĩnh ngộ", "Quên"}, selectedItem.b_9);
                    return;
                }
                break;
            }

            case 524288:
                gameState = 24;
                return;
            default:
                return;
        }
        if (soulIds == null || UiState.y_2 >= soulIds.length || soulIds[UiState.y_2] == 0L) {
            return;
        }

        switch (UiState.A) {
            case 0: {
                s1 = new StringBuffer().append("S:18122&").append(soulIds[UiState.y_2]).toString();
                session.a(session, s1);
                break;
            }
            case 1: {
                s1 = new StringBuffer().append("S:18121&0&").append(soulIds[UiState.y_2]).toString();
                session.a(session, s1);
                break;
            }
            default: {
                if (selectedItem == null) {
                    return;
                }

                if (UiState.A > 2) {
                    detailTitle = "Lĩnh ngộ";
                } else {
                    detailTitle = null;
                }

                if (selectedItem.d != null && selectedItem.d.length() > 0) {
                    instance.showDetail(detailTitle, selectedItem.d);
                } else {
                    session.a(session, new StringBuffer().append("S:12215&6&").append(selectedItem.b_9).toString());
                }
                break;
            }
        }
    }

    /**
     * Runs shortcut slot b1, 0..15, where slots 8..15 form the second bank. Type -1 slots are
     * built-ins chosen by id 1..16, and type 4 slots are skills checked against cost, cooldowns
     * and forbidden zones. Any other type is an item handed to session.a(b1, 0, 0).
     */
    public final void useShortcut(byte b1) {
        PayService payService = PaySdk.a;
        // b1 % 8 == 7 matches slots 7 and 15; when empty they call player.x() once their cooldown
        // is over.
        if (b1 % 8 == 7 && shortcutIds[b1] <= 0) {
            if (shortcutCooldowns[b1] <= 0) {
                player.x();
            }
            return;
        }

        if (shortcutIds[b1] > 0) {
            shortcut:
            switch (shortcutTypes[b1]) {
                case -1:
                    switch (shortcutIds[b1]) {
                        case 1:
                            // Ids 1..5 replay the codes 8192, 16384, 32768, 65536 and 131072 into
                            // player.h.
                            player.h(8192);
                            return;
                        case 2:
                            player.h(16384);
                            return;
                        case 3:
                            player.h(32768);
                            return;
                        case 4:
                            player.h(65536);
                            return;
                        case 5:
                            player.h(131072);
                            return;
                        case 6:
                            session.a(session, "S:12210");
                            return;
                        case 7:
                            session.a(session, "S:12107");
                            return;
                        case 8:
                            session.a(session, "S:12202");
                            return;
                        case 9:
                            session.a(session, "S:12220");
                            return;
                        case 10:
                            session.a(session, "S:12704");
                            return;
                        case 11:
                            session.a(session, "S:13015");
                            return;
                        case 12:
                            changeState(49);
                            return;
                        case 13:
                            session.a(session, "S:15940");
                            return;
                        case 14:
                            session.a(session, "S:13800");
                            return;
                        case 15:
                            if (player.a(11)) {
                                session.f();
                                return;
                            }
                            session.h();
                            return;
                        case 16:
                            if (player.a(11)) {
                                session.f();
                                return;
                            }
                            session.g();
                            break;
                        default:
                            break;
                    }
                    return;
                case 4:
                    if (!player.y()) {
                        // Example: player.Q 200 and player.P 50 allow a cost of up to 400.
                        if (shortcutCosts[b1] > player.Q * player.P / 25) {
                            showHint("Ma pháp đã cạn kiệt rồi!", false);
                            break;
                        }
                        // Both the slot's own cooldown and the global cooldown must be at zero.
                        if (shortcutCooldowns[b1] <= 0 && globalCooldown <= 0) {
                            if (player.b(4)) {
                                showHint("Trạng thái im lặng không thể sử dụng kĩ năng!", false);
                                break;
                            }
                            if (camera.i) {
                                showHint("Khu vực này đã bị cấm dùng kết giới ma pháp!", false);
                                break;
                            }
                            if (instance.noMagicZones != null && instance.noMagicZones.length > 0) {
                                for (int i1 = 0; i1 < noMagicZones.length; i1++) {
                                    short zoneX = camera.a(noMagicZones[i1][0]);
                                    short zoneY = camera.c(noMagicZones[i1][0]);
                                    // The radius is scaled by GameMIDlet.g / 16: radius 32 stays
                                    // 32 with g 16 and becomes 48 with g 24.
                                    int i2 = noMagicZones[i1][1] * GameMIDlet.g / 16;
                                    if (Rng.a(player.Y, player.Z, zoneX, zoneY) < i2) {
                                        showHint("Khu vực này đã bị cấm dùng kết giới ma pháp!", false);
                                        break shortcut;
                                    }
                                }
                            }
                            if (player.a(shortcutIds[b1])) {
                                // Starts 14 ticks of global cooldown, but only when player.a(id)
                                // accepted the skill.
                                globalCooldown = (byte) toFrames(1);
                            }
                            return;
                        }
                        showHint("Kĩ năng đang hồi phục!", false);
                    }
                    break;
                default:
                    // While player.a(20) holds, using an item calls player.o() instead.
                    if (player.a(20)) {
                        player.o();
                        return;
                    }
                    if (shortcutCooldowns[b1] > 0) {
                        showHint("Vật phẩm đang hồi phục!", false);
                        return;
                    }

                    if (shortcutCosts[b1] <= 0) {
                        showHint("Số lượng vật phẩm không đủ!", false);
                        return;
                    }

                    session.a(b1, 0, 0);
                    break;
            }
        }
    }

    /**
     * Forge screen (state 54), with UiState.y_2 as tab 0..4 and UiState.G as row. Row 0 of each
     * tab opens the target picker, and other rows send the tab's request for targetItem. When a
     * picker or confirm view is open, the next key closes it and applies detailTitle.
     */
    private void handleForgeKey(int i1) {
        if (!pickerOpen && !confirmOpen) {
            forge:
            switch (UiState.y_2) {
                case 0:
                    switch (i1) {
                        case 8192:
                            UiState.G--;
                            resetTooltip();
                            break forge;
                        case 16384:
                            UiState.G++;
                            resetTooltip();
                            break forge;
                        case 32768:
                            if (UiState.G == 2 && tradeItems != null) {
                                // forgeOption cycles over 0..4 and is then capped at
                                // tradeItems[1].i: owning 2 materials, stepping up from 2 gives 3,
                                // which is capped back to 2.
                                if (--forgeOption < 0) {
                                    forgeOption = 4;
                                }
                                if (forgeOption > tradeItems[1].i) {
                                    forgeOption = (byte) tradeItems[1].i;
                                    break forge;
                                }
                            }
                            break;
                        case 65536:
                            if (UiState.G == 2 && tradeItems != null) {
                                if (++forgeOption > 4) {
                                    forgeOption = 0;
                                }
                                if (forgeOption > tradeItems[1].i) {
                                    forgeOption = (byte) tradeItems[1].i;
                                    break forge;
                                }
                            }
                            break;
                        case 131072:
                        case 262144:
                            if (UiState.G == 3 && tradeItems != null) {
                                forgeProtect = !forgeProtect;
                                break forge;
                            }
                            if (UiState.G != 0 && targetItem != null) {
                                if (UiState.G == 1 && targetItem != null) {
                                    // Sends target id, material id, count and protection flag, for
                                    // example "S:13408&0&55&81&2&1".
                                    session.a(session, new StringBuffer().append("S:13408&0&").append(targetItem.b_9).append("&").append(tradeItems[1].b_9).append("&").append(forgeOption).append("&").append(forgeProtect ? 1 : 0).toString());
                                    break forge;
                                }
                                break;
                            }
                            openForgePicker(0);
                            break forge;
                        case 524288:
                            returnToGame();
                            break;
                        default:
                            break;
                    }
                    return;
                case 1:
                    switch (i1) {
                        case 8192:
                            UiState.G--;
                            resetTooltip();
                            break forge;
                        case 16384:
                            UiState.G++;
                            resetTooltip();
                            break forge;
                        case 131072:
                        case 262144:
                            // A row labelled "Bỏ" sends the removal request for slot G - 1.
                            if ("Bỏ".equals(UiState.H)) {
                                session.a(session, new StringBuffer().append("S:13402&0&").append(targetItem.b_9).append("&1").append("&").append(UiState.G - 1).toString());
                                break forge;
                            }
                            openForgePicker(UiState.G != 0 && targetItem != null ? 1 : 0);
                            break forge;
                        case 524288:
                            returnToGame();
                            break;
                        default:
                            break;
                    }
                    return;
                case 2:
                    switch (i1) {
                        case 8192:
                            UiState.G--;
                            break forge;
                        case 16384:
                            UiState.G++;
                            break forge;
                        case 131072:
                        case 262144:
                            if (UiState.G != 0 && targetItem != null) {
                                // The label "Tinh luyện" selects mode 2; any other label selects
                                // 3.
                                session.a(session, new StringBuffer().append("S:13463&0&").append("Tinh luyện".equals(UiState.H) ? 2 : 3).append("&").append(targetItem.b_9).append("&").append(UiState.G).toString());
                                break forge;
                            }
                            openForgePicker(0);
                            break forge;
                        case 524288:
                            returnToGame();
                            break;
                        default:
                            break;
                    }
                    return;
                case 3:
                    switch (i1) {
                        case 8192:
                            UiState.G--;
                            break forge;
                        case 16384:
                            UiState.G++;
                            break forge;
                        case 131072:
                        case 262144:
                            if (UiState.G != 0 && targetItem != null) {
                                // Only the next free socket can be confirmed: with targetItem.h 3
                                // and socketCount 1, only row 2 is accepted.
                                if (targetItem.h > socketCount && UiState.G == socketCount + 1 && UiState.G - 1 < socketNames.length) {
                                    session.a(session, new StringBuffer().append("S:13403&0&").append(targetItem.b_9).toString());
                                    break forge;
                                }
                                break;
                            }
                            openForgePicker(0);
                            break forge;
                        case 524288:
                            returnToGame();
                            break;
                        default:
                            break;
                    }
                    return;
                case 4:
                    switch (i1) {
                        case 8192:
                            UiState.G--;
                            return;
                        case 16384:
                            UiState.G++;
                            return;
                        case 131072:
                        case 262144:
                            if (UiState.G != 0 && targetItem != null) {
                                if (UiState.G == 1 && targetItem != null) {
                                    openForgePicker(2);
                                    return;
                                }
                                if (UiState.G == 2 && gemItem != null) {
                                    session.a(session, new StringBuffer().append("S:13462&0&").append(targetItem.b_9).append("&").append(gemItem.b_9).toString());
                                    return;
                                }
                                break;
                            }
                            openForgePicker(0);
                            return;
                        case 524288:
                            returnToGame();
                            break;
                        default:
                            break;
                    }
                    break;
                default:
                    break;
            }
            return;
        }
        pickerOpen = false;
        confirmOpen = false;
        if (!"Thêm".equals(detailTitle) && !"Thay đổi".equals(detailTitle)) {
            if ("Khảm nạm".equals(detailTitle)) {
                // Payload: target id, slot G - 1 and the gem's e, for example "55&0&3"; the type-4
                // confirm then sends "S:13465&1&55&0&3".
                pendingPayload = new StringBuffer().append(targetItem.b_9).append("&").append(UiState.G - 1).append("&").append(selectedItem.e).toString();
                pendingCode = 3465;
                showMessage(new StringBuffer().append("Xác nhận đem bảo thạch [").append(selectedItem.a()).append("] khảm nạm lên trang bị không?").toString(), (byte) 4);
            }
        } else {
            // In tab 4, row 1 the pick only sets gemItem; every other pick sends 13400 with the
            // tab, and a tab-4 target pick also clears gemItem.
            if (UiState.G == 1 && UiState.y_2 == 4) {
                gemItem = selectedItem;
                return;
            }
            session.a(session, new StringBuffer().append("S:13400&2&").append(UiState.y_2).append("&").append(selectedItem.b_9).toString());
            if (UiState.G == 0 && UiState.y_2 == 4) {
                gemItem = null;
                return;
            }
        }
    }

    /**
     * Builds a new picker list from itemLists[0]. Mode 0 takes items whose d() holds, titled
     * "Thêm" or "Thay đổi" by whether a target exists. Mode 1 takes items accepted by a(106) or
     * a(106 + slotCodes[G - 1]), and mode 2 items other than the target accepted by
     * a(targetItem.a). Modes 1 and 2 keep the current UiState.H as title.
     */
    public final void openForgePicker(int i1) {
        Vector vector = new Vector();
        switch (i1) {
            case 0:
                for (int i2 = 0; i2 < itemLists[0].size(); i2++) {
                    Item item;
                    if ((item = (Item) itemLists[0].elementAt(i2)) != null) {
                        if (!item.d()) {
                            continue;
                        }
                        vector.addElement(item);
                    }
                }

                UiState.H = instance.targetItem == null ? "Thêm" : "Thay đổi";
                break;

            case 1:
                for (int i2 = 0; i2 < itemLists[0].size(); i2++) {
                    Item item;
                    if ((item = (Item) itemLists[0].elementAt(i2)).a(106) || item.a(106 + slotCodes[UiState.G - 1])) {
                        vector.addElement(item);
                    }
                }
                break;

            case 2:
                for (int i2 = 0; i2 < itemLists[0].size(); i2++) {
                    Item item;
                    if ((item = (Item) itemLists[0].elementAt(i2)).b_9 != targetItem.b_9 && item.a(targetItem.a)) {
                        vector.addElement(item);
                    }
                }
                break;
            default:
                break;
        }
        showItemPicker(UiState.H, vector);
    }

    /**
     * Edits three counters in pointDeltas[0..2] with 32768 and 65536, without bounds; the confirm
     * sends all three only when the third is positive.
     */
    public final void handleExchangeKey(int i1) {
        switch (i1) {
            case 8192:
                UiState.G--;
                return;
            case 16384:
                UiState.G++;
                return;
            case 32768:
                pointDeltas[UiState.G]--;
                return;
            case 65536:
                pointDeltas[UiState.G]++;
                return;
            case 131072:
            case 262144:
                if (pointDeltas[2] > 0) {
                    session.a(session, new StringBuffer().append("S:14581&0&").append(pointDeltas[0]).append("&").append(pointDeltas[1]).append("&").append(instance.pointDeltas[2]).toString());
                    return;
                }
                break;
            case 524288:
                gameState = 24;
                break;
            default:
                break;
        }
    }

    /**
     * On bossPage 1, keys 4, 8 and 16 pick tab 0, 1 or 2 (1 and 2 only when their list exists),
     * and the confirm requests the selected item with tab + 1. Otherwise a popup from Texts.p
     * handles "Thiếp lập" and "Xoá", and the grid cycles A over 0..1 and B over 0..7; column 7
     * opens no popup.
     */
    private void handleBossKey(int i1) {
        if (bossPage == 1) {
            switch (i1) {
                case 4:
                    UiState.y_2 = 0;
                    resetTooltip();
                    return;
                case 8:
                    if (itemLists[1] != null) {
                        UiState.y_2 = 1;
                    }
                    resetTooltip();
                    return;
                case 16:
                    if (itemLists[2] != null) {
                        UiState.y_2 = 2;
                    }
                    resetTooltip();
                    return;
                case 8192:
                    UiState.G--;
                    resetTooltip();
                    return;
                case 16384:
                    UiState.G++;
                    resetTooltip();
                    return;
                case 32768:
                    UiState.D--;
                    return;
                case 65536:
                    UiState.D++;
                    return;
                case 131072:
                case 262144:
                    bossPage = 2;
                    if (selectedItem != null) {
                        session.a(UiState.y_2 + 1, selectedItem.b_9);
                        return;
                    }
                    break;
                case 524288:
                    bossPage = 2;
                    break;
                default:
                    break;
            }
            return;
        }
        if (noteOpen) {
            if (i1 == 131072 || i1 == 262144) {
                noteOpen = false;
                String s1;
                if (Util.a(s1 = getSelectedOption(), "Thiếp lập")) {
                    session.a(session, "S:13451");
                } else if (Util.a(s1, "Xoá")) {
                    session.a(0, 0);
                }
            }
            return;
        }
        switch (i1) {
            case 8192:
                UiState.A--;
                if (UiState.A < 0) {
                    UiState.A = 1;
                    return;
                }
                break;

            case 16384:
                UiState.A++;
                if (UiState.A > 1) {
                    UiState.A = 0;
                    return;
                }
                break;

            case 32768:
                UiState.B--;
                if (UiState.B < 0) {
                    UiState.B = 7;
                    return;
                }
                break;

            case 65536:
                UiState.B++;
                if (UiState.B > 7) {
                    UiState.B = 0;
                    return;
                }
                break;

            case 131072:
            case 262144:
                if (UiState.B != 7) {
                    showPopupMenu(Texts.p, -1);
                    return;
                }
                break;

            case 524288:
                returnToGame();
                return;
            default:
                return;
        }
    }

    /**
     * Acts on the mail identified by mailRefs[0] and mailRefs[1]. 13202 takes mode 0 with a
     * neighbouring index for "Thư trên" and "Thư dưới", 1 for "Xoá" and 2 for "Lấy phụ kiện".
     */
    private void applyMailAction(String s1) {
        if (Util.a("Kiểm tra phụ kiện", s1) && targetItem != null) {
            session.a(session, new StringBuffer().append("S:12215&0&2&").append(targetItem.b_9).toString());
        } else if (Util.a("Lấy phụ kiện", s1) && (targetItem != null || mailRefs[2] > 0)) {
            session.a(session, new StringBuffer().append("S:13202&2&").append(mailRefs[0]).append("&").append(mailRefs[1]).toString());
        } else if (Util.a("Xoá", s1)) {
            session.a(session, new StringBuffer().append("S:13202&1&").append(mailRefs[0]).append("&").append(mailRefs[1]).toString());
        } else if (Util.a("Thư trên", s1)) {
            // Index 0 cannot step up any further; no upper limit is checked for stepping down.
            if (mailRefs[1] == 0) {
                showHint("Đã là thư trên cùng.", true);
            } else {
                session.a(session, new StringBuffer().append("S:13202&0&").append(mailRefs[0]).append("&").append(mailRefs[1] - 1).toString());
            }
        } else if (Util.a("Thư dưới", s1)) {
            session.a(session, new StringBuffer().append("S:13202&0&").append(mailRefs[0]).append("&").append(mailRefs[1] + 1).toString());
        } else if (Util.a("Trả lời", s1)) {
            composeMail(mailFields[0], false);
        }
    }

    /**
     * "Viết" opens menu 19 on row 0 and menu 9 elsewhere, and the gold amount is capped at gold.
     * "Nhập vật phẩm" opens the picker when detailTitle is already "Thêm"; otherwise it sets the
     * title and calls session.c(1) first.
     */
    private void applyComposeAction(String s1) {
        if (Util.a("Viết", s1)) {
            openMenu(UiState.G == 0 ? (byte) 19 : (byte) 9);
        } else if (Util.a("Người nhận", s1)) {
            session.a(session, "S:12202&1");
        } else if (Util.a("Nhập vàng", s1)) {
            showNumberInput("Nhập số tiền bạn muốn gửi:", "Số dư trên người không đủ.", gold);
        } else if (Util.a("Nhập vật phẩm", s1)) {
            if (Util.a(detailTitle, "Thêm")) {
                showItemPicker(detailTitle, itemLists[0]);
            } else {
                detailTitle = "Thêm";
                session.c(1);
            }
        } else if (Util.a("Lấy vật phẩm", s1)) {
            targetItem = null;
        } else if (Util.a("Gửi", s1)) {
            session.j();
        }
    }

    /**
     * Keys in state 4. An open player menu takes only confirm keys and acts on menuTargetId by
     * option text. Number keys numberKeys[0..7] fire shortcut slot b1, or b1 + 8 when setting 13
     * is non-zero. Other codes switch that bank (1024), open chat (2048), send "S:18300&0" (4096)
     * or open the character panel (262144, 524288).
     */
    private void handleGameKey(int i1) {
        try {
            if (playerMenuOpen) {
                if (menuTargetId <= 0) {
                    playerMenuOpen = false;
                    return;
                }
                if (i1 != 131072 && i1 != 262144) {
                    return;
                }
                playerMenuOpen = false;
                if (Util.a(getSelectedOption(), "Quan sát")) {
                    session.a(session, new StringBuffer().append("S:12215&12&").append(menuTargetId).toString());
                } else if (Util.a(getSelectedOption(), "Bạn bè")) {
                    session.a(session, new StringBuffer().append("S:12207&0&0&").append(menuTargetId).toString());
                } else {
                    if (Util.a(getSelectedOption(), "Tổ đội")) {
                        session.a(session, new StringBuffer().append("S:12903&0&").append(menuTargetId).toString());
                        return;
                    }
                    if (Util.a(getSelectedOption(), "Chat riêng")) {
                        chat.a((byte) 1, new StringBuffer().append(menuTargetId).toString(), true);
                        return;
                    }
                    if (Util.a(getSelectedOption(), "Giao dịch")) {
                        pendingId = menuTargetId;
                        session.a(session, new StringBuffer().append("S:13101&0&").append(menuTargetId).toString());
                    }
                }
                return;

            }
            for (byte b1 = 0; b1 < 8; b1++) {
                if (i1 == numberKeys[b1]) {
                    // Slot 7 defers to menuPanel.g[7][5] when that string is non-empty, running it
                    // through handleAction with ColorMapper.af_2 as the extra argument.
                    if (b1 == 7 && menuPanel.g[7].length > 5 && menuPanel.g[7][5].length() > 0) {
                        handleAction(menuPanel.g[7][5], new StringBuffer().append(ColorMapper.af_2).toString());
                        return;
                    }

                    useShortcut((byte) ((Settings.a(13) == 0) ? b1 : (b1 + 8)));
                    return;
                }
            }
        } catch (Exception exception) {
        }
        // An exception in the block above is ignored, and the key carries on here; every key that
        // reaches this switch also ends in player.h.
        switch (i1) {
            case 1024:
                Settings.a(13, Settings.a(13) == 0 ? 1L : 0L);
                Settings.a();
                break;
            case 2048:
                chatOpen = true;
                changeState(23);
                chat.c = 0;
                break;
            case 4096:
                if (menuTable != null) {
                    menuTable = null;
                }
                session.a(session, "S:18300&0");
                break;
            case 262144:
                openCharacterPanel(true);
                break;
            case 524288:
                openCharacterPanel(false);
                break;
            default:
                break;
        }
        player.h(i1);
    }

    /**
     * Drops queued session data and closes the open Connection, then reconnects to serverAddress
     * and pauses 100 ms through GameConnection.b before session.s(). Errors while closing are
     * ignored so the reconnect steps still run.
     */
    private static void reconnect() {
        try {
            if (session.e != null) {
                session.e.removeAllElements();
            }
            if (session.d != null) {
                session.d.removeAllElements();
            }
            if (session.b_9 != null) {
                ((Connection) session.b_9).close();
            }
            session.b_9 = null;
            session.y();
        } catch (Exception ep) {
        }
        session.f(serverAddress);
        session.e(session.b());
        GameConnection.b(100L);
        session.s();
        LoadingState.a(false);
    }

    /**
     * Acts on the character at UiState.G; "Vào trò chơi" enters at once, and the other two options
     * ask first with a type-2 dialog.
     */
    private void applyCharacterAction(String s1) {
        if (Util.a("Vào trò chơi", s1)) {
            session.a(false, characterNames[UiState.G], false);
            LoadingState.a(true);
        } else if (Util.a("Xoá nhân vật", s1)) {
            showMessage("Xác nhận xoá nhân vật này không?", (byte) 2);
        } else if (Util.a("Phục hồi", s1)) {
            showMessage("Có phục vị nhân vật hiện tại không? Sau khi phục vị nhân vật sẽ xuất hiện tại điểm hồi sinh bản đồ hiện tại.", (byte) 2);
        }
    }

    /**
     * Training tab of state 60: 131072 sends "S:14404&0&0&" + G, while 262144 sends "&1&" only
     * when Util.a of trainStats differs for some pair i2 and i2 + 4.
     */
    private static void handleTrainKey(int i1) {
        switch (i1) {
            case 8192:
                UiState.G--;
                resetTooltip();
                return;
            case 16384:
                UiState.G++;
                resetTooltip();
                return;
            case 131072:
                session.a(session, new StringBuffer().append("S:14404&0&0&").append(UiState.G).toString());
                return;
            case 262144: {
                boolean bl = false;
                for (int i2 = 0; i2 < 4; i2++) {
                    int i3;
                    if ((i3 = Util.a(instance.trainStats, i2 + 4) - Util.a(instance.trainStats, i2)) != 0) {
                        bl = true;
                        break;
                    }
                }
                if (bl) {
                    session.a(session, new StringBuffer().append("S:14404&0&1&").append(UiState.G).toString());
                    return;
                }
                break;
            }
            case 524288:
                gameState = 24;
                break;
            default:
                break;
        }
    }

    /**
     * Edits inputValue within 0..inputMax. It returns -1 while editing, the value on 262144 and 0
     * on 524288, and both of those clear listOpen. Digits append and clamp: with max 250, digits
     * 2, 5 and 0 give 250, and one more digit gives 2501, clamped to 250.
     */
    public final int handleNumberKey(int i1) {
        int i2 = 0;
        // numberKeys[i2] for i2 0..8 is digit i2 + 1, and code 2 appends a 0.
        while (i2 < 9) {
            if (i1 == numberKeys[i2]) {
                inputValue = inputValue * 10 + i2 + 1;
                if (inputValue > inputMax) {
                    inputValue = inputMax;
                }
                break;
            }
            if (i1 == 2) {
                inputValue *= 10;
                if (inputValue > inputMax) {
                    inputValue = inputMax;
                }
                break;
            }
            i2++;
        }

        switch (i1) {
            case 8192:
                inputValue++;
                if (inputValue > inputMax) {
                    inputValue = inputMax;
                }
                break;
            case 16384:
                inputValue--;
                if (inputValue < 0) {
                    inputValue = 0;
                }
                break;
            case 32768:
                // Below 100 the side keys step by 10; from 100 up they divide or multiply by 10.
                // Going below zero wraps to inputMax: max 50, value 5 and 32768 give 50.
                if (inputMax < 100) {
                    inputValue -= 10;
                } else {
                    inputValue /= 10;
                }

                if (inputValue < 0) {
                    inputValue = inputMax;
                }
                break;
            case 65536:
                if (inputMax < 100) {
                    inputValue += 10;
                } else {
                    inputValue *= 10;
                }

                // From 0, key 65536 gives 10 in either mode.
                if (inputValue == 0) {
                    inputValue = 10;
                }

                if (inputValue > inputMax) {
                    inputValue = inputMax;
                }
                break;
            // A confirmed 0 returns 0, the same as a cancel, so callers treat 0 as no amount.
            case 262144:
                listOpen = false;
                return inputValue;
            case 524288:
                inputValue = 0;
                listOpen = false;
                return inputValue;
            default:
                break;
        }
        return -1;
    }

    /**
     * Bag screen (state 44): a pending confirm or popup takes the key and applies its option. Tab
     * 0 moves G by 3 for 8192/16384 and by 1 for 32768/65536, and other tabs move A and B. Detail
     * titles and popup options depend on selectMode, the tab and selectedItem.a (1, 0, 3, 4 or
     * other).
     */
    private void handleBagKey(int i1) {
        if (confirmOpen) {
            confirmOpen = false;
            applyBagAction(detailTitle);
            return;
        }
        if (noteOpen) {
            noteOpen = false;
            applyBagAction(menuOptions[menuIndex]);
            return;
        }
        switch (i1) {
            case 8192:
                if (UiState.y_2 == 0) {
                    UiState.G -= 3;
                } else {
                    UiState.A--;
                }
                resetTooltip();
                return;
            case 16384:
                if (UiState.y_2 == 0) {
                    UiState.G += 3;
                } else {
                    UiState.A++;
                }
                resetTooltip();
                return;
            case 32768:
                if (UiState.y_2 == 0) {
                    UiState.G--;
                } else {
                    UiState.B--;
                }
                resetTooltip();
                return;
            case 65536:
                if (UiState.y_2 == 0) {
                    UiState.G++;
                } else {
                    UiState.B++;
                }
                resetTooltip();
                return;
            case 131072:
                if (selectedItem == null) {
                    return;
                }
                // Title order: "Thêm" in selectMode, else "Tháo xuống" on tab 0, else by item kind
                // a; this title is the action applied if the detail is confirmed.
                detailTitle = selectMode ? "Thêm" : (UiState.y_2 == 0 ? "Tháo xuống" : selectedItem.a == 1 ? "Trang bị" : selectedItem.a == 0 ? "Sử dụng" : selectedItem.a == 3 ? "Hợp thành" : "Vứt");

                if (selectedItem.d != null && selectedItem.d.length() > 0) {
                    instance.showDetail(detailTitle, selectedItem.d);
                } else {
                    session.a(session, new StringBuffer().append("S:12215&0&1&").append(selectedItem.b_9).toString());
                }
                return;
            case 262144:
                if (selectedItem == null) {
                    // With nothing selected, 262144 sorts list 0.
                    session.a(session, "S:12804&0");
                    return;
                } else if (selectMode) {
                    chat.d();
                    return;
                } else if (UiState.y_2 == 0) {
                    showPopupMenu(new String[]{"Tháo xuống", "Sắp xếp"}, selectedItem.b_9);
                    return;
                } else if (selectedItem.a == 1) {
                    showPopupMenu(new String[]{"Trang bị", "So sánh", "Vứt", "Sắp xếp"}, selectedItem.b_9);
                    return;
                } else if (selectedItem.a == 0) {
                    showPopupMenu(new String[]{"Sử dụng", "Vứt", "Sắp xếp"}, selectedItem.b_9);
                    return;
                } else if (selectedItem.a == 3) {
                    showPopupMenu(new String[]{"Hợp thành", "Vứt", "Sắp xếp"}, selectedItem.b_9);
                    return;
                } else if (selectedItem.a == 4) {
                    showPopupMenu(new String[]{"Sử dụng", "Hợp thành", "Vứt", "Sắp xếp"}, selectedItem.b_9);
                    return;
                } else {
                    showPopupMenu(new String[]{"Vứt", "Sắp xếp"}, selectedItem.b_9);
                    return;
                }
            case 524288:
                if (selectMode) {
                    midlet.a(MenuScreen2.b_9);
                    return;
                }
                gameState = 24;
                break;
            default:
                break;
        }
    }

    /**
     * Turns an option label into a bag request. "Hợp thành" instead copies the item into
     * targetItem and opens the tradeOpen dialog with D = min(4, count) and F = 1, refusing counts
     * below 2. Example: a count of 3 gives D 3.
     */
    private void applyBagAction(String s1) {
        if (selectedItem == null) {
            return;
        }
        if (Util.a(s1, "Thêm")) {
            chat.d();
        } else if (Util.a(s1, "Tháo xuống")) {
            String s2 = new StringBuffer().append("S:12807&").append(selectedItem.b_9).toString();
            session.a(session, s2);
        } else if (Util.a(s1, "Trang bị")) {
            String s2 = new StringBuffer().append("S:12806&1&").append(selectedItem.b_9).append("&").append(selectedItem.e).toString();
            session.a(session, s2);
        } else if (Util.a(s1, "Sử dụng")) {
            String s2 = new StringBuffer().append("S:12802&").append(selectedItem.b_9).append("&").append(selectedItem.e).toString();
            session.a(session, s2);
        } else if (Util.a(s1, "Sắp xếp")) {
            session.a(session, "S:12804&0");
        } else if (Util.a(s1, "So sánh")) {
            session.a(session, new StringBuffer().append("S:12809&").append(selectedItem.b_9).toString());
        } else if (Util.a(s1, "Vứt")) {
            String s2 = new StringBuffer().append("S:12805&0&").append(selectedItem.b_9).append("&").append(selectedItem.e).append("&").append(selectedItem.i).toString();
            session.a(session, s2);
        } else if (Util.a(s1, "Hợp thành")) {
            targetItem = new Item(selectedItem);
            if (targetItem.i >= 2) {
                UiState.C = 0;
                UiState.D = 4;
                UiState.F = 1;
                tradeOpen = true;
                if (UiState.D > targetItem.i) {
                    UiState.D = (byte) targetItem.i;
                }
                return;
            }
            showMessage("Số lượng vật phẩm muốn hợp thành ít nhất là 2 cái!", (byte) 0);
        }
    }

    /**
     * The storage slot is A * UiState.O + B, so O 5, A 2 and B 3 give 13; sorting sends 1 - y_2,
     * so tab 0 sorts list 1 and tab 1 sorts list 0.
     */
    private static void applyStorageAction(String s1) {
        int i1 = UiState.A * UiState.O + UiState.B;
        if (Util.a(s1, "Sắp xếp")) {
            String s2 = new StringBuffer().append("S:12804&").append(1 - UiState.y_2).toString();
            session.a(session, s2);
        } else if (Util.a(s1, "Gửi") && selectedItem != null) {
            String s2 = new StringBuffer().append("S:16002&").append(selectedItem.b_9).append("&").append(i1).toString();
            session.a(session, s2);
        } else if (Util.a(s1, "Lấy") && selectedItem != null) {
            String s2 = new StringBuffer().append("S:16003&").append(selectedItem.b_9).append("&").append(i1).toString();
            session.a(session, s2);
        }
    }

    /**
     * Both 262144 and a confirmed detail send "S:13522&0&" + selectedItem.b_9. The confirmed
     * detail assumes a selected item; 262144 does nothing without one.
     */
    private void handleItemListKey(int i1) {
        if (confirmOpen) {
            confirmOpen = false;
            String s1 = new StringBuffer().append("S:13522&0&").append(selectedItem.b_9).toString();
            session.a(session, s1);
            return;
        }
        switch (i1) {
            case 8192:
                UiState.A--;
                resetTooltip();
                return;
            case 16384:
                UiState.A++;
                resetTooltip();
                return;
            case 32768:
                UiState.B--;
                resetTooltip();
                return;
            case 65536:
                UiState.B++;
                resetTooltip();
                return;
            case 131072:
                if (selectedItem == null) {
                    return;
                }
                // The title comes from UiState.H, and items without text request their info with
                // mode 3.
                detailTitle = UiState.H;
                if (selectedItem.d != null && selectedItem.d.length() > 0) {
                    instance.showDetail(detailTitle, selectedItem.d);
                } else {
                    session.a(session, new StringBuffer().append("S:12215&3&").append(selectedItem.b_9).toString());
                }
                return;
            case 262144: {
                if (selectedItem == null) {
                    return;
                }
                String s1 = new StringBuffer().append("S:13522&0&").append(selectedItem.b_9).toString();
                session.a(session, s1);
                return;
            }
            case 524288:
                gameState = 24;
                break;
            default:
                break;
        }
    }

    /**
     * Storage screen (state 300): keys 4 and 8 switch tab (8 only when itemLists[1] exists), and
     * the detail title or popup offers "Lấy" on tab 0 and "Gửi" on tab 1.
     */
    private void handleStorageKey(int i1) {
        String s1;
        if (confirmOpen) {
            confirmOpen = false;
            applyStorageAction(detailTitle);
            return;
        }
        if (noteOpen) {
            noteOpen = false;
            applyStorageAction(menuOptions[menuIndex]);
            return;
        }
        switch (i1) {
            case 4:
                UiState.y_2 = 0;
                return;
            case 8:
                if (itemLists[1] != null) {
                    UiState.y_2 = 1;
                    return;
                }
                break;

            case 8192:
                UiState.A--;
                tooltipTimer = 30;
                return;

            case 16384:
                UiState.A++;
                tooltipTimer = 30;
                return;

            case 32768:
                UiState.B--;
                return;

            case 65536:
                UiState.B++;
                return;
            case 131072:
                if (selectedItem != null) {
                    detailTitle = UiState.y_2 == 0 ? "Lấy" : "Gửi";
                    if (selectedItem.d != null && selectedItem.d.length() > 0) {
                        showDetail(detailTitle, selectedItem.d);
                    } else {
                        session.a(session, new StringBuffer().append("S:12215&0&2&").append(selectedItem.b_9).toString());
                    }
                    return;
                }
                break;
            case 262144:
                if (selectedItem == null) {
                    s1 = new StringBuffer().append("S:12804&").append(1 - UiState.y_2).toString();
                    session.a(session, s1);
                    return;
                }
                showPopupMenu(new String[]{UiState.y_2 == 0 ? "Lấy" : "Gửi", "Sắp xếp"}, selectedItem.b_9);
                return;

            case 524288:
                returnToGame();
                break;
            default:
                break;
        }
    }

    /**
     * Buying limits the amount to balance / price for the shop's currency, then to the stock and
     * to 99. Example: gold 1000 and price 30 give 33, a stock of 20 gives 20. Currency 3 or any
     * unlisted one leaves 0, which makes showNumberInput show the balance message. Stock 0
     * refuses, and stock 1 asks directly for one.
     */
    private void applyShopAction(String s1) {
        if (selectedItem == null) {
            return;
        }
        if (s1.equals("Mua")) {
            if (selectedItem.i == 0) {
                showMessage("Vật phẩm này đã bán hết!", (byte) 0);
                return;
            }
            if (selectedItem.i == 1) {
                inputValue = 1;
                showMessage(new StringBuffer().append("Có mua [").append(selectedItem.a()).append("]").append(inputValue).append(" cái không, bạn phải chi").append(inputValue * selectedItem.j).append(Texts.o[currencyType]).append("?").toString(), (byte) 2);
                return;
            }
            int i1 = 0;
            switch (currencyType) {
                case 0:
                    i1 = gold / selectedItem.j;
                    break;
                case 1:
                    i1 = crystals / selectedItem.j;
                    break;
                case 2:
                    i1 = silver / selectedItem.j;
                    break;
                case 4:
                    i1 = points / selectedItem.j;
                    break;
                default:
                    break;
            }
            if (i1 > selectedItem.i) {
                i1 = selectedItem.i;
            }
            if (i1 > 99) {
                i1 = 99;
            }
            showNumberInput("Hãy nhập số lượng bạn muốn mua:", "Số dư trên người không đủ.", i1);
            return;
        }
        if (s1.equals("Bán")) {
            if (selectedItem.i <= 1) {
                inputValue = 1;
                showMessage(new StringBuffer().append("Có bán 1 cái [").append(selectedItem.a()).append("], bạn sẽ nhận được").append(selectedItem.j).append("Vàng").toString(), (byte) 2);
                return;
            }
            showNumberInput("Hãy nhập số lượng bạn muốn bán:", "Số lượng vật phẩm không đủ!", selectedItem.i);
            return;
        }

        // Labels other than "Mua" and "Bán" are matched through getSelectedOption(), not s1.
        if (Util.a(getSelectedOption(), "So sánh")) {
            session.a(session, new StringBuffer().append("S:12809&").append(selectedItem.b_9).toString());
        } else if (Util.a(getSelectedOption(), "Làm mới")) {
            session.a(session, "S:18262&0");
        }
    }

    /**
     * Shop screen (state 39). Number entry ends in a type-2 confirm message whose yes-action in
     * handleMessageKey reads inputValue, so inputValue must keep the chosen amount until then.
     * Items with a == 3 on the buy tab skip that confirm.
     */
    private void handleShopKey(int i1) {
        String s1;
        if (confirmOpen) {
            confirmOpen = false;
            applyShopAction(detailTitle);
            return;
        }
        if (listOpen) {
            int j1;
            if ((j1 = handleNumberKey(i1)) > 0 && selectedItem != null) {
                listOpen = false;
                s1 = "";
                if (UiState.y_2 == 0) {
                    if (selectedItem.a == 3) {
                        s1 = new StringBuffer().append("S:13301&").append(shopId).append("&").append(selectedItem.b_9).append("&").append(inputValue).toString();
                        session.a(session, s1);
                        return;
                    }
                    s1 = new StringBuffer().append("Có mua [").append(selectedItem.a()).append("]").append(j1).append(" cái không, bạn phải chi").append(j1 * selectedItem.j).append(Texts.o[currencyType]).append("?").toString();
                } else if (UiState.y_2 == 1) {
                    s1 = new StringBuffer().append("Bán").append(j1).append(" cái [").append(selectedItem.a()).append("], bạn sẽ nhận được").append(j1 * selectedItem.j).append("Vàng?").toString();
                }

                showMessage(s1, (byte) 2);
                return;
            }
            return;
        }
        if (noteOpen) {
            noteOpen = false;
            applyShopAction(menuOptions[menuIndex]);
            return;
        }
        switch (i1) {
            case 4:
                UiState.y_2 = 0;
                return;
            case 8:
                if (itemLists[1] != null) {
                    UiState.y_2 = 1;
                    return;
                }
                break;

            case 8192:
                UiState.G--;
                tooltipTimer = 30;
                return;

            case 16384:
                UiState.G++;
                tooltipTimer = 30;
                return;

            case 32768:
                UiState.D--;
                return;

            case 65536:
                UiState.D++;
                return;
            case 131072:
                if (selectedItem == null) {
                    return;
                }
                detailTitle = Texts.n[UiState.y_2];

                if (selectedItem.d != null && selectedItem.d.length() > 0) {
                    instance.showDetail(detailTitle, selectedItem.d);
                } else {
                    session.a(session, new StringBuffer().append("S:12215&0&2&").append(selectedItem.b_9).toString());
                }
                return;
            case 262144:
                // Shop 21 always offers "Làm mới", plus "Mua" when an item is selected.
                if (shopId == 21) {
                    showPopupMenu(selectedItem == null ? new String[]{"Làm mới"} : new String[]{"Mua", "Làm mới"}, selectedItem == null ? 0 : selectedItem.b_9);
                } else if (selectedItem == null) {
                    return;
                } else if (selectedItem.l == 1) {
                    showPopupMenu(new String[]{Texts.n[UiState.y_2], "So sánh"}, selectedItem.b_9);
                } else if (selectedItem.b_9 >= 10000) {
                    showPopupMenu(new String[]{Texts.n[UiState.y_2], "So sánh"}, selectedItem.b_9);
                } else {
                    applyShopAction(Texts.n[UiState.y_2]);
                }
                return;

            case 524288:
                // Leaving goes to state 24 for shops 3 and 4, to state 21 for currencies 1 and 2,
                // and back to the game otherwise.
                if (shopId == 3 || shopId == 4) {
                    changeState(24);
                    return;
                }
                if (currencyType == 1 || currencyType == 2) {
                    gameState = 21;
                    return;
                } else {
                    returnToGame();
                    return;
                }
            default:
                break;
        }
    }

    /**
     * Trade edits, refused while this side is locked (ones digit of tradeLock is 1). Rows 2 and 3
     * are slots 0 and 1: "Cất" copies selectedItem in unless the other slot holds an item with the
     * same e, then asks for a quantity when more than one is owned. "Lấy" empties the slot; row 4
     * enters gold up to gold and row 5 crystals up to crystals.
     */
    private void applyTradeAction(String s1) {
        if (tradeLock % 10 == 1) {
            showHint("Bạn đã khoá vật phẩm giao dịch, nếu muốn sửa, hãy chọn “mở khoá”!", true);
            return;
        }
        int i1;
        switch (UiState.G) {
            case 2:
            case 3:
                if ("Cất".equals(s1)) {
                    i1 = (UiState.G + 1) % 2;
                    if (tradeItems[i1] != null && selectedItem != null && tradeItems[i1].e == selectedItem.e) {
                        showHint("Vật phẩm này đã trong bảng giao dịch!", true);
                        return;
                    }
                    tradeItems[UiState.G % 2] = new Item(selectedItem);
                    if (selectedItem != null && selectedItem.i > 1) {
                        showNumberInput("请输入你要交易的物品数量:", "物品数量不足.", selectedItem.i);
                        return;
                    }
                    break;
                }
                if ("Lấy".equals(s1) && tradeItems[UiState.G % 2] != null) {
                    tradeItems[UiState.G % 2] = null;
                    return;
                }
                break;
            case 4:
                showNumberInput("Hãy nhập giao dịch cầnVàng:", "Số dư trên người không đủ.", gold);
                return;
            case 5:
                showNumberInput(Texts.T, "Số dư trên người không đủ.", crystals);
                break;
            default:
                break;
        }
    }

    /**
     * Only state 4 reacts to releases, by calling player.z() whatever the key code.
     */
    private static void onKeyReleased(int state, int key) {
        switch (state) {
            case 4:
                player.z();
                break;
            default:
                break;
        }
    }

    /**
     * Drops per-map data: animations not kept by releaseAnimation, caches, forbidden zones,
     * monsters, drop items, remote players, draw lists, camera.r and collectibles, then calls
     * System.gc(). Setting 7 equal to 1 also calls midlet.e().
     */
    protected final void clearMapData() {
        panelOpen = false;
        chatOpen = false;
        selectMode = false;
        inputOpen = false;
        listOpen = false;
        Enumeration enumeration = animations.keys();
        while (enumeration.hasMoreElements()) {
            String s1;
            releaseAnimation(s1 = enumeration.nextElement().toString());
        }

        ResourceCache.a.clear();
        iconCache.clear();
        labelCache.clear();
        noMagicZones = null;
        if (Settings.a(7) == 1) {
            midlet.e();
        }
        mapTexts = null;
        mapLabels = null;
        try {
            if (Monster.O != null) {
                for (int i1 = 0; i1 < Monster.O.length; i1++) {
                    // Each monster gets m() before its slot is nulled; exceptions here are
                    // ignored.
                    Monster.O[i1].m();
                    Monster.O[i1] = null;
                }
                Monster.O = null;
            }
        } catch (Exception ep) {
        }
        if (dropItems != null) {
            for (int i1 = 0; i1 < dropItems.length; i1++) {
                dropItems[i1] = null;
            }
            dropItems = null;
        }
        players.clear();
        groundEntries.removeAllElements();
        topEntries.removeAllElements();
        if (camera != null && camera != null) {
            camera.r = 0;
        }
        collectibles.clear();
        System.gc();
    }

    public final void onText(String s1) {
    }

    /**
     * Draws the appearance preview at (i1, i2), with an 80 x 120 backing box above it when z1 is
     * set. The figure comes from Painter.c[previewLook[1]], previewFrame and previewLook. The
     * frame target alternates between 9 and 0 every 16 ticks, and every third call that is not at
     * target 9 sets 9 + LookTable.g(previewLook[0]) * 6.
     */
    public final void drawPreview(int i1, int i2, boolean z1) {
        if (z1) {
            BubbleRenderer.b(i1 - 40, i2 - 80, 80, 120);
        }

        renderer.a(i1, i2);
        Painter.a(Painter.c[previewLook[1]], i1, i2, previewFrame, false, previewLook);
        if (Painter.b(Painter.c[previewLook[1]], previewFrame)) {
            Painter.a(Painter.c[previewLook[1]], previewFrame, tick / 16 % 2 == 0 ? 9 : 0);
            if (previewFrame[0] == 9) {
                Painter.a(Painter.c[previewLook[1]], previewFrame, 0);
                return;
            }

            if (++previewTick > 2) {
                previewTick = 0;
                Painter.a(Painter.c[previewLook[1]], previewFrame, 9 + LookTable.g(previewLook[0]) * 6);
            }
        }
    }

    /**
     * Runs only when in game with settingsDirty set, so repeated calls from enterState(4) and each
     * world frame send one 9104 message per change.
     */
    private static void sendPendingSettings() {
        if (inGame && settingsDirty) {
            ByteArrayOutputStream stream = session.a(9104);
            GameConnection.a(stream, 1);
            session.a(stream);
            settingsDirty = false;
        }
    }

    /**
     * Sets up a state and then stores it in gameState. Common resets come first: popups, modal
     * flag, notices, tooltip and scroll offsets. States 26, 116, 117, 301 and 999 return before
     * the store, as does 35 when the trade partner is missing, so gameState keeps its old value
     * for them.
     */
    protected final void enterState(int state) {
        progressAction = 0;
        playerMenuOpen = false;
        noteOpen = false;
        modalOpen = false;
        noticeCount = 0;
        noticeIndex = 0;
        tooltipTimer = 0;
        scrollY = 0;
        dragDelta = 0;
        scrollX = 0;

        switch (state) {
            case 0:
            case 25:
                tick = 0;
                break;

            case 1:
                inGame = false;
                settingsDirty = false;
                LoadingState.a();
                tick = 0;
                // If the session is on another address, reconnect to the primary one before
                // showing the login state.
                if (!session.g.equals(serverAddress)) {
                    reconnectPrimary();
                }

                loginStep = 0;
                break;

            case 2:
                resetTooltip();
                break;

            case 4:
                sendPendingSettings();
                modalOpen = false;
                break;

            case 5:
                settingsFromLogin = true;
                break;

            case 7:
                Settings.d();
                for (byte b1 = 0; b1 < listLines.length; b1++) {
                    Settings.e.equals(listLines[b1]);
                }
                break;

            case 8:
                // State 8 gives slotValues six entries, while clearSlots only walks the four
                // slotTexts entries.
                slotValues = new int[]{0, -10, -20, -30, -40, -50};
                createStep = 0;
                UiState.G = Rng.a(0, 5);
                UiState.A = 1;
                break;

            case 9:
                inGame = false;
                LoadingState.a();
                UiState.G = 0;
                for (byte b1 = 0; b1 < characterNames.length; b1++) {
                    if (Util.a(characterNames[b1], Settings.h)) {
                        UiState.G = b1;
                        break;
                    }
                }
                break;

            case 13:
                tick = 0;
                break;

            case 22:
                chat.c();
                break;

            case 23:
                chatPage = 0;
                BubbleRenderer.b();
                break;

            case 24:
                menuPanel.a();
                if (infoLines != null && infoLines.length > 1) {
                    infoLines[1] = "";
                }
                break;

            case 26:
                showMessage("Xác nhận thoát?", (byte) 1);
                return;

            case 35:
                tradeLock = 0;
                for (int i1 = 0; i1 < 4; i1++) {
                    tradeAmounts[i1] = 0;
                }
                tradeItems = new Item[4];
                UiState.G = 2;
                RemotePlayer x1;
                boolean bl;
                // A partner missing from players aborts with a message and returns to the game,
                // leaving gameState as returnToGame set it.
                if ((x1 = (RemotePlayer) players.get(new StringBuffer().append(tradePartnerId).toString())) == null) {
                    showMessage("Không tìm được đối tượng giao dịch.", (byte) 0);
                    returnToGame();
                    bl = false;
                } else {
                    bl = true;
                }
                if (!bl) {
                    return;
                }
                tooltipTimer = 30;
                break;

            case 39:
                UiState.G = 0;
                UiState.y_2 = 0;
                UiState.D = 0;
                panelOpen = false;
                tooltipTimer = 30;
                camera.o = null;
                break;

            case 40:
                bossPage = 0;
                break;

            case 43:
                openMenu((byte) 31);
                break;

            // State 44 selects tab 1 and then falls through into state 300's setup.
            case 44:
                UiState.y_2 = 1;
            case 300:
                panelOpen = false;
                tooltipTimer = 30;
                UiState.B = 0;
                UiState.A = 0;
                camera.o = null;
                break;

            case 49:
                // Starts the map cursor on the node whose map id matches mapId, or leaves it
                // unchanged.
                if (renderer.w != null) {
                    for (int i1 = 0; i1 < renderer.w.length; i1++) {
                        if (mapId == renderer.w[i1][2]) {
                            UiState.G = i1;
                            break;
                        }
                    }
                }
                camera.o = null;
                break;

            case 50:
                showMessage("Có chọn lại nhân vật đăng nhập không?", (byte) 2);
                break;

            case 51:
                openChannelMenu((byte) 3);
                break;

            case 54:
                resetForgeState();
                tooltipTimer = 30;
                camera.o = null;
                break;

            case 59:
                UiState.D = 2;
                previewLook[0] = player.N[0];
                previewLook[1] = player.N[1];
                previewLook[2] = player.N[2];
                previewLook[7] = slotCodes[0];
                previewLook[3] = slotCodes[1];
                previewLook[5] = slotCodes[2];
                // Starts B and A on the list entries whose ids match the current look values.
                for (byte b1 = 0; b1 < itemLists[0].size(); b1++) {
                    Item item;
                    if ((item = Item.a(itemLists[0], b1)).b_9 == previewLook[7]) {
                        UiState.B = b1;
                        break;
                    }
                }
                for (byte b1 = 0; b1 < itemLists[1].size(); b1++) {
                    Item item;
                    if ((item = Item.a(itemLists[1], b1)).b_9 == previewLook[3]) {
                        UiState.A = b1;
                        break;
                    }
                }
                camera.o = null;
                break;

            case 80:
                UiState.y_2 = 0;
                // Picks the last active soul, or 0 when none is active.
                for (byte b1 = 0; b1 < instance.soulActive.length; b1++) {
                    if (instance.soulActive[b1]) {
                        UiState.y_2 = b1;
                    }
                }
                break;

            case 116:
                openMenu((byte) 5);
                return;

            case 117:
                openMenu((byte) 7);
                return;

            case 162:
                openChannelMenu((byte) 4);
                break;

            case 200:
                chat.a((byte) 7, "", true);
                break;

            case 211:
                rankFilters = new byte[5];
                detailTitle = "Nhập tên";
                break;

            case 301:
                openMenu((byte) 34);
                return;

            case 999:
                return;

            default:
                break;
        }
        // Reached only by states that did not return early.
        gameState = state;
        new StringBuffer().append("gameState").append(gameState).toString();
    }

    /**
     * Draws one frame. It resets per-frame selection and touch state and fills the background,
     * then draws loading, a notice, a picker or the current state. Overlays follow: choice list,
     * tooltip, popup, number entry, message panel, confirm or trade dialog, progress bar, chat,
     * network text, warning border. It also runs bar completion, modal timeouts and dispatch of a
     * key left in frameCounter; any exception ends the frame early, unreported.
     */
    public final void PAINT(Graphics g1) {
        try {
            screenGraphics = g1;
            g1.setFont(ProfessionData.dx);
            String s1 = "开始:";
            paintStart = System.currentTimeMillis();
            hitAreas.removeAllElements();
            frameCounter = 0;
            // Selection is rebuilt by each frame's drawing unless a modal is up, so handlers see
            // only this frame's choice or null.
            if (!modalOpen) {
                selectedItem = null;
                if (chat != null) {
                    chat.k_2 = null;
                }
                OverlayState.r = null;
            }
            overlayTouch = false;
            UiState.H = null;
            tooltipLines = null;
            listOffset = 0;
            listCount = 0;
            UiState.ab();
            UiState.ac();
            Graphics graphics = screenGraphics;
            // Clears the whole screen with one fill before drawing.
            graphics.setColor(2695703);
            graphics.fillRect(0, 0, screenWidth, screenHeight);
            if (LoadingState.d) {
                renderer.c();
                if (panelOpen) {
                    frameCounter = 0;
                    renderer.e();
                }
            } else if (noticeOpen) {
                renderer.C();
            } else if (pickerOpen) {
                renderer.D();
                if (confirmOpen) {
                    renderer.E();
                }
            } else {
                switch (gameState) {
                    case 0:
                        if (AccountSdk.e) {
                            renderer.J();
                        } else {
                            renderer.H();
                        }
                        break;
                    case 1:
                        renderer.h();
                        UiState.a("Phiên bản1.50", 10, screenHeight - 10, 16777215, 0, 36);
                        break;
                    case 2:
                        renderer.o();
                        break;
                    case 4:
                    case 21:
                    case 24:
                    case 50:
                    case 118: {
                        // In state 21, a true result from motion.a(true) skips the world and its
                        // overlays for this frame.
                        if (gameState == 21 && motion != null && motion.a(true)) {
                            break;
                        }
                        if (camera != null && inGame) {
                            // Pending settings are also pushed from here, once per frame while in
                            // game.
                            sendPendingSettings();
                            // Draw order: ground entries, then the camera's top layer, then top
                            // entries, then the player, then each list again with its second pass,
                            // so later calls cover earlier ones.
                            camera.a();
                            player.K();
                            ColorMapper.S = 0;
                            drawEntries(groundEntries, false);
                            camera.c();
                            drawEntries(topEntries, false);
                            player.w();
                            drawEntries(groundEntries, true);
                            camera.a(true);
                            drawEntries(topEntries, true);
                            renderer.Q();
                            renderer.c(0, 60);
                            renderer.a(screenGraphics);
                            renderer.M();
                        }
                        s1 = "聊天前 ";
                        renderer.W();
                        chat.f();
                        renderer.B();
                        PayService payService = PaySdk.a;
                        if (gameState == 21 && motion != null) {
                            motion.a(false);
                        }
                        if (gameState == 24) {
                            renderer.i();
                        }
                        break;
                    }
                    case 5:
                        renderer.L();
                        break;
                    case 8:
                        renderer.j();
                        break;
                    case 9:
                        renderer.k();
                        break;
                    case 11:
                        renderer.O();
                        break;
                    case 12:
                        renderer.P();
                        break;
                    case 13:
                        BubbleRenderer.K();
                        break;
                    case 22:
                        renderer.Y();
                        break;
                    case 23:
                        renderer.V();
                        break;
                    case 25:
                        renderer.I();
                        break;
                    case 28:
                        renderer.n();
                        break;
                    case 29:
                        renderer.x();
                        break;
                    case 30:
                        renderer.v();
                        break;
                    case 35:
                        renderer.G();
                        break;
                    case 36:
                    case 37:
                        try {
                            renderer.y();
                            if (motion.a != null) {
                                motion.a.a(false);
                            }
                        } catch (Exception ep) {
                            ep.printStackTrace();
                        }
                        break;
                    case 39:
                        renderer.q();
                        break;
                    case 40:
                        renderer.w();
                        break;
                    case 44:
                        renderer.r();
                        break;
                    case 45:
                        renderer.s();
                        break;
                    case 46:
                        renderer.N();
                        break;
                    case 49:
                        renderer.m();
                        break;
                    case 54:
                        renderer.R();
                        break;
                    case 59:
                        renderer.t();
                        break;
                    case 60:
                        renderer.z();
                        break;
                    case 80:
                        renderer.l();
                        break;
                    case 211:
                        renderer.S();
                        break;
                    case 214:
                        renderer.p();
                        break;
                    case 300:
                        renderer.u();
                        break;
                    case 320:
                        renderer.U();
                        break;
                    case 323:
                    case 324:
                    case 325:
                    case 326:
                    case 327:
                    case 328:
                    case 329:
                    case 330:
                    case 331: {
                        PayService payService = PaySdk.a;
                        break;
                    }
                    default:
                        break;
                }
                if (gameState == 4) {
                    player.D();
                }

                if (listPanelOpen) {
                    renderer.f();
                }
                // tooltipTimer is decremented every frame until it reaches 0, so resetTooltip's 30
                // keeps a tooltip for about 30 frames. showTooltip only stores text while the timer
                // is still positive.
                if (tooltipTimer > 0 && --tooltipTimer > 0 && tooltipLines != null && tooltipLines.length > 0) {
                    BubbleRenderer.a(tooltipLines, tooltipX, tooltipY);
                }
                // The popup draws in every state for noteOpen, but the player menu only in states
                // 4 and 23; frameCounter is zeroed unless it holds 524288.
                if (noteOpen || playerMenuOpen && (gameState == 4 || gameState == 23)) {
                    if (frameCounter != 524288) {
                        frameCounter = 0;
                    }
                    renderer.X();
                }
                if (listOpen) {
                    frameCounter = 0;
                    renderer.d();
                }

                if (panelOpen && dialogType != 5) {
                    frameCounter = 0;
                    renderer.e();
                } else if (player != null && player.l() && logoutTimer > 0 && !modalOpen) {
                    showMessage(
                            "Bạn đã chết. Chọn “Xác nhận” để hồi sinh tại chỗ, chọn “Huỷ” để hồi sinh tại điểm hồi sinh",
                            (byte) 10);
                }
                if (confirmOpen) {
                    renderer.E();
                } else if (tradeOpen) {
                    overlayTouch = true;
                    renderer.F();
                    overlayTouch = false;
                }

                if (progressAction != 0) {
                    // A bar with a non-positive length is dropped without running its action.
                    if (progressMax <= 0) {
                        progressAction = 0;
                        modalOpen = false;
                        progressStep = 0;
                    } else if (progress < progressMax) {
                        progress++;
                        // player.t() ends the bar early through finishProgress, which clears
                        // progressAction, so the completion action does not run.
                        if (player.t()) {
                            finishProgress();
                        }
                        renderer.d(progress, progressMax);
                    } else {
                        // Completion runs on the frame after progress reaches progressMax, so a
                        // 28-frame bar finishes on frame 29.
                        switch (progressAction) {
                            case 2:
                                player.C();
                                break;
                            case 3:
                                // Action 3 goes ahead only if absorbTargetId still passes
                                // ColorMapper.b((byte) 2, ...) and monster ColorMapper.af_2 exists
                                // and passes b(true); otherwise a hint is shown.
                                if (ColorMapper.b((byte) 2, absorbTargetId) && Monster.O != null && ColorMapper.af_2 < Monster.O.length && Monster.O[ColorMapper.af_2] != null && Monster.O[ColorMapper.af_2].b(true)) {
                                    session.c(ColorMapper.af_2, 1);
                                    break;
                                }
                                showHint("Hấp hồn thất bại! Đối tượng hấp hồn đã thay đổi.", false);
                                break;
                            case 4: {
                                Cursor q1;
                                // Action 4 needs ColorMapper.ae to be 5 and the collectible to
                                // still pass a(); it then removes the key "5," + id, such as
                                // "5,12", from player.U.
                                if (ColorMapper.ae == 5 && (q1 = getCollectible(ColorMapper.af_2, false)) != null && q1.a()) {
                                    session.a(q1.a);
                                    player.U.remove(new StringBuffer().append(ColorMapper.ae).append(",").append(ColorMapper.af_2).toString());
                                }
                                break;
                            }
                            default:
                                break;
                        }
                        finishProgress();
                    }
                } else {
                    renderer.g();
                }
                if (chat != null) {
                    chat.b();
                    chat.a(screenHeight - 10);
                }

                if (testingNetwork) {
                    UiState.a(screenWidth / 2, screenHeight * 3 / 4, "Đang kiểm tra mạng tốt nhất của bạn, xin đợi…", 16 | 1);
                }

                if (flashTimer > 0) {
                    flashTimer--;
                }
                if (inGame && player != null) {
                    if (player.r_2 > 0 && player.r_2 < 4) {
                        // The border blinks, drawn while tick / 3 is even (3 ticks on, 3 off) and
                        // player.r_2 is 1..3; Graphics.setColor takes 16711680 as red.
                        if (tick / 3 % 2 == 0) {
                            screenGraphics.setColor(16711680);
                            screenGraphics.drawRect(0, 0, screenWidth - 1, screenHeight - 1);
                        }
                    }
                }

                renderer.aa();
            }
            new StringBuffer().append(tick).append("打印后").toString();
            byte tapTimer = this.tapTimer;
            if (modalOpen) {
                BubbleRenderer.T();
                // The modal timeout counts LoadingState.a ticks from run. In state 35, after
                // toFrames(100) = 1428 ticks, the trade is cancelled with 13101&5 and a message;
                // elsewhere session.e() is called after toFrames(30) = 428 ticks.
                if (gameState == 35) {
                    if (LoadingState.a > toFrames(100)) {
                        modalOpen = false;
                        LoadingState.a = 0;
                        session.a(session, new StringBuffer().append("S:13101&5&").append(pendingId).toString());
                        returnToGame();
                        showMessage("Mạng quá thời gian, giao dịch thất bại!", (byte) 0);
                    }
                } else if (LoadingState.a > toFrames(30) && session != null) {
                    modalOpen = false;
                    LoadingState.a = 0;
                    session.e();
                }
            }
            if (player != null) {
                player.I();
            }
            // Dispatches the key code that drawing or a swipe left in frameCounter as if pressed.
            if (frameCounter != 0) {
                handleKey(frameCounter);
            }
            // A tap is used by one frame only: its position is wiped once that frame's hit tests
            // have run.
            if (touchActive) {
                touchX = 0;
                touchY = 0;
            }
            screenGraphics.setColor(16711680);
            screenGraphics.setFont(ProfessionData.dx);
        } catch (Exception ep) {
        }
    }

    protected final void pointerPressed(int pressX, int pressY) {
        if (player != null && player.a(19)) {
            player.o();
            return;
        }
        this.pressX = pressX;
        this.pressY = pressY;
        pressTime = System.currentTimeMillis();
    }

    /**
     * A release within 20 of the press, as measured by Rng.a, counts as a tap: it stores screen
     * and world positions, sets touchActive and clears the hint. While no modal is up it also
     * records touchX and touchY and cancels an action-2 bar. Separately, a release within 800 ms
     * of the press that moved more than 80 pixels becomes a key.
     */
    protected final void pointerReleased(int i1, int i2) {
        if (player != null && player.a(19)) {
            player.o();
            return;
        }

        clearTouch();
        int i3 = (int) (System.currentTimeMillis() - pressTime);
        if (Rng.a(i1, i2, pressX, pressY) < 20) {
            int i4 = i2;
            int i5 = i1;
            tapWorldX = (short) (i5 + Camera.j);
            tapWorldY = (short) (i4 + Camera.k);
            tapTimer = 5;
            touchActive = true;
            hintTimer = 0;
            if (touchActive && !modalOpen) {
                touchX = i5;
                touchY = i4;
                if (progressAction == 2) {
                    progressAction = 0;
                }
                if (camera != null) {
                    StringBuffer buffer = new StringBuffer().append("块");
                    int worldX = i5 + Camera.j;
                    buffer.append(camera.a(worldX, i4 + Camera.k)).append(", ").append(i5).append(", ").append(i4).toString();
                }
            }
        }

        // fast swipes act as direction keys
        if (i3 < 800) {
            if (Math.abs(pressX - i1) > 80) {
                // Horizontal is checked first: moving left gives 65536, right gives 32768.
                // Vertically, moving up gives 16384, down 8192, and the code is also stored in
                // frameCounter. Example: press (200, 100), release (100, 110) after 500 ms gives
                // 65536.
                handleKey(pressX > i1 ? 65536 : 32768);
            } else if (Math.abs(pressY - i2) > 80) {
                handleKey(frameCounter = ((pressY > i2) ? 16384 : 8192));
            }
        }
        pressX = 0;
        pressY = 0;

        // onKeyReleased receives frameCounter, which is 0 unless a vertical swipe or a drawn hit
        // set it.
        onKeyReleased(gameState, frameCounter);
    }

    /**
     * Ignored while player.a(19) holds, as for press and release; otherwise records the drag point
     * and forwards it to InputBridge.a.
     */
    protected final void pointerDragged(int i1, int i2) {
        if (player != null && player.a(19)) {
            player.o();
            return;
        }
        dragDelta = i2 - pressY;
        InputBridge.a(i1, i2);
        dragX = i1;
        dragY = i2;
    }

    /**
     * Game loop. While the running thread is gameThread it polls midlet.a(), updates the world and
     * chat, advances tick and the per-tick counters, handles an exit request and runs staged
     * loading in state 0. It then waits out the rest of frameDelay; exceptions in an iteration
     * skip to the fps update.
     */
    public final void run() {
        long l1 = 0L;
        long l2 = 0L;
        // The monitor is held except inside wait, so other code synchronized on this screen, such
        // as the direct run() call in handleMessageKey, proceeds only during the pause.
        synchronized (this) {
            while (Thread.currentThread() == gameThread) {
                try {
                    l1 = (useCalendarTime) ? Calendar.getInstance().getTime().getTime() : System.currentTimeMillis();
                    midlet.a();
                    updateWorld();
                    if (chat != null) {
                        chat.a();
                    }

                    if (++tick > 0x7fffffff) {
                        tick = 0;
                    }
                    // About every 50 seconds (720 ticks of 70 ms), using Calendar hour-of-day
                    // (field 11) and minute (field 12).
                    if (tick % 720 == 10) {
                        Calendar calendar;
                        clockTime = (calendar = Calendar.getInstance()).get(11) * 100 + calendar.get(12);
                    }

                    if (tapTimer > 0) {
                        tapTimer--;
                    }
                    if (cooldown > 0) {
                        cooldown--;
                    }
                    if (logoutTimer > 0) {
                        logoutTimer--;
                    }

                    if (player != null) {
                        player.G();
                    }
                    if (shortcutCooldowns != null) {
                        for (int i1 = 0; i1 < shortcutCooldowns.length; i1++) {
                            if (shortcutCooldowns[i1] > 0) {
                                shortcutCooldowns[i1]--;
                            }
                        }
                    }
                    if (globalCooldown > 0) {
                        globalCooldown--;
                    }
                    // LoadingState.a counts consecutive ticks under a modal or loading; PAINT
                    // compares it with its timeouts.
                    if (modalOpen || LoadingState.d) {
                        LoadingState.a++;
                    } else {
                        LoadingState.a = 0;
                    }

                    // Clearing gameThread ends the while loop even if notifyDestroyed returns.
                    if (exitRequested) {
                        midlet.e();
                        gameThread = null;
                        try {
                            if (exitUrl != null && !exitUrl.equals("")) {
                                midlet.a(exitUrl);
                            }
                        } catch (Exception e1) {
                        } finally {
                            midlet.notifyDestroyed();
                        }
                        return;
                    }

                    // staged creation of the game components while the intro is shown
                    if (gameState == 0 && loading) {
                        // With AccountSdk.e one step runs per tick, otherwise ten, so steps 0..9
                        // finish within a single tick. Step 2 has no case and does nothing, and
                        // each step builds its object only when missing, so re-running a step
                        // keeps existing objects.
                        int i1 = AccountSdk.e ? 1 : 10;

                        for (int i2 = 0; i2 < i1; i2++) {
                            switch (loadStep) {
                                case 0:
                                    if (menuScreen == null) {
                                        menuScreen = new MenuScreen2(this);
                                    }
                                    break;

                                case 1:
                                    if (painter == null) {
                                        painter = new Painter();
                                        Painter.a();
                                    }
                                    break;

                                case 3:
                                    if (player == null) {
                                        player = new ColorMapper();
                                    }
                                    break;

                                case 4:
                                    if (camera == null) {
                                        camera = new Camera(instance);
                                    }
                                    break;

                                case 5:
                                    if (menuPanel == null) {
                                        menuPanel = new MenuPanel(this);
                                    }
                                    break;

                                case 6:
                                    if (motion == null) {
                                        motion = new MotionHelper();
                                    }
                                    break;

                                case 7:
                                    if (chat == null) {
                                        chat = new ChatManager(instance);
                                    }
                                    break;

                                case 8:
                                    if (slotTexts == null) {
                                        initSlots();
                                        shortcutIds = new short[16];
                                        shortcutIcons = new byte[16];
                                        shortcutTypes = new byte[16];
                                        shortcutFlags = new byte[16];
                                        shortcutMax = new short[16];
                                        shortcutCooldowns = new short[16];
                                        shortcutLevels = new byte[16];
                                        shortcutCosts = new short[16];
                                        shortcutTotals = new short[16];
                                        shortcutKinds = new byte[16];
                                        shortcutExtra = new short[16];
                                    }
                                    break;

                                // The last step ends loading and enters state 1 through
                                // enterState, which does not set chatOpen.
                                case 9:
                                    session.e(1);
                                    Settings.b();
                                    loading = false;
                                    enterState(1);
                                    break;

                                default:
                                    break;
                            }
                            loadStep++;
                        }
                    } else {
                        // Any tick outside loading resets the sequence to step 0.
                        loading = false;
                        loadStep = 0;
                    }

                    long l3;
                    long l4;
                    // Example: a 25 ms iteration waits 45 ms, while a 90 ms one does not wait at
                    // all.
                    if ((l4 = (l3 = (useCalendarTime) ? Calendar.getInstance().getTime().getTime() : System.currentTimeMillis()) - l1) < frameDelay) {
                        synchronized (this) {
                            wait(frameDelay - l4);
                        }
                    }
                    Thread.yield();
                } catch (Exception ep) {
                }
                long l3;
                // Uses the whole iteration, wait included: a padded 70 ms loop gives 14.
                if ((l3 = System.currentTimeMillis() - l1) > 0L) {
                    fps = (short) (int) (1000L / l3);
                }
            }
            return;
        }
    }

    /**
     * Calls b() on the chat list owner, the player, each monster and each remote player; Monster.O
     * must not hold null slots when it exists.
     */
    public final void resetActors() {
        if (chat != null) {
            chat.e.removeAllElements();
        }
        if (player != null) {
            player.b();
        }
        int i1;
        RemotePlayer x1;
        if (Monster.O != null) {
            for (i1 = 0; i1 < Monster.O.length; i1++) {
                Monster.O[i1].b();
            }
        }
        Enumeration enumeration = players.elements();
        while (enumeration.hasMoreElements()) {
            (x1 = (RemotePlayer) enumeration.nextElement()).b();
        }
    }

    /**
     * Use instead of assigning gameState when enterState's setup for the state is needed; state 23
     * also sets chatOpen.
     */
    public final void changeState(int i1) {
        enterState(i1);
        if (i1 == 23) {
            chatOpen = true;
        }
    }

    /**
     * Leaves the game and clears session.f and, unless a network test is running, the queued data;
     * it then points the session at serverAddress and calls session.e(). Errors are swallowed.
     */
    public static void reconnectPrimary() {
        try {
            inGame = false;
            session.f = "";
            if (!(testingNetwork)) {
                if (session.e != null) {
                    session.e.removeAllElements();
                }
                if (session.d != null) {
                    session.d.removeAllElements();
                }
            }
            session.f(serverAddress);
            session.e();
            return;
        } catch (Exception ep) {
        }
    }

    /**
     * Same steps as reconnectPrimary, aimed at altServerAddress.
     */
    public static void reconnectSecondary() {
        try {
            inGame = false;
            session.f = "";
            if (!(testingNetwork)) {
                if (session.e != null) {
                    session.e.removeAllElements();
                }
                if (session.d != null) {
                    session.d.removeAllElements();
                }
            }
            session.f(altServerAddress);
            session.e();
            return;
        } catch (Exception ep) {
        }
    }

    /**
     * Returns the cached or newly loaded animation for id i1, or null. Ids in GameConsts.b_9 and
     * id 0 give null. Ids 2300..2399 collapse to 2300, and GameConsts.d_3 pairs map one id to
     * another. When the cache misses and ResourceCache.a(3, id) is false, it loads GameMIDlet.b_3
     * + id + ".k".
     */
    public static Animation loadAnimation(int i1) {
        Animation anim;
        int i2;
        for (i2 = 0; i2 < GameConsts.b_9.length; i2++) {
            if (i1 == GameConsts.b_9[i2]) {
                return null;
            }
        }
        // Example: 2345 / 100 * 100 = 2300, so every id from 2300 to 2399 shares one animation.
        if (i1 / 100 * 100 == 2300) {
            i1 = 2300;
        }
        for (i2 = 0; i2 < GameConsts.d_3.length; i2++) {
            if (i1 == GameConsts.d_3[i2][0]) {
                i1 = GameConsts.d_3[i2][1];
                break;
            }
        }

        if (i1 == 0) {
            return null;
        }
        // Ids between 2001 and 2999 that fail to load are passed to session.b(3, id); others are
        // only logged. A true ResourceCache.a(3, id) skips loading, and the result is null.
        if ((anim = (Animation) animations.get(new StringBuffer().append(i1).toString())) == null && !ResourceCache.a(3, i1)) {
            if ((anim = Painter.a(new StringBuffer().append(GameMIDlet.b_3).append(i1).append(".k").toString())) != null) {
                animations.put(new StringBuffer().append(i1).toString(), anim);
            } else if (i1 > 2000 && i1 < 3000) {
                session.b(3, i1);
            }

            if (anim == null) {
                System.out.println(new StringBuffer().append("加动画失败: ").append(i1).append(",  ").append(anim).toString());
            }
        }
        return anim;
    }

    /**
     * The cache key is i1 * 100 + i2, so i2 must stay below 100 to keep keys apart: (0, 100) and
     * (1, 0) would share key 100. A missing image is replaced by UiState.a(99), and that fallback
     * is cached under the same key.
     */
    public static Image getIcon(int i1, int i2) {
        Image image1;
        if ((image1 = (Image) iconCache.get(new StringBuffer().append(i1 * 100 + i2).toString())) == null) {
            if ((image1 = ImageUtils.a(new StringBuffer().append(GameMIDlet.a).append(UiState.q[i1]).append(i2).toString())) == null) {
                image1 = UiState.a(99);
            }
            iconCache.put(new StringBuffer().append(i1 * 100 + i2).toString(), image1);
        }
        return image1;
    }

    /**
     * Ids listed in GameConsts.c and keys starting with "23", such as the 2300 used by
     * loadAnimation, are kept; any other key is removed, after a() on the animation when one is
     * present.
     */
    private static void releaseAnimation(String s1) {
        Animation anim;
        int i1;
        for (i1 = 0; i1 < GameConsts.c.length; i1++) {
            if (s1.equals(new StringBuffer().append(GameConsts.c[i1]).toString())) {
                return;
            }
        }
        if (s1.startsWith("23")) {
            return;
        }

        if ((anim = (Animation) animations.get(s1)) == null) {
            animations.remove(s1);
        } else {
            anim.a();
            animations.remove(s1);
        }
    }

    /**
     * The PathFinder is built once from camera.a; later calls reload it with camera.a and z1, so
     * z1 only affects reused finders.
     */
    public final byte[][] findPath(int i1, int i2, int i3, boolean z1) {
        if (pathFinder == null) {
            pathFinder = new PathFinder(camera.a);
        } else {
            pathFinder.a(camera.a, z1);
        }

        return pathFinder.a(i1, i2, i3);
    }

    public static boolean isReady() {
        return true;
    }

    public static boolean isDebug() {
        return false;
    }

    // binary insertion keeping the entries ordered by their depth key
    private static void insertSorted(Vector vector, RenderEntry entry) {
        // Finds the first index whose key a is not below the new entry's and inserts there, so
        // equal keys go before existing ones: keys [3, 5, 5, 8] with a new 5 insert at index 1.
        int i1 = 0;
        int j1 = vector.size();
        int j2 = j1 - 1;
        int k2 = 0;

        do {
            if (i1 > j2) {
                break;
            }
            int l1;
            RenderEntry current;
            if ((current = ((RenderEntry) (vector.elementAt(l1 = i1 + (j2 - i1) / 2)))).a < entry.a) {
                k2 = i1 = l1 + 1;
            } else {
                j2 = l1 - 1;
            }
        } while (true);
        vector.insertElementAt(entry, k2);
    }

    /**
     * Draws one list in one pass (z1 false, then true in a second call). The first pass over
     * groundEntries also draws and hit-tests collectibles on the current map. Entries for remote
     * players that are missing or on another map are removed from players while drawing.
     */
    private void drawEntries(Vector vector, boolean z1) {
        if (!z1 && vector == groundEntries) {
            Enumeration enumeration = collectibles.elements();
            do {
                if (!enumeration.hasMoreElements()) {
                    break;
                }
                Cursor q1;
                if (mapId == (q1 = (Cursor) enumeration.nextElement()).d
                        && q1.a()) {
                    Cursor q2 = q1;
                    if (q1.a()) {
                        int i1 = q2.b() - Camera.j;
                        int i2 = q2.c() - Camera.k;
                        UiState.a(i1, i2, 1, q2.b_9, 20);
                        // A tapped collectible in state 4 either queues key 0x20000 (131072)
                        // through frameCounter, when ColorMapper.b(5, id) holds, or calls
                        // ColorMapper.H() and player.a with the collectible's point.
                        if (gameState == 4 && isTouched(i1, i2, tileSize, tileSize)) {
                            if (ColorMapper.b((byte) 5, q2.a)) {
                                frameCounter = 0x20000;
                            } else {
                                ColorMapper.H();
                                player.a((byte) 5, q2.a, i1 + tileSize / 2, i2 + tileSize);
                            }
                        }
                    }
                }
            } while (true);
        }
        for (int j2 = 0; j2 < vector.size(); j2++) {
            RenderEntry entry;
            switch ((entry = ((RenderEntry) (vector.elementAt(j2)))).b) {
                case 0:
                    if (z1) {
                        player.B();
                    } else {
                        player.A();
                    }
                    break;

                case 1: {
                    String s1 = new StringBuffer().append(entry.c).toString();
                    RemotePlayer x2;
                    if ((x2 = (RemotePlayer) players.get(s1)) != null) {
                        if (x2.Q != mapId) {
                            players.remove(s1);
                        } else if (z1) {
                            x2.r();
                        } else {
                            x2.s();
                        }
                    } else {
                        players.remove(s1);
                    }
                    break;

                }
                case 2: {
                    Monster x1;
                    if ((x1 = getMonster(entry.c)) != null) {
                        if (z1) {
                            x1.t();
                        } else {
                            x1.s();
                        }
                    }
                    break;
                }
                case 4:
                    DropItem item;
                    if ((item = getDropItem(entry.c)) != null) {
                        if (z1) {
                            DropItem item1 = item;
                            if (item.a()) {
                                item1.a(item1.Y
                                        - Camera.j, item1.Z
                                        - item1.aa_2
                                        - 20
                                        - Camera.k, 33, true);
                                // Drop items whose a is 0..3 also get icon getIcon(0, 3 + a),
                                // placed two font heights above the item's label.
                                if (item1.a >= 0
                                        && item1.a <= 3) {
                                    Image image1 = getIcon(0, 3 + item1.a);
                                    int i3 = item1.Z
                                            - Camera.k
                                            - item1.aa_2
                                            - 20
                                            - (fontHeight << 1);
                                    ImageUtils.a(screenGraphics, image1, (item1.Y - Camera.j) + 4, i3, 24);
                                }
                            }
                        } else {
                            DropItem item1 = item;
                            if (item.a()) {
                                item1.a(item1.Y
                                        - Camera.j, item1.Z
                                        - Camera.k);
                            }
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Assigns every static default; the static initializer runs it once, and clears sets the same
     * fields to zero or null.
     */
    public static void cinitclone() {
        musicOn = false;
        clientCode = 57;
        versionCode = 48;
        versionName = "1.0";
        baseSize = 14;
        exitUrl = "";
        splashId = "";
        screenWidth = 240;
        screenHeight = 320;
        serverAddress = "localhost:16100~10";
        altServerAddress = "";
        renderer = new BubbleRenderer();
        charWidth = (byte) ProfessionData.dx.charWidth('\u7e41');
        fontHeight = (byte) ProfessionData.dx.getHeight();
        tileSize = 16;
        spareFlag = false;
        optionFlag = false;
        unusedToggle = false;
        variantFlag = false;
        drawEnabled = true;
        gameState = -1;
        previousState = -1;
        new StringBuffer();
        paramQueue = new Vector();
        players = new Hashtable();
        settingsDirty = false;
        collectibles = new Hashtable();
        hintTimer = 0;
        progress = 0;
        progressMax = 0;
        progressStep = 0;
        effects = new Vector();
        // Entries 0..8 serve as digits 1..9, code 2 as digit 0, and 1024, 2048 and 4096 also have
        // their own meanings in state 4.
        numberKeys = new int[]{4, 8, 16, 32, 64, 128, 256, 512, 1024, 2048, 2, 4096};
        autoMode = false;
        autoPaused = false;
        paused = false;
        labelCache = new Hashtable();
        iconCache = new Hashtable();
        animations = new Hashtable();
    }

    /**
     * Zeroes or nulls every static field, instance, session and the caches included, so static
     * helpers that use them fail until cinitclone and the constructor run again.
     */
    public static void clears() {
        musicOn = false;
        clientCode = 0;
        versionCode = 0;
        versionName = null;
        baseSize = 0;
        exitUrl = null;
        splashId = null;
        extraFlag = false;
        screenWidth = 0;
        screenHeight = 0;
        serverAddress = null;
        altServerAddress = null;
        rawData = null;
        textTable = null;
        renderer = null;
        charWidth = 0;
        fontHeight = 0;
        tileSize = 0;
        spareFlag = false;
        optionFlag = false;
        frameDelay = 0;
        modalOpen = false;
        chatOpen = false;
        quickLogin = false;
        inGame = false;
        panelOpen = false;
        listPanelOpen = false;
        inputLocked = false;
        inputOpen = false;
        selectMode = false;
        pendingFlag = false;
        listOpen = false;
        miscFlag = false;
        noteOpen = false;
        noticeOpen = false;
        confirmOpen = false;
        pickerOpen = false;
        tradeOpen = false;
        overlayTouch = false;
        showEquipTab = false;
        testingNetwork = false;
        playerMenuOpen = false;
        touchActive = false;
        unusedToggle = false;
        variantFlag = false;
        drawEnabled = false;
        touchX = 0;
        touchY = 0;
        dragX = 0;
        dragY = 0;
        frameCounter = 0;
        tick = 0;
        gameState = 0;
        previousState = 0;
        screenGraphics = null;
        midlet = null;
        exitRequested = false;
        gameThread = null;
        paramQueue = null;
        instance = null;
        logoImage = null;
        session = null;
        camera = null;
        player = null;
        players = null;
        dropItems = null;
        settingsDirty = false;
        collectibles = null;
        fps = 0;
        loginStep = 0;
        cachedName = null;
        hintTimer = 0;
        progress = 0;
        progressMax = 0;
        progressStep = 0;
        mapId = 0;
        effects = null;
        selectedItem = null;
        tooltipTimer = 0;
        tooltipLines = null;
        numberKeys = null;
        clockTime = 0;
        autoMode = false;
        autoPaused = false;
        viewX = 0;
        viewY = 0;
        viewW = 0;
        viewH = 0;
        listOffset = 0;
        listCount = 0;
        dragDelta = 0;
        scrollX = 0;
        scrollY = 0;
        pickerScroll = 0;
        paused = false;
        painter = null;
        labelCache = null;
        iconCache = null;
        animations = null;
    }
}
