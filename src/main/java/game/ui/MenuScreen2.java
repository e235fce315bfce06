/*
 * Builds and handles the phone-style input forms for account and in-game text entry: registration,
 * login, password change, character creation, chat, search, renaming, notices, network settings,
 * numeric amounts and a generic labelled form. showScreen records a mode byte, builds a fresh form
 * with its fields and commands into the shared static form, and shows it. commandAction then uses
 * that same mode to decide how to validate the fields, which request to send through
 * GameScreen.session, and which game state or scene to switch to. Shared GameScreen, PlayerProfile
 * and npc values carry the entered text between these forms and the game screen.
 */
package game.ui;

import b.Static;

import java.io.ByteArrayOutputStream;

import app.compat.holder.CompatControlsHolder;
import app.compat.holder.CompatPlaceholder;
import app.compat.state.CompatControls;
import app.compat.state.CompatGlobals;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextField;

import lib.Alert;
import lib.AlertType;
import lib.Display;
import lib.Form;

public final class MenuScreen2 implements ProfessionData, CommandListener {
    /**
     * Entries are matched as substrings, so a name containing any of them anywhere is rejected.
     * Set by cinitclone and nulled by clears; the name checks in commandAction loop over it, so it
     * must be rebuilt after clears before those modes run.
     */
    private static String[] forbiddenWords;
    /**
     * Written by showScreen and read by commandAction, so a command is handled by the branch for
     * the last form shown.
     */
    public byte mode;
    private Command okCommand;
    private Command backCommand;
    private Command emoteCommand;
    private Command itemCommand;
    private Command registerCommand;
    private Command quickRegisterCommand;
    /**
     * Static and replaced by every showScreen call; commandAction ignores events whose displayable
     * is not this object, so only the newest form is acted on.
     */
    public static Form form;
    /**
     * These six package-visible strings configure the generic form of mode 34 and need to be set
     * before showScreen(34); prefix is also put into the request that mode sends on OK.
     */
    String title;
    String firstLabel;
    String noteText;
    String prefix;
    String defaultValue;
    String secondLabel;
    /**
     * The text fields are reused by many modes, each with its own meaning, so nameField may hold a
     * chat line, a search name or an amount. commandAction reads the fields that the same mode's
     * showScreen case created.
     */
    TextField nameField;
    TextField passwordField;
    TextField confirmField;
    TextField newPasswordField;
    ChoiceGroup channelChoice;
    ChoiceGroup accountTypeChoice;
    ChoiceGroup networkChoice;
    private GameScreen game;

    public MenuScreen2(GameScreen game) {
        this.game = game;
    }

    /**
     * Handles the commands of the current form only. For OK, each mode validates its fields; on
     * failure it shows an alert and returns while the form stays current. On success, modes that
     * return switch screens themselves, and modes that break fall through to show the game screen
     * and, for registration and password change, switch the scene.
     */
    public final void commandAction(Command command, Displayable displayable) {
        if(displayable == form) {
            if(command == this.okCommand) {
                boolean changesScene = false;
                switch(this.mode) {
                    case 0:
                        // The forbidden-substring check runs before the length checks, so "ab cd"
                        // is rejected for its space whatever its length.
                        for(int i = 0; i < forbiddenWords.length; ++i) {
                            if(this.nameField.getString().trim().indexOf(forbiddenWords[i]) != -1) {
                                showError("Tên tài khoản vô hiệu!");
                                return;
                            }
                        }

                        // Both name and password must be 6 to 16 trimmed characters. For example,
                        // a 5-character name fails here even if the password is valid.
                        if(this.nameField.getString().trim().length() >= 6 && this.nameField.getString().trim().length() <= 16) {
                            if(this.passwordField.getString().trim().length() >= 6 && this.passwordField.getString().trim().length() <= 16) {
                                if(!this.passwordField.getString().trim().equals(this.confirmField.getString().trim())) {
                                    showError("Hai lần nhập mật khẩu không giống nhau, hãy nhập lại!");
                                    return;
                                }

                                if(!isAlphanumeric(this.passwordField.getString().trim(), false) || !isAlphanumeric(this.confirmField.getString().trim(), false)) {
                                    showError("Mật khẩu chỉ có thể là chữ hoặc số.");
                                    return;
                                }

                                changesScene = true;
                                // Only after all checks pass is changesScene set, so the scene
                                // switch after the switch statement happens only for a sent
                                // request.
                                GameScreen.session.sendRegister();
                                break;
                            }

                            showError("Độ dài mật khẩu chỉ từ 6-16 chữ cái.");
                            return;
                        }

                        showError("Độ dài tài khoản chỉ từ 6-16 chữ cái.");
                        return;
                    case 1:
                        if(!isAlphanumeric(this.passwordField.getString().trim(), false)) {
                            showError("Mật khẩu chỉ có thể là chữ hoặc số.");
                            return;
                        }

                        // A name or password under 2 characters returns with no alert, leaving the
                        // login form on screen.
                        if(this.nameField.getString().trim().length() < 2 || this.passwordField.getString().trim().length() < 2) {
                            return;
                        }

                        GameScreen.midlet.setCurrent(this.game);
                        PlayerProfile.nickname = this.nameField.getString().trim();
                        PlayerProfile.region = this.passwordField.getString().trim();
                        // pkLevel stores the row index of the account type, and only when the type
                        // list exists; showScreen(1) reads it back to preselect that row.
                        if(GameScreen.accountTypes != null && GameScreen.accountTypes.length > 0) {
                            PlayerProfile.pkLevel = (byte)this.accountTypeChoice.getSelectedIndex();
                        }

                        // Row 0 of channelChoice is the remember-password box; showScreen(1)
                        // prefills the password field only when this flag is true.
                        PlayerProfile.pkEnabled = this.channelChoice.isSelected(0);
                        if(CompatGlobals.statusEnabled) {
                            // the status text is appended only for the login request, then the stored value is restored
                            String savedPassword = PlayerProfile.region;
                            PlayerProfile.region = savedPassword + "&" + CompatGlobals.controls.getStatusText();
                            GameConnection connection = GameScreen.session;
                            CompatControls controls = CompatGlobals.controls;
                            connection.sendCheckPoint(0);
                            PlayerProfile.region = savedPassword;
                            return;
                        }

                        // Without a status text the stored password is sent as is, with the same
                        // checkpoint call.
                        GameConnection loginConnection = GameScreen.session;
                        CompatControls loginControls = CompatGlobals.controls;
                        loginConnection.sendCheckPoint(0);
                        return;
                    case 2:
                        // All three passwords must be 6 to 16 trimmed characters; a 17-character
                        // new password fails here before any other check.
                        if(this.passwordField.getString().trim().length() < 6 || this.confirmField.getString().trim().length() < 6 || this.newPasswordField.getString().trim().length() < 6 || this.newPasswordField.getString().trim().length() > 16 || this.passwordField.getString().trim().length() > 16 || this.confirmField.getString().trim().length() > 16) {
                            showError("Độ dài mật khẩu chỉ từ 6-16 chữ cái.");
                            return;
                        }

                        if(!this.newPasswordField.getString().trim().equals(this.confirmField.getString().trim())) {
                            showError("Hai lần nhập mật khẩu không giống nhau, hãy nhập lại!");
                            return;
                        }

                        // The new password has to differ from the old one after trimming, so
                        // "abc123 " and "abc123" count as the same.
                        if(this.newPasswordField.getString().trim().equals(this.passwordField.getString().trim())) {
                            showError("Mật khẩu mới không thể giống mật khẩu cũ.");
                            return;
                        }

                        if(!isAlphanumeric(this.passwordField.getString().trim(), false) || !isAlphanumeric(this.confirmField.getString().trim(), false) || !isAlphanumeric(this.newPasswordField.getString().trim(), false)) {
                            showError("Mật khẩu chỉ có thể là chữ hoặc số.");
                            return;
                        }

                        // Only the account name may also contain underscores; the passwords must
                        // be letters and digits.
                        if(!isAlphanumeric(this.nameField.getString().trim(), true)) {
                            showError("Tài khoản chỉ có thể là số, chữ và gạch dưới.");
                            return;
                        }

                        changesScene = true;
                        GameScreen.session.sendChangePassword();
                        break;
                    case 3:
                        for(int i = 0; i < forbiddenWords.length; ++i) {
                            if(this.nameField.getString().trim().indexOf(forbiddenWords[i]) != -1) {
                                showError("Tên nhân vật không thể là ký tự đặc biệt.");
                                return;
                            }
                        }

                        // The name is stored on the game screen before the create request is sent.
                        this.game.characterName = this.nameField.getString().trim();
                        GameScreen.session.sendCreateCharacter();
                        GameScreen.midlet.setCurrent(this.game);
                        return;
                    case 4:
                        if(this.nameField.getString().trim().length() == 0) {
                            showError("Bạn phải nhập nội dung mới có thể gửi!");
                            return;
                        }

                        // For any channel other than 1, the chosen row is mapped back to its
                        // channel value through GameTexts.sizes, the same table showChatScreen
                        // uses to preselect the row.
                        if(this.game.npc.channel != 1) {
                            int selected = this.channelChoice.getSelectedIndex();
                            this.game.npc.channel = GameTexts.sizes[selected];
                        }

                        this.game.npc.text = this.nameField.getString().trim();
                        this.game.npc.send();
                        this.game.exitToMenu();
                        GameScreen.midlet.setCurrent(this.game);
                        return;
                    case 5:
                        // Both entries must be 1 to 5 trimmed characters and equal; the name is
                        // then sent after the S:12103& prefix, e.g. "S:12103&abc" for "abc".
                        if(this.nameField.getString().trim().length() > 0 && this.nameField.getString().trim().length() <= 5 && this.passwordField.getString().trim().length() > 0 && this.passwordField.getString().trim().length() <= 5) {
                            if(!this.nameField.getString().trim().equals(this.passwordField.getString().trim())) {
                                showError("Hãy xác nhận nhập tên nhân vật tương đồng");
                                return;
                            }

                            GameScreen.session.dispatch(GameScreen.session, new StringBuffer("S:12103&").append(this.nameField.getString().trim()).toString());
                            break;
                        }

                        showError("Độ dài tên nhân vật không đúng.");
                        return;
                    case 6:
                        GameScreen.session.sendConfirm();
                        break;
                    case 7:
                        // Builds a binary packet with code 2106, writes the trimmed name as a
                        // string and sends it, unlike the text requests other modes dispatch.
                        ByteArrayOutputStream packet = GameScreen.session.beginPacket(2106);
                        GameScreen.session.writeString(packet, this.nameField.getString().trim());
                        GameScreen.session.sendPacket(packet);
                        break;
                    case 8:
                        String suffix;
                        // The labelled block sets suffix and leaves it for the send below; an
                        // empty name leaves through the alert and return instead.
                        validated: {
                            if(this.nameField.getString().trim().length() != 0) {
                                suffix = this.nameField.getString().trim();
                                GameScreen.clearSearch();
                                // In channel 4 the channel is reset to 0 before the request is
                                // built, so the sent channel is 0 with suffix "&1", e.g.
                                // "S:13470&0&bob&1"; other channels send their own value with an
                                // empty suffix.
                                if(this.game.npc.channel == 4) {
                                    this.game.npc.channel = 0;
                                    suffix = "&1";
                                    this.game.exitToMenu();
                                    break validated;
                                }

                                // For channel 3 the game state is set to 21 as well as sending the
                                // request.
                                if(this.game.npc.channel == 3) {
                                    GameScreen.gameState = 21;
                                }

                                suffix = "";
                                break validated;
                            }

                            showError("Hãy nhập tên tài khoản bạn cần tìm!");
                            return;
                        }

                        GameScreen.session.dispatch(GameScreen.session, new StringBuffer("S:13470&").append(this.game.npc.channel).append("&").append(this.nameField.getString().trim()).append(suffix).toString());
                        break;
                    case 9:
                        // The trimmed mail text is kept in chatLines[1], which showScreen(9) uses
                        // to prefill the field the next time.
                        this.game.chatLines[1] = this.confirmField.getString().trim();
                        GameScreen.setPendingState(36);
                        break;
                    case 10:
                        // Names of 1 to 6 characters are sent; an empty or longer name returns
                        // silently with the form still shown.
                        if(this.nameField.getString().trim().length() <= 0 || this.nameField.getString().trim().length() > 6) {
                            return;
                        }

                        GameScreen.session.sendNotice(this.nameField.getString().trim());
                        break;
                    case 11:
                        if(this.nameField.getString().trim().length() == 0) {
                            showError("Hãy nhập nội dung công cáo!");
                            return;
                        }

                        GameScreen.session.sendGroupText(this.nameField.getString().trim());
                        break;
                    case 12:
                        if(this.nameField.getString().trim().length() <= 0) {
                            return;
                        }

                        // Sends the npc label, the first entry and the second entry joined by "&",
                        // after the S:19004&1& prefix.
                        GameScreen.session.dispatch(GameScreen.session, new StringBuffer("S:19004&1&").append(this.game.npc.label).append("&").append(this.nameField.getString().trim()).append("&").append(this.passwordField.getString().trim()).toString());
                        break;
                    case 13:
                        // Row 2 of the network choice opens the network settings. Any other row
                        // sets that mode and saves the config.
                        if(this.channelChoice.getSelectedIndex() == 2) {
                            GameScreen.session.openNetworkSettings();
                            break;
                        }

                        GameScreen.session.setMode(this.channelChoice.getSelectedIndex());
                        PlayerProfile.saveConfig();
                        break;
                    case 17:
                        // Joins the game's pendingPayload and the trimmed name with "&" after the
                        // S:14502& prefix.
                        GameScreen.session.dispatch(GameScreen.session, new StringBuffer("S:14502&").append(this.game.pendingPayload).append("&").append(this.nameField.getString().trim()).toString());
                        break;
                    case 18:
                        if(this.nameField.getString().trim().length() == 0) {
                            showError("Bạn phải nhập nội dung mới có thể gửi!");
                            return;
                        }

                        // Always sends on channel 3, whatever channel npc held before.
                        this.game.npc.channel = 3;
                        this.game.npc.text = this.nameField.getString().trim();
                        this.game.npc.send();
                        this.game.exitToMenu();
                        GameScreen.midlet.setCurrent(this.game);
                        break;
                    case 19:
                        this.game.chatLines[0] = this.passwordField.getString().trim();
                        break;
                    case 20:
                        // Unlike the other modes, the entry is stored untrimmed.
                        GameScreen.instance.pendingKey = this.nameField.getString();
                        break;
                    case 31:
                        int amount;
                        // parseInt failure, including on an empty field, shows an alert naming the
                        // rejected text.
                        try {
                            amount = Integer.parseInt(this.nameField.getString().trim());
                        } catch (Exception e) {
                        	showError("Nhập ký tự" + this.nameField.getString().trim() + "không hợp pháp");
                            return;
                        }

                        // The value is clamped into 0..amountMax; with amountMax 50, an input of
                        // 80 becomes 50 and an input of -3 becomes 0.
                        if(amount > this.game.amountMax) {
                            amount = this.game.amountMax;
                        }

                        this.game.amountInput = amount < 0?0:amount;
                        break;
                    case 34:
                        // Builds "S:1" plus prefix, then "&" and the first entry; e.g. prefix
                        // "234" and entry "x" give "S:1234&x", and a second field adds "&" and its
                        // text.
                        String request = new StringBuffer(String.valueOf("S:1")).append(this.prefix).append("&").append(this.nameField.getString().trim()).toString();
                        if(this.passwordField != null) {
                            request = new StringBuffer().append(request).append("&").append(this.passwordField.getString().trim()).toString();
                        }

                        GameScreen.session.dispatch(GameScreen.session, request);
                        GameScreen.midlet.setCurrent(this.game);
                        this.game.exitToMenu();
                        return;
                }

                // Reached by every mode that breaks out of the switch, and by any mode with no
                // case.
                GameScreen.midlet.setCurrent(this.game);
                if(changesScene) {
                    SceneState.switchScene(true);
                }
            } else if(command == this.backCommand) {
                // The back command clears chatOpen in every mode before the mode-specific step.
                GameScreen.chatOpen = false;
                switch(this.mode) {
                    case 0:
                        this.game.setState(1);
                        break;
                    case 3:
                        // Going back from character creation still checks and stores the typed
                        // name, so a forbidden substring keeps the form open.
                        for(int i = 0; i < forbiddenWords.length; ++i) {
                            if(this.nameField.getString().trim().indexOf(forbiddenWords[i]) != -1) {
                                showError("Nhập tên nhân vật có hiệu quả.");
                                return;
                            }
                        }

                        this.game.characterName = this.nameField.getString().trim();
                        break;
                    case 4:
                        GameScreen.replacements.removeAllElements();
                        this.game.exitToMenu();
                        break;
                    case 5:
                        this.game.setState(4);
                        break;
                    case 8:
                        this.game.setState(4);
                        // Leaving a channel-4 search also exits to the menu and sends S:12911.
                        if(this.game.npc.channel == 4) {
                            this.game.exitToMenu();
                            GameScreen.session.dispatch(GameScreen.session, "S:12911");
                        }
                        break;
                    case 10:
                        this.game.exitToMenu();
                        break;
                    case 19:
                        GameScreen.session.dispatch(GameScreen.session, "S:12202&1");
                        break;
                    // Modes without their own back handling finish the current scene and clear
                    // chatActive.
                    default:
                    	 SceneState.finishScene();
                         GameScreen.chatActive = false;
                }

                GameScreen.midlet.setCurrent(this.game);
            } else if(command == this.registerCommand) {
                // On the login form this command returns right after selectOption(0), without
                // changing the displayed screen here.
                if(this.mode == 1) {
                    this.game.selectOption((byte)0);
                    return;
                }

                // In other modes it sends S:15932&1 and keeps the typed text in npc.text before
                // returning to the game screen.
                GameScreen.session.dispatch(GameScreen.session, "S:15932&1");
                this.game.npc.text = this.nameField.getString().trim();
                GameScreen.midlet.setCurrent(this.game);
            } else if(command == this.quickRegisterCommand) {
                this.game.setState(1);
                GameScreen.midlet.setCurrent(this.game);
                GameScreen.session.quickRegister();
            } else if(command == this.emoteCommand) {
                // On the login form this command calls selectOption(2); in the chat and mail modes
                // it saves the typed text first, so it is still there when state 22 returns to the
                // form.
                switch(this.mode) {
                    case 1:
                        this.game.selectOption((byte)2);
                        return;
                    case 4:
                        this.game.npc.text = this.nameField.getString().trim();
                        this.game.setState(22);
                        break;
                    case 9:
                        this.game.chatLines[1] = this.confirmField.getString().trim();
                        this.game.setState(22);
                }

                GameScreen.midlet.setCurrent(this.game);
            } else if(command == this.itemCommand) {
                // Keeps the typed chat text in npc.text, then switches scene with false rather
                // than true.
                GameScreen.session.dispatch(GameScreen.session, "S:12210");
                this.game.npc.text = this.nameField.getString().trim();
                SceneState.switchScene(false);
                GameScreen.midlet.setCurrent(this.game);
            }
        }
    }

    // letters and digits only, plus underscore when allowUnderscore is set
    private static boolean isAlphanumeric(String value, boolean allowUnderscore) {
        for(int i = 0; i < value.length(); ++i) {
            char c = value.charAt(i);
            if(allowUnderscore) {
                if((c < 97 || c > 122) && (c < 65 || c > 90) && (c < 48 || c > 57) && c != 95) {
                    return false;
                }
            } else if((c < 97 || c > 122) && (c < 65 || c > 90) && (c < 48 || c > 57)) {
                return false;
            }
        }

        return true;
    }

    /**
     * Sets mode before building, then every case replaces form and, except modes 4 and 34, creates
     * its fields. Command type 4 is OK and type 3 is BACK, as in lcdui. The listener is set and
     * the form is shown at the end for every mode.
     */
    public final void showScreen(byte screen) {
        this.mode = screen;
        switch((byte)screen) {
            case 0:
                form = new Form(GameTexts.registerTexts[0]);
                form.append(GameTexts.registerTexts[1]);
                this.okCommand = new Command("Xác nhận", 4, 0);
                this.backCommand = new Command("Quay lại", 3, 1);
                // Constraint 0 allows any input; the 16-character limit matches the upper bound
                // checked on OK.
                this.nameField = new TextField(GameTexts.registerTexts[2], "", 16, 0);
                this.passwordField = new TextField(GameTexts.registerTexts[3], "", 16, 0);
                this.confirmField = new TextField(GameTexts.registerTexts[4], "", 16, 0);
                form.append(this.nameField);
                form.append(this.passwordField);
                form.append(this.confirmField);
                this.addNetworkChoice();
                form.addCommand(this.okCommand);
                form.addCommand(this.backCommand);
                break;
            case 1:
                form = new Form("Đăng nhập");
                this.okCommand = new Command("Đăng nhập", 4, 0);
                if(CompatGlobals.quickRegisterEnabled) {
                    this.quickRegisterCommand = new Command("快速注册", 3, 1);
                }

                this.registerCommand = new Command("Đăng ký", 3, 1);
                this.emoteCommand = new Command("Sửa mật khẩu", 3, 1);
                this.backCommand = new Command("Quay lại", 3, 1);
                this.nameField = new TextField("Tài khoản:", PlayerProfile.nickname, 16, 0);
                // The stored password is prefilled only when remember-password was set at the last
                // login.
                this.passwordField = new TextField("Mật khẩu:", PlayerProfile.pkEnabled?PlayerProfile.region:"", 16, 0);
                if(GameScreen.accountTypes != null && GameScreen.accountTypes.length > 0) {
                    // Type 1 makes this an exclusive list, so exactly one account type is
                    // selected.
                    this.accountTypeChoice = new ChoiceGroup("Loại tài khoản", 1, GameScreen.accountTypes, null);
                }

                // Type 2 makes a multiple-choice box, so its single row works as a checkbox.
                this.channelChoice = new ChoiceGroup("", 2);
                form.append(this.nameField);
                form.append(this.passwordField);
                if(GameScreen.accountTypes != null && GameScreen.accountTypes.length > 0) {
                    // A stored index beyond the current type list falls back to row 0; with 3
                    // types, a saved 5 selects row 0.
                    this.accountTypeChoice.setSelectedIndex(PlayerProfile.pkLevel < GameScreen.accountTypes.length ? PlayerProfile.pkLevel : 0, true);
                    form.append(this.accountTypeChoice);
                }

                this.channelChoice.append("Nhớ mật khẩu", null);
                this.channelChoice.setSelectedIndex(0, PlayerProfile.pkEnabled);
                form.append(this.channelChoice);
                this.addNetworkChoice();
                form.addCommand(this.okCommand);
                if(CompatGlobals.quickRegisterEnabled) {
                    form.addCommand(this.quickRegisterCommand);
                }

                form.addCommand(this.registerCommand);
                form.addCommand(this.emoteCommand);
                form.addCommand(this.backCommand);
                break;
            case 2:
                form = new Form(GameTexts.passwordTexts[0]);
                this.okCommand = new Command("Xác nhận", 4, 0);
                this.backCommand = new Command("Quay lại", 3, 1);
                this.nameField = new TextField(GameTexts.passwordTexts[1], PlayerProfile.nickname, 16, 0);
                // Constraint 65536 is the password flag, masking what is typed in the three
                // password fields.
                this.passwordField = new TextField(GameTexts.passwordTexts[2], "", 16, 65536);
                this.newPasswordField = new TextField(GameTexts.passwordTexts[3], "", 16, 65536);
                this.confirmField = new TextField(GameTexts.passwordTexts[4], "", 16, 65536);
                form.append(this.nameField);
                form.append(this.passwordField);
                form.append(this.newPasswordField);
                form.append(this.confirmField);
                form.addCommand(this.okCommand);
                form.addCommand(this.backCommand);
                break;
            case 3:
                form = new Form("Tạo tên nhân vật:");
                CompatPlaceholder holderControls = CompatControlsHolder.controls;
                // The 7-character limit matches the 1-7 length the form's note states; no length
                // check is done on OK.
                this.nameField = new TextField("", "", 7, 0);
                this.okCommand = new Command("Tạo mới", 4, 0);
                this.backCommand = new Command("Xác nhận", 3, 1);
                form.append(this.nameField);
                form.append("Chỉ dùng sỗ, tiếng anh, tiếng trung, ký tự, độ dài 1-7");
                form.addCommand(this.okCommand);
                form.addCommand(this.backCommand);
                break;
            case 4:
                this.showChatScreen();
                break;
            case 5:
                form = new Form(GameTexts.renameTexts[0]);
                this.nameField = new TextField(GameTexts.renameTexts[1], "", 5, 0);
                this.passwordField = new TextField(GameTexts.renameTexts[2], "", 5, 0);
                this.okCommand = new Command("Xác nhận", 4, 0);
                this.backCommand = new Command("Quay lại", 3, 1);
                form.append(this.nameField);
                form.append(this.passwordField);
                form.append(GameTexts.renameTexts[3]);
                form.addCommand(this.okCommand);
                form.addCommand(this.backCommand);
                break;
            case 8:
                // The npc channel picks the title and prompt; channels 0 and 4 share the
                // player-search form, and each variant allows 8 characters.
                switch(this.game.npc.channel) {
                    case 0:
                    case 4:
                        form = new Form("Tìm người chơi");
                        this.nameField = new TextField("Nhập tên người chơi:", "", 8, 0);
                        break;
                    case 1:
                        form = new Form("Thêm bạn");
                        this.nameField = new TextField("Nhập tên người muốn thêm:", "", 8, 0);
                        break;
                    case 2:
                        form = new Form("Thêm danh sách đen");
                        this.nameField = new TextField("Nhập tên thêm vào danh sách đen:", "", 8, 0);
                        break;
                    case 3:
                        form = new Form("Mời vào hội");
                        this.nameField = new TextField("Hãy nhập tên nhân vật bạn muốn mời vào hội:", "", 8, 0);
                        break;
                    case 20:
                        form = new Form("Tìm công hội");
                        this.nameField = new TextField("Hãy nhập tên công hội:", "", 8, 0);
                }

                this.okCommand = new Command("Xác nhận", 4, 0);
                this.backCommand = new Command("Quay lại", 3, 1);
                form.append(this.nameField);
                form.addCommand(this.okCommand);
                form.addCommand(this.backCommand);
                break;
            case 9:
                form = new Form(GameTexts.mailTexts[10]);
                // The field is prefilled from chatLines[1], where the OK and emote handlers of
                // mode 9 store it.
                this.confirmField = new TextField(GameTexts.mailTexts[5], this.game.chatLines[1], 60, 0);
                this.okCommand = new Command("Xác nhận", 4, 0);
                this.emoteCommand = new Command("Nhập biểu cảm", 3, 1);
                this.backCommand = new Command("Quay lại", 3, 1);
                form.append(this.confirmField);
                form.addCommand(this.okCommand);
                form.addCommand(this.emoteCommand);
                form.addCommand(this.backCommand);
                break;
            case 10:
                form = new Form("Nhập tên công hội muốn thành lập:");
                this.nameField = new TextField("", "", 6, 0);
                this.okCommand = new Command("Xác nhận", 4, 0);
                this.backCommand = new Command("Quay lại", 3, 1);
                form.append(this.nameField);
                form.append("Thuyết minh giới hạn tên: Tên công hội độ dài bắt buộc nhỏ hơn 6 ký tự và không được dùng từ mẫn cảm.");
                form.addCommand(this.okCommand);
                form.addCommand(this.backCommand);
                break;
            case 11:
                form = new Form("Hãy nhập nội dung công cáo!");
                this.nameField = new TextField("", "", 50, 0);
                this.okCommand = new Command("Xác nhận", 4, 0);
                this.backCommand = new Command("Quay lại", 3, 1);
                form.append(this.nameField);
                form.append("Nội dung chi tiết");
                form.addCommand(this.okCommand);
                form.addCommand(this.backCommand);
                break;
            case 12:
                // The title is the npc label that the OK handler of mode 12 also sends.
                form = new Form(this.game.npc.label);
                this.okCommand = new Command("Xác nhận", 4, 0);
                this.backCommand = new Command("Quay lại", 3, 1);
                this.nameField = new TextField("Nhập loại máy di động:", "", 15, 0);
                this.passwordField = new TextField("Nhập nội dung vấn đề:", "", 50, 0);
                form.append(this.nameField);
                form.append(this.passwordField);
                form.addCommand(this.okCommand);
                form.addCommand(this.backCommand);
                break;
            case 13:
                form = new Form("");
                this.okCommand = new Command("Xác nhận", 4, 0);
                this.backCommand = new Command("Quay lại", 3, 1);
                // Row 1 stands for a connection mode above 0; the OK handler sets the chosen row
                // as the mode unless it is row 2.
                this.channelChoice = new ChoiceGroup("Thiết lập mạng", GameScreen.compactChoice?1:4, GameTexts.networkOptions, null);
                this.channelChoice.setSelectedIndex(GameScreen.session.getMode() > 0?1:0, true);
                form.append(this.channelChoice);
                form.addCommand(this.okCommand);
                form.addCommand(this.backCommand);
                break;
            case 17:
                form = new Form("Đổi tên vệ thần:");
                this.nameField = new TextField("", "", 6, 0);
                this.okCommand = new Command("Xác nhận", 4, 0);
                this.backCommand = new Command("Quay lại", 3, 1);
                form.append(this.nameField);
                form.addCommand(this.okCommand);
                form.addCommand(this.backCommand);
                break;
            case 18:
                form = new Form("Nhập nội dung chat");
                // Builds the greeting around the player's name and keeps it in npc.text before
                // showing it.
                this.game.npc.text = new StringBuffer("Chào mọi người, [").append(GameScreen.player.name).append("] lần đầu tham gia, xin được giúp đỡ!").toString();
                // lcdui rejects initial text longer than the maximum size, so the text is cut to
                // 100 characters before being used.
                this.nameField = new TextField("Nội dung (ít hơn100chữ)", this.game.npc.text.length() > 100?this.game.npc.text.substring(0, 100):this.game.npc.text, 100, 0);
                this.okCommand = new Command("Gửi", 4, 0);
                form.append(this.nameField);
                form.addCommand(this.okCommand);
                break;
            case 19:
                form = new Form(GameTexts.mailTexts[10]);
                // Prefilled from chatLines[0], which OK in mode 19 writes back.
                this.passwordField = new TextField(GameTexts.mailTexts[3], this.game.chatLines[0], 10, 0);
                this.okCommand = new Command("Xác nhận", 4, 0);
                this.backCommand = new Command(GameTexts.mailTexts[9], 3, 1);
                form.append(this.passwordField);
                form.addCommand(this.okCommand);
                form.addCommand(this.backCommand);
                break;
            case 20:
                form = new Form("输入名称");
                this.nameField = new TextField("", "", 10, 0);
                this.okCommand = new Command("Xác nhận", 4, 0);
                this.backCommand = new Command("Quay lại", 3, 1);
                form.append(this.nameField);
                form.addCommand(this.okCommand);
                form.addCommand(this.backCommand);
                break;
            case 31:
                String prompt = "Hãy nhập nhỏ hơn" + this.game.amountMax + "số";
                // Constraint 2 is numeric input, so only digits and a minus sign can be typed; the
                // parse in commandAction still handles an empty field.
                int constraints = 2;
                int maxSize = 16;
                String note = null;
                String empty = "";
                form = new Form(prompt);
                this.nameField = new TextField(empty, empty, maxSize, constraints);
                form.append(this.nameField);
                if(note != null && !note.equals("")) {
                    form.append(note);
                }

                this.okCommand = new Command("Xác nhận", 4, 0);
                this.backCommand = new Command("Quay lại", 3, 1);
                form.addCommand(this.okCommand);
                form.addCommand(this.backCommand);
                break;
            case 34:
                form = new Form(this.title);
                // Reset first so the OK handler can tell whether this form has a second field;
                // both fields start with defaultValue.
                this.passwordField = null;
                if(this.firstLabel != null && !this.firstLabel.equals("")) {
                    this.nameField = new TextField(this.firstLabel, this.defaultValue, 20, 0);
                    form.append(this.nameField);
                }

                if(this.secondLabel != null && !this.secondLabel.equals("")) {
                    this.passwordField = new TextField(this.secondLabel, this.defaultValue, 20, 0);
                    form.append(this.passwordField);
                }

                if(this.noteText != null && !this.noteText.equals("")) {
                    form.append(this.noteText);
                }

                this.okCommand = new Command("Xác nhận", 4, 0);
                this.backCommand = new Command("Quay lại", 3, 1);
                form.addCommand(this.okCommand);
                form.addCommand(this.backCommand);
        }

        form.setCommandListener(this);
        GameScreen.midlet.setCurrent(form);
    }

    /**
     * Opens the chat form, defaulting a channel of 0 or less to 3. Channel 1 counts as fixed: no
     * channel list is shown, and the OK handler keeps channel 1. For other channels, the matching
     * row in GameTexts.sizes is preselected.
     */
    private void showChatScreen() {
        if(this.game.npc.channel <= 0) {
            this.game.npc.channel = 3;
        }

        GameScreen.chatFormOpen = true;
        boolean fixedChannel = false;
        if(this.game.npc.channel == 1) {
            fixedChannel = true;
        }

        form = new Form("Nhập nội dung chat");
        this.nameField = new TextField("Nội dung (ít hơn100chữ)", this.game.npc.text.length() > 100?this.game.npc.text.substring(0, 100):this.game.npc.text, 100, 0);
        this.okCommand = new Command("Gửi", 4, 0);
        this.emoteCommand = new Command("Nhập biểu cảm", 3, 1);
        this.itemCommand = new Command("Nhập vật phẩm", 3, 1);
        this.backCommand = new Command("Quay lại", 3, 1);
        if(!fixedChannel) {
            this.channelChoice = new ChoiceGroup("Kênh", GameScreen.compactChoice?1:4, GameTexts.chatScopes, null);
        }

        // Maps the channel value to its row; a value not in sizes leaves the default selection.
        for(int i = 0; i < GameTexts.sizes.length; ++i) {
            if(this.game.npc.channel == GameTexts.sizes[i]) {
                this.channelChoice.setSelectedIndex(i, true);
                break;
            }
        }

        form.append(this.nameField);
        if(!fixedChannel) {
            form.append(this.channelChoice);
        }

        form.addCommand(this.okCommand);
        form.addCommand(this.emoteCommand);
        form.addCommand(this.itemCommand);
        form.addCommand(this.backCommand);
    }

    /**
     * Appends a popup list of two blank rows with the second preselected to the current form, only
     * when compactChoice is false; it needs form to be built first.
     */
    private void addNetworkChoice() {
        if(!GameScreen.compactChoice) {
            this.networkChoice = new ChoiceGroup("", 4, new String[]{"", ""}, null);
            this.networkChoice.setSelectedIndex(1, true);
            form.append(this.networkChoice);
        }
    }

    /**
     * Shows a warning alert with a 2000 timeout over the current screen; callers return right
     * after, leaving the form's fields as typed.
     */
    private static void showError(String message) {
        Alert alert;
        (alert = new Alert("Lỗi", message, null, AlertType.WARNING)).setTimeout(2000);
        Display.getDisplay(GameScreen.midlet).setCurrent(alert);
    }

    /**
     * Rebuilds the forbidden list; used by the class initializer and needed again after clears.
     */
    public static void cinitclone() {
        forbiddenWords = new String[]{"&", "%", "|", "#", "^", "/", "κ", "@@", "\\", ":", "{", "}", " "};
    }

    /**
     * Drops the forbidden list and the shared form; cinitclone has to run before the name checks
     * are used again.
     */
    public static void clears() {
        forbiddenWords = null;
        form = null;
    }

	 static {
	        // Runs once when the class loads, so forbiddenWords is filled before any command
	        // reaches commandAction.
	        Static.regClass(18);
	        cinitclone();
	    }
}
