/*
 * Builds the game's LCDUI input forms (registration, login, password change, naming, chat, search,
 * numeric entry and a form configured through fields) and handles their commands. open(mode)
 * stores the mode, builds a new shared static form from text fields, choice groups and commands,
 * registers this object as listener and shows it. commandAction acts only on events from that form
 * and switches on the command and the stored mode. Confirm validates the fields and, on failure,
 * shows a warning alert that leaves the form up; on success it sends a request through
 * GameScreen.client or updates app and SaveSettings, then returns to the game screen. Fields and
 * commands are reused across modes, so commandAction reads whatever the last open built.
 */
package app.ui;

import java.io.ByteArrayOutputStream;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

import app.holder.ControlsHolder;
import app.holder.SettingsEvent;
import app.state.Globals;

import unnamed.Static;

public final class ScreenController implements GameConstants, CommandListener {

   /**
    * Substrings rejected in names by the checks in modes 0 and 3. cinitclone fills the list and
    * clears sets it to null, so cinitclone must have run before any name check reads its length.
    */
   private static String[] forbiddenWords;
   /**
    * Set by open before the form is built; commandAction switches on it to pick validation,
    * request and follow-up screen.
    */
   public byte mode;
   private Command confirmCmd;
   private Command backCmd;
   private Command emoteCmd;
   private Command itemCmd;
   private Command registerCmd;
   private Command quickRegisterCmd;
   /**
    * Shared by all instances. commandAction compares the event source with it, so commands from a
    * form replaced by a later open are ignored.
    */
   public static Form form;
   /**
    * Settings read only by mode 34: a title, two optional field labels sharing initialValue, extra
    * text, and codePrefix, which follows "S:1" in the request sent on confirm.
    */
   String title;
   String label1;
   String extraText;
   String codePrefix;
   String initialValue;
   String label2;
   /**
    * Reused by every mode with different meanings; accountField is the main input in most modes
    * and passwordField the second. A mode that does not rebuild a field leaves the instance from
    * an earlier open in place.
    */
   TextField accountField;
   TextField passwordField;
   TextField confirmField;
   TextField newPasswordField;
   /**
    * Holds the remember checkbox on login, the channel picker in chat and the network choice in
    * mode 13.
    */
   ChoiceGroup channelGroup;
   ChoiceGroup accountTypeGroup;
   ChoiceGroup optionGroup;
   private GameScreen app;


   public ScreenController(GameScreen app) {
      this.app = app;
   }

   /**
    * A validation failure shows an alert and returns, so the form stays current for correction.
    * Modes that succeed and break reach the shared tail, which shows the game screen and enters
    * the scene for modes 0 and 2. Modes that return early show the screen themselves or leave the
    * form up.
    */
   public final void commandAction(Command command, Displayable displayable) {
      if (displayable == form) {
         // Set only by registration and password change after every check passes; read by the tail
         // after the switch.
         boolean enterScene = false;
         int index;
         String text;
         if (command == this.confirmCmd) {
            index = 0;
            text = "";

            switch(this.mode) {
            case 0:
               // A name that contains any listed substring anywhere is rejected; for example "ab
               // cd12" fails because it contains a space.
               for(index = 0; index < forbiddenWords.length; ++index) {
                  String name = this.accountField.getString().trim();
                  String forbidden = forbiddenWords[index];
                  if(name.indexOf(forbidden) != -1) {
                     showError("Tên tài khoản vô hiệu!");
                     return;
                  }
               }

               // Lengths are measured after trim and must be 6 to 16 inclusive. The nested ifs put
               // each failure message after its success path, so "abc" as account reaches the
               // account-length alert.
               if(this.accountField.getString().trim().length() >= 6 && this.accountField.getString().trim().length() <= 16) {
                  if(this.passwordField.getString().trim().length() >= 6 && this.passwordField.getString().trim().length() <= 16) {
                     // The mismatch is reported before the character check, so two different
                     // passwords always get the mismatch message.
                     if(!this.passwordField.getString().trim().equals(this.confirmField.getString().trim())) {
                        showError("Hai lần nhập mật khẩu không giống nhau, hãy nhập lại!");
                        return;
                     }

                     String password = this.passwordField.getString().trim();
                     if(!isAlphanumeric(password, false) || !isAlphanumeric(this.confirmField.getString().trim(), false)) {
                        showError("Mật khẩu chỉ có thể là chữ hoặc số.");
                        return;
                     }

                     enterScene = true;
                     // After sendDeviceInfo the break reaches the tail, which shows the game
                     // screen and calls Scene.enter(true).
                     GameScreen.client.sendDeviceInfo();
                     break;
                  }

                  showError("Độ dài mật khẩu chỉ từ 6-16 chữ cái.");
                  return;
               }

               showError("Độ dài tài khoản chỉ từ 6-16 chữ cái.");
               return;
            case 1:
               // Login: the password must be letters or digits only, then both fields need at
               // least 2 characters; shorter input returns with no alert and the form stays.
               text = this.passwordField.getString().trim();
               if(!isAlphanumeric(text, false)) {
                  showError("Mật khẩu chỉ có thể là chữ hoặc số.");
                  return;
               }

               if(this.accountField.getString().trim().length() >= 2 && this.passwordField.getString().trim().length() >= 2) {
                  // The game screen is shown before the credentials are saved and the level
                  // request is sent.
                  GameScreen.midlet.show(this.app);
                  SaveSettings.playerName = this.accountField.getString().trim();
                  // accountId receives the password field's value; open mode 1 puts it back into
                  // the password field when the remember box was set.
                  SaveSettings.accountId = this.passwordField.getString().trim();
                  if(GameScreen.menuTexts != null && GameScreen.menuTexts.length > 0) {
                     // Stored only when open built accountTypeGroup, which happens under this same
                     // menuTexts condition.
                     SaveSettings.mode = (byte)this.accountTypeGroup.getSelectedIndex();
                  }

                  SaveSettings.pkEnabled = this.channelGroup.isSelected(0);
                  String storedAccountId;
                  // Example: a stored value "abc123" with status text "x" is sent as "abc123&x",
                  // and "abc123" is kept afterwards.
                  if(Globals.active) {
                     // Send the status suffix only for this request, then restore the stored value
                     storedAccountId = SaveSettings.accountId;
                     SaveSettings.accountId = (new StringBuffer()).append(storedAccountId).append("&").append(Globals.controls.getStatusText()).toString();
                     GameScreen.client.sendLevel(0);
                     SaveSettings.accountId = storedAccountId;
                  } else {
                     GameScreen.client.sendLevel(0);
                  }

                  // Returns instead of breaking, so the tail neither shows the screen again nor
                  // enters the scene.
                  return;
               }

               return;
            case 2:
               // Password change: text is the old password; all three values must be 6 to 16
               // characters before the other checks run.
               text = this.passwordField.getString().trim();
               String confirmPassword = this.confirmField.getString().trim();
               String newPassword = this.newPasswordField.getString().trim();
               if(text.length() >= 6 && confirmPassword.length() >= 6 && newPassword.length() >= 6 && newPassword.length() <= 16 && text.length() <= 16 && confirmPassword.length() <= 16) {
                  if(!newPassword.equals(confirmPassword)) {
                     showError("Hai lần nhập mật khẩu không giống nhau, hãy nhập lại!");
                     return;
                  }

                  // A new password equal to the old one is refused; for example old "abc123" and
                  // new "abc123" shows this alert.
                  if(newPassword.equals(text)) {
                     showError("Mật khẩu mới không thể giống mật khẩu cũ.");
                     return;
                  }

                  String currentPassword = this.passwordField.getString().trim();
                  if(!isAlphanumeric(currentPassword, false) || !isAlphanumeric(this.confirmField.getString().trim(), false) || !isAlphanumeric(this.newPasswordField.getString().trim(), false)) {
                     showError("Mật khẩu chỉ có thể là chữ hoặc số.");
                     return;
                  }

                  String account = this.accountField.getString().trim();
                  // The account may also contain underscores, unlike the passwords.
                  if(!isAlphanumeric(account, true)) {
                     showError("Tài khoản chỉ có thể là số, chữ và gạch dưới.");
                     return;
                  }

                  enterScene = true;
                  // After sendServerInfo the break leads to the tail and Scene.enter(true).
                  GameScreen.client.sendServerInfo();
                  break;
               }

               showError("Độ dài mật khẩu chỉ từ 6-16 chữ cái.");
               return;
            case 3:
               // Checks the field just typed; its value is copied into inputText once it passes.
               for(index = 0; index < forbiddenWords.length; ++index) {
                  String name = this.accountField.getString().trim();
                  String forbidden = forbiddenWords[index];
                  if(name.indexOf(forbidden) != -1) {
                     showError("Tên nhân vật không thể là ký tự đặc biệt.");
                     return;
                  }
               }

               // The checked name is kept in app.inputText before sendLoginInfo runs, and the game
               // screen is shown after sending.
               this.app.inputText = this.accountField.getString().trim();
               GameScreen.client.sendLoginInfo();
               GameScreen.midlet.show(this.app);
               return;
            case 4:
               // Chat: empty text after trim is refused.
               if(this.accountField.getString().trim().length() == 0) {
                  showError("Bạn phải nhập nội dung mới có thể gửi!");
                  return;
               }

               // In chat mode 1 the form shows no channel picker, so the mode is kept; otherwise
               // the picked index maps through sizeCodes, so index 2 gives sizeCodes[2].
               if(this.app.chatManager.mode != 1) {
                  index = this.channelGroup.getSelectedIndex();
                  this.app.chatManager.mode = GameText.sizeCodes[index];
               }

               this.app.chatManager.input = this.accountField.getString().trim();
               // send reads the mode and input set just above; the pending action is cancelled and
               // the method returns without reaching the tail.
               this.app.chatManager.send();
               this.app.cancelAction();
               GameScreen.midlet.show(this.app);
               return;
            case 5:
               // Both fields must hold 1 to 5 characters and match; for example "Lan" twice sends
               // "S:12103&Lan".
               if(this.accountField.getString().trim().length() <= 0 || this.accountField.getString().trim().length() > 5 || this.passwordField.getString().trim().length() <= 0 || this.passwordField.getString().trim().length() > 5) {
                  showError("Độ dài tên nhân vật không đúng.");
                  return;
               }

               if(!this.accountField.getString().trim().equals(this.passwordField.getString().trim())) {
                  showError("Hãy xác nhận nhập tên nhân vật tương đồng");
                  return;
               }

               GameScreen.client.send(GameScreen.client, (new StringBuffer("S:12103&")).append(this.accountField.getString().trim()).toString());
               break;
            case 6:
               GameScreen.client.sendSettings();
               break;
            case 7:
               // A binary packet with id 2106 holding the trimmed text, built, filled and flushed
               // in that order on the same stream.
               ByteArrayOutputStream packet = GameScreen.client.newPacket(2106);
               GameScreen.client.writeString(packet, this.accountField.getString().trim());
               GameScreen.client.flushPacket(packet);
               break;
            case 8:
               // Search: empty input falls through to the alert below.
               if(this.accountField.getString().trim().length() != 0) {
                  this.accountField.getString().trim();
                  GameScreen.noop();
                  String agent = "";
                  // In mode 4 the mode is reset to 0 before it is written, and "&1" is appended:
                  // name "Kai" sends "S:13470&0&Kai&1". In mode 3 the game state becomes 21 and
                  // nothing is appended.
                  if(this.app.chatManager.mode == 4) {
                     this.app.chatManager.mode = 0;
                     agent = "&1";
                     this.app.cancelAction();
                  } else if(this.app.chatManager.mode == 3) {
                     GameScreen.gameState = 21;
                  }

                  GameScreen.client.send(GameScreen.client, (new StringBuffer("S:13470&")).append(this.app.chatManager.mode).append("&").append(this.accountField.getString().trim()).append(agent).toString());
                  break;
               }

               showError("Hãy nhập tên tài khoản bạn cần tìm!");
               return;
            case 9:
               // The reply text goes into replyLines[1], the same slot open mode 9 used to fill
               // the field, then game state 36 is set.
               this.app.replyLines[1] = this.confirmField.getString().trim();
               GameScreen.setGameState(36);
               break;
            case 10:
               // Accepts 1 to 6 characters, matching the field's maximum of 6; anything else
               // returns silently with the form still up.
               if(this.accountField.getString().trim().length() > 0 && this.accountField.getString().trim().length() <= 6) {
                  GameScreen.client.sendChat(this.accountField.getString().trim());
                  break;
               }

               return;
            case 11:
               if(this.accountField.getString().trim().length() == 0) {
                  showError("Hãy nhập nội dung công cáo!");
                  return;
               }

               GameScreen.client.sendText(this.accountField.getString().trim());
               break;
            case 12:
               // Empty model text returns silently. Otherwise the request is "S:19004&1&", the
               // draft, then the model and the problem text joined by "&".
               if(this.accountField.getString().trim().length() <= 0) {
                  return;
               }

               GameScreen.client.send(GameScreen.client, (new StringBuffer("S:19004&1&")).append(this.app.chatManager.draft).append("&").append(this.accountField.getString().trim()).append("&").append(this.passwordField.getString().trim()).toString());
               break;
            case 13:
               // Index 2 starts the network test; indexes 0 and 1 set that mode and save the
               // configuration.
               if(this.channelGroup.getSelectedIndex() == 2) {
                  GameScreen.client.startNetworkTest();
               } else {
                  GameScreen.client.setMode(this.channelGroup.getSelectedIndex());
                  SaveSettings.saveConfig();
               }
               break;
            case 17:
               // The request carries app.requestArg and the new name, for example arg 5 and "Mo"
               // gives "S:14502&5&Mo".
               GameScreen.client.send(GameScreen.client, (new StringBuffer("S:14502&")).append(this.app.requestArg).append("&").append(this.accountField.getString().trim()).toString());
               break;
            case 18:
               if (this.accountField.getString().trim().length() == 0) {
                  showError("Bạn phải nhập nội dung mới có thể gửi!");
                  return;
               } else {
                  // The chat mode is forced to 3 here rather than taken from a channel picker as
                  // in mode 4.
                  this.app.chatManager.mode = 3;
                  this.app.chatManager.input = this.accountField.getString().trim();
                  this.app.chatManager.send();
                  this.app.cancelAction();
                  GameScreen.midlet.show(this.app);
               }
               break;
            case 19:
               // Stores the value in replyLines[0], which open mode 19 used as the field's initial
               // text.
               this.app.replyLines[0] = this.passwordField.getString().trim();
               break;
            case 20:
               // Unlike the other modes the text is stored without trim.
               GameScreen.instance.dialogTitle = this.accountField.getString();
               break;
            case 31:
               index = 0;

               try {
                  // Empty or non-numeric text throws NumberFormatException and gets the alert. A
                  // parsed value is clamped to 0..inputMax: with inputMax 50, "80" becomes 50 and
                  // "-3" becomes 0.
                  index = Integer.parseInt(this.accountField.getString().trim());
               } catch (Exception ex) {
                  showError(new StringBuffer("Nhập ký tự").append(this.accountField.getString().trim()).append("không hợp pháp").toString());
                  return;
               }

               if(index > this.app.inputMax) {
                  index = this.app.inputMax;
               }

               if(index < 0) {
                  index = 0;
               }

               this.app.inputValue = index;
               break;
            case 34:
               // Example: codePrefix "7" and input "ab" gives "S:17&ab"; a second field adds "&"
               // plus its value. passwordField is null unless mode 34 built it because label2 is
               // set.
               String param = (new StringBuffer("S:1")).append(this.codePrefix).append("&").append(this.accountField.getString().trim()).toString();
               if(this.passwordField != null) {
                  param = (new StringBuffer()).append(param).append("&").append(this.passwordField.getString().trim()).toString();
               }

               // Sends, shows the game screen, cancels the pending action and returns, so the tail
               // is skipped.
               GameScreen.client.send(GameScreen.client, param);
               GameScreen.midlet.show(this.app);
               this.app.cancelAction();
               return;
            default:
               break;
            }

            // Shared tail for modes that break; enterScene is true only for the registration and
            // password-change paths.
            GameScreen.midlet.show(this.app);
            if(enterScene) {
               Scene.enter(true);
            }
         } else if(command == this.backCmd) {
            // Back: the chat flag is cleared for every mode before the per-mode handling.
            GameScreen.chatOpen = false;
            switch(this.mode) {
            case 0:
               this.app.setState(1);
               break;
            case 1:
            default:
               // Login and any mode without its own case leave the scene and clear the waiting
               // flag.
               Scene.leave();
               GameScreen.waiting = false;
               break;
            case 3:
               // Same check of the typed name as on confirm; an invalid name blocks leaving and
               // keeps the form up.
               for(index = 0; index < forbiddenWords.length; ++index) {
                  text = this.accountField.getString().trim();
                  String forbidden = forbiddenWords[index];
                  if(text.indexOf(forbidden) != -1) {
                     showError("Nhập tên nhân vật có hiệu quả.");
                     return;
                  }
               }

               // The checked name is kept in app.inputText even on back.
               this.app.inputText = this.accountField.getString().trim();
               break;
            case 4:
               // Chat back clears the placeholder list and cancels the pending action.
               GameScreen.placeholders.removeAllElements();
               this.app.cancelAction();
               break;
            case 5:
               this.app.setState(4);
               break;
            case 8:
               this.app.setState(4);
               // Search back returns to state 4; in chat mode 4 it also cancels and sends
               // "S:12911".
               if(this.app.chatManager.mode == 4) {
                  this.app.cancelAction();
                  GameScreen.client.send(GameScreen.client, "S:12911");
               }
               break;
            case 10:
               this.app.cancelAction();
               break;
            case 19:
               // Complaint back sends "S:12202&1", then falls through to show the game screen.
               GameScreen.client.send(GameScreen.client, "S:12202&1");
            }

            GameScreen.midlet.show(this.app);
         } else {
            if(command == this.registerCmd) {
               // From the login form this opens the registration form; in any other mode it sends
               // "S:15932&1", keeps the typed text as chat input and shows the game screen.
               if(this.mode != 1) {
                  GameScreen.client.send(GameScreen.client, "S:15932&1");
                  this.app.chatManager.input = this.accountField.getString().trim();
                  GameScreen.midlet.show(this.app);
                  return;
               }

               this.app.openScreen((byte)0);
               return;
            }

            // Sets state 1, shows the game screen, then asks the client for a device login.
            if(command == this.quickRegisterCmd) {
               this.app.setState(1);
               GameScreen.midlet.show(this.app);
               GameScreen.client.sendDeviceLogin();
               return;
            }

            // The same command serves three forms: on login it opens the password-change form, in
            // chat it keeps the text and sets state 22, and on reply it keeps the reply line and
            // sets state 22. Other modes only show the game screen.
            if(command == this.emoteCmd) {
               switch(this.mode) {
               case 0:
               case 2:
               case 3:
               case 5:
               case 6:
               case 7:
               case 8:
               default:
                  break;
               case 1:
                  this.app.openScreen((byte)2);
                  return;
               case 4:
                  this.app.chatManager.input = this.accountField.getString().trim();
                  this.app.setState(22);
                  break;
               case 9:
                  this.app.replyLines[1] = this.confirmField.getString().trim();
                  this.app.setState(22);
               }

               GameScreen.midlet.show(this.app);
               return;
            }

            // Sends "S:12210", keeps the typed chat text, enters the scene without the flag used
            // on confirm, then shows the game screen.
            if(command == this.itemCmd) {
               GameScreen.client.send(GameScreen.client, "S:12210");
               this.app.chatManager.input = this.accountField.getString().trim();
               Scene.enter(false);
               GameScreen.midlet.show(this.app);
            }
         }
      }

   }


   /**
    * Accepts only ASCII a-z, A-Z and 0-9, plus '_' when allowUnderscore is true; "ab_1" passes
    * with underscore allowed and fails without. An empty string returns true, so callers check
    * length separately, and any non-ASCII letter fails.
    */
   private static boolean isAlphanumeric(String text, boolean allowUnderscore) {
      for(int idx = 0; idx < text.length(); ++idx) {
         char ch = text.charAt(idx);
         if(allowUnderscore) {
            if((ch < 97 || ch > 122) && (ch < 65 || ch > 90) && (ch < 48 || ch > 57) && ch != 95) {
               return false;
            }
         } else if((ch < 97 || ch > 122) && (ch < 65 || ch > 90) && (ch < 48 || ch > 57)) {
            return false;
         }
      }

      return true;
   }

   /**
    * Sets mode first so commandAction reads the matching value. Each case replaces the static form
    * and builds only the fields it uses. A mode with no case builds nothing, and the existing form
    * is registered and shown again.
    */
   public final void open(byte mode) {
      this.mode = mode;
      ScreenController self = this;
      switch (mode) {
         case 0: // Register form
            form = new Form(GameText.registerTexts[0]);
            form.append(GameText.registerTexts[1]);
            self.confirmCmd = new Command("Xác nhận", Command.OK, 0);
            self.backCmd = new Command("Quay lại", Command.CANCEL, 1);
            // The maximum of 16 characters per field matches the 6 to 16 length rule checked on
            // confirm.
            self.accountField = new TextField(GameText.registerTexts[2], "", 16, TextField.ANY);
            self.passwordField = new TextField(GameText.registerTexts[3], "", 16, TextField.ANY);
            self.confirmField = new TextField(GameText.registerTexts[4], "", 16, TextField.ANY);
            form.append(self.accountField);
            form.append(self.passwordField);
            form.append(self.confirmField);
            self.addOptionGroup();
            form.addCommand(self.confirmCmd);
            form.addCommand(self.backCmd);
            break;

         case 1: // Login form
            form = new Form("Đăng nhập");
            self.confirmCmd = new Command("Đăng nhập", Command.OK, 0);
            // The quick-register command is created and later added under the same Globals.ready
            // condition.
            if (Globals.ready) {
               self.quickRegisterCmd = new Command("快速注册", Command.CANCEL, 1);
            }

            self.registerCmd = new Command("Đăng ký", Command.CANCEL, 1);
            self.emoteCmd = new Command("Sửa mật khẩu", Command.CANCEL, 1);
            self.backCmd = new Command("Quay lại", Command.CANCEL, 1);
            // The account is prefilled with the saved name; the password is prefilled only when
            // the remember flag was saved as true.
            self.accountField = new TextField("Tài khoản:", SaveSettings.playerName, 16, TextField.ANY);
            String initialAccountId = "";
            if (SaveSettings.pkEnabled) {
               initialAccountId = SaveSettings.accountId;
            }
            self.passwordField = new TextField("Mật khẩu:", initialAccountId, 16, TextField.ANY);

            if (GameScreen.menuTexts != null && GameScreen.menuTexts.length > 0) {
               self.accountTypeGroup = new ChoiceGroup("Loại tài khoản", ChoiceGroup.EXCLUSIVE, GameScreen.menuTexts, null);
            }

            self.channelGroup = new ChoiceGroup("", ChoiceGroup.MULTIPLE);

            form.append(self.accountField);
            form.append(self.passwordField);

            if (GameScreen.menuTexts != null && GameScreen.menuTexts.length > 0) {
               // The saved account type is used only if it indexes the list, else 0; with two
               // entries a saved value of 3 selects 0.
               int selectedIndex = (SaveSettings.mode < GameScreen.menuTexts.length) ? SaveSettings.mode : 0;
               self.accountTypeGroup.setSelectedIndex(selectedIndex, true);
               form.append(self.accountTypeGroup);
            }

            self.channelGroup.append("Nhớ mật khẩu", null);
            // Item 0 of the multiple-choice group is the remember box, read back on confirm with
            // isSelected(0).
            self.channelGroup.setSelectedIndex(0, SaveSettings.pkEnabled);
            form.append(self.channelGroup);
            self.addOptionGroup();

            form.addCommand(self.confirmCmd);
            if (Globals.ready) {
               form.addCommand(self.quickRegisterCmd);
            }
            form.addCommand(self.registerCmd);
            form.addCommand(self.emoteCmd);
            form.addCommand(self.backCmd);
            break;

         case 2: // Change password form
            form = new Form(GameText.passwordFormLabels[0]);
            self.confirmCmd = new Command("Xác nhận", Command.OK, 0);
            self.backCmd = new Command("Quay lại", Command.CANCEL, 1);
            self.accountField = new TextField(GameText.passwordFormLabels[1], SaveSettings.playerName, 16, TextField.ANY);
            // The three password fields use the PASSWORD constraint; passwordField holds the old
            // password and confirmField the repeat of the new one.
            self.passwordField = new TextField(GameText.passwordFormLabels[2], "", 16, TextField.PASSWORD);
            self.newPasswordField = new TextField(GameText.passwordFormLabels[3], "", 16, TextField.PASSWORD);
            self.confirmField = new TextField(GameText.passwordFormLabels[4], "", 16, TextField.PASSWORD);
            form.append(self.accountField);
            form.append(self.passwordField);
            form.append(self.newPasswordField);
            form.append(self.confirmField);
            form.addCommand(self.confirmCmd);
            form.addCommand(self.backCmd);
            break;

         case 3: // Character creation form
            form = new Form("Tạo tên nhân vật:");
            SettingsEvent controls = ControlsHolder.event;
            // Limited to 7 characters; confirm checks only the forbidden substrings, not the
            // length.
            self.accountField = new TextField("", "", 7, TextField.ANY);
            self.confirmCmd = new Command("Tạo mới", Command.OK, 0);
            self.backCmd = new Command("Xác nhận", Command.CANCEL, 1);
            form.append(self.accountField);
            form.append("Chỉ dùng sỗ, tiếng anh, tiếng trung, ký tự, độ dài 1-7");
            form.addCommand(self.confirmCmd);
            form.addCommand(self.backCmd);
            break;

         case 4: // Chat form
            self.showChatForm();
            break;

         case 5: // Character name confirmation
            form = new Form(GameText.renameTexts[0]);
            // Both fields allow 5 characters, matching the 1 to 5 rule checked on confirm.
            self.accountField = new TextField(GameText.renameTexts[1], "", 5, TextField.ANY);
            self.passwordField = new TextField(GameText.renameTexts[2], "", 5, TextField.ANY);
            self.confirmCmd = new Command("Xác nhận", Command.OK, 0);
            self.backCmd = new Command("Quay lại", Command.CANCEL, 1);
            form.append(self.accountField);
            form.append(self.passwordField);
            form.append(GameText.renameTexts[3]);
            form.addCommand(self.confirmCmd);
            form.addCommand(self.backCmd);
            break;

         case 8: // Find character form
            // Title and prompt depend on the chat manager's mode; each field allows 8 characters.
            switch (self.app.chatManager.mode) {
               case 0:
               case 4:
                  form = new Form("Tìm người chơi");
                  self.accountField = new TextField("Nhập tên người chơi:", "", 8, TextField.ANY);
                  break;
               case 1:
                  form = new Form("Thêm bạn");
                  self.accountField = new TextField("Nhập tên người muốn thêm:", "", 8, TextField.ANY);
                  break;
               case 2:
                  form = new Form("Thêm danh sách đen");
                  self.accountField = new TextField("Nhập tên thêm vào danh sách đen:", "", 8, TextField.ANY);
                  break;
               case 3:
                  form = new Form("Mời vào hội");
                  self.accountField = new TextField("Hãy nhập tên nhân vật bạn muốn mời vào hội:", "", 8, TextField.ANY);
                  break;
               case 20:
                  form = new Form("Tìm công hội");
                  self.accountField = new TextField("Hãy nhập tên công hội:", "", 8, TextField.ANY);
                  break;
            }
            self.confirmCmd = new Command("Xác nhận", Command.OK, 0);
            self.backCmd = new Command("Quay lại", Command.CANCEL, 1);
            form.append(self.accountField);
            form.addCommand(self.confirmCmd);
            form.addCommand(self.backCmd);
            break;

         case 9: // Reply form
            form = new Form(GameText.mailLabels[10]);
            // The reply field is prefilled from replyLines[1], which confirm and the emote command
            // write back.
            self.confirmField = new TextField(GameText.mailLabels[5], self.app.replyLines[1], 60, TextField.ANY);
            self.confirmCmd = new Command("Xác nhận", Command.OK, 0);
            self.emoteCmd = new Command("Nhập biểu cảm", Command.CANCEL, 1);
            self.backCmd = new Command("Quay lại", Command.CANCEL, 1);
            form.append(self.confirmField);
            form.addCommand(self.confirmCmd);
            form.addCommand(self.emoteCmd);
            form.addCommand(self.backCmd);
            break;

         case 10: // Create team form
            form = new Form("Nhập tên công hội muốn thành lập:");
            self.accountField = new TextField("", "", 6, TextField.ANY);
            self.confirmCmd = new Command("Xác nhận", Command.OK, 0);
            self.backCmd = new Command("Quay lại", Command.CANCEL, 1);
            form.append(self.accountField);
            form.append("Thuyết minh giới hạn tên: Tên công hội độ dài bắt buộc nhỏ hơn 6 ký tự và không được dùng từ mẫn cảm.");
            form.addCommand(self.confirmCmd);
            form.addCommand(self.backCmd);
            break;

         case 11: // Announcement form
            form = new Form("Hãy nhập nội dung công cáo!");
            self.accountField = new TextField("", "", 50, TextField.ANY);
            self.confirmCmd = new Command("Xác nhận", Command.OK, 0);
            self.backCmd = new Command("Quay lại", Command.CANCEL, 1);
            form.append(self.accountField);
            form.append("Nội dung chi tiết");
            form.addCommand(self.confirmCmd);
            form.addCommand(self.backCmd);
            break;

         case 12: // Phone form
            form = new Form(self.app.chatManager.draft);
            self.confirmCmd = new Command("Xác nhận", Command.OK, 0);
            self.backCmd = new Command("Quay lại", Command.CANCEL, 1);
            self.accountField = new TextField("Nhập loại máy di động:", "", 15, TextField.ANY);
            self.passwordField = new TextField("Nhập nội dung vấn đề:", "", 50, TextField.ANY);
            form.append(self.accountField);
            form.append(self.passwordField);
            form.addCommand(self.confirmCmd);
            form.addCommand(self.backCmd);
            break;

         case 13: // Network settings form
            form = new Form("");
            self.confirmCmd = new Command("Xác nhận", Command.OK, 0);
            self.backCmd = new Command("Quay lại", Command.CANCEL, 1);
            // Compact mode uses an exclusive list, otherwise a popup, as in the chat channel
            // picker.
            int layout = GameScreen.compactMode ? ChoiceGroup.EXCLUSIVE : ChoiceGroup.POPUP;
            self.channelGroup = new ChoiceGroup("Thiết lập mạng", layout, GameText.autoCheckOptions, null);
            // Preselects item 1 when the client's mode is positive, else item 0.
            self.channelGroup.setSelectedIndex(GameScreen.client.getMode() > 0 ? 1 : 0, true);
            form.append(self.channelGroup);
            form.addCommand(self.confirmCmd);
            form.addCommand(self.backCmd);
            break;

         case 17: // Spirit name change form
            form = new Form("Đổi tên vệ thần:");
            self.accountField = new TextField("", "", 6, TextField.ANY);
            self.confirmCmd = new Command("Xác nhận", Command.OK, 0);
            self.backCmd = new Command("Quay lại", Command.CANCEL, 1);
            form.append(self.accountField);
            form.addCommand(self.confirmCmd);
            form.addCommand(self.backCmd);
            break;

         case 18:
            form = new Form("Nhập nội dung chat");
            self.app.chatManager.input = "Chào mọi người, [" + GameScreen.player.name + "] lần đầu tham gia, xin được giúp đỡ!";
            // The text is cut to 100 characters because the TextField constructor rejects initial
            // text longer than its maximum size.
            self.accountField = new TextField("Nội dung (ít hơn100chữ)", self.app.chatManager.input.length() > 100 ? self.app.chatManager.input.substring(0, 100) : self.app.chatManager.input, 100, TextField.ANY);
            self.confirmCmd = new Command("Gửi", Command.OK, 0);
            form.append(self.accountField);
            form.addCommand(self.confirmCmd);
            break;
         case 19: // Complain form
            form = new Form(GameText.mailLabels[10]);
            // A 10-character field prefilled from replyLines[0], where confirm stores the value.
            self.passwordField = new TextField(GameText.mailLabels[3], self.app.replyLines[0], 10, TextField.ANY);
            self.confirmCmd = new Command("Xác nhận", Command.OK, 0);
            self.backCmd = new Command(GameText.mailLabels[9], Command.CANCEL, 1);
            form.append(self.passwordField);
            form.addCommand(self.confirmCmd);
            form.addCommand(self.backCmd);
            break;

         case 20: // Enter name form
            form = new Form("输入名称");
            self.accountField = new TextField("", "", 10, TextField.ANY);
            self.confirmCmd = new Command("Xác nhận", Command.OK, 0);
            self.backCmd = new Command("Quay lại", Command.CANCEL, 1);
            form.append(self.accountField);
            form.addCommand(self.confirmCmd);
            form.addCommand(self.backCmd);
            break;

         case 31: // Quantity input form
            // The header shows the upper limit; the NUMERIC field holds up to 16 characters, and
            // with hint null no extra item is appended.
            String header = new StringBuffer("Hãy nhập nhỏ hơn").append(app.inputMax).append("số").toString();
            String label = "";
            String hint = null;
            int maxSize = 16;
            int flags = TextField.NUMERIC;
            String initialText = "";
            form = new Form(header);
            self.accountField = new TextField(label, initialText, maxSize, flags);
            form.append(self.accountField);
            if (hint != null && !hint.equals("")) {
               form.append(hint);
            }
            self.confirmCmd = new Command("Xác nhận", Command.OK, 0);
            self.backCmd = new Command("Quay lại", Command.CANCEL, 1);
            form.addCommand(self.confirmCmd);
            form.addCommand(self.backCmd);
            break;

         case 34: // Generic form (from preset fields)
            // accountField is rebuilt only when label1 is set. passwordField is reset to null
            // first so confirm adds a second value only when label2 built one; both start from
            // initialValue and allow 20 characters.
            form = new Form(self.title);
            if (self.label1 != null && !self.label1.equals("")) {
               self.accountField = new TextField(self.label1, self.initialValue, 20, TextField.ANY);
               form.append(self.accountField);
            }
            self.passwordField = null;
            if (self.label2 != null && !self.label2.equals("")) {
               self.passwordField = new TextField(self.label2, self.initialValue, 20, TextField.ANY);
               form.append(self.passwordField);
            }
            if (self.extraText != null && !self.extraText.equals("")) {
               form.append(self.extraText);
            }
            self.confirmCmd = new Command("Xác nhận", Command.OK, 0);
            self.backCmd = new Command("Quay lại", Command.CANCEL, 1);
            form.addCommand(self.confirmCmd);
            form.addCommand(self.backCmd);
            break;

         default:
            break;
      }

      // Registering this object before showing makes commandAction receive the form's commands.
      form.setCommandListener(this);
      GameScreen.midlet.show(form);
   }

   /**
    * A chat mode of 0 or less becomes 3. Mode 1 builds no channel picker and keeps the earlier
    * channelGroup. The loop selects the channel whose code in sizeCodes equals the mode; with no
    * match the group's default selection stays. The text is cut to 100 characters to fit the
    * field.
    */
   private void showChatForm() {
      if (this.app.chatManager.mode <= 0) {
         this.app.chatManager.mode = 3;
      }

      GameScreen.chatOpen = true;
      boolean useExistingName = false;
      if (this.app.chatManager.mode == 1) {
         useExistingName = true;
      }

      form = new Form("Nhập nội dung chat");
      String defaultText = this.app.chatManager.input.length() > 100 ? this.app.chatManager.input.substring(0, 100) : this.app.chatManager.input;
      this.accountField = new TextField("Nội dung (ít hơn100chữ)", defaultText, 100, TextField.ANY);
      this.confirmCmd = new Command("Gửi", Command.OK, 0);
      this.emoteCmd = new Command("Nhập biểu cảm", Command.CANCEL, 1);
      this.itemCmd = new Command("Nhập vật phẩm", Command.CANCEL, 1);
      this.backCmd = new Command("Quay lại", Command.CANCEL, 1);

      if (!useExistingName) {
         int layout = GameScreen.compactMode ? ChoiceGroup.EXCLUSIVE : ChoiceGroup.POPUP;
         this.channelGroup = new ChoiceGroup("Kênh", layout, GameText.scopeNames, null);
      }

      for (int i = 0; i < GameText.sizeCodes.length; ++i) {
         if (this.app.chatManager.mode == GameText.sizeCodes[i]) {
            this.channelGroup.setSelectedIndex(i, true);
            break;
         }
      }

      form.append(this.accountField);
      if (!useExistingName) {
         form.append(this.channelGroup);
      }
      form.addCommand(this.confirmCmd);
      form.addCommand(this.emoteCmd);
      form.addCommand(this.itemCmd);
      form.addCommand(this.backCmd);
   }

   /**
    * Adds a popup with two empty entries and the second selected, only outside compact mode;
    * nothing in this class reads its selection.
    */
   private void addOptionGroup() {
      if (!GameScreen.compactMode) {
         this.optionGroup = new ChoiceGroup("", ChoiceGroup.POPUP, new String[]{"", ""}, null);
         this.optionGroup.setSelectedIndex(1, true);
         form.append(this.optionGroup);
      }
   }


   /**
    * Shows a warning alert for 2000 ms; Display.setCurrent with an Alert returns to the current
    * form afterwards, so the user can correct the input.
    */
   private static void showError(String message) {
      Alert alert = new Alert("Lỗi", message, null, AlertType.WARNING);
      alert.setTimeout(2000);
      Display.getDisplay(GameScreen.midlet).setCurrent(alert);
   }

   /**
    * Fills the forbidden list; called from the static initializer and available to refill it after
    * clears.
    */
   public static void cinitclone() {
      forbiddenWords = new String[] { "&", "%", "|", "#", "^", "/", "κ", "@@", "\\", ":", "{", "}", " " };
   }

   /**
    * Releases the forbidden list and the shared form.
    */
   public static void clears() {
      forbiddenWords = null;
      form = null;
   }

   static {
      // Passes 18 to Static.regClass, then fills the forbidden list when the class is loaded.
      Static.regClass(18);
      cinitclone();
   }
}
