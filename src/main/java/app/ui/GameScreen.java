/*
 * Runs the game's single full-screen canvas. A frame-loop thread ticks timers and entities. A
 * paint pass draws whichever screen gameState selects, plus any open overlay. Key and pointer
 * handlers send input first to the topmost open overlay and then to a per-state handler. Almost
 * all state is static and shared with the renderer, the packet client and helper classes:
 * gameState picks the screen, and boolean flags mark which overlays (dialog, number input, select
 * list, talk dialog, item picker and others) are open. Most user actions end in a text command
 * sent as "S:" plus a numeric code and '&'-separated arguments, while touch hit tests during paint
 * queue a key code that paint dispatches through handleKey once drawing is done.
 */
package app.ui;

import java.io.ByteArrayOutputStream;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.io.Connection;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import javax.microedition.lcdui.Canvas;

import app.holder.SettingsEvent;
import app.state.Globals;
import app.scroll.ScrollUpdater;
import app.state.Controls;
import app.holder.ControlsHolder;
import unnamed.Static;

/**
 * Implements Runnable so that this object is also the frame loop. The constructor wraps it in
 * thread, and run keeps looping only while the current thread is that one.
 */
public final class GameScreen extends Canvas implements GameConstants, Runnable {
    public static boolean debug;
    public static int protocolVersion;
    public static int buildCode;
    public static String version;
    public static int channelId;
    /**
     * When non-empty, run opens this address through the MIDlet on exit, just before destroying
     * the MIDlet.
     */
    public static String exitUrl;
    /**
     * When non-empty and the image named "s" plus this value loads, the constructor starts in
     * splash state 25 instead of 0.
     */
    public static String splashName;
    public static boolean autoConnect;
    /**
     * Screen size used for layout, text wrapping and hit tests; cinitclone starts it at 240 by
     * 320.
     */
    public static int screenWidth;
    public static int screenHeight;
    /**
     * Host the client starts on. exitToLogin and logout return to it, and enterState(1) logs out
     * when the client is on any other host.
     */
    public static String defaultHost;
    public static String altHost;
    public static byte[] byteBuffer;
    public static String[] menuTexts;
    /**
     * Shared CharacterScreen that draws every screen. It is created once in cinitclone and used
     * from all states through this field.
     */
    public static CharacterScreen renderer;
    /**
     * Menu for state 24; it exists only after startup step 5 has run in the frame loop.
     */
    public MenuScreen2 menu;
    public ChatManager chatManager;
    /**
     * Opens numbered input screens for openScreen; it is created by startup step 0, so openScreen
     * calls made before loading reaches that step have no target.
     */
    public ScreenController inputManager;
    public static byte charWidth;
    public static byte lineHeight;
    /**
     * Size in pixels of the square that paintLayer hit-tests around each NPC icon.
     */
    public static byte cellSize;
    public static boolean trace;
    public static boolean verbose;
    public byte viewMode = 0;
    /**
     * Target frame length in milliseconds. The constructor sets 70, and run waits out whatever
     * part of it a frame did not use.
     */
    static byte frameDelay;
    /**
     * When true, run times frames with Calendar instead of System.currentTimeMillis.
     */
    boolean useCalendarClock = false;
    byte pendingTab = 0;
    /**
     * Set while a server reply is awaited. handleKey ignores keys, run counts Scene.delay up, and
     * paint shows the waiting notice and applies the timeouts.
     */
    public static boolean waiting;
    public static boolean chatOpen;
    public static boolean quickLogin;
    public static boolean inGame;
    public static boolean dialogOpen;
    public static boolean optionListOpen;
    /**
     * While set, handleKey stops after the overlays and never reaches the per-state handlers.
     */
    public static boolean inputLocked;
    public static boolean dialogQueued;
    /**
     * Set while the bag is open to choose an item for chat. In the bag, confirm inserts the item
     * into chat and 524288 returns to the chat form.
     */
    public static boolean pickingItem;
    public static boolean showSoftKeys;
    public static boolean numberInputOpen;
    public static boolean showEffects;
    public static boolean selectListOpen;
    public static boolean buyDialogOpen;
    public static boolean talkDialogOpen;
    public static boolean itemPickerOpen;
    public static boolean mergeDialogOpen;
    /**
     * Lets isTouchedArea accept taps even when overlays would block them; paint raises it only
     * while drawing the craft options.
     */
    private static boolean forceTouch;
    public static boolean leftPanelActive;
    /**
     * While set, paint shows the network-check message, and logout and switchServer keep the
     * queued packets.
     */
    public static boolean networkCheck;
    public static boolean playerMenuOpen;
    /**
     * Set by the first short tap and not cleared again except by clears. While it is set, paint
     * empties touchX and touchY at the end of every frame.
     */
    private static boolean touched;
    private static boolean touchEnabled;
    public static boolean compactMode;
    public static boolean showHints;
    /**
     * Screen position of the last tap, read by hit tests during the next paint; both at 0 means no
     * tap.
     */
    public static int touchX;
    public static int touchY;
    public static int dragX;
    public static int dragY;
    /**
     * Key code queued by touch hit tests during paint and dispatched through handleKey after
     * drawing; overlays zero it to stop taps reaching controls beneath them.
     */
    public static int pendingKeyCode;
    /**
     * Incremented once per run frame. It drives the depth re-sort (every eighth frame), blinking,
     * the clock refresh and the skip delay on splash screens.
     */
    public static int frameCounter;
    public static int dirtyFlagA;
    public static int dirtyFlagB;
    public static int lastCommand;
    public static int packetCount;
    public static String lastError;
    public String[] channelNames;
    /**
     * Current screen number, -1 until the constructor's first setState. Several handlers assign it
     * directly, which skips the per-state setup in enterState.
     */
    public static int gameState;
    /**
     * Screen to return to, saved by savePreviousState and composeMail; state 28's 524288 key goes
     * back to it.
     */
    public static int previousState;
    public static Graphics graphics;
    public static GameMIDlet midlet;
    protected static boolean exitRequested;
    /**
     * The thread that runs the frame loop; run exits once this no longer refers to the running
     * thread.
     */
    public static Thread thread;
    /**
     * FIFO queue of strings consumed by expandPlaceholders, one per "/-1" marker.
     */
    public static Vector placeholders;
    public static GameScreen instance;
    static Image background;
    /**
     * Packet client for every command this class sends; created in the constructor from
     * defaultHost.
     */
    public static GamePacketHandler client;
    static TileMap map;
    public static Hero player;
    /**
     * Other players (Player2) keyed by the decimal string of playerId. Entries whose roster
     * differs from currentMap are removed by update and paintLayer.
     */
    public static Hashtable monsterTable;
    /**
     * Npc objects indexed by the ids that kind-4 layer entries carry.
     */
    static Npc[] tiles;
    public String title;
    /**
     * When set, flushSave sends one save packet the next time the world is entered or painted.
     */
    public static boolean saveRequested;
    public byte blinkTicks;
    public byte tabIndex;
    /**
     * NPC entries (ItemSlot) keyed by the decimal string of itemId. Their count field is compared
     * with currentMap, and entries from other maps are removed in update.
     */
    public static Hashtable npcTable;
    public static short fps;
    public static byte loginStep;
    static String lastMessage;
    /**
     * Tap bookkeeping: each short tap stores its world position here and sets tapTicks to 5, and
     * run counts tapTicks down by one per frame.
     */
    private byte tapTicks;
    private short tapWorldX;
    private short tapWorldY;
    /**
     * Startup progress for state 0. While loading is set, run performs loadStep steps each frame;
     * leaving that condition resets loadStep to 0.
     */
    public boolean loading = false;
    public byte loadStep = 0;
    public boolean aboutShown = false;
    boolean dirty;
    /**
     * Dropped by prepareWorld and by the world key 4096, which also asks the server for new ones.
     */
    public String[][] announcements;
    byte noticeIndex;
    byte chatScroll = 0;
    /**
     * Counted down by one per frame in run until it reaches 0.
     */
    public short cooldown;
    public String[] dialogLines;
    public String[] helpLines;
    public String[] noticeLines;
    /**
     * Command sent as "S:1" plus this text when a mode 0 dialog is closed with 131072 or 262144;
     * it is emptied after sending.
     */
    public String dialogCommand = "";
    public byte optionIndex;
    public byte dialogMode = 0;
    /**
     * Request context for confirmations. Commands are built as "S:1" + requestCode, so requestCode
     * 3465 produces "S:13465", followed by '&' and requestId or requestArg.
     */
    public int requestId;
    public String requestArg;
    int requestCode;
    public boolean noticeSticky;
    /**
     * Ticks left for the current notice. A positive value makes isBusy true, and any key or tap
     * sets it to 0.
     */
    public static byte noticeTicks;
    /**
     * Progress-bar state counted in frames. paint raises progress by one per frame toward
     * progressMax, then runs the action held in progressAction.
     */
    public static short progress;
    public static short progressMax;
    public static short progressExtra;
    public byte progressAction = 0;
    /**
     * Frames left in the revive delay, counted down in run. While it is positive and the player is
     * dead, paint keeps showing the revive dialog.
     */
    public short reviveDelay;
    /**
     * Map id used to drop NPCs and other players that belong to another map.
     */
    public static int currentMap;
    /**
     * Frame data for the preview avatar, plus its parts: [0] is passed to Unit.getTier, [1]
     * indexes AnimationCache.animations, and [3], [5] and [7] hold the chosen items on the
     * appearance screen.
     */
    public short[] avatarFrame = new short[3];
    public byte[] avatarParts = new byte[8];
    public static Vector wordList;
    int[] offsets;
    String[] teamNames;
    byte[] teamLevels;
    short[] teamHp;
    byte[] teamFlags;
    byte teamSize = 0;
    public String[] friendNames;
    String[] friendInfo;
    /**
     * Rows of {cell index, radius in sixteenths of a tile}; useShortcut refuses skills inside any
     * of them.
     */
    short[][] barrierZones;
    String[] roleNames;
    byte[] roleLevels;
    byte[] roleJobs;
    short[] roleMaps;
    public int absorbTarget;
    public short rank;
    public short honor;
    short serverCount;
    public byte vipLevel;
    /**
     * Parallel soul arrays indexed by Painter.pageIndex. An id of 0 marks an empty soul, and
     * soulSkills rows list skills from index 1.
     */
    public long[] soulIds;
    public String[] soulNames;
    public boolean[] soulActive;
    public byte[] soulGrades;
    public String[] soulTexts;
    public Item[][] soulSkills;
    public MenuScreen menuScreen;
    /**
     * Sixteen shortcut slots, two bars of eight. Per slot they hold the id, the type (-1 built-in,
     * 4 skill, other item), the cost or count, and the cooldown in frames; run counts cooldowns
     * down each frame.
     */
    short[] shortcutIds;
    byte[] shortcutTypes;
    byte[] shortcutFlags;
    byte[] shortcutLevels;
    short[] cooldownMax;
    short[] cooldowns;
    byte[] shortcutIcons;
    short[] shortcutCosts;
    short[] shortcutRanges;
    /**
     * Frames during which no skill can be cast after a successful one; run counts it down.
     */
    byte globalCooldown = 0;
    byte[] shortcutTargets;
    short[] shortcutExtra;
    public String[] options;
    String inputText = "";
    /**
     * Shortcut screen mode: 1 while choosing what to bind; confirm or 524288 switches it to 2, and
     * enterState(40) resets it to 0.
     */
    public byte shortcutMode = 0;
    public int gold;
    public int silver;
    public int crystals;
    public int honorPoints;
    public int credits;
    /**
     * Trade lock value. Its ones digit (0 or 1) is toggled by this side; the trade action requires
     * the whole value to equal 11.
     */
    byte tradeLock;
    public int tradePartnerId;
    /**
     * Money offered in trade: [0] from row 4 and [1] from row 5. enterState(35) zeroes all four
     * entries.
     */
    int[] tradeMoney = new int[4];
    /**
     * Sixteen info strings; entering state 24 blanks entry 1.
     */
    public String[] infoLines = new String[16];
    int shopId;
    /**
     * Wallet used by the shop: 0 gold, 1 crystals, 2 silver, 4 honorPoints; the value also indexes
     * GameText.rewardTypes.
     */
    int currency;
    /**
     * Item under the cursor. paint clears it at the start of every frame unless waiting, so only
     * what is drawn in a frame can set it.
     */
    public static Item selectedItem;
    /**
     * Three item lists: [0] the bag, and [1] and [2] other pages. Shortcut, shop and storage code
     * tests [1] and [2] for null before switching pages.
     */
    public Vector[] itemLists = new Vector[3];
    public Item targetItem;
    /**
     * Four item slots. Trade uses [0] and [1] as this player's own slots, while the forge and
     * state 60 read the material held in [1].
     */
    public Item[] tradeSlots;
    public byte forgeRate;
    public byte subChoice;
    public int forgeCost;
    public String forgeText = "";
    public String forgeHint;
    public boolean forgeProtect;
    public short forgeCount;
    public Item[] forgeList;
    public byte[] slotTags;
    public int cost;
    public Item forgeResult;
    public int forgeChance;
    public String[] forgeNames;
    public Item[] gemSlots;
    public int selection;
    public String[] holeNames;
    public byte holeCount;
    public Item gem;
    public int gemCost;
    byte mailTab;
    byte mailPage;
    byte mailCount;
    byte mailFlag;
    String[] replyLines;
    /**
     * Mail context: [0] and [1] are sent with every read command, and [1] steps by one between
     * adjacent mails; [2] is the gold amount in a draft.
     */
    int[] mailIds;
    public byte mailUnread;
    int[] itemCounts = new int[3];
    boolean mailSent;
    public int[] attributes;
    /**
     * Points added per attribute in [0..3] and their cost in [4..7] on the allocation screen; the
     * exchange screen reuses [0..2] as plain values.
     */
    public short[] pointDeltas;
    public int[] stats;
    public String guildName;
    public String guildTitle;
    /**
     * Pet values compared pairwise: handlePetKey sends an update only when some entry at i + 4
     * differs from the entry at i.
     */
    public short[] petStats;
    public short petLevel;
    public byte petType;
    public byte petMood;
    public int petExp;
    public int petExpMax;
    String[] nameChoices;
    /**
     * Per-row choice indexes for the search and options forms; enterState(211) allocates five
     * entries.
     */
    byte[] choiceIndexes;
    String[] callbackArgs;
    short[] callbackIds;
    /**
     * When positive and callbackArgs is set, cancelling a mode 5 number entry sends "S:1" +
     * callbackCode + "&" + callbackArgs[0].
     */
    short callbackCode;
    /**
     * Paints left for the tooltip. resetTooltip and cursor moves set it to 30, and showTooltip
     * stores text only while it is positive.
     */
    private static byte tooltipTicks;
    private static String[] tooltipLines;
    private short tooltipX;
    private short tooltipY;
    int inputValue;
    /**
     * Number entry state: inputValue is kept within 0..inputMax by handleNumberKey.
     */
    int inputMax;
    String inputPrompt;
    String[] listOptions;
    /**
     * Player id the player menu acts on; a value of 0 or less makes handleWorldKey close the menu.
     */
    private int listTargetId;
    public int listIndex;
    /**
     * Its decimal text is an animation key that flushPending unloads.
     */
    public int pendingCount;
    public String dialogTitle;
    public String dialogAction;
    public Vector pickerItems;
    public byte pickerIndex;
    /**
     * Page count and page for the buy dialog and the paged states 28 and 29; enterState resets
     * both to 0.
     */
    byte pageCount;
    byte pageIndex;
    private byte idleTicks;
    /**
     * Key codes by index. Indexes 0..7 fire shortcut slots in the world view, indexes 0..8 enter
     * digits 1..9, and index 10 (code 2) enters 0.
     */
    public static int[] digitKeys;
    /**
     * Wall-clock time as hour * 100 + minute, refreshed by run.
     */
    static int clockTime;
    public static boolean countdownActive;
    int countdownEnd;
    public static boolean nightMode;
    private static boolean paused;
    public static int viewX;
    public static int viewY;
    public static int viewW;
    public static int viewH;
    /**
     * Emptied at the start of every paint.
     */
    private Vector paintQueue;
    private long paintStart;
    public static int hoverX;
    public static int hoverY;
    private int pressX;
    public int pressY;
    public static int dragDelta;
    public static int pointerDeltaX;
    public static int pointerDeltaY;
    public static int pointerDeltaZ;
    public static int pickerScroll;
    /**
     * Time of the last press; pointerReleased uses it to recognise swipes shorter than 800 ms.
     */
    private long pressTime;
    public static boolean touchMode;
    private static AnimationCache painter;
    private static Hashtable tempCache;
    /**
     * Image cache keyed by group * 100 + index; unloadMap clears it.
     */
    private static Hashtable imageCache;
    /**
     * Loaded animations keyed by the decimal id that getAnimation resolves.
     */
    public static Hashtable animations;
    private PathFinder pathFinder;
    /**
     * Depth-sorted draw lists rebuilt by update on sort frames; flying entities go to frontLayer,
     * which is painted after the encoded tiles.
     */
    private Vector backLayer;
    private Vector frontLayer;

    static {
        // Runs once when the class loads, before any instance exists, so the statics the
        // constructor reads are already set by cinitclone.
        Static.regClass(3);
        cinitclone();
    }

    /**
     * Builds the canvas for the MIDlet, loads game data and saved player settings, creates the
     * packet client from defaultHost and protocolVersion, and chooses the first state. The frame
     * thread is created here but not started, so the loop runs only after something starts thread.
     */
    public GameScreen(GameMIDlet owner) {
        for (int i = 0; i < itemLists.length; i++) {
            itemLists[i] = new Vector();
        }
        inputPrompt = "";
        pendingCount = 0;
        pickerItems = new Vector();
        paintQueue = new Vector();
        backLayer = new Vector();
        frontLayer = new Vector();
        // instance and midlet are set before loading runs; clearTeam and the point, pet and soul
        // handlers reach fields through instance.
        instance = this;
        midlet = owner;
        setFullScreenMode(true);
        Controls controls = Globals.controls;
        ResourceUtil.loadGameData();
        frameDelay = 70;
        client = new GamePacketHandler(defaultHost, 0, protocolVersion);
        loginStep = 0;
        SaveSettings.loadPlayer();
        renderer.initialize();
        int state;
        // Start state: 13 when Globals.ready is already set; otherwise the splash state 25 when
        // splashName is non-empty and its image loads; otherwise state 0.
        if (Globals.ready) {
            state = 13;
        } else {
            state = !ResourceUtil.isEqual(splashName, "")
                    && ImageUtil.loadPix(GameMIDlet.pngPath + "s" + splashName) != null ? 25 : 0;
        }
        setState(state);
        thread = new Thread(this);
    }

    /**
     * Empties every forge, gem and material field so the forge screen opens clean; forgeRate
     * returns to 100, not 0. It runs when state 54 is entered and when cancelAction leaves it.
     */
    private void resetForge() {
        tradeSlots = null;
        forgeRate = 100;
        subChoice = 0;
        forgeCost = 0;
        forgeText = "";
        forgeProtect = false;
        forgeCount = 0;
        forgeList = null;
        cost = 0;
        forgeResult = null;
        forgeChance = 0;
        forgeNames = null;
        targetItem = null;
        gemSlots = null;
        selection = 0;
        holeNames = null;
        holeCount = 0;
        gem = null;
        gemCost = 0;
    }

    // Replaces each "/-1" marker with the next queued placeholder value.
    public static String expandPlaceholders(String text) {
        // For example, with "A" then "B" queued, "Give /-1 to /-1" becomes "Give A to /-1" and
        // then "Give A to B", and both entries are removed from the queue. Markers left once the
        // queue is empty stay in the text, so values must be queued in the order their markers
        // appear.
        int pos = text.indexOf("/-1");
        while (pos != -1 && placeholders.size() != 0) {
            String value = (String) placeholders.elementAt(0);
            text = text.substring(0, pos) + value + text.substring(pos + 3);
            pos = text.indexOf("/-1", pos);
            placeholders.removeElementAt(0);
        }
        return text;
    }

    /**
     * Unloads the animation whose key is the decimal text of pendingCount, then zeroes the count;
     * cancelAction calls it when overlays close.
     */
    public final void flushPending() {
        if (pendingCount > 0) {
            unloadAnimation(String.valueOf(pendingCount));
        }
        pendingCount = 0;
    }

    public static final void noop() {
    }

    public static void setGameState(int state) {
        gameState = state;
    }

    /**
     * Copies the current screen so it can be returned to later; state 28's 524288 key restores it.
     */
    public static void savePreviousState() {
        previousState = gameState;
    }

    /**
     * Reports whether any tap has been seen. pointerReleased sets the flag, and only clears resets
     * it.
     */
    public static final boolean isTouchActive() {
        return touched;
    }

    /**
     * Blocks the hit test when a key is already queued this frame or any overlay is open (isBusy),
     * so only the first matching control fires and controls under a dialog ignore taps.
     */
    public static boolean isTouchedArea(int x, int y, int w, int h) {
        return isTouchedArea(x, y, w, h, pendingKeyCode != 0 || isBusy());
    }

    /**
     * Checks run in order: blocked unless forceTouch is set; no tap when both coordinates are 0 or
     * less; nothing before the first tap. The target rectangle grows by one pixel on every side
     * and the tap counts as a 2 by 2 square, which gives small controls a little slack.
     */
    public static boolean isTouchedArea(int x, int y, int w, int h, boolean blocked) {
        if (!forceTouch && blocked) {
            return false;
        }
        if (touchX <= 0 && touchY <= 0) {
            return false;
        }
        if (!touched) {
            return false;
        }
        return ResourceUtil.inRect(x - 1, y - 1, w + 2, h + 2, touchX, touchY, 2, 2);
    }

    /**
     * Forgets the tap and drag positions. handleKey calls it for every key except the four cursor
     * codes, and pointerReleased calls it before recording a new tap.
     */
    public static void clearTouch() {
        touchX = 0;
        touchY = 0;
        dragX = 0;
        dragY = 0;
    }

    /**
     * Per-frame world logic called from run. It moves the player by auto-path or normal update,
     * updates monsters, offers nearby Npc tiles and NPC entries as targets, and updates other
     * players. On sort frames it also rebuilds backLayer and frontLayer for paintLayer. Any
     * exception ends the frame's update silently, so entities after the failing one are not
     * updated that frame.
     */
    public final void update() {
        if (inGame && !Scene.entering) {
            // Depth layers are rebuilt only on every eighth frame (frameCounter % 8 == 1). In
            // between, the previous ordering is reused, so new or moved entities can be drawn at a
            // stale depth for up to 7 frames.
            boolean sortFrame = frameCounter % 8 == 1;
            if (sortFrame) {
                backLayer.removeAllElements();
                frontLayer.removeAllElements();
            }
            try {
                if (player != null) {
                    player.updateCamera();
                    // While player.blocked is set the player moves automatically: a flying player
                    // steps straight toward targetX and targetY, others follow the path, and
                    // arrival triggers finishAutoPath. A walker still on the way gets animation 6
                    // unless Hero.flipped is set.
                    if (player.blocked && !Scene.entering) {
                        if (player.isFlying()) {
                            if (player.stepTowards(player.getSpeed(), player.targetX, player.targetY)) {
                                player.finishAutoPath();
                            }
                        } else if (player.followPath(player.getSpeed())) {
                            player.finishAutoPath();
                        } else {
                            player.update();
                            if (!Hero.flipped) {
                                player.setAnimation(6);
                            }
                        }
                    } else {
                        // Hero.flipped is cleared whenever automatic movement is off.
                        Hero.flipped = false;
                        player.updateState();
                    }
                    // Flag 11 enables automatic behaviour: the player may cast on its own here,
                    // and the monster loop below may start monster orders.
                    if (player.hasFlag(11)) {
                        player.tryAutoSkill();
                    }
                    AnimationCache.checkFrames(player.getSprite(), player.attributes);
                    if (sortFrame) {
                        RewardEntry entry = new RewardEntry((byte) 0, player.playerId, player.posY);
                        insertSorted(player.isFlying() ? frontLayer : backLayer, entry);
                    }
                }
                if (Monster.monsters != null) {
                    boolean found = false;
                    for (int i = 0; i < Monster.monsters.length; i++) {
                        Monster tower;
                        if ((tower = getTower(i)) != null) {
                            tower.update();
                            // Because of short-circuiting, startNextOrder is called on successive
                            // monsters only until one returns true, and only while flag 11 is set
                            // and the player is not blocked; the rest wait for a later frame.
                            if (!found && !player.blocked && player.hasFlag(11) && tower.startNextOrder()) {
                                found = true;
                            }
                            // Monsters outside isInRange(true) are still updated but are not
                            // layered, so paint skips them until a later sort frame finds them in
                            // range.
                            if (sortFrame && tower.isInRange(true)) {
                                RewardEntry entry = new RewardEntry((byte) 2, i, tower.posY);
                                insertSorted(tower.isFlying() ? frontLayer : backLayer, entry);
                            }
                        }
                    }
                }
                if (tiles != null) {
                    for (int i = 0; i < tiles.length; i++) {
                        Npc item;
                        // Tiles out of view are neither offered as targets nor layered.
                        // considerTarget receives kind 4 with the array index as id, the same
                        // index paintLayer later passes to getItemAt.
                        if ((item = getItemAt(i)) != null && item.isInView()) {
                            player.considerTarget((byte) 4, i, item.posX, item.posY);
                            if (sortFrame) {
                                RewardEntry entry = new RewardEntry((byte) 4, i, item.posY);
                                insertSorted(backLayer, entry);
                            }
                        }
                    }
                }
                Enumeration npcs = npcTable.elements();
                while (npcs.hasMoreElements()) {
                    ItemSlot npc = (ItemSlot) npcs.nextElement();
                    // NPC entries from another map are removed during the enumeration, and usable
                    // ones are offered to the player as kind 5 targets.
                    if (currentMap != npc.count) {
                        npcTable.remove(String.valueOf(npc.itemId));
                        continue;
                    }
                    if (npc.canUse()) {
                        player.considerTarget((byte) 5, npc.itemId, npc.getX(), npc.getY());
                    }
                }
                Enumeration monsters = monsterTable.elements();
                while (monsters.hasMoreElements()) {
                    Player2 monster;
                    // Only positive ids are handled. Players whose roster no longer matches
                    // currentMap are dropped, so getMonster recreates and re-requests them if they
                    // appear again.
                    if ((monster = (Player2) monsters.nextElement()).playerId > 0) {
                        if (monster.roster != currentMap) {
                            monsterTable.remove(String.valueOf(monster.playerId));
                            continue;
                        }
                        monster.update();
                        if (sortFrame && monster.isVisible()) {
                            RewardEntry entry = new RewardEntry((byte) 1, monster.playerId, monster.posY);
                            insertSorted(monster.isFlying() ? frontLayer : backLayer, entry);
                        }
                    }
                }
                // Markers and gates are checked after every entity has moved, so they see this
                // frame's positions.
                player.updateMarker();
                player.checkGates();
                return;
            } catch (Exception e) {
                return;
            }
        }
    }

    /**
     * Refuses with a message when the NPC's flag is 2. Otherwise it starts a 2-second progress bar
     * (secondsToFrames(2) = 28 frames) with action 4, and when paint finishes counting it collects
     * from the NPC that is then targeted, if still usable.
     */
    public final void onCollect(ItemSlot npc) {
        if (npc.flag == 2) {
            showDialog("B\u1ea1n ch\u01b0a \u0111\u1ea1t \u0111\u01b0\u1ee3c \u0111i\u1ec1u ki\u1ec7n thu th\u1eadp v\u1eadt ph\u1ea9m n\u00e0y!",
                    (byte) 0);
            return;
        }
        startTimer(false, 2, (byte) 4);
        waiting = false;
        new StringBuffer("==============>\u91c7\u96c6\u4e86:  ").append(npc.itemId).toString();
    }

    /**
     * Stores text only while tooltipTicks is positive, wrapped to half the screen width plus 10
     * (130 px on a 240 px screen). paint clears tooltipLines at the start of every frame, so the
     * caller must call this each frame to keep the tooltip visible.
     */
    public final void showTooltip(String text, int x, int y) {
        if (tooltipTicks > 0 && text != null) {
            tooltipLines = TextUtil.wrap(text, screenWidth / 2 + 10);
            tooltipX = (short) x;
            tooltipY = (short) y;
        }
    }

    /**
     * Restarts the tooltip countdown at 30 and drops the old text, giving a newly selected item a
     * fresh display period.
     */
    public static void resetTooltip() {
        tooltipLines = null;
        tooltipTicks = 30;
    }

    /**
     * Ends a progress bar by jumping progress to its maximum and clearing the action, so paint
     * stops counting. It runs both when the bar completes and when player.updateTile() aborts it.
     */
    private void resetProgress() {
        progress = progressMax;
        progressExtra = 0;
        waiting = false;
        progressAction = 0;
    }

    /**
     * True while a modal overlay is open, a notice is still ticking, state 24 is shown or the menu
     * filter is on. In this class it only feeds isTouchedArea, which then blocks hit tests behind
     * those screens.
     */
    public static boolean isBusy() {
        if (!dialogOpen && !numberInputOpen && !selectListOpen && !playerMenuOpen && !optionListOpen
                && noticeTicks <= 0 && !talkDialogOpen && gameState != 24 && !Menu.filtered && !mergeDialogOpen) {
            return false;
        }
        return true;
    }

    // Links look like "B:url", "F:", "L:state" or "S:command".
    public final void sendCommand(String link, String value) {
        // An empty link does nothing, and a link whose second character is not ':' is ignored as
        // well.
        if (link.equals("")) {
            return;
        }
        char type = link.charAt(0);
        if (link.charAt(1) == ':') {
            switch (type) {
                // 'B' hands the rest of the link to platformRequest; a failure is only printed.
                case 'B':
                    try {
                        midlet.platformRequest(link.substring(2, link.length()));
                        return;
                    } catch (Exception e) {
                        e.printStackTrace();
                        return;
                    }
                case 'F':
                    return;
                // 'L' parses the rest as a number. Some targets open chat, channels or input
                // screens directly, and any other target goes through setState so enterState runs
                // its setup. Target 24 writes gameState directly, so the menu reset in
                // enterState(24) does not run for it.
                case 'L': {
                    int target = Integer.parseInt(link.substring(2, link.length()));
                    switch (target) {
                        case 24:
                            if (chatOpen) {
                                cancelAction();
                                break;
                            }
                            gameState = 24;
                            break;
                        case 27:
                            // Target 27 opens chat mode 1 with value as its argument; target 114
                            // parses value as the chat mode, so value must be numeric there.
                            chatManager.open((byte) 1, value, true);
                            break;
                        case 33:
                            openChannel((byte) 1);
                            break;
                        case 34:
                            openChannel((byte) 2);
                            break;
                        case 36:
                        case 123:
                        case 150:
                            break;
                        case 42:
                            cancelAction();
                            startTimer(false, 20, (byte) 2);
                            break;
                        case 52:
                            openChannel((byte) 20);
                            break;
                        case 63: {
                            Controls controls = Globals.controls;
                            break;
                        }
                        case 114: {
                            byte mode = (byte) Integer.parseInt(value);
                            chatManager.open(mode, "", true);
                            break;
                        }
                        case 119:
                            openChannel((byte) 0);
                            break;
                        case 120:
                            openScreen((byte) 11);
                            break;
                        default:
                            setState(target);
                            return;
                    }
                    break;
                }
                // 'S' appends value after '&' and sends the whole link; for example, "S:12215"
                // with value "7" sends "S:12215&7".
                case 'S':
                    if (value != null) {
                        link = link + "&" + value;
                    }
                    client.send(client, link);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Treats (x, y) as the bottom centre of a w by h box in world pixels and tests its
     * screen-space position against the screen. For x = 100, w = 20 and cameraX = 50, the box's
     * left edge is 100 - 50 - 10 = 40.
     */
    public static boolean isOnScreen(int x, int y, int w, int h) {
        if (ResourceUtil.inRect(x - TileMap.cameraX - (w >> 1), y - TileMap.cameraY - h, w, h, 0, 0, screenWidth,
                screenHeight)) {
            return true;
        }
        return false;
    }

    /**
     * Looks up an NPC by id. With create set, a missing entry is made with only itemId filled,
     * registered immediately and requested with sendIfChanged(8, id); its other fields keep
     * default values until the reply fills them.
     */
    public static ItemSlot getNpc(int id, boolean create) {
        ItemSlot npc;
        if ((npc = (ItemSlot) npcTable.get(String.valueOf(id))) == null && create) {
            npc = new ItemSlot();
            npc.itemId = (short) id;
            client.sendIfChanged(8, id);
            npcTable.put(String.valueOf(id), npc);
        }
        return npc;
    }

    /**
     * Returns null when the Monster array is missing or the index is past its end; slots inside
     * the array may themselves hold null.
     */
    public static Monster getTower(int index) {
        if (Monster.monsters != null && index < Monster.monsters.length) {
            return Monster.monsters[index];
        }
        return null;
    }

    /**
     * Same bounds check for the Npc tiles array used by kind-4 layer entries.
     */
    public static Npc getItemAt(int index) {
        if (tiles != null && index < tiles.length) {
            return tiles[index];
        }
        return null;
    }

    /**
     * Finds or creates the entry for another player; ids of 0 or less give null. A new entry with
     * x, y and life all zero is placed at the player's position and its data is requested with
     * sendIfChanged(7, id); otherwise it starts at (x, y). New entries get currentMap as roster.
     * An existing entry is returned unchanged and the arguments are ignored.
     */
    public static Player2 getMonster(int id, int x, int y, long life) {
        if (id <= 0) {
            return null;
        }
        Player2 monster;
        if ((monster = (Player2) monsterTable.get(String.valueOf(id))) == null) {
            monster = new Player2();
            monster.playerId = id;
            if (x == 0 && y == 0 && life == 0L) {
                client.sendIfChanged(7, id);
                monster.setPosition(player.posX, player.posY);
            } else {
                monster.setPosition(x, y);
            }
            monster.statusFlags = life;
            monster.roster = currentMap;
            monsterTable.put(String.valueOf(id), monster);
        }
        return monster;
    }

    /**
     * Converts at 70 ms per frame, the frameDelay the constructor sets: 2 s gives 2000 / 70 = 28,
     * 30 s gives 428, 120 s gives 1714. The short cast holds the result for inputs up to 2293 s.
     */
    public static short secondsToFrames(int seconds) {
        return (short) (seconds * 1000 / 70);
    }

    /**
     * Truncates: 28 frames give 28 * 70 / 1000 = 1 s, not 2.
     */
    public static int framesToSeconds(int frames) {
        return frames * 70 / 1000;
    }

    public final void showPopupText(String text) {
        showDialog(text, (byte) 0);
    }

    /**
     * Opens the modal dialog after clearing waiting and the progress action, so a reply that ends
     * a wait can show its text at once. A null or empty message opens nothing. Text wraps at 260
     * px on screens at least 400 wide, otherwise at the screen width less two item spacings.
     * dialogMode decides what 131072, 262144 and 524288 do in handleDialogKey.
     */
    public final void showDialog(String message, byte mode) {
        waiting = false;
        progressAction = 0;
        if (message != null && !message.equals("")) {
            dialogOpen = true;
            dialogLines = TextUtil.wrap(message, screenWidth >= 400 ? 260 : screenWidth - (renderer.itemSpacing << 1));
            this.dialogMode = mode;
            new StringBuffer().append(this.dialogMode).append(":").append(mode).toString();
            // Mode 5 turns the text into a number prompt while dialogOpen stays true, which sends
            // digits through handleKey's branch that needs both flags. For example, "Amount?&Not
            // enough&20" gives the prompt "Amount?", the failure text "Not enough" and a maximum
            // of 20. With fewer than two '&' the maximum stays 99 and the failure text is empty.
            if (this.dialogMode == 5) {
                // Format: prompt&failMessage&max
                int amp1 = message.indexOf("&");
                int amp2 = message.indexOf("&", amp1 + 1);
                String prompt = message;
                String failMessage = "";
                int max = 99;
                if (amp1 >= 0) {
                    prompt = message.substring(0, amp1);
                }
                if (amp1 >= 0 && amp2 >= 0) {
                    failMessage = message.substring(amp1 + 1, amp2);
                    max = Integer.parseInt(message.substring(amp2 + 1));
                }
                showNumberInput(prompt, failMessage, max);
                return;
            }
            if (message == null || message.equals("")) {
                handleDialogKey(262144);
            }
            ScrollUpdater.reset();
            return;
        }
    }

    /**
     * Opens the cycling option list for a server request; confirming sends "S:1" + requestCode +
     * "&" + requestId + "&" + optionIndex, so the caller must set requestCode and requestId first.
     * message may be null for a list without a header.
     */
    public final void showOptionList(String message, String[] items) {
        int width = screenWidth >= 400 ? 260 : screenWidth - 90;
        waiting = false;
        optionListOpen = true;
        optionIndex = 0;
        dialogLines = message == null ? null : TextUtil.wrap(message, width - 20);
        this.options = items;
    }

    /**
     * Starts a progress bar of the given seconds converted to frames; paint adds one per frame and
     * at the end runs the action (2 returns to spawn, 3 absorbs, 4 collects). Any key cancels
     * action 2, and so does a tap.
     */
    public final void startTimer(boolean unused, int seconds, byte action) {
        this.progressAction = action;
        progressMax = secondsToFrames(seconds);
        progress = 0;
        Scene.enter(false);
        progressExtra = 0;
    }

    /**
     * Stores arg in requestArg, where input screen 17 can read it.
     */
    public final void showOrder(String arg) {
        this.requestArg = arg;
        openScreen((byte) 17);
    }

    /**
     * Shows a notice wrapped to the screen width less 40 (400 px on wide screens) for 30 ticks;
     * any key or tap zeroes noticeTicks and ends it early.
     */
    public final void showNotice(String text, boolean sticky) {
        noticeSticky = sticky;
        noticeLines = TextUtil.wrap(text, screenWidth >= 400 ? 400 : screenWidth - 40);
        noticeTicks = 30;
    }

    /**
     * Sets the chat mode before input screen 8 opens, so the screen starts on that channel.
     */
    public final void openChannel(byte mode) {
        chatManager.mode = mode;
        openScreen((byte) 8);
    }

    public final void openScreen(byte id) {
        inputManager.open(id);
    }

    /**
     * Fills the chat draft before input screen 12 opens.
     */
    public final void openWithText(String text) {
        chatManager.draft = text;
        inputManager.open((byte) 12);
    }

    /**
     * Resets per-session state before entering the world: team arrays are reallocated and cleared,
     * announcements dropped, the chat manager cleared, the portal set to -1, player settings saved
     * and the client cache cleared. Scene.active is raised here.
     */
    public final void prepareWorld() {
        initTeam();
        if (announcements != null) {
            announcements = null;
        }
        chatManager.clear();
        Scene.active = true;
        client.setPortal((byte) -1);
        SaveSettings.savePlayer();
        client.clearCache();
    }

    /**
     * Opens the mail compose screen (state 36). replyLines[0] holds the recipient, mailIds[2] the
     * gold amount, targetItem the attachment and itemLists[0] the bag for picking. With keep false
     * the draft restarts for the new recipient. With keep true an existing draft survives, but a
     * missing one is still created empty. A recipient containing one fixed text also sends packet
     * 9004 at once.
     */
    public final void composeMail(String recipient, boolean keep) {
        if (replyLines == null || replyLines.length != 2) {
            dialogTitle = null;
            targetItem = null;
            replyLines = new String[2];
            mailIds = new int[3];
            itemLists[0].removeAllElements();
        }
        if (recipient.indexOf("Ch\u0103m s\u00f3c kh\u00e1ch h\u00e0ng") != -1) {
            ByteArrayOutputStream stream = client.newPacket(9004);
            client.flushPacket(stream);
        }
        if (!keep) {
            replyLines[0] = recipient;
            replyLines[1] = "";
            mailIds = new int[3];
            targetItem = null;
            dialogTitle = null;
            itemLists[0].removeAllElements();
        }
        previousState = gameState;
        setState(36);
    }

    /**
     * Shows state 24 for the left or right panel; right true makes leftPanelActive false. Panel
     * contents are requested only while menuNames or buttonTexts is still null.
     */
    private void openMenuPanel(boolean right) {
        leftPanelActive = !right;
        setState(24);
        if (leftPanelActive) {
            if (menu.menuNames == null) {
                client.loadLeftPanel();
                return;
            }
        } else if (menu.buttonTexts == null) {
            client.loadRightPanel();
        }
    }

    /**
     * Closes every overlay and returns to the world view. Outside the game it only goes back to
     * state 1, and only while Scene.entering is set. In the game it leaves the scene, clears
     * overlay flags, the tap, pending animations and image caches, then runs the exit step for the
     * current screen. That step must come before setState(4) overwrites gameState.
     */
    public final void cancelAction() {
        if (!inGame) {
            if (Scene.entering) {
                setState(1);
            }
            return;
        }
        Scene.leave();
        wordList.removeAllElements();
        reviveDelay = 0;
        numberInputOpen = false;
        dialogOpen = false;
        optionListOpen = false;
        chatOpen = false;
        pickingItem = false;
        dialogQueued = false;
        selectListOpen = false;
        buyDialogOpen = false;
        dialogTitle = null;
        dialogAction = null;
        mergeDialogOpen = false;
        itemPickerOpen = false;
        shortcutMode = 0;
        touchX = 0;
        touchY = 0;
        Menu.filtered = false;
        flushPending();
        tempCache.clear();
        Painter.imageCache.clear();
        Painter.tipVisible = false;
        switch (gameState) {
            // Leaving trade tells the server with "S:13101&4&" and the partner id; leaving the
            // forge empties its fields.
            case 35:
                client.send(client, "S:13101&4&" + tradePartnerId);
                break;
            case 54:
                resetForge();
                break;
            default:
                break;
        }
        setState(4);
    }

    /**
     * Does nothing while a revive delay is running. Otherwise it cancels and starts a 120-second
     * delay (1714 frames) that run counts down; while the delay runs and the player is dead, paint
     * keeps offering the revive dialog.
     */
    public final void cancelWithDelay() {
        if (reviveDelay > 0) {
            return;
        }
        cancelAction();
        reviveDelay = secondsToFrames(120);
    }

    /**
     * The select list and the player menu share listOptions, listIndex and listTargetId, and
     * opening one closes the other. A select list is resolved by the current state's handler, a
     * player menu by handleWorldKey.
     */
    public final void showSelectList(String[] items, int targetId) {
        selectListOpen = true;
        playerMenuOpen = false;
        this.listOptions = items;
        listIndex = 0;
        this.listTargetId = targetId;
    }

    /**
     * Lists actions on another player; a listTargetId of 0 or less makes handleWorldKey just close
     * the menu.
     */
    public final void showPlayerMenu(String[] items, int targetId) {
        selectListOpen = false;
        playerMenuOpen = true;
        this.listOptions = items;
        listIndex = 0;
        this.listTargetId = targetId;
    }

    /**
     * Returns null instead of throwing when listIndex is outside listOptions, for example -1 or
     * equal to the length.
     */
    public final String currentListOption() {
        if (listIndex < listOptions.length && listIndex >= 0) {
            return listOptions[listIndex];
        }
        return null;
    }

    /**
     * Opens number entry at value 0 with the given maximum. A maximum of 0 or less cannot hold any
     * value, so the failure text is shown as a plain dialog instead, or nothing at all when that
     * text is empty. For example, 30 gold and a price of 50 give max 30 / 50 = 0.
     */
    public final void showNumberInput(String prompt, String failMessage, int max) {
        if (max <= 0) {
            this.inputMax = max;
            showDialog(failMessage, (byte) 0);
            return;
        }
        this.inputPrompt = prompt;
        numberInputOpen = true;
        inputValue = 0;
        this.inputMax = max;
    }

    /**
     * Opens the paged text panel with the text wrapped into options; pageIndex starts at 0, and
     * handleKey keeps it within 0 to pageCount - 1 using whatever pageCount holds at that time.
     */
    public final void showBuyDialog(String title, String text) {
        pageCount = 0;
        pageIndex = 0;
        waiting = false;
        buyDialogOpen = true;
        this.dialogTitle = title;
        options = TextUtil.wrap(text, screenWidth >= 400 ? 370 : screenWidth - Painter.itemHeight - 16);
    }

    /**
     * Opens the scrolling description panel. dialogTitle doubles as the pending action: when the
     * player confirms with 262144 and the title is non-empty, handleKey lets the key through to
     * the state handler. That handler sees talkDialogOpen and runs the option named by the title.
     * Painter.guideIndex is the scroll position and restarts at 0.
     */
    public final void showTalkDialog(String title, String text) {
        Painter.guideIndex = 0;
        int width = screenWidth >= 400 ? 370 : screenWidth - (renderer.itemSpacing << 1);
        this.dialogTitle = title;
        options = TextUtil.wrap(text.trim(), width);
        waiting = false;
        talkDialogOpen = true;
        ScrollUpdater.reset();
    }

    /**
     * Opens an item grid. handleKey passes only 262144 on to the state handler, which then uses
     * selectedItem as the last paint left it.
     */
    public final void showItemPicker(String title, Vector items) {
        this.dialogTitle = title;
        itemPickerOpen = true;
        this.pickerItems = items;
        pickerIndex = 0;
        pickerScroll = 0;
    }

    /**
     * Device key codes are mapped through the MIDlet to the game's bit codes before dispatch.
     */
    protected final void keyPressed(int keyCode) {
        handleKey(midlet.mapKey(keyCode));
    }

    /**
     * Only state 4 reacts to a release, by stopping player movement.
     */
    protected final void keyReleased(int keyCode) {
        int key = midlet.mapKey(keyCode);
        onKeyReleased(gameState, key);
    }

    /**
     * Repeats are mapped but not acted on, so holding a key does not repeat it here.
     */
    protected final void keyRepeated(int keyCode) {
        midlet.mapKey(keyCode);
    }

    /**
     * Allocates Monster's parallel per-type arrays for count entries, discarding any previous
     * contents.
     */
    public final void allocateTowers(int count) {
        Monster.typeIds = new short[count];
        Monster.names = new String[count];
        Monster.hps = new short[count];
        Monster.levels = new byte[count];
        Monster.widths = new short[count];
        Monster.heights = new short[count];
    }

    /**
     * Allocates four-member team arrays and clears them; enterState(8) later replaces offsets with
     * a six-entry table.
     */
    private void initTeam() {
        offsets = new int[4];
        teamNames = new String[4];
        teamLevels = new byte[4];
        teamHp = new short[4];
        teamFlags = new byte[4];
        clearTeam();
    }

    /**
     * Loops over instance.teamNames while writing this object's arrays, so it relies on instance
     * being this object, and initTeam must have run first.
     */
    public final void clearTeam() {
        teamSize = 0;
        for (int i = 0; i < instance.teamNames.length; i++) {
            offsets[i] = 0;
            teamNames[i] = "";
            teamLevels[i] = 0;
            teamHp[i] = 0;
            teamFlags[i] = 0;
        }
    }

    /**
     * Accepts only points strictly inside the map: x and y must be greater than 0 and below the
     * pixel size. With ignoreTiles the bounds test decides alone; otherwise the tile at (x /
     * tileSize, y / tileSize) decides, so x = 40 with 16-pixel tiles is column 2.
     */
    public static boolean isWalkable(int x, int y, boolean ignoreTiles) {
        int column = x / GameMIDlet.tileSize;
        int row = y / GameMIDlet.tileSize;
        if (x > 0 && x < map.pixelWidth && y > 0 && y < map.pixelHeight) {
            if (ignoreTiles) {
                return true;
            }
            return map.isClear(column, row);
        }
        return false;
    }

    /**
     * Dispatches real keys and touch-generated keys alike. The key goes to the first owner in this
     * order: talk dialog, merge dialog, item picker, buy dialog, number entry inside a dialog,
     * plain dialog, option list, the current gameState's handler, and finally an open select list
     * or player menu. All keys are ignored while waiting, or while Scene.entering unless a dialog
     * is open.
     */
    protected final void handleKey(int key) {
        // While player flag 19 is set, any key only finishes the current action.
        if (player != null && player.hasFlag(19)) {
            player.finishAction();
            return;
        }
        // Keys other than the cursor codes 8192, 16384, 32768 and 65536 drop the recorded tap, so
        // the next paint does not hit-test a stale touch.
        if (key != 8192 && key != 16384 && key != 32768 && key != 65536) {
            clearTouch();
        }
        // Any key closes a notice and abandons a progress bar with action 2.
        noticeTicks = 0;
        if (progressAction == 2) {
            waiting = false;
            progressAction = 0;
        }
        if (!waiting && (!Scene.entering || dialogOpen)) {
            // 8192 and 16384 scroll guideIndex, 524288 closes without action, and 262144 with a
            // dialogAction sends that action as a command. Only 262144 with a non-empty title
            // continues on to the state handlers.
            if (talkDialogOpen) {
                if (key == 8192) {
                    Painter.guideIndex--;
                } else if (key == 16384) {
                    Painter.guideIndex++;
                } else if (key == 524288) {
                    dialogAction = null;
                    talkDialogOpen = false;
                } else if (key == 262144 && dialogAction != null && !dialogAction.equals("")) {
                    talkDialogOpen = false;
                    client.send(client, dialogAction);
                    dialogAction = null;
                    return;
                }
                if (key != 262144 || dialogTitle == null || dialogTitle.length() == 0) {
                    return;
                }
            } else if (mergeDialogOpen) {
                switch (key) {
                    case 8192:
                        Painter.guideTarget--;
                        return;
                    case 16384:
                        Painter.guideTarget++;
                        return;
                    case 32768:
                        if (Painter.guideTarget == 0) {
                            Painter.count--;
                            return;
                        }
                        Painter.guideIndex--;
                        return;
                    case 65536:
                        if (Painter.guideTarget == 0) {
                            Painter.count++;
                            return;
                        }
                        Painter.guideIndex++;
                        return;
                    case 131072:
                    case 262144:
                        mergeDialogOpen = false;
                        client.send(client, "S:13520&" + targetItem.slot + "&" + targetItem.id + "&"
                                + Painter.count + "&" + Painter.guideIndex);
                        return;
                    case 524288:
                        mergeDialogOpen = false;
                        break;
                    default:
                        break;
                }
                return;
            }
            if (itemPickerOpen) {
                numberInputOpen = false; // set by the picker's paint to hold off touches below it, not a number input
                // With items present, the cursor codes move pickerIndex or Painter.count, and
                // 131072 shows the selected item's description or requests its details. An empty
                // picker, or 524288, closes it and detaches menuScreen.parent. Only 262144 falls
                // through, so the state handler can use selectedItem.
                if (pickerItems.size() > 0 && key != 524288) {
                    if (key == 8192) {
                        pickerIndex--;
                    } else if (key == 16384) {
                        pickerIndex++;
                    } else if (key == 32768) {
                        Painter.count--;
                    } else if (key == 65536) {
                        Painter.count++;
                    } else if (key == 131072 && selectedItem != null) {
                        if (selectedItem.description != null && selectedItem.description.length() > 0) {
                            showTalkDialog(dialogTitle, selectedItem.description);
                        } else {
                            client.send(client, "S:12215&0&2&" + selectedItem.id);
                        }
                    }
                } else {
                    itemPickerOpen = false;
                    menuScreen.parent = null;
                }
                if (key != 262144) {
                    return;
                }
            }
            // 4096 and 2048 page Painter.pageIndex unless a tip is showing; with a tip showing,
            // 524288 is swallowed.
            if (key == 4096 && !Painter.tipVisible) {
                Painter.pageIndex++;
            } else if (key == 2048 && !Painter.tipVisible) {
                Painter.pageIndex--;
            }
            if (Painter.tipVisible && key == 524288) {
                return;
            }
            // Cursor codes page with clamping and 524288 closes. Key 2 also cancels back to the
            // world when in game, outside states 4, 23 and 24, with no number entry and
            // midlet.canCancel() true. Every key stops here.
            if (buyDialogOpen) {
                switch (key) {
                    case 8192:
                        if (--pageIndex < 0) {
                            pageIndex = 0;
                        }
                        break;
                    case 16384:
                        if (++pageIndex > pageCount - 1) {
                            pageIndex = (byte) (pageCount - 1);
                        }
                        break;
                    case 524288:
                        buyDialogOpen = false;
                        break;
                    default:
                        break;
                }
                if (key == 2 && inGame && gameState != 4 && gameState != 23 && gameState != 24 && !numberInputOpen
                        && midlet.canCancel()) {
                    cancelAction();
                    buyDialogOpen = false;
                }
                return;
            }
            // Number entry opened by showDialog mode 5. A positive value sends "S:1" + requestCode
            // + "&" + requestArg + "&" + value, so 3465, "7" and 3 send "S:13465&7&3". A result of
            // 0 closes the entry and sends the callback command when one is set; -1 keeps it open.
            if (numberInputOpen && dialogOpen) {
                int value;
                if ((value = handleNumberKey(key)) > 0) {
                    numberInputOpen = false;
                    dialogOpen = false;
                    client.send(client, "S:1" + requestCode + "&" + requestArg + "&" + value);
                    return;
                }
                if (value == 0) {
                    numberInputOpen = false;
                    dialogOpen = false;
                    if (instance.callbackCode > 0 && instance.callbackArgs != null) {
                        client.send(client, "S:1" + instance.callbackCode + "&" + instance.callbackArgs[0]);
                    }
                    System.out.println("gameState=" + gameState);
                }
                return;
            }
            // In state 21 a mode 2 dialog is skipped here, so the key reaches the menu screen;
            // every other open dialog takes the key.
            if (dialogOpen && (gameState != 21 || gameState == 21 && dialogMode != 2)) {
                handleDialogKey(key);
                return;
            }
            // Cursor codes wrap at both ends; 131072 or 262144 sends the chosen index with
            // requestCode and requestId, and 524288 closes the list.
            if (optionListOpen) {
                switch (key) {
                    case 8192:
                        if (--optionIndex < 0) {
                            optionIndex = (byte) (options.length - 1);
                            return;
                        }
                        break;
                    case 16384:
                        if (++optionIndex > options.length - 1) {
                            optionIndex = 0;
                            return;
                        }
                        break;
                    case 131072:
                    case 262144:
                        optionListOpen = false;
                        client.send(client, "S:1" + requestCode + "&" + requestId + "&" + optionIndex);
                        return;
                    case 524288:
                        optionListOpen = false;
                        break;
                    default:
                        break;
                }
                return;
            }
            if (inputLocked) {
                return;
            }
            // While a select list or player menu is open, only 131072 and 262144 reach the state
            // handlers, which then read the chosen option; other keys move the list below.
            if (!selectListOpen && !playerMenuOpen || key == 131072 || key == 262144) {
                switch (gameState) {
                    case 0:
                        // The splash screens can be skipped once more than 10 frames have run,
                        // unless Globals.ready is set: state 0 goes to 1 and state 25 goes to 0.
                        if (!Globals.ready && frameCounter > 10) {
                            setState(1);
                            return;
                        }
                        break;
                    // Main menu. With Globals.ready set the cursor is shifted by one, so entry 0
                    // (quick login) cannot be chosen. Quick login reuses the saved player and asks
                    // for level 0; if loading fails a message is shown and the cursor moves to
                    // entry 1. Entry 4 opens state 5. Before ready, 524288 flips permission 7
                    // between 0 and 1 and saves.
                    case 1: {
                        Controls first = Globals.controls;
                        Controls second = Globals.controls;
                        switch (key) {
                            case 8192:
                            case 32768:
                                Painter.score--;
                                break;
                            case 16384:
                            case 65536:
                                Painter.score++;
                                break;
                            case 131072:
                            case 262144: {
                                int offset = Globals.ready ? 1 : 0;
                                switch (Painter.score + offset) {
                                    case 0:
                                        quickLogin = true;
                                        if (SaveSettings.loadPlayer()) {
                                            client.setMode(client.getMode());
                                            client.sendLevel(0);
                                            break;
                                        }
                                        showDialog("\u0110\u0103ng nh\u1eadp nhanh th\u1ea5t b\u1ea1i, h\u00e3y h\u1ecdn \u201c\u0111\u0103ng nh\u1eadp tr\u00f2 ch\u01a1i\u201d \u0111\u1ec3 \u0111\u0103ng nh\u1eadp!",
                                                (byte) 0);
                                        Painter.score = 1;
                                        break;
                                    case 1:
                                        quickLogin = false;
                                        Globals.controls.enable();
                                        break;
                                    case 2:
                                        Globals.controls.disable();
                                        break;
                                    case 3: {
                                        Controls third = Globals.controls;
                                        break;
                                    }
                                    case 4:
                                        setState(5);
                                        return;
                                    default:
                                        return;
                                }
                                break;
                            }
                            case 524288:
                                if (!Globals.ready) {
                                    SaveSettings.setPermission(7, 1 - SaveSettings.getPermission(7));
                                    SaveSettings.savePlayer();
                                }
                                break;
                            default:
                                break;
                        }
                        return;
                    }
                    // Settings list. 8192 and 16384 wrap the row. 32768 and 65536 wrap the row's
                    // value between 0 and its option count minus 2, so a row of four strings takes
                    // values 0, 1 and 2. 262144 saves, syncing to the server in game; 524288
                    // leaves to the world or the main menu.
                    case 2:
                        switch (key) {
                            case 8192:
                                if (--Painter.score < 0) {
                                    Painter.score = GameText.settingOptions.length - 1;
                                }
                                resetTooltip();
                                break;
                            case 16384:
                                if (++Painter.score > GameText.settingOptions.length - 1) {
                                    Painter.score = 0;
                                }
                                resetTooltip();
                                break;
                            case 32768: {
                                int value;
                                if ((value = SaveSettings.getPermission(Painter.score) - 1) < 0) {
                                    value = GameText.settingOptions[Painter.score].length - 2;
                                }
                                SaveSettings.setPermission(Painter.score, value);
                                resetTooltip();
                                break;
                            }
                            case 65536: {
                                int value;
                                if ((value = SaveSettings.getPermission(Painter.score) + 1) > GameText.settingOptions[Painter.score].length - 2) {
                                    value = 0;
                                }
                                SaveSettings.setPermission(Painter.score, value);
                                resetTooltip();
                                break;
                            }
                            case 262144:
                                Scene.enter(false);
                                SaveSettings.savePlayer();
                                if (inGame) {
                                    SaveSettings.syncPermission();
                                    break;
                                }
                                waiting = false;
                                break;
                            case 524288:
                                if (inGame) {
                                    cancelAction();
                                    break;
                                }
                                gameState = 1;
                                break;
                            default:
                                break;
                        }
                        return;
                    case 4:
                        handleWorldKey(key);
                        return;
                    case 5:
                        switch (key) {
                            case 262144: {
                                // enterState(5) sets aboutShown. While it is set, 262144 returns
                                // to the main menu and 524288 clears the flag.
                                if (aboutShown) {
                                    gameState = 1;
                                    break;
                                }
                                Controls controls = Globals.controls;
                                break;
                            }
                            case 524288: {
                                if (aboutShown) {
                                    aboutShown = false;
                                    break;
                                }
                                Controls controls = Globals.controls;
                                break;
                            }
                            default:
                                break;
                        }
                        return;
                    // Character creation. The row cursor is clamped, not wrapped, to 0 through
                    // classNames.length - 1. Side keys step guideStage on row 0, toggle alpha
                    // between 0 and 1 on row 1, and open input screen 3 on row 2. 262144 submits
                    // once inputText is non-empty and otherwise opens text input; 524288 returns
                    // to the role list.
                    case 8:
                        switch (key) {
                            case 8192:
                                if (--Painter.score <= 0) {
                                    Painter.score = 0;
                                }
                                break;
                            case 16384:
                                if (++Painter.score >= GameText.classNames.length) {
                                    Painter.score = GameText.classNames.length - 1;
                                }
                                break;
                            case 32768:
                            case 65536:
                                switch (Painter.score) {
                                    case 0:
                                        Painter.guideStage += key == 32768 ? -1 : 1;
                                        return;
                                    case 1:
                                        Painter.alpha = (byte) (Painter.alpha != 0 ? 0 : 1);
                                        return;
                                    case 2:
                                        openScreen((byte) 3);
                                        break;
                                    default:
                                        break;
                                }
                                break;
                            case 131072:
                                if (Painter.score == 2) {
                                    openScreen((byte) 3);
                                }
                                break;
                            case 262144:
                                if (inputText != null && inputText.length() > 0) {
                                    client.sendLoginInfo();
                                    break;
                                }
                                openScreen((byte) 3);
                                break;
                            case 524288: {
                                SettingsEvent settings = ControlsHolder.event;
                                setState(9);
                                break;
                            }
                            default:
                                break;
                        }
                        return;
                    // Role list. A confirmed select-list choice runs handleRoleOption. A cursor
                    // past the last role means the empty slot, where confirming clears inputText
                    // and goes to creation. On a role, 131072 enters the game directly and 262144
                    // offers enter or restore. 524288 drops the connection through exitToLogin.
                    case 9:
                        if (selectListOpen) {
                            selectListOpen = false;
                            handleRoleOption(listOptions[listIndex]);
                            break;
                        }
                        switch (key) {
                            case 8192:
                            case 32768:
                                Painter.score--;
                                break;
                            case 16384:
                            case 65536:
                                Painter.score++;
                                break;
                            case 131072:
                            case 262144:
                                if (Painter.score < roleNames.length) {
                                    if (key == 131072) {
                                        handleRoleOption("V\u00e0o tr\u00f2 ch\u01a1i");
                                        break;
                                    }
                                    showSelectList(new String[]{"V\u00e0o tr\u00f2 ch\u01a1i", "Ph\u1ee5c h\u1ed3i"}, 0);
                                    break;
                                }
                                inputText = "";
                                setState(8);
                                break;
                            case 524288:
                                exitToLogin();
                                break;
                            default:
                                break;
                        }
                        return;
                    case 11:
                    case 12:
                        if (key == 524288) {
                            if (inGame) {
                                cancelAction();
                                return;
                            }
                            gameState = 1;
                            return;
                        }
                        break;
                    // Both answers continue to state 0 and save permission 7: 0 for 131072 or
                    // 262144, 1 for 524288.
                    case 13:
                        switch (key) {
                            case 131072:
                            case 262144:
                                enterState(0);
                                SaveSettings.setPermission(7, 0L);
                                SaveSettings.savePlayer();
                                break;
                            case 524288:
                                enterState(0);
                                SaveSettings.setPermission(7, 1L);
                                SaveSettings.savePlayer();
                                break;
                            default:
                                break;
                        }
                        return;
                    case 21:
                        // While picking an item for chat, 524288 opens input screen 4; every other
                        // key goes to the menu screen.
                        if (pickingItem && key == 524288) {
                            openScreen((byte) 4);
                            return;
                        }
                        menuScreen.handleKey(client, key);
                        return;
                    case 22:
                        chatManager.handleListKey(key);
                        return;
                    case 23:
                        chatManager.handleInputKey(key);
                        return;
                    case 24:
                        menu.handleKey(key);
                        return;
                    case 25:
                        if (!Globals.ready && frameCounter > 10) {
                            setState(0);
                            return;
                        }
                        break;
                    // Paged list: 8192 and 16384 wrap pageIndex through 0 to pageCount - 1, 131072
                    // shows or requests the selected item's details, and 524288 returns to
                    // previousState without running enterState.
                    case 28:
                        switch (key) {
                            case 8192:
                                if (--pageIndex < 0) {
                                    pageIndex = (byte) (pageCount - 1);
                                }
                                break;
                            case 16384:
                                if (++pageIndex > pageCount - 1) {
                                    pageIndex = 0;
                                }
                                break;
                            case 32768:
                                Painter.score--;
                                break;
                            case 65536:
                                Painter.score++;
                                break;
                            case 131072:
                                if (selectedItem != null) {
                                    dialogTitle = null;
                                    if (selectedItem.description != null && selectedItem.description.length() > 0) {
                                        instance.showTalkDialog(dialogTitle, selectedItem.description);
                                        break;
                                    }
                                    client.send(client, "S:12215&0&2&" + selectedItem.id);
                                }
                                break;
                            case 524288:
                                gameState = previousState;
                                break;
                            default:
                                break;
                        }
                        return;
                    case 29:
                        switch (key) {
                            case 8192:
                                if (--pageIndex < 0) {
                                    pageIndex = (byte) (pageCount - 1);
                                }
                                break;
                            case 16384:
                                if (++pageIndex > pageCount - 1) {
                                    pageIndex = 0;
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
                        SettingsEvent settings = ControlsHolder.event;
                        handlePointsKey(key);
                        return;
                    }
                    // Trade screen with the cursor in Painter.score. Rows 0 to 3 are item slots,
                    // with rows 2 and 3 mapping to tradeSlots[0] and [1]; rows 4 and 5 are money,
                    // row 6 toggles the lock and row 7 trades. A confirmed talk dialog or item
                    // picker runs handleTradeOption with its title.
                    case 35:
                        if (talkDialogOpen || itemPickerOpen) {
                            talkDialogOpen = false;
                            itemPickerOpen = false;
                            handleTradeOption(dialogTitle);
                            break;
                        }
                        // A confirmed amount goes to tradeMoney[0] for row 4, tradeMoney[1] for
                        // row 5, or to the quantity of the own item slot for rows 2 and 3; a
                        // result of 0 or -1 changes nothing.
                        if (numberInputOpen) {
                            int value;
                            if ((value = handleNumberKey(key)) <= 0) {
                                break;
                            }
                            if (Painter.score == 4) {
                                tradeMoney[0] = value;
                            } else if (Painter.score == 5) {
                                tradeMoney[1] = value;
                            } else if (Painter.score == 2 || Painter.score == 3) {
                                tradeSlots[Painter.score % 2].value = (byte) value;
                            }
                            break;
                        }
                        switch (key) {
                            case 8192:
                                Painter.score--;
                                tooltipTicks = 30;
                                break;
                            case 16384:
                                Painter.score++;
                                tooltipTicks = 30;
                                break;
                            case 32768:
                                tooltipTicks = 30;
                                break;
                            case 65536:
                                tooltipTicks = 30;
                                break;
                            case 131072:
                            case 262144:
                                switch (Painter.score) {
                                    case 0:
                                    case 1:
                                    case 2:
                                    case 3:
                                        if (selectedItem != null) {
                                            if (key == 262144) {
                                                handleTradeOption(Painter.tipCaption);
                                                break;
                                            }
                                            if (selectedItem.description != null && selectedItem.description.length() > 0) {
                                                instance.showTalkDialog(Painter.tipCaption, selectedItem.description);
                                                break;
                                            }
                                            dialogTitle = Painter.tipCaption;
                                            client.send(client, "S:12215&0&" + (Painter.score < 2 ? 2 : 1) + "&"
                                                    + selectedItem.id);
                                            break;
                                        }
                                        // An empty own slot (row 2 or 3) opens the bag picker,
                                        // unless this side is already locked.
                                        if (Painter.score > 1) {
                                            if (tradeLock % 10 != 1) {
                                                showItemPicker(Painter.tipCaption, itemLists[0]);
                                                break;
                                            }
                                            showNotice("B\u1ea1n \u0111\u00e3 kho\u00e1 v\u1eadt ph\u1ea9m giao d\u1ecbch, n\u1ebfu mu\u1ed1n s\u1eeda, h\u00e3y ch\u1ecdn \u201cm\u1edf kho\u00e1\u201d!",
                                                    true);
                                        }
                                        break;
                                    case 4:
                                    case 5:
                                        handleTradeOption(Painter.tipCaption);
                                        break;
                                    // Flips this side's lock between ones digits 0 and 1 and
                                    // reports it. The trade action needs tradeLock to equal 11, so
                                    // the tens digit must be set as well.
                                    case 6:
                                        if (tradeLock % 10 == 0) {
                                            tradeLock++;
                                        } else {
                                            tradeLock--;
                                        }
                                        client.sendTradeLock();
                                        break;
                                    case 7:
                                        if (tradeLock != 11) {
                                            showNotice("Ch\u1ec9 c\u1ea7n 2 b\u00ean giao d\u1ecbch kho\u00e1, l\u00e0 c\u00f3 th\u1ec3 thao t\u00e1c \u201cgiao d\u1ecbch\u201d!",
                                                    true);
                                            break;
                                        }
                                        client.tradeAction((byte) 1);
                                        break;
                                    default:
                                        break;
                                }
                                break;
                            case 524288:
                                cancelAction();
                                break;
                            default:
                                break;
                        }
                        return;
                    // Mail compose. An open child screen takes keys first. A confirmed picker item
                    // is attached with "S:13213&0&", its id and slot. A number entry stores the
                    // amount in mailIds[2] on any result but -1. 262144 on row 0 picks a
                    // recipient, other rows run the action text from GameText.mailActions, and
                    // 524288 asks whether to discard.
                    case 36:
                        if (menuScreen.parent != null) {
                            menuScreen.parent.handleKey(client, key);
                            break;
                        }
                        if (itemPickerOpen && selectedItem != null) {
                            itemPickerOpen = false;
                            talkDialogOpen = false;
                            client.send(client, "S:13213&0&" + selectedItem.id + "&" + selectedItem.slot);
                            break;
                        }
                        if (numberInputOpen) {
                            int value;
                            if ((value = handleNumberKey(key)) != -1) {
                                mailIds[2] = value;
                                numberInputOpen = false;
                            }
                            break;
                        }
                        switch (key) {
                            case 8192:
                                Painter.score--;
                                break;
                            case 16384:
                                Painter.score++;
                                break;
                            case 131072:
                            case 262144:
                                if (key == 262144 && Painter.score == 0) {
                                    handleMailComposeOption("Ng\u01b0\u1eddi nh\u1eadn");
                                    break;
                                }
                                handleMailComposeOption(GameText.mailActions[Painter.score]);
                                break;
                            case 524288:
                                showDialog("Hu\u1ef7 b\u1ecf vi\u1ebft b\u1ee9c th\u01b0 n\u00e0y?", (byte) 2);
                                break;
                            default:
                                break;
                        }
                        return;
                    // Mail reading: 262144 on rows past 2 runs the delete option, 131072 on row 1
                    // checks the attachment, and everything else runs the row's menu text. 524288
                    // returns to state 21 directly.
                    case 37:
                        switch (key) {
                            case 8192:
                                Painter.score--;
                                break;
                            case 16384:
                                Painter.score++;
                                break;
                            case 131072:
                            case 262144:
                                if (key == 262144 && Painter.score > 2) {
                                    handleMailReadOption("Xo\u00e1");
                                    break;
                                }
                                if (key == 131072 && Painter.score == 1) {
                                    handleMailReadOption("Ki\u1ec3m tra ph\u1ee5 ki\u1ec7n");
                                    break;
                                }
                                handleMailReadOption(GameText.mailMenuItems[Painter.score]);
                                break;
                            case 524288:
                                gameState = 21;
                                break;
                            default:
                                break;
                        }
                        return;
                    case 39:
                        handleShopKey(key);
                        return;
                    case 40:
                        handleShortcutKey(key);
                        return;
                    case 44:
                        handleBagKey(key);
                        return;
                    case 45:
                        handleClaimKey(key);
                        return;
                    case 46:
                        handleExchangeKey(key);
                        return;
                    // Map screen. hitAreas[score] gives the neighbouring region per direction, or
                    // -1 for none: column 0 for 8192, 2 for 16384, 3 for 32768 and 1 for 65536.
                    // regions[score][2] is the map id, and routing or teleporting is skipped when
                    // it equals currentMap.
                    case 49:
                        if (selectListOpen) {
                            selectListOpen = false;
                            if (!ResourceUtil.isEqual(currentListOption(), "T\u00ecm \u0111\u01b0\u1eddng")) {
                                if (ResourceUtil.isEqual(currentListOption(), "D\u1ecbch chuy\u1ec3n")
                                        && currentMap != renderer.regions[Painter.score][2]) {
                                    client.teleport(String.valueOf(renderer.regions[Painter.score][2]));
                                }
                                break;
                            }
                            if (currentMap == renderer.regions[Painter.score][2]) {
                                break;
                            }
                            client.findRoute(String.valueOf(renderer.regions[Painter.score][2]));
                        } else {
                            switch (key) {
                                case 8192:
                                    if (renderer.hitAreas[Painter.score][0] != -1) {
                                        Painter.score = renderer.hitAreas[Painter.score][0];
                                    }
                                    break;
                                case 16384:
                                    if (renderer.hitAreas[Painter.score][2] != -1) {
                                        Painter.score = renderer.hitAreas[Painter.score][2];
                                    }
                                    break;
                                case 32768:
                                    if (renderer.hitAreas[Painter.score][3] != -1) {
                                        Painter.score = renderer.hitAreas[Painter.score][3];
                                    }
                                    break;
                                case 65536:
                                    if (renderer.hitAreas[Painter.score][1] != -1) {
                                        Painter.score = renderer.hitAreas[Painter.score][1];
                                    }
                                    break;
                                case 131072:
                                    client.showMapInfo(String.valueOf(renderer.regions[Painter.score][2]));
                                    break;
                                case 262144:
                                    showSelectList(new String[]{"T\u00ecm \u0111\u01b0\u1eddng", "D\u1ecbch chuy\u1ec3n"}, 0);
                                    break;
                                case 524288:
                                    cancelAction();
                                    break;
                                default:
                                    break;
                            }
                        }
                        return;
                    case 54:
                        handleForgeKey(key);
                        break;
                    // Appearance screen. Side keys change the focused row: guideStage, alpha,
                    // avatarParts[5], or Painter.count on row 3, where 65536 lowers the value.
                    // Confirm refuses when cost exceeds crystals and sends "S:18311&0&" with
                    // avatarParts 7, 3 and 5 only when cost is positive.
                    case 59:
                        switch (key) {
                            case 8192:
                                Painter.score--;
                                break;
                            case 16384:
                                Painter.score++;
                                break;
                            case 32768:
                            case 65536:
                                switch (Painter.score) {
                                    case 0:
                                        Painter.guideStage += key == 32768 ? -1 : 1;
                                        return;
                                    case 1:
                                        Painter.alpha += key == 32768 ? -1 : 1;
                                        return;
                                    case 2:
                                        avatarParts[5] += key == 32768 ? -1 : 1;
                                        return;
                                    case 3:
                                        Painter.count += key == 65536 ? -1 : 1;
                                        break;
                                    default:
                                        break;
                                }
                                break;
                            case 131072:
                            case 262144:
                                if (cost > crystals) {
                                    showDialog("Thu\u1ef7 tinh t\u00edm c\u1ee7a b\u1ea1n thi\u1ebfu r\u1ed3i, kh\u00f4ng \u0111\u1ee7 chi ph\u00ed l\u1ea7n n\u00e0y.",
                                            (byte) 0);
                                    break;
                                }
                                if (cost > 0) {
                                    client.send(client, "S:18311&0&" + avatarParts[7] + "&" + avatarParts[3] + "&"
                                            + avatarParts[5]);
                                }
                                break;
                            case 524288:
                                cancelAction();
                                break;
                            default:
                                break;
                        }
                        return;
                    // Three tabs chosen by Painter.pageIndex. Tab 0 requests a change unless the
                    // item is already player.props[6]. Tab 1 toggles subChoice between 0 and 1
                    // only while the item in tradeSlots[1] has a positive count; otherwise it
                    // resets subChoice and says where to buy. Tab 2 goes to handlePetKey.
                    case 60:
                        switch (Painter.pageIndex) {
                            case 0:
                                switch (key) {
                                    case 32768:
                                        Painter.score--;
                                        break;
                                    case 65536:
                                        Painter.score++;
                                        break;
                                    case 131072:
                                    case 262144:
                                        if (selectedItem != null && selectedItem.id >= 0 && selectedItem.id != player.props[6]) {
                                            client.send(client, "S:14402&0&" + selectedItem.id);
                                        }
                                        break;
                                    case 524288:
                                        gameState = 24;
                                        break;
                                    default:
                                        break;
                                }
                                break;
                            case 1:
                                switch (key) {
                                    case 8192:
                                        Painter.score--;
                                        break;
                                    case 16384:
                                        Painter.score++;
                                        break;
                                    case 32768:
                                        if (Painter.score == 1) {
                                            Item food;
                                            if ((food = Item.getFromArray(tradeSlots, 1)) != null && food.value > 0) {
                                                if (--subChoice < 0) {
                                                    subChoice = 1;
                                                }
                                                break;
                                            }
                                            subChoice = 0;
                                            String name = food == null ? "An ph\u1ee7 qu\u1ea3 th\u1ef1c" : food.getTitle();
                                            showDialog("Trong h\u00e0nh trang thi\u1ebfu" + name
                                                    + ", c\u00f3 th\u1ec3 \u0111\u1ebfn th\u01b0\u01a1ng th\u00e0nh \u0111\u1ec3 mua!",
                                                    (byte) 0);
                                        }
                                        break;
                                    case 65536:
                                        if (Painter.score == 1) {
                                            Item food;
                                            if ((food = Item.getFromArray(tradeSlots, 1)) != null && food.value > 0) {
                                                if (++subChoice > 1) {
                                                    subChoice = 0;
                                                }
                                                break;
                                            }
                                            subChoice = 0;
                                            String name = food == null ? "An ph\u1ee7 qu\u1ea3 th\u1ef1c" : food.getTitle();
                                            showDialog("Trong h\u00e0nh trang thi\u1ebfu" + name
                                                    + ", c\u00f3 th\u1ec3 \u0111\u1ebfn th\u01b0\u01a1ng th\u00e0nh \u0111\u1ec3 mua!",
                                                    (byte) 0);
                                        }
                                        break;
                                    case 131072:
                                    case 262144:
                                        client.send(client, "S:14403&0&" + 2 + "&" + subChoice);
                                        break;
                                    case 524288:
                                        gameState = 24;
                                        break;
                                    default:
                                        break;
                                }
                                break;
                            case 2:
                                handlePetKey(key);
                                break;
                            default:
                                break;
                        }
                        return;
                    case 80: {
                        SettingsEvent settings = ControlsHolder.event;
                        handleSoulKey(key);
                        return;
                    }
                    // Search form. Row 0 opens text input screen 20, and rows 1 to
                    // filterOptions.length each wrap a choice between 0 and that list's length
                    // minus 2. 262144 sends "S:13350&1&" with dialogTitle and the four choices.
                    case 211:
                        switch (key) {
                            case 8192:
                                if (--Painter.score < 0) {
                                    Painter.score = GameText.filterOptions.length;
                                }
                                break;
                            case 16384:
                                if (++Painter.score > GameText.filterOptions.length) {
                                    Painter.score = 0;
                                }
                                break;
                            case 32768:
                                if (Painter.score > 0) {
                                    choiceIndexes[Painter.score]--;
                                    if (choiceIndexes[Painter.score] < 0) {
                                        choiceIndexes[Painter.score] = (byte) (GameText.filterOptions[Painter.score - 1].length - 2);
                                    }
                                }
                                break;
                            case 65536:
                                if (Painter.score > 0) {
                                    choiceIndexes[Painter.score]++;
                                    if (choiceIndexes[Painter.score] > GameText.filterOptions[Painter.score - 1].length - 2) {
                                        choiceIndexes[Painter.score] = 0;
                                    }
                                }
                                break;
                            case 131072:
                                if (Painter.score == 0) {
                                    openScreen((byte) 20);
                                }
                                break;
                            case 262144:
                                client.send(client, "S:13350&1&" + dialogTitle + "&" + choiceIndexes[1] + "&"
                                        + choiceIndexes[2] + "&" + choiceIndexes[3] + "&" + choiceIndexes[4]);
                                break;
                            case 524288:
                                cancelAction();
                                break;
                            default:
                                break;
                        }
                        return;
                    // Rows are in alpha and columns in guideStage. Confirming on row 3 sends
                    // "S:18242&" with pageIndex + 1 and guideStage + 1, so page 0, column 2 gives
                    // "S:18242&1&3". Row 4 sends "S:18243", and other rows show item details.
                    case 214:
                        switch (key) {
                            case 8192:
                                Painter.alpha--;
                                resetTooltip();
                                break;
                            case 16384:
                                Painter.alpha++;
                                resetTooltip();
                                break;
                            case 32768:
                                Painter.guideStage--;
                                resetTooltip();
                                break;
                            case 65536:
                                Painter.guideStage++;
                                resetTooltip();
                                break;
                            case 131072:
                            case 262144:
                                if (Painter.alpha == 3) {
                                    String command = "S:18242&" + (Painter.pageIndex + 1) + "&" + (Painter.guideStage + 1);
                                    client.send(client, command);
                                    break;
                                }
                                if (Painter.alpha == 4) {
                                    client.send(client, "S:18243");
                                    break;
                                }
                                if (selectedItem != null) {
                                    dialogTitle = null;
                                    if (selectedItem.description != null && selectedItem.description.length() > 0) {
                                        instance.showTalkDialog(dialogTitle, selectedItem.description);
                                        break;
                                    }
                                    client.send(client, "S:12215&0&2&" + selectedItem.id);
                                }
                                break;
                            case 524288:
                                cancelAction();
                                break;
                            default:
                                break;
                        }
                        return;
                    case 300:
                        handleStorageKey(key);
                        return;
                    // Options form. Side keys change choiceIndexes for the row without wrapping,
                    // 262144 submits and returns to the world, and 524288 goes back to the menu.
                    case 320:
                        switch (key) {
                            case 8192:
                                Painter.score--;
                                break;
                            case 16384:
                                Painter.score++;
                                break;
                            case 32768:
                                choiceIndexes[Painter.score]--;
                                break;
                            case 65536:
                                choiceIndexes[Painter.score]++;
                                break;
                            case 131072:
                                break;
                            case 262144:
                                client.submitSettings();
                                cancelAction();
                                break;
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
                        SettingsEvent settings = ControlsHolder.event;
                        return;
                    }
                    default:
                        break;
                }
                return;
            }
            // Reached only while a select list or player menu is open and the key was not a
            // confirm: 8192 and 16384 wrap listIndex, and 524288 closes both lists.
            switch (key) {
                case 8192:
                    if (--listIndex < 0) {
                        listIndex = (byte) (listOptions.length - 1);
                        return;
                    }
                    break;
                case 16384:
                    if (++listIndex > listOptions.length - 1) {
                        listIndex = 0;
                        return;
                    }
                    break;
                case 524288:
                    playerMenuOpen = false;
                    selectListOpen = false;
                    break;
                default:
                    break;
            }
            return;
        }
    }

    /**
     * Resolves dialog keys by dialogMode. 131072 acts only for modes 0 and 11, 262144 confirms,
     * and 524288 declines every mode except 0 and 11. Request modes build on "S:1" + requestCode:
     * mode 3 sends "&1&" or "&2&" + requestId, mode 4 sends "&1&" + requestArg, mode 6 sends "&" +
     * requestArg, and mode 9 sends "&1&" or "&2&" + requestArg.
     */
    void handleDialogKey(int key) {
        // Revive choice: the player's markers and effects are cleared, then 262144 revives with 1
        // and 524288 with 0.
        if (dialogMode == 10) {
            player.markers.removeAllElements();
            player.effects.removeAllElements();
            switch (key) {
                case 262144:
                    client.revive(1);
                    return;
                case 524288:
                    client.revive(0);
                    break;
                default:
                    break;
            }
            return;
        }
        switch (key) {
            case 131072:
                if (dialogMode == 0) {
                    dialogOpen = false;
                    dialogQueued = false;
                    if (!dialogCommand.equals("")) {
                        client.send(client, "S:1" + dialogCommand);
                        dialogCommand = "";
                        return;
                    }
                    break;
                }
                if (dialogMode == 11) {
                    dialogOpen = false;
                    openScreen(inputManager.mode);
                    return;
                }
                break;
            case 262144:
                dialogOpen = false;
                dialogLines = null;
                switch (dialogMode) {
                    case 0:
                        dialogQueued = false;
                        if (!dialogCommand.equals("")) {
                            client.send(client, "S:1" + dialogCommand);
                            dialogCommand = "";
                        }
                        break;
                    // Exit confirmation raised by entering state 26. It resets the map, sends
                    // "S:12904" when flag 1 is set and a team exists, closes the client and
                    // re-enters the scene; an exception from Scene.enter is ignored.
                    case 1:
                        map.reset();
                        if (player.hasFlag(1) && teamSize > 0) {
                            client.send(client, "S:12904");
                        }
                        client.quit();
                        try {
                            Scene.enter(true);
                        } catch (Exception e) {
                        }
                        break;
                    // Yes/no confirmation whose effect depends on gameState. States with no case
                    // here leave the dialog closed and do nothing else.
                    case 2:
                        switch (gameState) {
                            case 1:
                                // Sets exitRequested, which the frame loop checks each frame to
                                // close the player, open exitUrl and destroy the MIDlet.
                                exitRequested = true;
                                run();
                                return;
                            case 4:
                                // Uses the first portal object (type 0) within one tile of the
                                // player. An object's cell becomes its bottom-centre pixel as cell
                                // % mapWidth * tile + tile / 2 and cell / mapWidth * tile + tile,
                                // so cell 45 on a 20-wide map with 16-pixel tiles gives (88, 48).
                                for (byte i = 0; i < map.objectCount; i++) {
                                    if (map.objectTypes[i] == 0 && player.isWithin(
                                            map.objectCells[i] % map.mapWidth * GameMIDlet.tileSize + GameMIDlet.tileSize / 2,
                                            map.objectCells[i] / map.mapWidth * GameMIDlet.tileSize + GameMIDlet.tileSize,
                                            GameMIDlet.tileSize)) {
                                        Scene.enter(true);
                                        client.setPortal(i);
                                        return;
                                    }
                                }
                                return;
                            case 9:
                                // Role-list confirmation acts only for listIndex 1: the map is
                                // unloaded and the chosen role is entered with the last flag true.
                                switch (listIndex) {
                                    case 1:
                                        unloadMap();
                                        client.enterGame(false, roleNames[Painter.score], true);
                                        Scene.enter(true);
                                        break;
                                    default:
                                        break;
                                }
                                break;
                            case 30: {
                                SettingsEvent settings = ControlsHolder.event;
                                client.commitPoints();
                                break;
                            }
                            case 35:
                                client.tradeAction((byte) 1);
                                break;
                            case 36:
                                client.send(client, "S:13211");
                                break;
                            case 37:
                                handleMailReadOption(listOptions[listIndex]);
                                break;
                            // Shop confirmation. Page 0 buys with "S:13301&", shopId, the item id
                            // and inputValue; page 1 sells with "S:13302&", id, slot and
                            // inputValue. Nothing is sent when inputValue is 0.
                            case 39:
                                if (inputValue > 0) {
                                    String command = "";
                                    switch (Painter.pageIndex) {
                                        case 0:
                                            command = "S:13301&" + shopId + "&" + selectedItem.id + "&" + inputValue;
                                            break;
                                        case 1:
                                            command = "S:13302&" + selectedItem.id + "&" + selectedItem.slot + "&" + inputValue;
                                            break;
                                        default:
                                            break;
                                    }
                                    client.send(client, command);
                                    break;
                                }
                                return;
                            case 50:
                                chatManager.clear();
                                client.backToRoleSelect();
                                Scene.enter(true);
                                break;
                            case 118:
                                openScreen((byte) 10);
                                break;
                            default:
                                return;
                        }
                        break;
                    case 3:
                        client.send(client, "S:1" + requestCode + "&1" + "&" + requestId);
                        break;
                    case 4:
                        client.send(client, "S:1" + requestCode + "&1" + "&" + requestArg);
                        return;
                    case 6:
                        client.send(client, "S:1" + requestCode + "&" + requestArg);
                        break;
                    case 9:
                        if (requestCode == 2116) {
                            reviveDelay = 0;
                        }
                        client.send(client, "S:1" + requestCode + "&1" + "&" + requestArg);
                        break;
                    case 11:
                        openScreen(inputManager.mode);
                        break;
                    default:
                        break;
                }
                return;
            case 524288:
                if (dialogMode != 0 && dialogMode != 11) {
                    dialogOpen = false;
                    dialogLines = null;
                    switch (dialogMode) {
                        // A declined mode 2 dialog rejects the trade and cancels in state 35,
                        // cancels to the world in states 50 and 118, and does nothing more
                        // elsewhere.
                        case 2:
                            switch (gameState) {
                                case 35:
                                    client.tradeAction((byte) 2);
                                    break;
                                case 50:
                                case 118:
                                    break;
                                default:
                                    return;
                            }
                            cancelAction();
                            break;
                        case 3:
                            client.send(client, "S:1" + requestCode + "&2" + "&" + requestId);
                            waiting = false;
                            return;
                        case 9:
                            client.send(client, "S:1" + requestCode + "&2" + "&" + requestArg);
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

    public static void toggleFont() {
    }

    /**
     * Point allocation over four attributes. attributes[0] is the pool and attributes[15..18] the
     * current values. Adding a point costs Hero.scaledLevel of the new value and needs that much
     * left in the pool. Removing refunds scaledLevel of the current value, the same amount that
     * was paid for it.
     */
    private void handlePointsKey(int key) {
        if (selectListOpen) {
            selectListOpen = false;
            String option = currentListOption();
            // The save option sends only when at least one point was added; the reset option sends
            // "S:12811".
            if (ResourceUtil.isEqual("L\u01b0u t\u0103ng \u0111i\u1ec3m", option)) {
                int total = 0;
                for (int i = 0; i < 4; i++) {
                    total += pointDeltas[i];
                }
                if (total > 0) {
                    client.commitPoints();
                }
                return;
            }
            if (ResourceUtil.isEqual("T\u0103ng l\u1ea1i \u0111i\u1ec3m s\u1ed1", option)) {
                client.send(client, "S:12811");
            }
            return;
        }
        switch (key) {
            case 8192:
                Painter.score--;
                return;
            case 16384:
                Painter.score++;
                return;
            case 32768:
                if (pointDeltas[Painter.score] > 0) {
                    pointDeltas[Painter.score + 4] -= Hero.scaledLevel(attributes[Painter.score + 15] + pointDeltas[Painter.score]);
                    pointDeltas[Painter.score]--;
                    return;
                }
                break;
            case 65536: {
                // Points left after the costs already spent in this session.
                int available = ResourceUtil.safeGetInt(instance.attributes, 0);
                // Negative spent costs are clamped to 0 before subtracting, so a pool of 10 with 3
                // and 4 spent leaves 3.
                for (int i = 0; i < 4; i++) {
                    if (instance.pointDeltas[i + 4] < 0) {
                        instance.pointDeltas[i + 4] = 0;
                    }
                    available -= instance.pointDeltas[i + 4];
                }
                // Each attribute stops at 100, pending additions included.
                if (attributes[Painter.score + 15] + pointDeltas[Painter.score] >= 100) {
                    showDialog("Thu\u1ed9c t\u00ednh b\u1ed3i d\u01b0\u1ee1ng hi\u1ec7n t\u1ea1i \u0111\u00e3 \u0111\u1ea1t c\u1ef1c h\u1ea1n!",
                            (byte) 0);
                    return;
                }
                int stepCost = Hero.scaledLevel(attributes[Painter.score + 15] + pointDeltas[Painter.score] + 1);
                if (available >= stepCost) {
                    pointDeltas[Painter.score + 4] += stepCost;
                    pointDeltas[Painter.score]++;
                    return;
                }
                break;
            }
            case 131072:
                return;
            case 262144:
                showSelectList(GameText.pointActions, 0);
                return;
            case 524288:
                gameState = 24;
                break;
            default:
                break;
        }
    }

    /**
     * Acts on the soul at Painter.pageIndex with selectedItem, and does nothing without an item or
     * for an empty soul (id 0). The two seal options send "S:18126" ending in 0 or 1. Learning
     * finds the first skill slot from index 1 that is null or has an id of 0 or less and sends
     * "S:18124" with it, or reports that the soul is full. Forgetting sends "S:18125".
     */
    private void handleSoulOption(String option) {
        if (selectedItem == null) {
            return;
        }
        if (soulIds != null && Painter.pageIndex < soulIds.length && soulIds[Painter.pageIndex] != 0L) {
            if (ResourceUtil.isEqual("Phong \u1ea5n ph\u1ed5 th\u00f4ng", option)) {
                String command = "S:18126&0&" + soulIds[Painter.pageIndex] + "&" + selectedItem.id + "&0";
                client.send(client, command);
                return;
            }
            if (ResourceUtil.isEqual("Phong \u1ea5n ma th\u1ea1ch", option)) {
                String command = "S:18126&0&" + soulIds[Painter.pageIndex] + "&" + selectedItem.id + "&1";
                client.send(client, command);
                return;
            }
            if (ResourceUtil.isEqual("L\u0129nh ng\u1ed9", option)) {
                int freeSlot = -1;
                for (int i = 1; i < soulSkills[Painter.pageIndex].length; i++) {
                    if (soulSkills[Painter.pageIndex][i] == null || soulSkills[Painter.pageIndex][i].id <= 0) {
                        freeSlot = i;
                        break;
                    }
                }
                if (freeSlot == -1) {
                    showDialog("H\u1ed3n kh\u00ed n\u00e0y \u0111\u00e3 \u0111\u1ea7y k\u0129 n\u0103ng, kh\u00f4ng th\u1ec3 th\u00eam.",
                            (byte) 0);
                    return;
                }
                String command = "S:18124&" + soulIds[Painter.pageIndex] + "&" + freeSlot + "&" + selectedItem.id;
                client.send(client, command);
                return;
            }
            if (ResourceUtil.isEqual("Qu\u00ean", option)) {
                String command = "S:18125&0&" + selectedItem.id;
                client.send(client, command);
            }
            return;
        }
    }

    /**
     * A confirmed talk dialog or select list runs its option. Rows are in alpha and columns in
     * guideStage. 262144 offers sealing on row 2 past column 0, or learn and forget on rows above
     * 2. 131072 on rows 0 and 1 sends soul commands 18122 or 18121; on other rows it shows the
     * item's description or requests it with "S:12215&6&".
     */
    private void handleSoulKey(int key) {
        if (talkDialogOpen) {
            talkDialogOpen = false;
            handleSoulOption(dialogTitle);
            return;
        }
        if (selectListOpen) {
            selectListOpen = false;
            handleSoulOption(listOptions[listIndex]);
            return;
        }
        switch (key) {
            case 8192:
                Painter.alpha--;
                return;
            case 16384:
                Painter.alpha++;
                return;
            case 32768:
                Painter.guideStage--;
                return;
            case 65536:
                Painter.guideStage++;
                return;
            case 131072:
                break;
            case 262144:
                if (soulIds != null && Painter.pageIndex < soulIds.length && soulIds[Painter.pageIndex] != 0L) {
                    if (Painter.alpha == 2 && selectedItem != null && Painter.guideStage > 0) {
                        showSelectList(new String[]{"Phong \u1ea5n ph\u1ed5 th\u00f4ng", "Phong \u1ea5n ma th\u1ea1ch"},
                                selectedItem.id);
                        return;
                    }
                    if (Painter.alpha > 2 && selectedItem != null) {
                        showSelectList(new String[]{"L\u0129nh ng\u1ed9", "Qu\u00ean"}, selectedItem.id);
                        return;
                    }
                    break;
                }
                return;
            case 524288:
                gameState = 24;
            default:
                return;
        }
        if (soulIds != null && Painter.pageIndex < soulIds.length && soulIds[Painter.pageIndex] != 0L) {
            switch (Painter.alpha) {
                case 0:
                    client.send(client, "S:18122&" + soulIds[Painter.pageIndex]);
                    return;
                case 1:
                    client.send(client, "S:18121&0&" + soulIds[Painter.pageIndex]);
                    return;
                default:
                    if (selectedItem == null) {
                        return;
                    }
                    if (Painter.alpha > 2) {
                        dialogTitle = "L\u0129nh ng\u1ed9";
                    } else {
                        dialogTitle = null;
                    }
                    if (selectedItem.description != null && selectedItem.description.length() > 0) {
                        instance.showTalkDialog(dialogTitle, selectedItem.description);
                        return;
                    }
                    client.send(client, "S:12215&6&" + selectedItem.id);
                    return;
            }
        }
    }

    /**
     * Fires shortcut slot 0 to 15. An empty last slot of a bar (slot % 8 == 7) uses a seed on the
     * target once its cooldown is over. Type -1 slots are built-in: ids 1 to 5 replay keys to the
     * player, and the others send fixed commands, open the map screen or toggle automatic fighting
     * or collecting. Type 4 slots cast skills; any other type uses an item.
     */
    public final void useShortcut(byte slot) {
        SettingsEvent settings = ControlsHolder.event;
        if (slot % 8 == 7 && shortcutIds[slot] <= 0) {
            if (cooldowns[slot] <= 0) {
                player.useSeedOnTarget();
            }
            return;
        }
        if (shortcutIds[slot] > 0) {
            switch (shortcutTypes[slot]) {
                case -1:
                    switch (shortcutIds[slot]) {
                        case 1:
                            player.onKey(8192);
                            return;
                        case 2:
                            player.onKey(16384);
                            return;
                        case 3:
                            player.onKey(32768);
                            return;
                        case 4:
                            player.onKey(65536);
                            return;
                        case 5:
                            player.onKey(131072);
                            return;
                        case 6:
                            client.send(client, "S:12210");
                            return;
                        case 7:
                            client.send(client, "S:12107");
                            return;
                        case 8:
                            client.send(client, "S:12202");
                            return;
                        case 9:
                            client.send(client, "S:12220");
                            return;
                        case 10:
                            client.send(client, "S:12704");
                            return;
                        case 11:
                            client.send(client, "S:13015");
                            return;
                        case 12:
                            setState(49);
                            return;
                        case 13:
                            client.send(client, "S:15940");
                            return;
                        case 14:
                            client.send(client, "S:13800");
                            return;
                        case 15:
                            if (player.hasFlag(11)) {
                                client.sendAutoFight();
                                return;
                            }
                            client.startAutoFight();
                            return;
                        case 16:
                            if (player.hasFlag(11)) {
                                client.sendAutoFight();
                                return;
                            }
                            client.startAutoCollect();
                            break;
                        default:
                            break;
                    }
                    return;
                case 4:
                    if (!player.isDead2()) {
                        // A skill is refused when its cost exceeds maxEnergy * energy / 25;
                        // maxEnergy 200 with energy 5 allows costs up to 40.
                        if (shortcutCosts[slot] > player.maxEnergy * player.energy / 25) {
                            showNotice("Ma ph\u00e1p \u0111\u00e3 c\u1ea1n ki\u1ec7t r\u1ed3i!", false);
                            break;
                        }
                        // Then both the slot cooldown and the global cooldown must be 0, after
                        // which silence (flag offset 4), a map-wide ban and the barrier zones are
                        // checked in that order.
                        if (cooldowns[slot] <= 0 && globalCooldown <= 0) {
                            if (player.hasFlagOffset(4)) {
                                showNotice("Tr\u1ea1ng th\u00e1i im l\u1eb7ng kh\u00f4ng th\u1ec3 s\u1eed d\u1ee5ng k\u0129 n\u0103ng!",
                                        false);
                                break;
                            }
                            if (map.initialized) {
                                showNotice("Khu v\u1ef1c n\u00e0y \u0111\u00e3 b\u1ecb c\u1ea5m d\u00f9ng k\u1ebft gi\u1edbi ma ph\u00e1p!",
                                        false);
                                break;
                            }
                            // Each zone's radius is its value in sixteenths of a tile, value *
                            // tileSize / 16, so 32 with 16-pixel tiles is 32 pixels; a player
                            // inside any zone cannot cast.
                            if (instance.barrierZones != null && instance.barrierZones.length > 0) {
                                for (int i = 0; i < barrierZones.length; i++) {
                                    short zoneX = map.columnCenterX(barrierZones[i][0]);
                                    short zoneY = map.rowCenterY(barrierZones[i][0]);
                                    int radius = barrierZones[i][1] * GameMIDlet.tileSize / 16;
                                    if (ByteUtil.distance(player.posX, player.posY, zoneX, zoneY) < radius) {
                                        showNotice("Khu v\u1ef1c n\u00e0y \u0111\u00e3 b\u1ecb c\u1ea5m d\u00f9ng k\u1ebft gi\u1edbi ma ph\u00e1p!",
                                                false);
                                        return;
                                    }
                                }
                            }
                            // A successful cast blocks every skill for secondsToFrames(1) = 14
                            // frames.
                            if (player.useSkill(shortcutIds[slot])) {
                                globalCooldown = (byte) secondsToFrames(1);
                            }
                            return;
                        }
                        showNotice("K\u0129 n\u0103ng \u0111ang h\u1ed3i ph\u1ee5c!", false);
                    }
                    break;
                default:
                    // Items: flag 20 only finishes the action. Otherwise the slot must be off
                    // cooldown and have a positive count before client.useItem is called.
                    if (player.hasFlag(20)) {
                        player.finishAction();
                        return;
                    }
                    if (cooldowns[slot] > 0) {
                        showNotice("V\u1eadt ph\u1ea9m \u0111ang h\u1ed3i ph\u1ee5c!", false);
                        return;
                    }
                    if (shortcutCosts[slot] <= 0) {
                        showNotice("S\u1ed1 l\u01b0\u1ee3ng v\u1eadt ph\u1ea9m kh\u00f4ng \u0111\u1ee7!", false);
                        return;
                    }
                    client.useItem(slot, 0, 0);
                    break;
            }
        }
    }

    /**
     * Forge with tabs 0 to 4 in Painter.pageIndex. Row 0 of a tab chooses the equipment through
     * showForgeItems(0), and later rows act on targetItem. While the item picker or talk dialog is
     * open, a confirmed pick is handled at the end instead.
     */
    private void handleForgeKey(int key) {
        if (!itemPickerOpen && !talkDialogOpen) {
            switch (Painter.pageIndex) {
                case 0:
                    switch (key) {
                        case 8192:
                            Painter.score--;
                            resetTooltip();
                            break;
                        case 16384:
                            Painter.score++;
                            resetTooltip();
                            break;
                        case 32768:
                            // Tab 0, row 2 sets how many of the material in tradeSlots[1] to use,
                            // wrapping over 0 to 4 but never above the material's count. Row 3
                            // toggles protection, and row 1 sends "S:13408&0&" with item,
                            // material, amount and protection flag.
                            if (Painter.score == 2 && tradeSlots != null) {
                                if (--subChoice < 0) {
                                    subChoice = 4;
                                }
                                if (subChoice > tradeSlots[1].value) {
                                    subChoice = (byte) tradeSlots[1].value;
                                }
                            }
                            break;
                        case 65536:
                            if (Painter.score == 2 && tradeSlots != null) {
                                if (++subChoice > 4) {
                                    subChoice = 0;
                                }
                                if (subChoice > tradeSlots[1].value) {
                                    subChoice = (byte) tradeSlots[1].value;
                                }
                            }
                            break;
                        case 131072:
                        case 262144:
                            if (Painter.score == 3 && tradeSlots != null) {
                                forgeProtect = !forgeProtect;
                                break;
                            }
                            if (Painter.score != 0 && targetItem != null) {
                                if (Painter.score == 1 && targetItem != null) {
                                    client.send(client, "S:13408&0&" + targetItem.id + "&" + tradeSlots[1].id + "&"
                                            + subChoice + "&" + (forgeProtect ? 1 : 0));
                                }
                                break;
                            }
                            showForgeItems(0);
                            break;
                        case 524288:
                            cancelAction();
                            break;
                        default:
                            break;
                    }
                    return;
                case 1:
                    switch (key) {
                        case 8192:
                            Painter.score--;
                            resetTooltip();
                            break;
                        case 16384:
                            Painter.score++;
                            resetTooltip();
                            break;
                        case 131072:
                        case 262144:
                            // Tab 1: when the tip caption is the removal caption, sends "S:13402"
                            // for hole score - 1; otherwise lists gems that fit the row's slot
                            // tag.
                            if ("B\u1ecf".equals(Painter.tipCaption)) {
                                client.send(client, "S:13402&0&" + targetItem.id + "&1" + "&" + (Painter.score - 1));
                                break;
                            }
                            showForgeItems(Painter.score != 0 && targetItem != null ? 1 : 0);
                            break;
                        case 524288:
                            cancelAction();
                            break;
                        default:
                            break;
                    }
                    return;
                case 2:
                    switch (key) {
                        case 8192:
                            Painter.score--;
                            break;
                        case 16384:
                            Painter.score++;
                            break;
                        case 131072:
                        case 262144:
                            // Tab 2 sends "S:13463&0&" with 2 when the caption is the refining
                            // caption and 3 otherwise, then the item and the row.
                            if (Painter.score != 0 && targetItem != null) {
                                client.send(client, "S:13463&0&" + ("Tinh luy\u1ec7n".equals(Painter.tipCaption) ? 2 : 3)
                                        + "&" + targetItem.id + "&" + Painter.score);
                                break;
                            }
                            showForgeItems(0);
                            break;
                        case 524288:
                            cancelAction();
                            break;
                        default:
                            break;
                    }
                    return;
                case 3:
                    switch (key) {
                        case 8192:
                            Painter.score--;
                            break;
                        case 16384:
                            Painter.score++;
                            break;
                        case 131072:
                        case 262144:
                            if (Painter.score != 0 && targetItem != null) {
                                // A new hole opens only on the row right after the existing holes,
                                // while the item's category allows more. With holeCount 2 and
                                // category 4, only row 3 sends "S:13403".
                                if (targetItem.category > holeCount && Painter.score == holeCount + 1
                                        && Painter.score - 1 < holeNames.length) {
                                    client.send(client, "S:13403&0&" + targetItem.id);
                                }
                                break;
                            }
                            showForgeItems(0);
                            break;
                        case 524288:
                            cancelAction();
                            break;
                        default:
                            break;
                    }
                    return;
                case 4:
                    switch (key) {
                        case 8192:
                            Painter.score--;
                            return;
                        case 16384:
                            Painter.score++;
                            return;
                        case 131072:
                        case 262144:
                            // Tab 4: row 1 lists gems of the item's kind, and row 2 sends
                            // "S:13462" once a gem is chosen.
                            if (Painter.score != 0 && targetItem != null) {
                                if (Painter.score == 1 && targetItem != null) {
                                    showForgeItems(2);
                                    return;
                                }
                                if (Painter.score == 2 && gem != null) {
                                    client.send(client, "S:13462&0&" + targetItem.id + "&" + gem.id);
                                    return;
                                }
                                break;
                            }
                            showForgeItems(0);
                            return;
                        case 524288:
                            cancelAction();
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
        // Picker confirmation. The add and change titles send "S:13400&2&", the tab and the item
        // id. On tab 4, row 1 only remembers the pick as the gem, and row 0 also clears the gem.
        // The inlay title asks for confirmation in mode 4 with requestCode 3465, which sends
        // "S:13465&1&", the item id, the hole index and the gem's slot.
        itemPickerOpen = false;
        talkDialogOpen = false;
        if (!"Th\u00eam".equals(dialogTitle) && !"Thay \u0111\u1ed5i".equals(dialogTitle)) {
            if ("Kh\u1ea3m n\u1ea1m".equals(dialogTitle)) {
                requestArg = targetItem.id + "&" + (Painter.score - 1) + "&" + selectedItem.slot;
                requestCode = 3465;
                showDialog("X\u00e1c nh\u1eadn \u0111em b\u1ea3o th\u1ea1ch [" + selectedItem.getTitle()
                        + "] kh\u1ea3m n\u1ea1m l\u00ean trang b\u1ecb kh\u00f4ng?", (byte) 4);
            }
        } else {
            if (Painter.score == 1 && Painter.pageIndex == 4) {
                gem = selectedItem;
                return;
            }
            client.send(client, "S:13400&2&" + Painter.pageIndex + "&" + selectedItem.id);
            if (Painter.score == 0 && Painter.pageIndex == 4) {
                gem = null;
                return;
            }
        }
    }

    /**
     * Filters the bag list into a new Vector for the picker. Type 0 keeps isSpecial items and
     * titles the picker add or change, depending on whether targetItem exists. Type 1 keeps kind
     * 106 or 106 plus the row's slot tag. Type 2 keeps other items of targetItem's kind. Types 1
     * and 2 keep the previous caption as the title.
     */
    public final void showForgeItems(int type) {
        Vector filtered = new Vector();
        switch (type) {
            case 0:
                for (int i = 0; i < itemLists[0].size(); i++) {
                    Item item;
                    if ((item = (Item) itemLists[0].elementAt(i)) != null && item.isSpecial()) {
                        filtered.addElement(item);
                    }
                }
                Painter.tipCaption = instance.targetItem == null ? "Th\u00eam" : "Thay \u0111\u1ed5i";
                break;
            case 1:
                for (int i = 0; i < itemLists[0].size(); i++) {
                    Item item;
                    if ((item = (Item) itemLists[0].elementAt(i)).hasKind(106)
                            || item.hasKind(106 + slotTags[Painter.score - 1])) {
                        filtered.addElement(item);
                    }
                }
                break;
            case 2:
                for (int i = 0; i < itemLists[0].size(); i++) {
                    Item item;
                    if ((item = (Item) itemLists[0].elementAt(i)).id != targetItem.id
                            && item.hasKind(targetItem.kind)) {
                        filtered.addElement(item);
                    }
                }
                break;
            default:
                break;
        }
        showItemPicker(Painter.tipCaption, filtered);
    }

    /**
     * Edits pointDeltas[score] directly without bounds, and sends "S:14581&0&" with the three
     * values only when the third is positive.
     */
    public final void handleExchangeKey(int key) {
        switch (key) {
            case 8192:
                Painter.score--;
                return;
            case 16384:
                Painter.score++;
                return;
            case 32768:
                pointDeltas[Painter.score]--;
                return;
            case 65536:
                pointDeltas[Painter.score]++;
                return;
            case 131072:
            case 262144:
                if (pointDeltas[2] > 0) {
                    client.send(client, "S:14581&0&" + pointDeltas[0] + "&" + pointDeltas[1] + "&"
                            + instance.pointDeltas[2]);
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
     * In mode 1, keys 4, 8 and 16 switch between itemLists pages 0 to 2, cursor keys move, and
     * confirm calls setShortcut with pageIndex + 1 and the selected item before switching to mode
     * 2. Otherwise alpha wraps over two rows and guideStage over eight columns, and confirm on
     * columns 0 to 6 offers the setup actions.
     */
    private void handleShortcutKey(int key) {
        if (shortcutMode == 1) {
            switch (key) {
                case 4:
                    Painter.pageIndex = 0;
                    resetTooltip();
                    return;
                case 8:
                    if (itemLists[1] != null) {
                        Painter.pageIndex = 1;
                    }
                    resetTooltip();
                    return;
                case 16:
                    if (itemLists[2] != null) {
                        Painter.pageIndex = 2;
                    }
                    resetTooltip();
                    return;
                case 8192:
                    Painter.score--;
                    resetTooltip();
                    return;
                case 16384:
                    Painter.score++;
                    resetTooltip();
                    return;
                case 32768:
                    Painter.count--;
                    return;
                case 65536:
                    Painter.count++;
                    return;
                case 131072:
                case 262144:
                    shortcutMode = 2;
                    if (selectedItem != null) {
                        client.setShortcut(Painter.pageIndex + 1, selectedItem.id);
                        return;
                    }
                    break;
                case 524288:
                    shortcutMode = 2;
                    break;
                default:
                    break;
            }
            return;
        }
        if (selectListOpen) {
            if (key == 131072 || key == 262144) {
                selectListOpen = false;
                String option;
                if (ResourceUtil.isEqual(option = currentListOption(), "Thi\u1ebfp l\u1eadp")) {
                    client.send(client, "S:13451");
                    return;
                }
                if (ResourceUtil.isEqual(option, "Xo\u00e1")) {
                    client.setShortcut(0, 0);
                }
            }
            return;
        }
        switch (key) {
            case 8192:
                if (--Painter.alpha < 0) {
                    Painter.alpha = 1;
                    return;
                }
                break;
            case 16384:
                if (++Painter.alpha > 1) {
                    Painter.alpha = 0;
                    return;
                }
                break;
            case 32768:
                if (--Painter.guideStage < 0) {
                    Painter.guideStage = 7;
                    return;
                }
                break;
            case 65536:
                if (++Painter.guideStage > 7) {
                    Painter.guideStage = 0;
                    return;
                }
                break;
            case 131072:
            case 262144:
                if (Painter.guideStage != 7) {
                    showSelectList(GameText.setupActions, -1);
                    return;
                }
                break;
            case 524288:
                cancelAction();
                break;
            default:
                break;
        }
    }

    /**
     * Reading actions send mailIds[0] and mailIds[1]; the neighbour options step [1] by one, and
     * [1] = 0 cannot step back. Taking the attachment needs an item or a positive mailIds[2].
     * Reply reopens compose with replyLines[0] as recipient and keep false.
     */
    private void handleMailReadOption(String option) {
        if (ResourceUtil.isEqual("Ki\u1ec3m tra ph\u1ee5 ki\u1ec7n", option) && targetItem != null) {
            client.send(client, "S:12215&0&2&" + targetItem.id);
            return;
        }
        if (ResourceUtil.isEqual("L\u1ea5y ph\u1ee5 ki\u1ec7n", option) && (targetItem != null || mailIds[2] > 0)) {
            client.send(client, "S:13202&2&" + mailIds[0] + "&" + mailIds[1]);
            return;
        }
        if (ResourceUtil.isEqual("Xo\u00e1", option)) {
            client.send(client, "S:13202&1&" + mailIds[0] + "&" + mailIds[1]);
            return;
        }
        if (ResourceUtil.isEqual("Th\u01b0 tr\u00ean", option)) {
            if (mailIds[1] == 0) {
                showNotice("\u0110\u00e3 l\u00e0 th\u01b0 tr\u00ean c\u00f9ng.", true);
                return;
            }
            client.send(client, "S:13202&0&" + mailIds[0] + "&" + (mailIds[1] - 1));
            return;
        }
        if (ResourceUtil.isEqual("Th\u01b0 d\u01b0\u1edbi", option)) {
            client.send(client, "S:13202&0&" + mailIds[0] + "&" + (mailIds[1] + 1));
            return;
        }
        if (ResourceUtil.isEqual("Tr\u1ea3 l\u1eddi", option)) {
            composeMail(replyLines[0], false);
        }
    }

    /**
     * Compose actions by menu text. Writing opens screen 19 for row 0, or 9 otherwise. The
     * recipient option asks the server for a list, and the gold option caps the amount at gold.
     * The item option shows the bag once it is loaded (title "Thêm") or requests it first.
     * Removing clears targetItem, and sending calls client.sendMail.
     */
    private void handleMailComposeOption(String option) {
        if (ResourceUtil.isEqual("Vi\u1ebft", option)) {
            openScreen(Painter.score == 0 ? (byte) 19 : (byte) 9);
            return;
        }
        if (ResourceUtil.isEqual("Ng\u01b0\u1eddi nh\u1eadn", option)) {
            client.send(client, "S:12202&1");
            return;
        }
        if (ResourceUtil.isEqual("Nh\u1eadp v\u00e0ng", option)) {
            showNumberInput("Nh\u1eadp s\u1ed1 ti\u1ec1n b\u1ea1n mu\u1ed1n g\u1eedi:",
                    "S\u1ed1 d\u01b0 tr\u00ean ng\u01b0\u1eddi kh\u00f4ng \u0111\u1ee7.", gold);
            return;
        }
        if (ResourceUtil.isEqual("Nh\u1eadp v\u1eadt ph\u1ea9m", option)) {
            if (ResourceUtil.isEqual(dialogTitle, "Th\u00eam")) {
                showItemPicker(dialogTitle, itemLists[0]);
                return;
            }
            dialogTitle = "Th\u00eam";
            client.requestItems(1);
            return;
        }
        if (ResourceUtil.isEqual("L\u1ea5y v\u1eadt ph\u1ea9m", option)) {
            targetItem = null;
            return;
        }
        if (ResourceUtil.isEqual("G\u1eedi", option)) {
            client.sendMail();
        }
    }

    /**
     * World view. An open player menu takes every key: a target of 0 or less closes it, and
     * confirming runs inspect, friend, team, private chat or trade on listTargetId. Keys in
     * digitKeys[0..7] fire slot i on the first bar or i + 8 on the second, chosen by permission
     * 13, and slot 7 may run a command from the menu instead. Exceptions here are swallowed and
     * the key continues below.
     */
    private void handleWorldKey(int key) {
        try {
            if (playerMenuOpen) {
                if (listTargetId <= 0) {
                    playerMenuOpen = false;
                    return;
                }
                if (key != 131072 && key != 262144) {
                    return;
                }
                playerMenuOpen = false;
                if (ResourceUtil.isEqual(currentListOption(), "Quan s\u00e1t")) {
                    client.send(client, "S:12215&12&" + listTargetId);
                    return;
                }
                if (ResourceUtil.isEqual(currentListOption(), "B\u1ea1n b\u00e8")) {
                    client.send(client, "S:12207&0&0&" + listTargetId);
                    return;
                }
                if (ResourceUtil.isEqual(currentListOption(), "T\u1ed5 \u0111\u1ed9i")) {
                    client.send(client, "S:12903&0&" + listTargetId);
                    return;
                }
                if (ResourceUtil.isEqual(currentListOption(), "Chat ri\u00eang")) {
                    chatManager.open((byte) 1, String.valueOf(listTargetId), true);
                    return;
                }
                if (ResourceUtil.isEqual(currentListOption(), "Giao d\u1ecbch")) {
                    // The trade partner is remembered in requestId before "S:13101&0&" is sent.
                    requestId = listTargetId;
                    client.send(client, "S:13101&0&" + listTargetId);
                }
                return;
            }
            for (byte i = 0; i < 8; i++) {
                if (key == digitKeys[i]) {
                    if (i == 7 && menu.subCommands[7].length > 5 && menu.subCommands[7][5].length() > 0) {
                        sendCommand(menu.subCommands[7][5], String.valueOf(Hero.targetId));
                        return;
                    }
                    useShortcut((byte) (SaveSettings.getPermission(13) == 0 ? (int) i : i + 8));
                    return;
                }
            }
        } catch (Exception e) {
        }
        // 1024 switches the shortcut bar and syncs it, 2048 opens chat input, 4096 clears
        // announcements and requests new ones, and 262144 and 524288 open the right and left
        // panels. Every key that reaches this point is then passed to player.onKey as well.
        switch (key) {
            case 1024:
                SaveSettings.setPermission(13, SaveSettings.getPermission(13) == 0 ? 1L : 0L);
                SaveSettings.syncPermission();
                break;
            case 2048:
                chatOpen = true;
                setState(23);
                chatManager.selRow = 0;
                break;
            case 4096:
                if (announcements != null) {
                    announcements = null;
                }
                client.send(client, "S:18300&0");
                break;
            case 262144:
                openMenuPanel(true);
                break;
            case 524288:
                openMenuPanel(false);
                break;
            default:
                break;
        }
        player.onKey(key);
    }

    /**
     * Drops the connection and starts over: both packet queues are cleared, the socket closed and
     * the client thread stopped, then the client returns to defaultHost, waits 100 ms and sends
     * the hello. Errors while closing are ignored, so the reconnect always follows.
     */
    private static void exitToLogin() {
        try {
            if (client.outgoing != null) {
                client.outgoing.removeAllElements();
            }
            if (client.incoming != null) {
                client.incoming.removeAllElements();
            }
            if (client.socket != null) {
                ((Connection) client.socket).close();
            }
            client.socket = null;
            client.stopThread();
        } catch (Exception e) {
        }
        client.setAddress(defaultHost);
        client.setMode(client.getMode());
        NetworkClient.sleepQuietly(100L);
        client.sendHello();
        Scene.enter(false);
    }

    /**
     * Entering sends enterGame with the role at Painter.score and enters the scene. Delete and
     * restore only open a mode 2 confirmation, resolved later in handleDialogKey.
     */
    private void handleRoleOption(String option) {
        if (ResourceUtil.isEqual("V\u00e0o tr\u00f2 ch\u01a1i", option)) {
            client.enterGame(false, roleNames[Painter.score], false);
            Scene.enter(true);
            return;
        }
        if (ResourceUtil.isEqual("Xo\u00e1 nh\u00e2n v\u1eadt", option)) {
            showDialog("X\u00e1c nh\u1eadn xo\u00e1 nh\u00e2n v\u1eadt n\u00e0y kh\u00f4ng?", (byte) 2);
            return;
        }
        if (ResourceUtil.isEqual("Ph\u1ee5c h\u1ed3i", option)) {
            showDialog("C\u00f3 ph\u1ee5c v\u1ecb nh\u00e2n v\u1eadt hi\u1ec7n t\u1ea1i kh\u00f4ng? Sau khi ph\u1ee5c v\u1ecb nh\u00e2n v\u1eadt s\u1ebd xu\u1ea5t hi\u1ec7n t\u1ea1i \u0111i\u1ec3m h\u1ed3i sinh b\u1ea3n \u0111\u1ed3 hi\u1ec7n t\u1ea1i.",
                    (byte) 2);
        }
    }

    /**
     * 131072 sends "S:14404&0&0&" with the row. 262144 sends the variant with 1, but only when one
     * of petStats[4..7] differs from the matching entry in [0..3].
     */
    private static void handlePetKey(int key) {
        switch (key) {
            case 8192:
                Painter.score--;
                resetTooltip();
                return;
            case 16384:
                Painter.score++;
                resetTooltip();
                return;
            case 131072:
                client.send(client, "S:14404&0&0&" + Painter.score);
                return;
            case 262144: {
                boolean changed = false;
                for (int i = 0; i < 4; i++) {
                    if (ResourceUtil.safeGetShort(instance.petStats, i + 4) - ResourceUtil.safeGetShort(instance.petStats, i) != 0) {
                        changed = true;
                        break;
                    }
                }
                if (changed) {
                    client.send(client, "S:14404&0&1&" + Painter.score);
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

    // Returns the entered value on confirm, 0 on cancel, -1 while still editing.
    public final int handleNumberKey(int key) {
        // digitKeys[0..8] append digits 1 to 9: value 4 followed by digitKeys[2] gives 43, and key
        // 2 appends a 0. Each result is clamped to inputMax, so with a maximum of 50, 43 followed
        // by another digit becomes 50.
        for (int i = 0; i < 9; i++) {
            if (key == digitKeys[i]) {
                inputValue = inputValue * 10 + i + 1;
                if (inputValue > inputMax) {
                    inputValue = inputMax;
                }
                break;
            }
            if (key == 2) {
                inputValue *= 10;
                if (inputValue > inputMax) {
                    inputValue = inputMax;
                }
                break;
            }
        }
        // 8192 adds one and 16384 subtracts one, staying within 0 to inputMax. 32768 and 65536
        // step by 10 when inputMax is under 100 and otherwise divide or multiply by 10. 32768
        // wraps a negative result to inputMax, and 65536 turns 0 into 10. With a maximum of 99 and
        // value 5: 65536 gives 15, then 32768 gives 5 and then 99.
        switch (key) {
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
                if (inputValue == 0) {
                    inputValue = 10;
                }
                if (inputValue > inputMax) {
                    inputValue = inputMax;
                }
                break;
            // Confirm returns the value even when it is 0, which callers that test for a positive
            // result treat like cancel.
            case 262144:
                numberInputOpen = false;
                return inputValue;
            case 524288:
                inputValue = 0;
                numberInputOpen = false;
                return inputValue;
            default:
                break;
        }
        return -1;
    }

    /**
     * Bag screen. On page 0, 8192 and 16384 move score by 3 and the side keys by 1; other pages
     * move alpha and guideStage instead. 131072 picks the default action, then shows the
     * description titled with it or requests details. 262144 with no item sorts the bag, otherwise
     * it offers the actions for the item's kind. 524288 returns to the chat form while picking, or
     * to the menu.
     */
    private void handleBagKey(int key) {
        if (talkDialogOpen) {
            talkDialogOpen = false;
            handleBagOption(dialogTitle);
            return;
        }
        if (selectListOpen) {
            selectListOpen = false;
            handleBagOption(listOptions[listIndex]);
            return;
        }
        switch (key) {
            case 8192:
                if (Painter.pageIndex == 0) {
                    Painter.score -= 3;
                } else {
                    Painter.alpha--;
                }
                resetTooltip();
                return;
            case 16384:
                if (Painter.pageIndex == 0) {
                    Painter.score += 3;
                } else {
                    Painter.alpha++;
                }
                resetTooltip();
                return;
            case 32768:
                if (Painter.pageIndex == 0) {
                    Painter.score--;
                } else {
                    Painter.guideStage--;
                }
                resetTooltip();
                return;
            case 65536:
                if (Painter.pageIndex == 0) {
                    Painter.score++;
                } else {
                    Painter.guideStage++;
                }
                resetTooltip();
                return;
            case 131072: {
                if (selectedItem == null) {
                    return;
                }
                String option;
                // The default action depends on context: add to chat while picking, unequip on
                // page 0, then by kind: 1 equip, 0 use, 3 combine, anything else discard.
                if (pickingItem) {
                    option = "Th\u00eam";
                } else if (Painter.pageIndex == 0) {
                    option = "Th\u00e1o xu\u1ed1ng";
                } else if (selectedItem.kind == 1) {
                    option = "Trang b\u1ecb";
                } else if (selectedItem.kind == 0) {
                    option = "S\u1eed d\u1ee5ng";
                } else if (selectedItem.kind == 3) {
                    option = "H\u1ee3p th\u00e0nh";
                } else {
                    option = "V\u1ee9t";
                }
                dialogTitle = option;
                if (selectedItem.description != null && selectedItem.description.length() > 0) {
                    instance.showTalkDialog(dialogTitle, selectedItem.description);
                    return;
                }
                client.send(client, "S:12215&0&1&" + selectedItem.id);
                return;
            }
            case 262144:
                if (selectedItem == null) {
                    client.send(client, "S:12804&0");
                    return;
                }
                if (pickingItem) {
                    chatManager.insertItem();
                    return;
                }
                if (Painter.pageIndex == 0) {
                    showSelectList(new String[]{"Th\u00e1o xu\u1ed1ng", "S\u1eafp x\u1ebfp"}, selectedItem.id);
                    return;
                }
                if (selectedItem.kind == 1) {
                    showSelectList(new String[]{"Trang b\u1ecb", "So s\u00e1nh", "V\u1ee9t", "S\u1eafp x\u1ebfp"},
                            selectedItem.id);
                    return;
                }
                if (selectedItem.kind == 0) {
                    showSelectList(new String[]{"S\u1eed d\u1ee5ng", "V\u1ee9t", "S\u1eafp x\u1ebfp"}, selectedItem.id);
                    return;
                }
                if (selectedItem.kind == 3) {
                    showSelectList(new String[]{"H\u1ee3p th\u00e0nh", "V\u1ee9t", "S\u1eafp x\u1ebfp"}, selectedItem.id);
                    return;
                }
                if (selectedItem.kind == 4) {
                    showSelectList(new String[]{"S\u1eed d\u1ee5ng", "H\u1ee3p th\u00e0nh", "V\u1ee9t", "S\u1eafp x\u1ebfp"},
                            selectedItem.id);
                    return;
                }
                showSelectList(new String[]{"V\u1ee9t", "S\u1eafp x\u1ebfp"}, selectedItem.id);
                return;
            case 524288:
                if (pickingItem) {
                    midlet.show(ScreenController.form);
                    return;
                }
                gameState = 24;
                break;
            default:
                break;
        }
    }

    /**
     * Sends the bag command for the named action; discarding sends the whole stack count.
     * Combining copies selectedItem into targetItem and opens the merge dialog with count 4, or
     * the stack size when that is smaller; stacks under 2 are refused.
     */
    private void handleBagOption(String option) {
        if (selectedItem == null) {
            return;
        }
        if (ResourceUtil.isEqual(option, "Th\u00eam")) {
            chatManager.insertItem();
            return;
        }
        if (ResourceUtil.isEqual(option, "Th\u00e1o xu\u1ed1ng")) {
            String command = "S:12807&" + selectedItem.id;
            client.send(client, command);
            return;
        }
        if (ResourceUtil.isEqual(option, "Trang b\u1ecb")) {
            String command = "S:12806&1&" + selectedItem.id + "&" + selectedItem.slot;
            client.send(client, command);
            return;
        }
        if (ResourceUtil.isEqual(option, "S\u1eed d\u1ee5ng")) {
            String command = "S:12802&" + selectedItem.id + "&" + selectedItem.slot;
            client.send(client, command);
            return;
        }
        if (ResourceUtil.isEqual(option, "S\u1eafp x\u1ebfp")) {
            client.send(client, "S:12804&0");
            return;
        }
        if (ResourceUtil.isEqual(option, "So s\u00e1nh")) {
            client.send(client, "S:12809&" + selectedItem.id);
            return;
        }
        if (ResourceUtil.isEqual(option, "V\u1ee9t")) {
            String command = "S:12805&0&" + selectedItem.id + "&" + selectedItem.slot + "&" + selectedItem.value;
            client.send(client, command);
            return;
        }
        if (ResourceUtil.isEqual(option, "H\u1ee3p th\u00e0nh")) {
            targetItem = new Item(selectedItem);
            if (targetItem.value < 2) {
                showDialog("S\u1ed1 l\u01b0\u1ee3ng v\u1eadt ph\u1ea9m mu\u1ed1n h\u1ee3p th\u00e0nh \u00edt nh\u1ea5t l\u00e0 2 c\u00e1i!",
                        (byte) 0);
                return;
            }
            Painter.guideTarget = 0;
            Painter.count = 4;
            Painter.guideIndex = 1;
            mergeDialogOpen = true;
            if (Painter.count > targetItem.value) {
                Painter.count = (byte) targetItem.value;
            }
        }
    }

    /**
     * Storage commands address a cell at alpha * maxItems + guideStage, so row 2, column 3 with 5
     * per row is cell 13. Sorting sends "S:12804&" with 1 - pageIndex: page 0 sends 1 and page 1
     * sends 0.
     */
    private static void handleStorageOption(String option) {
        int cell = Painter.alpha * Painter.maxItems + Painter.guideStage;
        if (ResourceUtil.isEqual(option, "S\u1eafp x\u1ebfp")) {
            String command = "S:12804&" + (1 - Painter.pageIndex);
            client.send(client, command);
            return;
        }
        if (ResourceUtil.isEqual(option, "G\u1eedi") && selectedItem != null) {
            String command = "S:16002&" + selectedItem.id + "&" + cell;
            client.send(client, command);
            return;
        }
        if (ResourceUtil.isEqual(option, "L\u1ea5y") && selectedItem != null) {
            String command = "S:16003&" + selectedItem.id + "&" + cell;
            client.send(client, command);
        }
    }

    /**
     * Reward list. A confirmed talk dialog and 262144 both claim selectedItem with "S:13522&0&";
     * 131072 shows the description or requests it with "S:12215&3&".
     */
    private void handleClaimKey(int key) {
        if (talkDialogOpen) {
            talkDialogOpen = false;
            String command = "S:13522&0&" + selectedItem.id;
            client.send(client, command);
            return;
        }
        switch (key) {
            case 8192:
                Painter.alpha--;
                resetTooltip();
                return;
            case 16384:
                Painter.alpha++;
                resetTooltip();
                return;
            case 32768:
                Painter.guideStage--;
                resetTooltip();
                return;
            case 65536:
                Painter.guideStage++;
                resetTooltip();
                return;
            case 131072:
                if (selectedItem == null) {
                    return;
                }
                dialogTitle = Painter.tipCaption;
                if (selectedItem.description != null && selectedItem.description.length() > 0) {
                    instance.showTalkDialog(dialogTitle, selectedItem.description);
                    return;
                }
                client.send(client, "S:12215&3&" + selectedItem.id);
                return;
            case 262144: {
                if (selectedItem == null) {
                    return;
                }
                String command = "S:13522&0&" + selectedItem.id;
                client.send(client, command);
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
     * Keys 4 and 8 switch pages, page 1 only when itemLists[1] exists. 131072 titles the detail
     * view with the take action on page 0 and the deposit action on page 1. 262144 with no item
     * sorts; otherwise it offers that action or sorting.
     */
    private void handleStorageKey(int key) {
        if (talkDialogOpen) {
            talkDialogOpen = false;
            handleStorageOption(dialogTitle);
            return;
        }
        if (selectListOpen) {
            selectListOpen = false;
            handleStorageOption(listOptions[listIndex]);
            return;
        }
        switch (key) {
            case 4:
                Painter.pageIndex = 0;
                return;
            case 8:
                if (itemLists[1] != null) {
                    Painter.pageIndex = 1;
                    return;
                }
                break;
            case 8192:
                Painter.alpha--;
                tooltipTicks = 30;
                return;
            case 16384:
                Painter.alpha++;
                tooltipTicks = 30;
                return;
            case 32768:
                Painter.guideStage--;
                return;
            case 65536:
                Painter.guideStage++;
                return;
            case 131072:
                if (selectedItem != null) {
                    dialogTitle = Painter.pageIndex == 0 ? "L\u1ea5y" : "G\u1eedi";
                    if (selectedItem.description != null && selectedItem.description.length() > 0) {
                        showTalkDialog(dialogTitle, selectedItem.description);
                        return;
                    }
                    client.send(client, "S:12215&0&2&" + selectedItem.id);
                    return;
                }
                break;
            case 262144:
                if (selectedItem == null) {
                    String command = "S:12804&" + (1 - Painter.pageIndex);
                    client.send(client, command);
                    return;
                }
                showSelectList(new String[]{Painter.pageIndex == 0 ? "L\u1ea5y" : "G\u1eedi", "S\u1eafp x\u1ebfp"}, selectedItem.id);
                return;
            case 524288:
                cancelAction();
                break;
            default:
                break;
        }
    }

    /**
     * Buy: a sold-out item (value 0) is refused, and a single item asks for confirmation at once
     * with inputValue 1. Otherwise the maximum is the wallet for currency divided by price, capped
     * by stock and by 99: 1000 gold at price 30 gives 33, and stock 10 lowers it to 10. Currencies
     * other than 0, 1, 2 and 4 leave the maximum at 0, which shows the failure text. Selling
     * offers up to the stack size.
     */
    private void handleShopOption(String option) {
        if (selectedItem == null) {
            return;
        }
        if (option.equals("Mua")) {
            if (selectedItem.value == 0) {
                showDialog("V\u1eadt ph\u1ea9m n\u00e0y \u0111\u00e3 b\u00e1n h\u1ebft!", (byte) 0);
                return;
            }
            if (selectedItem.value == 1) {
                inputValue = 1;
                showDialog("C\u00f3 mua [" + selectedItem.getTitle() + "]" + inputValue
                        + " c\u00e1i kh\u00f4ng, b\u1ea1n ph\u1ea3i chi" + (inputValue * selectedItem.price)
                        + GameText.rewardTypes[currency] + "?", (byte) 2);
                return;
            }
            int max = 0;
            switch (currency) {
                case 0:
                    max = gold / selectedItem.price;
                    break;
                case 1:
                    max = crystals / selectedItem.price;
                    break;
                case 2:
                    max = silver / selectedItem.price;
                    break;
                case 4:
                    max = honorPoints / selectedItem.price;
                    break;
                default:
                    break;
            }
            if (max > selectedItem.value) {
                max = selectedItem.value;
            }
            if (max > 99) {
                max = 99;
            }
            showNumberInput("H\u00e3y nh\u1eadp s\u1ed1 l\u01b0\u1ee3ng b\u1ea1n mu\u1ed1n mua:",
                    "S\u1ed1 d\u01b0 tr\u00ean ng\u01b0\u1eddi kh\u00f4ng \u0111\u1ee7.", max);
            return;
        }
        if (option.equals("B\u00e1n")) {
            if (selectedItem.value <= 1) {
                inputValue = 1;
                showDialog("C\u00f3 b\u00e1n 1 c\u00e1i [" + selectedItem.getTitle()
                        + "], b\u1ea1n s\u1ebd nh\u1eadn \u0111\u01b0\u1ee3c" + selectedItem.price + "V\u00e0ng", (byte) 2);
                return;
            }
            showNumberInput("H\u00e3y nh\u1eadp s\u1ed1 l\u01b0\u1ee3ng b\u1ea1n mu\u1ed1n b\u00e1n:",
                    "S\u1ed1 l\u01b0\u1ee3ng v\u1eadt ph\u1ea9m kh\u00f4ng \u0111\u1ee7!", selectedItem.value);
            return;
        }
        if (ResourceUtil.isEqual(currentListOption(), "So s\u00e1nh")) {
            client.send(client, "S:12809&" + selectedItem.id);
            return;
        }
        if (ResourceUtil.isEqual(currentListOption(), "L\u00e0m m\u1edbi")) {
            client.send(client, "S:18262&0");
        }
    }

    /**
     * A confirmed amount builds the confirmation: on the buy page, kind 3 items are bought at once
     * with "S:13301&"; otherwise the dialog quotes value times price, so 3 at 30 is 90. The actual
     * purchase or sale is sent by handleDialogKey's state 39 case using inputValue.
     */
    private void handleShopKey(int key) {
        if (talkDialogOpen) {
            talkDialogOpen = false;
            handleShopOption(dialogTitle);
            return;
        }
        if (numberInputOpen) {
            int value;
            if ((value = handleNumberKey(key)) > 0 && selectedItem != null) {
                numberInputOpen = false;
                String message = "";
                if (Painter.pageIndex == 0) {
                    if (selectedItem.kind == 3) {
                        client.send(client, "S:13301&" + shopId + "&" + selectedItem.id + "&" + inputValue);
                        return;
                    }
                    message = "C\u00f3 mua [" + selectedItem.getTitle() + "]" + value
                            + " c\u00e1i kh\u00f4ng, b\u1ea1n ph\u1ea3i chi" + (value * selectedItem.price)
                            + GameText.rewardTypes[currency] + "?";
                } else if (Painter.pageIndex == 1) {
                    message = "B\u00e1n" + value + " c\u00e1i [" + selectedItem.getTitle()
                            + "], b\u1ea1n s\u1ebd nh\u1eadn \u0111\u01b0\u1ee3c" + (value * selectedItem.price) + "V\u00e0ng?";
                }
                showDialog(message, (byte) 2);
            }
            return;
        }
        if (selectListOpen) {
            selectListOpen = false;
            handleShopOption(listOptions[listIndex]);
            return;
        }
        switch (key) {
            case 4:
                Painter.pageIndex = 0;
                return;
            case 8:
                if (itemLists[1] != null) {
                    Painter.pageIndex = 1;
                    return;
                }
                break;
            case 8192:
                Painter.score--;
                tooltipTicks = 30;
                return;
            case 16384:
                Painter.score++;
                tooltipTicks = 30;
                return;
            case 32768:
                Painter.count--;
                return;
            case 65536:
                Painter.count++;
                return;
            case 131072:
                if (selectedItem == null) {
                    return;
                }
                dialogTitle = GameText.tradeOptions[Painter.pageIndex];
                if (selectedItem.description != null && selectedItem.description.length() > 0) {
                    instance.showTalkDialog(dialogTitle, selectedItem.description);
                    return;
                }
                client.send(client, "S:12215&0&2&" + selectedItem.id);
                return;
            case 262144:
                // Shop 21 always offers refresh, and buy as well when an item is selected. Items
                // of rank 1 or with an id of 10000 or more also offer comparison; other items go
                // straight to the page's trade action.
                if (shopId == 21) {
                    showSelectList(selectedItem == null ? new String[]{"L\u00e0m m\u1edbi"}
                            : new String[]{"Mua", "L\u00e0m m\u1edbi"}, selectedItem == null ? 0 : selectedItem.id);
                    return;
                }
                if (selectedItem == null) {
                    return;
                }
                if (selectedItem.rank == 1) {
                    showSelectList(new String[]{GameText.tradeOptions[Painter.pageIndex], "So s\u00e1nh"}, selectedItem.id);
                    return;
                }
                if (selectedItem.id >= 10000) {
                    showSelectList(new String[]{GameText.tradeOptions[Painter.pageIndex], "So s\u00e1nh"}, selectedItem.id);
                    return;
                }
                handleShopOption(GameText.tradeOptions[Painter.pageIndex]);
                return;
            case 524288:
                // Leaving goes to state 24 for shops 3 and 4, to state 21 for currencies 1 and 2,
                // and otherwise back to the world.
                if (shopId != 3 && shopId != 4) {
                    if (currency != 1 && currency != 2) {
                        cancelAction();
                        break;
                    }
                    gameState = 21;
                    return;
                }
                setState(24);
                return;
            default:
                break;
        }
    }

    /**
     * Editing is refused while this side is locked. On rows 2 and 3 the place option copies
     * selectedItem into the own slot, unless the other own slot already holds the same bag slot,
     * and asks for a quantity when the stack is larger than one; the take option empties the slot.
     * Row 4 asks for gold up to gold, row 5 for crystals.
     */
    private void handleTradeOption(String option) {
        if (tradeLock % 10 == 1) {
            showNotice("B\u1ea1n \u0111\u00e3 kho\u00e1 v\u1eadt ph\u1ea9m giao d\u1ecbch, n\u1ebfu mu\u1ed1n s\u1eeda, h\u00e3y ch\u1ecdn \u201cm\u1edf kho\u00e1\u201d!",
                    true);
            return;
        }
        switch (Painter.score) {
            case 2:
            case 3:
                if ("C\u1ea5t".equals(option)) {
                    if (tradeSlots[(Painter.score + 1) % 2] != null && selectedItem != null
                            && tradeSlots[(Painter.score + 1) % 2].slot == selectedItem.slot) {
                        showNotice("V\u1eadt ph\u1ea9m n\u00e0y \u0111\u00e3 trong b\u1ea3ng giao d\u1ecbch!", true);
                        return;
                    }
                    tradeSlots[Painter.score % 2] = new Item(selectedItem);
                    if (selectedItem != null && selectedItem.value > 1) {
                        showNumberInput("\u8bf7\u8f93\u5165\u4f60\u8981\u4ea4\u6613\u7684\u7269\u54c1\u6570\u91cf:",
                                "\u7269\u54c1\u6570\u91cf\u4e0d\u8db3.", selectedItem.value);
                        return;
                    }
                    break;
                }
                if ("L\u1ea5y".equals(option) && tradeSlots[Painter.score % 2] != null) {
                    tradeSlots[Painter.score % 2] = null;
                    return;
                }
                break;
            case 4:
                showNumberInput("H\u00e3y nh\u1eadp giao d\u1ecbch c\u1ea7nV\u00e0ng:",
                        "S\u1ed1 d\u01b0 tr\u00ean ng\u01b0\u1eddi kh\u00f4ng \u0111\u1ee7.", gold);
                return;
            case 5:
                showNumberInput(GameText.tradePrompt, "S\u1ed1 d\u01b0 tr\u00ean ng\u01b0\u1eddi kh\u00f4ng \u0111\u1ee7.", crystals);
                break;
            default:
                break;
        }
    }

    /**
     * Releases matter only in the world view, where they stop movement. pointerReleased passes
     * pendingKeyCode here, which may be 0.
     */
    private static void onKeyReleased(int state, int key) {
        switch (state) {
            case 4:
                player.stopMoving();
                break;
            default:
                break;
        }
    }

    /**
     * Tears down everything tied to the current map: open overlays, every cached animation except
     * the protected ones, handled-request marks, image caches, barriers, friends, Monster entries,
     * Npc tiles, other players, layers and NPCs, then requests garbage collection. When permission
     * 7 is 1 the MIDlet's player is closed too.
     */
    protected final void unloadMap() {
        dialogOpen = false;
        chatOpen = false;
        pickingItem = false;
        dialogQueued = false;
        numberInputOpen = false;
        Enumeration keys = animations.keys();
        while (keys.hasMoreElements()) {
            unloadAnimation(keys.nextElement().toString());
        }
        PacketDispatcher.handled.clear();
        imageCache.clear();
        tempCache.clear();
        barrierZones = null;
        if (SaveSettings.getPermission(7) == 1) {
            midlet.closePlayer();
        }
        friendNames = null;
        friendInfo = null;
        try {
            if (Monster.monsters != null) {
                for (int i = 0; i < Monster.monsters.length; i++) {
                    Monster.monsters[i].reset();
                    Monster.monsters[i] = null;
                }
                Monster.monsters = null;
            }
        } catch (Exception e) {
        }
        if (tiles != null) {
            for (int i = 0; i < tiles.length; i++) {
                tiles[i] = null;
            }
            tiles = null;
        }
        monsterTable.clear();
        backLayer.removeAllElements();
        frontLayer.removeAllElements();
        if (map != null && map != null) {
            map.objectCount = 0;
        }
        npcTable.clear();
        System.gc();
    }

    public final void onMessage(String message) {
    }

    /**
     * Draws the preview character at (x, y), optionally on an 80 by 120 card whose top-left is (x
     * - 40, y - 80). When checkFrames reports true, the sequence is set to 9 while frameCounter /
     * 16 is even and to 0 otherwise. If avatarFrame[0] is then 9 it is reset to 0; otherwise every
     * third such call picks 9 + tier * 6, so tier 2 gives 21.
     */
    public final void paintAvatar(int x, int y, boolean clip) {
        if (clip) {
            CharacterScreen.drawCard(x - 40, y - 80, 80, 120);
        }
        renderer.drawDot(x, y);
        AnimationCache.playAtData(AnimationCache.animations[avatarParts[1]], x, y, avatarFrame, false, avatarParts);
        if (AnimationCache.checkFrames(AnimationCache.animations[avatarParts[1]], avatarFrame)) {
            AnimationCache.setFrames(AnimationCache.animations[avatarParts[1]], avatarFrame, frameCounter / 16 % 2 == 0 ? 9 : 0);
            if (avatarFrame[0] == 9) {
                AnimationCache.setFrames(AnimationCache.animations[avatarParts[1]], avatarFrame, 0);
                return;
            }
            if (++idleTicks > 2) {
                idleTicks = 0;
                AnimationCache.setFrames(AnimationCache.animations[avatarParts[1]], avatarFrame, 9 + Unit.getTier(avatarParts[0]) * 6);
            }
        }
    }

    /**
     * Sends packet 9104 with byte 1 once per saveRequested, and only in game; it runs on entering
     * the world and while the map is painted.
     */
    private static void flushSave() {
        if (inGame && saveRequested) {
            ByteArrayOutputStream stream = client.newPacket(9104);
            NetworkClient.writeByte(stream, 1);
            client.flushPacket(stream);
            saveRequested = false;
        }
    }

    /**
     * Switches screens after resetting shared cursors, the tooltip timer and pointer deltas, then
     * runs setup for the new state. States 26, 116, 117, 301 and 999, and state 35 when the
     * partner is missing, return before gameState is written, so the previous screen stays
     * current.
     */
    protected final void enterState(int state) {
        progressAction = 0;
        playerMenuOpen = false;
        selectListOpen = false;
        waiting = false;
        pageCount = 0;
        pageIndex = 0;
        tooltipTicks = 0;
        pointerDeltaY = 0;
        dragDelta = 0;
        pointerDeltaX = 0;
        switch (state) {
            case 0:
            case 25:
                frameCounter = 0;
                break;
            // Returning to the main menu leaves the game, and logs out (reconnecting to
            // defaultHost) when the client is on any other host.
            case 1:
                inGame = false;
                saveRequested = false;
                Scene.leave();
                frameCounter = 0;
                if (!client.serverHost.equals(defaultHost)) {
                    logout();
                }
                loginStep = 0;
                break;
            case 2:
                resetTooltip();
                break;
            case 4:
                flushSave();
                waiting = false;
                break;
            case 5:
                aboutShown = true;
                break;
            case 7:
                SaveSettings.savePlayer();
                for (byte i = 0; i < options.length; i++) {
                    SaveSettings.accountId.equals(options[i]);
                }
                break;
            // Creation starts on a random class from randomInRange(0, 5) with alpha 1, and offsets
            // becomes six entries stepping by -10.
            case 8:
                offsets = new int[]{0, -10, -20, -30, -40, -50};
                selection = 0;
                Painter.score = ByteUtil.randomInRange(0, 5);
                Painter.alpha = 1;
                break;
            // The cursor starts on the role whose name matches the saved title, or on 0 when none
            // matches.
            case 9: {
                inGame = false;
                Scene.leave();
                Painter.score = 0;
                for (byte i = 0; i < roleNames.length; i++) {
                    if (ResourceUtil.isEqual(roleNames[i], SaveSettings.title)) {
                        Painter.score = i;
                        break;
                    }
                }
                break;
            }
            case 13:
                frameCounter = 0;
                break;
            case 22:
                chatManager.initList();
                break;
            case 23:
                chatScroll = 0;
                CharacterScreen.resetCounters();
                break;
            case 24:
                menu.reset();
                if (infoLines != null && infoLines.length > 1) {
                    infoLines[1] = "";
                }
                break;
            case 26:
                showDialog("X\u00e1c nh\u1eadn tho\u00e1t?", (byte) 1);
                return;
            // A new trade clears the lock, the money and the four slots and puts the cursor on row
            // 2, but aborts with a message when the partner is not in monsterTable.
            case 35: {
                tradeLock = 0;
                for (int i = 0; i < 4; i++) {
                    tradeMoney[i] = 0;
                }
                tradeSlots = new Item[4];
                Painter.score = 2;
                if (monsterTable.get(String.valueOf(tradePartnerId)) == null) {
                    showDialog("Kh\u00f4ng t\u00ecm \u0111\u01b0\u1ee3c \u0111\u1ed1i t\u01b0\u1ee3ng giao d\u1ecbch.", (byte) 0);
                    cancelAction();
                    return;
                }
                tooltipTicks = 30;
                break;
            }
            case 39:
                Painter.score = 0;
                Painter.pageIndex = 0;
                Painter.count = 0;
                dialogOpen = false;
                tooltipTicks = 30;
                map.tileBuffer = null;
                break;
            case 40:
                shortcutMode = 0;
                break;
            case 43:
                openScreen((byte) 31);
                break;
            // State 44 sets pageIndex 1 and then falls through to the setup it shares with state
            // 300.
            case 44:
                Painter.pageIndex = 1;
            case 300:
                dialogOpen = false;
                tooltipTicks = 30;
                Painter.guideStage = 0;
                Painter.alpha = 0;
                map.tileBuffer = null;
                break;
            case 49:
                if (renderer.regions != null) {
                    for (int i = 0; i < renderer.regions.length; i++) {
                        if (currentMap == renderer.regions[i][2]) {
                            Painter.score = i;
                            break;
                        }
                    }
                }
                map.tileBuffer = null;
                break;
            case 50:
                showDialog("C\u00f3 ch\u1ecdn l\u1ea1i nh\u00e2n v\u1eadt \u0111\u0103ng nh\u1eadp kh\u00f4ng?", (byte) 2);
                break;
            case 51:
                openChannel((byte) 3);
                break;
            case 54:
                resetForge();
                tooltipTicks = 30;
                map.tileBuffer = null;
                break;
            // The appearance screen starts from the current look: avatarParts 0 to 2 come from
            // player.props, and 7, 3 and 5 from slotTags. guideStage and alpha are placed on the
            // matching entries of itemLists[0] and [1].
            case 59:
                Painter.count = 2;
                avatarParts[0] = player.props[0];
                avatarParts[1] = player.props[1];
                avatarParts[2] = player.props[2];
                avatarParts[7] = slotTags[0];
                avatarParts[3] = slotTags[1];
                avatarParts[5] = slotTags[2];
                for (byte i = 0; i < itemLists[0].size(); i++) {
                    if (Item.getFromList(itemLists[0], i).id == avatarParts[7]) {
                        Painter.guideStage = i;
                        break;
                    }
                }
                for (byte i = 0; i < itemLists[1].size(); i++) {
                    if (Item.getFromList(itemLists[1], i).id == avatarParts[3]) {
                        Painter.alpha = i;
                        break;
                    }
                }
                map.tileBuffer = null;
                break;
            // Starts on the last active soul, or on 0 when none is active.
            case 80:
                Painter.pageIndex = 0;
                for (byte i = 0; i < instance.soulActive.length; i++) {
                    if (instance.soulActive[i]) {
                        Painter.pageIndex = i;
                    }
                }
                break;
            case 116:
                openScreen((byte) 5);
                return;
            case 117:
                openScreen((byte) 7);
                return;
            case 162:
                openChannel((byte) 4);
                break;
            case 200:
                chatManager.open((byte) 7, "", true);
                break;
            case 211:
                choiceIndexes = new byte[5];
                dialogTitle = "Nh\u1eadp t\u00ean";
                break;
            case 301:
                openScreen((byte) 34);
                return;
            case 999:
                return;
            default:
                break;
        }
        // Written last, so a cancelAction called during state 35 setup still sees the previous
        // state.
        gameState = state;
        new StringBuffer("gameState").append(gameState).toString();
    }

    /**
     * Draws one frame and completes the input that touch produced. Per-frame selections are
     * cleared first, so only controls drawn this frame can set them; selectedItem survives while
     * waiting. Content comes from Scene.entering, a buy dialog, an item picker, or else a switch
     * on gameState followed by the overlays in a fixed order. Exceptions abandon the frame
     * silently.
     */
    public final void paint(Graphics g) {
        try {
            graphics = g;
            g.setFont(smallFont);
            paintStart = System.currentTimeMillis();
            paintQueue.removeAllElements();
            // pendingKeyCode is cleared at the start of every paint. Only keys set by touch hit tests
            // during this frame are dispatched at the end.
            pendingKeyCode = 0;
            if (!waiting) {
                selectedItem = null;
                if (chatManager != null) {
                    chatManager.selected = null;
                }
                Menu.selectedItem = null;
            }
            forceTouch = false;
            Painter.tipCaption = null;
            tooltipLines = null;
            hoverX = 0;
            hoverY = 0;
            Painter.useLargeFont();
            Painter.restoreDefaultColor();
            graphics.setColor(2695703);
            graphics.fillRect(0, 0, screenWidth, screenHeight);
            if (Scene.entering) {
                renderer.update();
                if (dialogOpen) {
                    pendingKeyCode = 0;
                    renderer.drawTimerDialog();
                }
            } else if (buyDialogOpen) {
                renderer.drawTitlePanel();
            } else if (itemPickerOpen) {
                renderer.drawItemGrid();
                if (talkDialogOpen) {
                    renderer.drawTextList();
                }
            } else {
                switch (gameState) {
                    case 0:
                        if (Globals.ready) {
                            renderer.drawIntro2();
                            break;
                        }
                        renderer.drawIntro();
                        break;
                    case 1:
                        renderer.drawOptionsMenu();
                        Painter.drawStringAt("Phi\u00ean b\u1ea3n1.50", 10, screenHeight - 10, 16777215, 0, 36);
                        break;
                    case 2:
                        renderer.drawSettingsScreen();
                        break;
                    case 4:
                    case 21:
                    case 24:
                    case 50:
                    // World-based screens draw in depth order: back bodies, encoded tiles, front
                    // bodies, the cast bar, then back labels, object markers and front labels, so
                    // names appear above all bodies.
                    case 118: {
                        // In state 21 the menu screen can take over the whole frame when
                        // handleAction(true) returns true; otherwise it is drawn on top after the
                        // world.
                        if (gameState == 21 && menuScreen != null && menuScreen.handleAction(true)) {
                            break;
                        }
                        if (map != null && inGame) {
                            flushSave();
                            map.render();
                            player.drawMarker();
                            Hero.dirState = 0;
                            paintLayer(backLayer, false);
                            map.drawEncodedTiles();
                            paintLayer(frontLayer, false);
                            player.drawCastBar();
                            paintLayer(backLayer, true);
                            map.drawObjectMarkers(true);
                            paintLayer(frontLayer, true);
                            renderer.paintRadar();
                            renderer.drawRoster(0, 60);
                            renderer.drawScene(graphics);
                            renderer.drawItemInfo();
                        }
                        renderer.drawChatOverlay();
                        chatManager.paintInput();
                        renderer.drawHintBox();
                        SettingsEvent settings = ControlsHolder.event;
                        if (gameState == 21 && menuScreen != null) {
                            menuScreen.handleAction(false);
                        }
                        if (gameState == 24) {
                            renderer.drawDialog();
                        }
                        break;
                    }
                    case 5:
                        renderer.drawExitConfirm();
                        break;
                    case 8:
                        renderer.drawCreateScreen();
                        break;
                    case 9:
                        renderer.drawSelectScreen();
                        break;
                    case 11:
                        renderer.drawHelp();
                        break;
                    case 12:
                        renderer.drawAbout();
                        break;
                    case 13:
                        CharacterScreen.drawChoicePrompt();
                        break;
                    case 22:
                        renderer.drawEmotePicker();
                        break;
                    case 23:
                        renderer.drawChat();
                        break;
                    case 25:
                        renderer.drawOutro();
                        break;
                    case 28:
                        renderer.drawStatsScreen();
                        break;
                    case 29:
                        renderer.paintSelectMenu();
                        break;
                    case 30:
                        renderer.drawStatAllocation();
                        break;
                    case 35:
                        renderer.drawTradeScreen();
                        break;
                    case 36:
                    case 37:
                        try {
                            renderer.paintMailMenu();
                            if (menuScreen.parent != null) {
                                menuScreen.parent.handleAction(false);
                            }
                            break;
                        } catch (Exception e) {
                            e.printStackTrace();
                            break;
                        }
                    case 39:
                        renderer.drawItemMenu();
                        break;
                    case 40:
                        renderer.paintShortcutMenu();
                        break;
                    case 44:
                        renderer.drawBackpack();
                        break;
                    case 45:
                        renderer.drawSkillGrid();
                        break;
                    case 46:
                        renderer.drawStats();
                        break;
                    case 49:
                        renderer.drawSideMenu();
                        break;
                    case 54:
                        renderer.drawTabContent();
                        break;
                    case 59:
                        renderer.drawFashionScreen();
                        break;
                    case 60:
                        renderer.paintCharacterInfo();
                        break;
                    case 80:
                        renderer.drawCharacterDetail();
                        break;
                    case 211:
                        renderer.drawFindPanel();
                        break;
                    case 214:
                        renderer.drawTrainingScreen();
                        break;
                    case 300:
                        renderer.drawCategoryList();
                        break;
                    case 320:
                        renderer.drawOptionPanel();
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
                        SettingsEvent settings = ControlsHolder.event;
                        break;
                    }
                    default:
                        break;
                }
                if (gameState == 4) {
                    player.handlePointer();
                }
                if (optionListOpen) {
                    renderer.drawItemList();
                }
                // tooltipTicks drops by one on every paint until it reaches 0, and the tooltip is
                // drawn only while it is still positive. resetTooltip sets it to 30, about 2 s.
                if (tooltipTicks > 0 && --tooltipTicks > 0 && tooltipLines != null && tooltipLines.length > 0) {
                    CharacterScreen.showPopup(tooltipLines, tooltipX, tooltipY);
                }
                // Lists over the world or chat swallow any touched control behind them, except a
                // queued 524288, which still reaches handleKey and closes the list.
                if (selectListOpen || playerMenuOpen && (gameState == 4 || gameState == 23)) {
                    if (pendingKeyCode != 524288) {
                        pendingKeyCode = 0;
                    }
                    renderer.drawChoices();
                }
                if (numberInputOpen) {
                    pendingKeyCode = 0;
                    renderer.drawMainView();
                }
                if (dialogOpen && dialogMode != 5) {
                    pendingKeyCode = 0;
                    renderer.drawTimerDialog();
                } else if (player != null && player.isDead() && reviveDelay > 0 && !waiting) {
                    showDialog("B\u1ea1n \u0111\u00e3 ch\u1ebft. Ch\u1ecdn \u201cX\u00e1c nh\u1eadn\u201d \u0111\u1ec3 h\u1ed3i sinh t\u1ea1i ch\u1ed7, ch\u1ecdn \u201cHu\u1ef7\u201d \u0111\u1ec3 h\u1ed3i sinh t\u1ea1i \u0111i\u1ec3m h\u1ed3i sinh",
                            (byte) 10);
                }
                if (talkDialogOpen) {
                    renderer.drawTextList();
                } else if (mergeDialogOpen) {
                    forceTouch = true;
                    renderer.drawCraftOptions();
                    forceTouch = false;
                }
                // A progress bar with a maximum of 0 or less ends at once. Otherwise progress
                // rises by one per paint, and player.updateTile() returning true aborts it. At the
                // end, action 2 returns to spawn, 3 absorbs the target monster when it is still
                // the target and in range, and 4 collects from the targeted NPC and clears its
                // cooldown entry.
                if (progressAction != 0) {
                    if (progressMax <= 0) {
                        progressAction = 0;
                        waiting = false;
                        progressExtra = 0;
                    } else if (progress < progressMax) {
                        progress++;
                        if (player.updateTile()) {
                            resetProgress();
                        }
                        renderer.drawTitleBar(progress, progressMax);
                    } else {
                        switch (progressAction) {
                            case 2:
                                player.resetToSpawn();
                                break;
                            case 3:
                                if (Hero.isTarget((byte) 2, absorbTarget) && Monster.monsters != null
                                        && Hero.targetId < Monster.monsters.length && Monster.monsters[Hero.targetId] != null
                                        && Monster.monsters[Hero.targetId].isInRange(true)) {
                                    client.absorbSoul(Hero.targetId, 1);
                                    break;
                                }
                                showNotice("H\u1ea5p h\u1ed3n th\u1ea5t b\u1ea1i! \u0110\u1ed1i t\u01b0\u1ee3ng h\u1ea5p h\u1ed3n \u0111\u00e3 thay \u0111\u1ed5i.",
                                        false);
                                break;
                            case 4: {
                                ItemSlot npc;
                                if (Hero.targetType == 5 && (npc = getNpc(Hero.targetId, false)) != null && npc.canUse()) {
                                    client.collect(npc.itemId);
                                    player.cooldowns.remove(Hero.targetType + "," + Hero.targetId);
                                }
                                break;
                            }
                            default:
                                break;
                        }
                        resetProgress();
                    }
                } else {
                    renderer.drawNotice();
                }
                if (chatManager != null) {
                    chatManager.paintMessages();
                    chatManager.paintTicker(screenHeight - 10);
                }
                if (networkCheck) {
                    String message = "\u0110ang ki\u1ec3m tra m\u1ea1ng t\u1ed1t nh\u1ea5t c\u1ee7a b\u1ea1n, xin \u0111\u1ee3i\u2026";
                    Painter.drawLabel(screenWidth / 2, screenHeight * 3 / 4, message, 17);
                }
                if (blinkTicks > 0) {
                    blinkTicks--;
                }
                // With health from 1 to 3 a red border is drawn while frameCounter / 3 is even, so
                // it shows for three frames and hides for three.
                if (inGame && player != null && player.health > 0 && player.health < 4 && frameCounter / 3 % 2 == 0) {
                    graphics.setColor(16711680);
                    graphics.drawRect(0, 0, screenWidth - 1, screenHeight - 1);
                }
                renderer.drawTip();
            }
            new StringBuffer().append(frameCounter).append("\u6253\u5370\u540e").toString();
            // Wait timeouts read Scene.delay, which run counts. In trade, past
            // secondsToFrames(100) = 1428 frames the trade is reported failed and cancelled;
            // elsewhere, past 428 frames (30 s), the client reconnects.
            if (waiting) {
                CharacterScreen.showNoticeDialog();
                if (gameState == 35) {
                    if (Scene.delay > secondsToFrames(100)) {
                        waiting = false;
                        Scene.delay = 0;
                        client.send(client, "S:13101&5&" + requestId);
                        cancelAction();
                        showDialog("M\u1ea1ng qu\u00e1 th\u1eddi gian, giao d\u1ecbch th\u1ea5t b\u1ea1i!", (byte) 0);
                    }
                } else if (Scene.delay > secondsToFrames(30) && client != null) {
                    waiting = false;
                    Scene.delay = 0;
                    client.reconnect();
                }
            }
            if (player != null) {
                player.ignoreTarget();
            }
            // Touch results are dispatched only after all drawing, so a tap acts on the controls
            // as they appeared this frame.
            if (pendingKeyCode != 0) {
                handleKey(pendingKeyCode);
            }
            // After the first tap, each frame consumes the touch point, so one tap drives the hit
            // tests of one frame only.
            if (touched) {
                touchX = 0;
                touchY = 0;
            }
            graphics.setColor(16711680);
            graphics.setFont(smallFont);
            return;
        } catch (Exception e) {
            return;
        }
    }

    /**
     * Records where and when a press began, for the tap and swipe tests in pointerReleased; with
     * flag 19 set, a press only finishes the action.
     */
    protected final void pointerPressed(int x, int y) {
        if (player != null && player.hasFlag(19)) {
            player.finishAction();
            return;
        }
        this.pressX = x;
        this.pressY = y;
        pressTime = System.currentTimeMillis();
    }

    /**
     * A release within 20 pixels of the press is a tap. It stores the world position for 5 frames,
     * closes any notice, and unless waiting records touchX and touchY for the next paint's hit
     * tests, also cancelling an action 2 bar. Separately, a release within 800 ms that moved more
     * than 80 pixels acts as a key, horizontal first: a leftward swipe sends 65536 and a rightward
     * one 32768.
     */
    protected final void pointerReleased(int x, int y) {
        if (player != null && player.hasFlag(19)) {
            player.finishAction();
            return;
        }
        clearTouch();
        int elapsed = (int) (System.currentTimeMillis() - pressTime);
        if (ByteUtil.distance(x, y, pressX, pressY) < 20) {
            tapWorldX = (short) (x + TileMap.cameraX);
            tapWorldY = (short) (y + TileMap.cameraY);
            tapTicks = 5;
            touched = true;
            noticeTicks = 0;
            if (touched && !waiting) {
                touchX = x;
                touchY = y;
                if (progressAction == 2) {
                    progressAction = 0;
                }
                if (map != null) {
                    StringBuffer buffer = new StringBuffer("\u5757");
                    buffer.append(map.cellIndex(x + TileMap.cameraX, y + TileMap.cameraY)).append(", ").append(x)
                            .append(", ").append(y).toString();
                }
            }
        }
        // A quick long swipe acts as a direction key.
        if (elapsed < 800) {
            if (Math.abs(pressX - x) > 80) {
                handleKey(pressX > x ? 65536 : 32768);
            } else if (Math.abs(pressY - y) > 80) {
                // Only a vertical swipe is stored in pendingKeyCode, so the key-release call below
                // sees it.
                handleKey(pendingKeyCode = pressY > y ? 16384 : 8192);
            }
        }
        // The press origin returns to 0, so a drag before the next press measures from 0.
        pressX = 0;
        pressY = 0;
        onKeyReleased(gameState, pendingKeyCode);
    }

    /**
     * dragDelta is the vertical distance from the press, so a press at 200 dragged to 150 gives
     * -50; the point also goes to ScrollUpdater and into dragX and dragY.
     */
    protected final void pointerDragged(int x, int y) {
        if (player != null && player.hasFlag(19)) {
            player.finishAction();
            return;
        }
        dragDelta = y - pressY;
        ScrollUpdater.drag(x, y);
        dragX = x;
        dragY = y;
    }

    /**
     * Each frame repaints, updates the world and chat, advances counters and cooldowns, handles
     * exit, performs staged startup loading, and then waits out the rest of frameDelay. Exceptions
     * inside a frame are swallowed so the loop continues. Pointing thread elsewhere ends the loop
     * after the current frame.
     */
    public final void run() {
        long start = 0L;
        synchronized (this) {
            while (Thread.currentThread() == thread) {
                try {
                    start = useCalendarClock ? Calendar.getInstance().getTime().getTime() : System.currentTimeMillis();
                    midlet.repaintCanvas();
                    update();
                    if (chatManager != null) {
                        chatManager.update();
                    }
                    if (++frameCounter > Integer.MAX_VALUE) {
                        frameCounter = 0;
                    }
                    // clockTime is refreshed at frame 10 and then every 720 frames (about 50 s at
                    // 70 ms) as hour * 100 + minute, so 14:05 becomes 1405.
                    if (frameCounter % 720 == 10) {
                        Calendar now = Calendar.getInstance();
                        clockTime = now.get(Calendar.HOUR_OF_DAY) * 100 + now.get(Calendar.MINUTE);
                    }
                    if (tapTicks > 0) {
                        tapTicks--;
                    }
                    if (cooldown > 0) {
                        cooldown--;
                    }
                    if (reviveDelay > 0) {
                        reviveDelay--;
                    }
                    if (player != null) {
                        player.tickCooldowns();
                    }
                    if (cooldowns != null) {
                        for (int i = 0; i < cooldowns.length; i++) {
                            if (cooldowns[i] > 0) {
                                cooldowns[i]--;
                            }
                        }
                    }
                    if (globalCooldown > 0) {
                        globalCooldown--;
                    }
                    // Scene.delay counts frames spent waiting or entering and returns to 0
                    // otherwise; paint's timeouts read it.
                    if (!waiting && !Scene.entering) {
                        Scene.delay = 0;
                    } else {
                        Scene.delay++;
                    }
                    // On exit the MIDlet's player is closed and the loop stopped, exitUrl is
                    // opened when set, and the MIDlet is destroyed even if opening the link fails.
                    if (exitRequested) {
                        midlet.closePlayer();
                        thread = null;
                        try {
                            if (exitUrl != null && !exitUrl.equals("")) {
                                midlet.openUrl(exitUrl);
                            }
                        } catch (Exception e) {
                            return;
                        } finally {
                            midlet.notifyDestroyed();
                        }
                        return;
                    }
                    // Startup: create the subsystems a few steps per frame.
                    if (gameState == 0 && loading) {
                        // Before Globals.ready, ten steps run per frame; after it, one. Each step
                        // creates its object only when it is missing, so repeating a step does no
                        // harm. Step 2 has no work, and step 9 switches the client to mode 1,
                        // saves the config and enters the main menu.
                        int steps = Globals.ready ? 1 : 10;
                        for (int i = 0; i < steps; i++) {
                            switch (loadStep) {
                                case 0:
                                    if (inputManager == null) {
                                        inputManager = new ScreenController(this);
                                    }
                                    break;
                                case 1:
                                    if (painter == null) {
                                        painter = new AnimationCache();
                                        AnimationCache.loadAll();
                                    }
                                    break;
                                case 3:
                                    if (player == null) {
                                        player = new Hero();
                                    }
                                    break;
                                case 4:
                                    if (map == null) {
                                        map = new TileMap(instance);
                                    }
                                    break;
                                case 5:
                                    if (menu == null) {
                                        menu = new MenuScreen2(this);
                                    }
                                    break;
                                case 6:
                                    if (menuScreen == null) {
                                        menuScreen = new MenuScreen();
                                    }
                                    break;
                                case 7:
                                    if (chatManager == null) {
                                        chatManager = new ChatManager(instance);
                                    }
                                    break;
                                case 8:
                                    if (teamNames == null) {
                                        initTeam();
                                        shortcutIds = new short[16];
                                        shortcutFlags = new byte[16];
                                        shortcutTypes = new byte[16];
                                        shortcutLevels = new byte[16];
                                        cooldownMax = new short[16];
                                        cooldowns = new short[16];
                                        shortcutIcons = new byte[16];
                                        shortcutCosts = new short[16];
                                        shortcutRanges = new short[16];
                                        shortcutTargets = new byte[16];
                                        shortcutExtra = new short[16];
                                    }
                                    break;
                                case 9:
                                    client.setMode(1);
                                    SaveSettings.saveConfig();
                                    loading = false;
                                    enterState(1);
                                    break;
                                default:
                                    break;
                            }
                            loadStep++;
                        }
                    } else {
                        loading = false;
                        loadStep = 0;
                    }
                    // The wait covers only the rest of the frame: a 30 ms frame waits 40 ms, and a
                    // frame of 70 ms or more does not wait.
                    long spent = (useCalendarClock ? Calendar.getInstance().getTime().getTime()
                            : System.currentTimeMillis()) - start;
                    if (spent < frameDelay) {
                        synchronized (this) {
                            wait(frameDelay - spent);
                        }
                    }
                    Thread.yield();
                } catch (Exception e) {
                }
                // fps comes from the whole frame time including the wait, so a 70 ms frame gives
                // 1000 / 70 = 14.
                long frameTime;
                if ((frameTime = System.currentTimeMillis() - start) > 0L) {
                    fps = (short) (int) (1000L / frameTime);
                }
            }
            return;
        }
    }

    /**
     * Drops the chat manager's lines and the pending orders of the player, every Monster entry and
     * every other player.
     */
    public final void clearEffects() {
        if (chatManager != null) {
            chatManager.lines.removeAllElements();
        }
        if (player != null) {
            player.clearOrders();
        }
        if (Monster.monsters != null) {
            for (int i = 0; i < Monster.monsters.length; i++) {
                Monster.monsters[i].clearOrders();
            }
        }
        Enumeration monsters = monsterTable.elements();
        while (monsters.hasMoreElements()) {
            ((Player2) monsters.nextElement()).clearOrders();
        }
    }

    /**
     * enterState plus marking chat open for state 23; screen changes that need setup go through
     * here.
     */
    public final void setState(int state) {
        enterState(state);
        if (state == 23) {
            chatOpen = true;
        }
    }

    /**
     * Leaves the game and reconnects to defaultHost. Queued packets are discarded unless
     * networkCheck is set, and errors are ignored.
     */
    public static void logout() {
        try {
            inGame = false;
            client.playerName = "";
            if (!networkCheck) {
                if (client.outgoing != null) {
                    client.outgoing.removeAllElements();
                }
                if (client.incoming != null) {
                    client.incoming.removeAllElements();
                }
            }
            client.setAddress(defaultHost);
            client.reconnect();
            return;
        } catch (Exception e) {
            return;
        }
    }

    /**
     * Same steps as logout but reconnects to altHost.
     */
    public static void switchServer() {
        try {
            inGame = false;
            client.playerName = "";
            if (!networkCheck) {
                if (client.outgoing != null) {
                    client.outgoing.removeAllElements();
                }
                if (client.incoming != null) {
                    client.incoming.removeAllElements();
                }
            }
            client.setAddress(altHost);
            client.reconnect();
            return;
        } catch (Exception e) {
            return;
        }
    }

    /**
     * Resolves an id to a loaded animation. Ids in MENU_KEYS, and 0 after remapping, give null;
     * ids 2300 to 2399 collapse to 2300; PAIR_CODES swaps an id for its partner. Loads are cached
     * by the final id. A failed load is not cached, so later calls try again, and for ids 2001 to
     * 2999 the server is asked with sendIfChanged(3, id) unless PacketDispatcher marks that
     * request handled.
     */
    public static SpriteAnimation getAnimation(int id) {
        for (int i = 0; i < CommandIds.MENU_KEYS.length; i++) {
            if (id == CommandIds.MENU_KEYS[i]) {
                return null;
            }
        }
        if (id / 100 * 100 == 2300) {
            id = 2300;
        }
        for (int i = 0; i < CommandIds.PAIR_CODES.length; i++) {
            if (id == CommandIds.PAIR_CODES[i][0]) {
                id = CommandIds.PAIR_CODES[i][1];
                break;
            }
        }
        if (id == 0) {
            return null;
        }
        SpriteAnimation animation;
        if ((animation = (SpriteAnimation) animations.get(String.valueOf(id))) == null && !PacketDispatcher.isHandled(3, id)) {
            if ((animation = AnimationCache.loadAnimation(GameMIDlet.animPath + id + ".k")) != null) {
                animations.put(String.valueOf(id), animation);
            } else if (id > 2000 && id < 3000) {
                client.sendIfChanged(3, id);
            }
            if (animation == null) {
                System.out.println("\u52a0\u52a8\u753b\u5931\u8d25: " + id + ",  " + animation);
            }
        }
        return animation;
    }

    /**
     * Caches images under the key group * 100 + index, so group 2, index 7 uses "207"; index must
     * stay below 100 for keys to be distinct. A missing file is replaced by cached image 99 and
     * that replacement is cached too, so the file is not tried again until imageCache is cleared.
     */
    public static Image getImage(int group, int index) {
        Image image;
        if ((image = (Image) imageCache.get(String.valueOf(group * 100 + index))) == null) {
            if ((image = ImageUtil.loadPix(GameMIDlet.pngPath + Painter.codeLetters[group] + index)) == null) {
                image = Painter.getCachedImage(99);
            }
            imageCache.put(String.valueOf(group * 100 + index), image);
        }
        return image;
    }

    /**
     * Frees an animation's images and removes it from the cache. Ids listed in ARROW_KEYS and any
     * key starting with "23", which includes getAnimation's shared 2300, stay loaded.
     */
    private static void unloadAnimation(String key) {
        for (int i = 0; i < CommandIds.ARROW_KEYS.length; i++) {
            if (key.equals(String.valueOf(CommandIds.ARROW_KEYS[i]))) {
                return;
            }
        }
        if (key.startsWith("23")) {
            return;
        }
        SpriteAnimation animation;
        if ((animation = (SpriteAnimation) animations.get(key)) == null) {
            animations.remove(key);
            return;
        }
        animation.unloadImages();
        animations.remove(key);
    }

    /**
     * Creates the path finder from map.cells on first use and afterwards only refreshes its grid,
     * passing rebuild through.
     */
    public final byte[][] findPath(int x, int y, int range, boolean rebuild) {
        if (pathFinder == null) {
            pathFinder = new PathFinder(map.cells);
        } else {
            pathFinder.setGrid(map.cells, rebuild);
        }
        return pathFinder.findPath(x, y, range);
    }

    public static boolean alwaysTrue() {
        return true;
    }

    public static boolean alwaysFalse() {
        return false;
    }

    // Binary insertion keeping the layer sorted by depth.
    private static void insertSorted(Vector vector, RewardEntry added) {
        int size = vector.size();
        int low = 0;
        int high = size - 1;
        int insertAt = 0;
        // Finds the first index whose count is not below the new one, so the layer must already be
        // sorted and equal depths insert before existing ones. With counts [10, 20, 20, 30] and a
        // new 20: mid 1 is not lower, so high becomes 0; mid 0 is lower, so low and insertAt
        // become 1, and the entry goes at index 1.
        while (low <= high) {
            int mid = low + (high - low) / 2;
            RewardEntry entry;
            if ((entry = (RewardEntry) vector.elementAt(mid)).count < added.count) {
                insertAt = low = mid + 1;
                continue;
            }
            high = mid - 1;
        }
        vector.insertElementAt(added, insertAt);
    }

    /**
     * Draws one layer in two passes. The pass with top false draws bodies, and for backLayer the
     * NPC icons first; the pass with top true draws labels and overlays. Entry kinds match update:
     * 0 the player, 1 another player by id, 2 a Monster array index, 4 an Npc tile index. Other
     * players that are missing or on another map are removed here.
     */
    private void paintLayer(Vector vector, boolean top) {
        if (!top && vector == backLayer) {
            Enumeration npcs = npcTable.elements();
            while (npcs.hasMoreElements()) {
                ItemSlot npc = (ItemSlot) npcs.nextElement();
                if (currentMap == npc.count && npc.canUse()) {
                    if (npc.canUse()) {
                        int x = npc.getX() - TileMap.cameraX;
                        int y = npc.getY() - TileMap.cameraY;
                        Painter.drawIconText(x, y, 1, npc.kind, 20);
                        // In the world view, tapping an NPC icon confirms it by queuing 131072
                        // when it is already the target; otherwise the tap makes it the target.
                        if (gameState == 4 && isTouchedArea(x, y, cellSize, cellSize)) {
                            if (Hero.isTarget((byte) 5, npc.itemId)) {
                                pendingKeyCode = 131072;
                                continue;
                            }
                            Hero.clearTarget();
                            player.considerTarget((byte) 5, npc.itemId, x + cellSize / 2, y + cellSize);
                        }
                    }
                }
            }
        }
        for (int i = 0; i < vector.size(); i++) {
            RewardEntry entry;
            switch ((entry = (RewardEntry) vector.elementAt(i)).kind) {
                case 0:
                    if (top) {
                        player.drawLabels();
                        break;
                    }
                    player.draw();
                    break;
                case 1: {
                    String key = String.valueOf(entry.amount);
                    Player2 monster;
                    if ((monster = (Player2) monsterTable.get(key)) != null && monster.roster == currentMap) {
                        if (top) {
                            monster.startNextOrder();
                            break;
                        }
                        monster.dropOrder();
                        break;
                    }
                    monsterTable.remove(key);
                    break;
                }
                case 2: {
                    Monster tower;
                    if ((tower = getTower(entry.amount)) != null) {
                        if (top) {
                            tower.render();
                            break;
                        }
                        tower.dropOrder();
                    }
                    break;
                }
                case 4: {
                    Npc item;
                    if ((item = getItemAt(entry.amount)) != null) {
                        if (top) {
                            if (item.isInView()) {
                                // Names sit 20 pixels above a tile's top. Tiles with index 0 to 3
                                // add image (0, 3 + index) two text lines higher.
                                item.drawNameLabel(item.posX - TileMap.cameraX, item.posY - item.height - 20 - TileMap.cameraY, 33, true);
                                if (item.index >= 0 && item.index <= 3) {
                                    Image image = getImage(0, 3 + item.index);
                                    int markY = item.posY - TileMap.cameraY - item.height - 20 - (lineHeight << 1);
                                    ImageUtil.drawImage(graphics, image, item.posX - TileMap.cameraX + 4, markY, 24);
                                }
                            }
                            break;
                        }
                        if (item.isInView()) {
                            item.draw(item.posX - TileMap.cameraX, item.posY - TileMap.cameraY);
                        }
                    }
                    break;
                }
                default:
                    break;
            }
        }
    }

    /**
     * Sets the static defaults: protocol and build numbers, a 240 by 320 screen, the default host,
     * the shared renderer, font metrics, gameState -1 and empty tables and caches. digitKeys is
     * filled here as well.
     */
    public static void cinitclone() {
        debug = false;
        protocolVersion = 57;
        buildCode = 48;
        version = "1.0";
        channelId = 14;
        exitUrl = "";
        splashName = "";
        screenWidth = 240;
        screenHeight = 320;
        defaultHost = "localhost:16100~10";
        altHost = "";
        renderer = new CharacterScreen();
        charWidth = (byte) smallFont.charWidth('\u7e41');
        lineHeight = (byte) smallFont.getHeight();
        cellSize = 16;
        trace = false;
        verbose = false;
        touchEnabled = false;
        compactMode = false;
        showHints = true;
        gameState = -1;
        previousState = -1;
        new StringBuffer();
        placeholders = new Vector();
        monsterTable = new Hashtable();
        saveRequested = false;
        npcTable = new Hashtable();
        noticeTicks = 0;
        progress = 0;
        progressMax = 0;
        progressExtra = 0;
        wordList = new Vector();
        digitKeys = new int[]{4, 8, 16, 32, 64, 128, 256, 512, 1024, 2048, 2, 4096};
        nightMode = false;
        paused = false;
        touchMode = false;
        tempCache = new Hashtable();
        imageCache = new Hashtable();
        animations = new Hashtable();
    }

    /**
     * Resets every static to zero, false or null, releasing the shared tables, caches, client and
     * instance; cinitclone must run again before anything here that needs them.
     */
    public static void clears() {
        debug = false;
        protocolVersion = 0;
        buildCode = 0;
        version = null;
        channelId = 0;
        exitUrl = null;
        splashName = null;
        autoConnect = false;
        screenWidth = 0;
        screenHeight = 0;
        defaultHost = null;
        altHost = null;
        byteBuffer = null;
        menuTexts = null;
        renderer = null;
        charWidth = 0;
        lineHeight = 0;
        cellSize = 0;
        trace = false;
        verbose = false;
        frameDelay = 0;
        waiting = false;
        chatOpen = false;
        quickLogin = false;
        inGame = false;
        dialogOpen = false;
        optionListOpen = false;
        inputLocked = false;
        dialogQueued = false;
        pickingItem = false;
        showSoftKeys = false;
        numberInputOpen = false;
        showEffects = false;
        selectListOpen = false;
        buyDialogOpen = false;
        talkDialogOpen = false;
        itemPickerOpen = false;
        mergeDialogOpen = false;
        forceTouch = false;
        leftPanelActive = false;
        networkCheck = false;
        playerMenuOpen = false;
        touched = false;
        touchEnabled = false;
        compactMode = false;
        showHints = false;
        touchX = 0;
        touchY = 0;
        dragX = 0;
        dragY = 0;
        pendingKeyCode = 0;
        frameCounter = 0;
        gameState = 0;
        previousState = 0;
        graphics = null;
        midlet = null;
        exitRequested = false;
        thread = null;
        placeholders = null;
        instance = null;
        background = null;
        client = null;
        map = null;
        player = null;
        monsterTable = null;
        tiles = null;
        saveRequested = false;
        npcTable = null;
        fps = 0;
        loginStep = 0;
        lastMessage = null;
        noticeTicks = 0;
        progress = 0;
        progressMax = 0;
        progressExtra = 0;
        currentMap = 0;
        wordList = null;
        selectedItem = null;
        tooltipTicks = 0;
        tooltipLines = null;
        digitKeys = null;
        clockTime = 0;
        nightMode = false;
        paused = false;
        viewX = 0;
        viewY = 0;
        viewW = 0;
        viewH = 0;
        hoverX = 0;
        hoverY = 0;
        dragDelta = 0;
        pointerDeltaX = 0;
        pointerDeltaY = 0;
        pickerScroll = 0;
        touchMode = false;
        painter = null;
        tempCache = null;
        imageCache = null;
        animations = null;
    }
}
