/*
 * Models one server-described menu, dialog or list screen, using the inherited item fields
 * `quality` for the view kind, `extra` for the screen's own command and `name`/`description` for
 * its text. `show` prepares wrapped text for the current quality, `applyView` hands the screen to
 * the matching painter view, and `drawMenu` sets placement or soft keys. `handleKey` routes key
 * codes by quality into navigation or into `executeCommand`, which interprets "<type>:<payload>"
 * strings as a local jump, a local action, a re-run of the focused item, a URL or a server send. A
 * submenu built by `buildVisibleItems` and driven by `handleListKey` shares the static
 * `focusedItem` and `inSubmenu` with every instance.
 */
package game.ui;

import b.Static;

import java.util.Vector;

public final class MenuScreen extends ItemInfo
		implements ProfessionData, Markers {

	/**
	 * Action entries whose `extra` holds command strings; the first entry's description sets the
	 * soft-key label and the starting `lineWidth`.
	 */
	public Vector items = new Vector();
	/**
	 * Besides scrolling, this indexes `nearbyPlayers` for several L commands and for "F:0", so it
	 * must stay below that list's size there.
	 */
	public byte scrollOffset;
	public byte mode = 0;
	/**
	 * The subset of `items` shown in the open submenu, rebuilt by `buildVisibleItems` and cleared
	 * by `reset`.
	 */
	public Vector visibleItems = new Vector();
	public Vector nearbyPlayers = new Vector();
	/**
	 * Static, so a row focused on one screen stays focused for any other instance until `reset` or
	 * `clears`; its `count` bits filter the submenu and its `extra` is appended to S commands.
	 */
	public static ItemInfo focusedItem;
	/**
	 * When -1, a submenu choice is sent straight to the session instead of going through
	 * `executeCommand`.
	 */
	private int pickIndex;
	public static boolean inSubmenu;
	String[] bodyLines;
	/**
	 * Run for key code 2048, and also embedded in the S:14100 request built for quality 26.
	 */
	String leftCommand;
	String rightCommand;
	public String[] subLines;
	public short lineWidth;
	public Menu parentScreen;
	public String chatPrefix = null;
	/**
	 * Set to -1 before soft-key and back commands, so the S branch of `executeCommand` skips
	 * picking an item.
	 */
	public byte selectedIndex;
	public byte columnCount;
	public byte listOffset;
	public byte rowCount;
	int lineIndex;
	static {
		Static.regClass(11);
		cinitclone();
	}

	public MenuScreen(byte profession,
			String selectedLabel, String errorLabel) {
		// Only profession and the two labels are taken; the other inherited fields start as null
		// or zero.
		super(profession, null, selectedLabel, errorLabel, 0, 0, 0, 0);
	}

	/**
	 * The checks run in order: the list-title case with an empty player list in a submenu wins,
	 * then popup or no items, then an open submenu, and only then the soft-key labels.
	 */
	public final void drawMenu() {
		if ((name.trim().startsWith("Bạn") || name.trim().startsWith("Danh sách đen")) && nearbyPlayers.size() == 0 && inSubmenu)
			GameScreen.painter.placeMenu(this, 0, GameScreen.screenHeight - GameScreen.lineHeight);
		else if (GameScreen.popupActive || items.size() <= 0)
			GameScreen.painter.setSoftKeys(null, "Quay lại");
		else if (inSubmenu) {
			// The menu is placed so its bottom meets the screen bottom: 320 high, 3 visible items
			// and line height 14 give y = 320 - 3*16 = 272.
			GameScreen.menuScroll = 0;
			GameScreen.painter.placeMenu(this, 0, GameScreen.screenHeight
					- visibleItems.size()
					* (GameScreen.lineHeight + 2));
		} else if (items.size() > 0) {
			ItemInfo first = (ItemInfo) items
					.elementAt(0);
			String menuLabel = first.description;
			// A single entry uses its own description as the left soft-key label; several entries
			// share a generic label.
			if (items.size() == 1)
				menuLabel = menuLabel;
			else
				menuLabel = "Menu";
			GameScreen.painter.setSoftKeys(menuLabel, "Quay lại");
		} else
			GameScreen.painter.setSoftKeys("Xác nhận", "Quay lại");
	}

	/**
	 * Pulls a display name out of a row's text by trying fixed patterns in order, and the first
	 * one that matches decides the result; text matching none is returned whole.
	 */
	private String extractLabel(String rawPart) {
		if (rawPart.indexOf("/n") != -1)
			return rawPart.substring(0, rawPart.indexOf("/n"));
		if (rawPart.indexOf("[Mật]") != -1
				&& rawPart.indexOf("Nói với bạn:") != -1)
			return rawPart.substring(rawPart
					.indexOf(']') + 1, rawPart.indexOf("Nói với bạn:"));
		if (rawPart.indexOf("[Mật]Bạn với") != -1
				&& rawPart.indexOf("nói: ") != -1)
			return rawPart.substring(rawPart.indexOf("với") + "với".length(), rawPart.indexOf("nói: ")).trim();
		else if (rawPart.indexOf(']') != -1
				&& rawPart.indexOf('：') > 4)
			return rawPart.substring(rawPart.indexOf(']') + 1, rawPart
					.indexOf("："));
		else if (rawPart.indexOf('&') != -1 && subLines != null) {
			// The column to return is the index of the last `subLines` header that equals any
			// entry of `GameTexts.columnHeaders`, because `break` leaves only the inner loop; it
			// stays 0 if none match.
			int targetColumn = 0;
			for (int i = 0; i < subLines.length; i++)
				for (int j = 0; j < GameTexts.columnHeaders.length; j++)
					if (subLines[i].equals(GameTexts.columnHeaders[j])) {
						targetColumn = i;
						break;
					}
			int end = rawPart.indexOf('&');
			int column = 0;
			int start = 0;
			String colText;
			// `start` sits on the previous '&', hence the +1 on later columns: for "a&b&c" with
			// target 1, the second pass returns "b".
			for (; end != -1; end = rawPart.indexOf('&', end + 1)) {
				if (column == targetColumn) {
					// Column 0 has no leading separator, so it is cut from index 0 directly.
					if (targetColumn == 0)
						return rawPart.substring(start, end);
					colText = rawPart.substring(start + 1, end);
					int pipeIndex = colText.indexOf('|');
					// A '|' marker is dropped together with the two characters after it.
					if (pipeIndex != -1)
						colText = colText.substring(pipeIndex + 3);
					return colText;
				}
				start = end;
				column++;
			}
			// The final column has no closing '&', so it runs to the end of the text.
			if (column == targetColumn)
				return rawPart.substring(start + 1);
		}
		if (rawPart.indexOf(']') != -1
				&& rawPart.indexOf('(') != -1)
			return rawPart.substring(rawPart.indexOf(']') + 1, rawPart
					.indexOf("("));
		else if (rawPart.indexOf('(') != -1)
			return rawPart.substring(0, rawPart.indexOf("("));
		else if (rawPart.indexOf('|') != -1)
			return rawPart.substring(rawPart.indexOf('|') + 3,
					rawPart.length() - 3);
		else
			return rawPart;
	}

	/**
	 * Fills `visibleItems` from `items`, resets the selection and sizes the menu to the widest
	 * label plus two characters of padding: a description of 8 characters at char width 6 gives
	 * 60.
	 */
	private void buildVisibleItems(int itemIndex) {
		pickIndex = itemIndex;
		selectedIndex = 0;
		ItemInfo item;
		visibleItems.removeAllElements();
		GameScreen.popupActive = false;
		lineWidth = (short) ((((ItemInfo) items
				.elementAt(0)).description.length() + 2) * GameScreen.charWidth);
		for (int i = 0; i < items.size(); i++) {
			// Filtering applies only when an item is focused and `itemIndex` is not -1; otherwise
			// every item is shown.
			item = (ItemInfo) items.elementAt(i);
			// each bit of the focused item's count enables the item at that position
			if (focusedItem != null && itemIndex != -1
					&& (focusedItem.count & 1 << i) <= 0)
				continue;
			visibleItems.addElement(item);
			if ((item.description.length() + 2) * GameScreen.charWidth > lineWidth)
				lineWidth = (short) ((item.description.length() + 2) * GameScreen.charWidth);
		}
		// From here on, keys go to `handleListKey` until a choice or back clears the flag.
		inSubmenu = true;
	}

	/**
	 * Records the owning screen, clears selection state through `reset(true)`, then wraps the text
	 * each quality's view expects.
	 */
	public final void show(Menu screen) {
		UiPainter.cursorY = 0;
		parentScreen = screen;
		int menuWidth = GameScreen.screenWidth - UiPainter.panelWidth;
		reset(true);
		switch (quality) {
		// Dialog kinds take the list offset from `ColorMapper.targetId`, substitute "(N)" with the
		// player's name and wrap into `bodyLines`, with a width capped at 370 on screens at least
		// 400 wide.
		case 1:
		case 18:
		case 22:
			listOffset = (byte) ColorMapper.targetId;
			menuWidth -= UiPainter.panelHeight;
			description = TextUtil.replaceAll(
					description, "(N)",
					GameScreen.player.name);
			GameScreen.choiceActive = false;
			GameScreen.inputActive = false;
			if (GameScreen.screenWidth >= 400)
				menuWidth = 370;
			bodyLines = TextUtil.wrapLines(
					description, menuWidth);
			break;
		case 2:
			subLines = TextUtil.wrapLines(description, menuWidth);
			break;
		case 16:
			// Falls through into case 3, which keeps its text unwrapped.
			GameScreen.tableUpdated = false;
		case 3:
			break;
		case 19:
		case 26:
			// Player-list kinds keep the wrapped name and description separately, and key handling
			// later counts `subLines` as rows.
			bodyLines = TextUtil.wrapLines(name, menuWidth);
			subLines = TextUtil.wrapLines(
					description, menuWidth);
			break;
		case 8:
			break;
		case 4:
		case 5:
		case 6:
		case 7:
		case 9:
		case 10:
		case 11:
		case 12:
		case 13:
		case 14:
		case 15:
		case 17:
		case 20:
		default:
			break;
		}
	}

	public final void setBodyLines(String[] lines) {
		bodyLines = lines;
	}

	public final void setSubLines(String[] lines) {
		subLines = lines;
	}

	/**
	 * Soft keys 2048 and 4096 run the left and right commands first. An active choice prompt takes
	 * any other key next, and only then does the key reach the branch for the screen's quality.
	 */
	public final void handleKey(GameConnection connection, int keyCode) {
		switch (keyCode) {
		case 2048:
			if (leftCommand != null && !leftCommand.equals("")) {
				selectedIndex = -1;
				executeCommand(connection, leftCommand);
			}
			break;
		case 4096:
			if (rightCommand != null && !rightCommand.equals("")) {
				selectedIndex = -1;
				executeCommand(connection, rightCommand);
			}
			break;
		default:
			// A positive choice sends "S:1<pendingCode>&<payload>&<choice>", so code "234",
			// payload "x" and choice 2 give "S:1234&x&2"; zero cancels the prompt, and a negative
			// choice leaves it open.
			if (GameScreen.choiceActive && GameScreen.inputActive) {
				int choice = parentScreen.state.choiceForKey(keyCode);
				if (choice > 0) {
					GameScreen.choiceActive = false;
					GameScreen.inputActive = false;
					connection.dispatch(connection, 
							new StringBuffer("S:1")
									.append(parentScreen.state.pendingCode)
									.append("&")
									.append(parentScreen.state.pendingPayload)
									.append("&").append(choice).toString());
				} else if (choice == 0) {
					GameScreen.choiceActive = false;
					GameScreen.inputActive = false;
				}
				break;
			}
			switch (quality) {
			case 1:
			case 18:
			case 22:
				switch (keyCode) {
				case 8192:
					// Up wraps to the last item: with 3 items, moving up from 0 gives 2.
					if (items.size() > 0 && --selectedIndex < 0) {
						selectedIndex = (byte) (items.size() - 1);
						break;
					}
					break;
				case 16384:
					if (++selectedIndex > items.size() - 1) {
						selectedIndex = 0;
						break;
					}
					break;
				case 32768:
					if (--scrollOffset < 0) {
						scrollOffset = (byte) (columnCount - 1);
						break;
					}
					break;
				case 65536:
					if (++scrollOffset > columnCount - 1) {
						scrollOffset = 0;
						break;
					}
					break;
				// With no items this runs the screen's own command and then falls into 131072,
				// which runs the selected item if there is one; both paths clear the dialog
				// target.
				case 262144:
					if (items.size() == 0)
						executeCommand(connection, extra);
				case 131072:
					if (items.size() > 0 && selectedIndex >= 0
							&& selectedIndex < items.size()) {
						ItemInfo item = (ItemInfo) items
								.elementAt(selectedIndex);
						executeCommand(connection, item.extra);
					}
					GameScreen.instance.dialogState.target = null;
					break;
				case 524288:
					// "POP" dialogs only clear the target instead of running a command.
					if (extra.equals("POP")) {
						GameScreen.instance.dialogState.target = null;
						break;
					}
					executeCommand(connection, extra);
					break;
				}
				break;
			case 2:
				if (inSubmenu) {
					handleListKey(connection, keyCode);
					break;
				}
				// On list screens the scroll offset is clamped at both ends instead of wrapping.
				switch (keyCode) {
				case 8192:
					if (--scrollOffset < 0) {
						scrollOffset = 0;
						break;
					}
					break;
				case 16384:
					if (++scrollOffset > columnCount - 1) {
						scrollOffset = (byte) (columnCount - 1);
						break;
					}
					break;
				case 131072:
				case 262144:
					// One item runs at once, and several open an unfiltered-by-index submenu whose
					// choice goes through `executeCommand`; with none, control falls through to
					// 196608 and nothing happens.
					if (items.size() == 1) {
						ItemInfo item = (ItemInfo) items
								.elementAt(selectedIndex);
						executeCommand(connection, new StringBuffer()
								.append(item.extra).toString());
						break;
					}
					if (items.size() > 1) {
						buildVisibleItems(0);
						break;
					}
				case 196608:
					break;
				case 524288:
					executeCommand(connection, extra);
					break;
				}
				break;
			case 8:
				break;
			case 4:
			case 5:
			case 6:
			case 7:
			case 9:
			case 11:
			case 12:
			case 13:
			case 14:
			case 15:
			case 17:
			case 21:
			case 23:
			case 24:
			case 25:
			default:
				// The checks run in order: an open popup is closed, an input prompt on the title
				// matching `expTexts[0]` takes the key, and an open submenu takes it next.
				if (GameScreen.popupActive && (keyCode == 262144 || keyCode == 131072)) {
					GameScreen.instance.popups.close();
					break;
				}
				if (name.trim().startsWith(GameTexts.expTexts[0]) && GameScreen.inputActive) {
					parentScreen.state.handleInputKey(keyCode);
					break;
				}
				if (inSubmenu) {
					handleListKey(connection, keyCode);
					break;
				}
				switch (keyCode) {
				case 8192:
					scrollOffset--;
					GameScreen.requestRepaint();
					break;
				case 16384:
					scrollOffset++;
					GameScreen.requestRepaint();
					break;
				case 32768:
					UiPainter.cursorY--;
					break;
				case 65536:
					UiPainter.cursorY++;
					break;
				// With a chat prefix and a focused row, "prefix&extra" is sent; otherwise control
				// falls through to 262144.
				case 131072:
					if (focusedItem != null && chatPrefix != null
							&& chatPrefix.length() > 1
							&& focusedItem.extra
									.length() > 0) {
						GameScreen.session.send(connection, new StringBuffer()
								.append(chatPrefix).append("&")
								.append(focusedItem.extra).toString());
						break;
					}
				case 262144:
					// For the server-selection title the focused row's label is stored as
					// `PlayerProfile.guild`; for the two list titles tested, a single action
					// stores the label in `chatLines[0]`.
					if (!name.trim().equals("Người chơi xung quanh")
							&& !name.trim().equals("Bạn")) {
						if (name.startsWith("Chọn máy chủ")) {
							if (focusedItem != null)
								PlayerProfile.guild = extractLabel(focusedItem.description);
						}
					} else if (items.size() == 1
							&& focusedItem != null) {
						String targetName = extractLabel(focusedItem.description);
						if (targetName == null)
							break;
						parentScreen.state.chatLines[0] = targetName;
					}
					// Bit 0 of the focused row's `count` gates the single action, and a focused
					// row with an empty `extra` stops it.
					if (items.size() == 1
							&& (focusedItem == null || (focusedItem.count & 1) > 0)) {
						ItemInfo firstItem = (ItemInfo) items.elementAt(0);
						String command = firstItem.extra;
						if (focusedItem != null
								&& focusedItem.extra != null
								&& (focusedItem.extra.equals("")))
							break;
						executeCommand(connection, command);
						break;
					}
					// Several actions open a submenu filtered by the focused row's bits, using
					// `scrollOffset` as `pickIndex`.
					if (focusedItem != null) {
						if (items.size() > 1) {
							buildVisibleItems(scrollOffset);
							break;
						}
						if (items.size() == 1
								&& !focusedItem.extra.equals("")) {
							ItemInfo firstItem = (ItemInfo) items.elementAt(0);
							executeCommand(connection, firstItem.extra);
							break;
						}
					}
				case 196608:
					break;
				case 524288:
					selectedIndex = -1;
					executeCommand(connection, extra);
					break;
				}
				break;
			case 19:
			case 26:
				if (inSubmenu) {
					handleListKey(connection, keyCode);
					break;
				}
				// Rows are the wrapped text lines plus the player rows; `subLines` must already be
				// set by `show`.
				int totalRows = nearbyPlayers.size() + subLines.length;
				byte visibleRows = GameScreen.painter.visibleRows;
				switch (keyCode) {
				case 8192:
					// Quality 26 wraps within the player rows; the other kind stops at 0.
					if (quality == 26) {
						if (--listOffset < 0) {
							listOffset = (byte) (nearbyPlayers.size() - 1);
							break;
						}
					} else if (--listOffset < 0) {
						listOffset = 0;
						break;
					}
					break;
				case 16384:
					// When everything fits, down wraps over the players; otherwise it stops at
					// totalRows - visibleRows, so 10 rows with 4 visible stop at 6.
					if (quality == 26 || totalRows <= visibleRows) {
						if (++listOffset > nearbyPlayers.size() - 1) {
							listOffset = 0;
							break;
						}
					} else {
						listOffset++;
						if (listOffset > totalRows - visibleRows) {
							listOffset = (byte) (totalRows - visibleRows);
							if (listOffset < 0) {
								listOffset = 0;
								break;
							}
						}
					}
					break;
				case 32768:
					if (--scrollOffset < 0) {
						scrollOffset = (byte) (columnCount - 1);
						break;
					}
					break;
				case 65536:
					if (++scrollOffset > columnCount - 1) {
						scrollOffset = 0;
						break;
					}
					break;
				case 131072:
					// Quality 26 asks about the player at `listOffset` by sending
					// "S:14100&2&<leftCommand>&<player extra>" through the S branch.
					if (quality == 26) {
						if (nearbyPlayers.size() > listOffset) {
							focusedItem = (ItemInfo) nearbyPlayers
									.elementAt(listOffset);
							if (focusedItem != null
									&& leftCommand != null
									&& !leftCommand
											.equals("")) {
								executeCommand(connection, new StringBuffer(
										"S:14100&2&").append(leftCommand)
										.append("&").append(focusedItem.extra)
										.toString());
								break;
							}
						}
						break;
					}
					// Maps the list offset to a row in nearbyPlayers when the text and player rows
					// overflow the screen; with 5 text lines, offset 3 and 4 visible rows this
					// gives row 1.
					int selectedRow = listOffset + (visibleRows - 1) - subLines.length;
					if (totalRows <= visibleRows)
						selectedRow = listOffset;
					if (nearbyPlayers.size() > 0) {
						if (selectedRow >= 0
								&& selectedRow < nearbyPlayers.size()) {
							ItemInfo item = (ItemInfo) nearbyPlayers
									.elementAt(selectedRow);
							GameScreen.session.send(connection, (new StringBuffer(
									"S:12215&").append(item.extra)).toString());
							break;
						}
						break;
					}
					break;
				case 262144:
					if (items.size() == 1) {
						ItemInfo item = (ItemInfo) items
								.elementAt(selectedIndex);
						String command = item.extra;
						// Characters 3 to 6 of the command are read as a number; for "S:12703..."
						// that is 2703, which gets the first player's `extra` appended.
						if (Integer.parseInt(command.substring(3, 7)) == 2703
								&& nearbyPlayers.size() > 0) {
							ItemInfo nearbyPlayer = (ItemInfo) nearbyPlayers
									.elementAt(0);
							command = (new StringBuffer())
									.append(command)
									.append("&")
									.append(nearbyPlayer.extra)
									.toString();
						}
						GameScreen.session.send(connection, command);
						break;
					}
					if (items.size() > 1) {
						// Quality 26 filters by the player at `listOffset`, while -1 shows all
						// items and makes `handleListKey` send the raw command.
						if (quality == 26) {
							buildVisibleItems(listOffset);
						} else
							buildVisibleItems(-1);
						break;
					} else {
						executeCommand(connection, extra);
						break;
					}
				case 196608:
					break;
				case 524288:
					executeCommand(connection, extra);
					break;
				}
				break;
			case 20:
				handleScrollKey(connection, keyCode);
				break;
			}
			break;
		}
	}

	/**
	 * Handles the scrolling text view of quality 20, where `nearbyPlayers` holds its rows.
	 */
	private void handleScrollKey(GameConnection connection, int keyCode) {
		switch (keyCode) {
		case 8192:
			if (--scrollOffset < 0)
				scrollOffset = 0;
			return;
		case 16384:
			// Rows that fit below an 80-pixel band: height 320 and line height 14 give 300 / 16 =
			// 18.
			int visibleRows = (GameScreen.screenHeight - 80) / (GameScreen.lineHeight + 2);
			int rows;
			if ((rows = nearbyPlayers.size()) > visibleRows) {
				scrollOffset++;
				if (scrollOffset > rows - visibleRows)
					scrollOffset = (byte) (rows - visibleRows);
				// Each visible row that wraps to several lines adds its extra lines to the offset,
				// so wrapped rows scroll by their full height.
				int wrappedLines = 0;
				for (int i = scrollOffset; i < visibleRows
						+ scrollOffset; i++) {
					ItemInfo rowItem = (ItemInfo) nearbyPlayers
							.elementAt(i);
					String wrapped[] = TextUtil.wrapLines(
							rowItem.description, GameScreen.screenWidth - UiPainter.panelWidth);
					wrappedLines += wrapped.length - 1;
				}
				scrollOffset += wrappedLines;
			}
			return;
		case 262144:
			if (items.size() == 1) {
				ItemInfo firstItem = (ItemInfo) items.elementAt(0);
				executeCommand(connection, firstItem.extra);
			}
			return;
		case 196608:
			return;
		case 524288:
			executeCommand(connection, extra);
			break;
		}
	}

	/**
	 * Moves the selection with wrap-around over `visibleItems` and runs or dismisses the submenu
	 * choice.
	 */
	private void handleListKey(GameConnection connection, int keyCode) {
		switch (keyCode) {
		case 8192:
			if (--selectedIndex < 0) {
				selectedIndex = (byte) (visibleItems.size() - 1);
				break;
			}
			break;
		case 16384:
			if (++selectedIndex >= visibleItems.size()) {
				selectedIndex = 0;
				break;
			}
			break;
		case 131072:
		case 262144:
			// The flag is cleared before running the choice, so a command that opens another
			// submenu can set it again.
			inSubmenu = false;
			if (selectedIndex >= visibleItems.size())
				break;
			ItemInfo item = (ItemInfo) visibleItems.elementAt(selectedIndex);
			String extraCommand = item.extra;
			if (pickIndex == -1) {
				GameScreen.session.send(connection, extraCommand);
			} else
				executeCommand(connection, extraCommand);
			break;
		case 524288:
			inSubmenu = false;
			break;
		}
	}

	/**
	 * Only qualities 2, 3, 10, 16, 19, 20 and 26 report true.
	 */
	public final boolean isInteractive() {
		switch (quality) {
		case 2:
		case 3:
		case 10:
		case 16:
		case 19:
		case 20:
		case 26:
			return true;
		case 4:
		case 5:
		case 6:
		case 7:
		case 8:
		case 9:
		case 11:
		case 12:
		case 13:
		case 14:
		case 15:
		case 17:
		case 18:
		case 21:
		case 22:
		case 23:
		case 24:
		case 25:
		default:
			break;
		case 1:
		}
		return false;
	}

	/**
	 * Shows the painter view matching `quality`; quality 1 dialogs keep their frame unless the
	 * screen's command is "POP".
	 */
	public final void applyView() {
		switch (quality) {
		case 1:
			GameScreen.painter.showDialog(this, !extra.equals("POP"));
			break;
		case 2:
			GameScreen.painter.showList(this);
			break;
		case 3:
		case 10:
		case 16:
			GameScreen.painter.showTable(this);
			break;
		case 18:
		case 22:
			GameScreen.painter.showDialog(this, false);
			break;
		case 19:
		case 26:
			GameScreen.painter.showPlayerList(this, quality);
			break;
		case 20:
			GameScreen.painter.showScrollText(this);
			break;
		case 8:
		case 11:
		case 12:
		case 13:
		case 14:
		case 15:
		case 17:
		case 21:
		case 23:
		case 24:
		case 25:
		case 4:
		case 5:
		case 6:
		case 7:
		case 9:
		default:
			break;
		}
		// Mode 2 also copies the player's stats into the display array and draws them at the right
		// edge.
		if (mode == 2) {
			for (int i = 0; i < GameScreen.instance.displayStats.length; i++)
				GameScreen.instance.displayStats[i] = GameScreen.player.stats[i];

			GameScreen.instance.showStats(GameScreen.screenWidth - 50, 100,
					false);
		}
	}

	// Commands have the form "<type>:<payload>".
	private void executeCommand(GameConnection connection, String commandText) {
		// Any exception while running a command is printed and closes the menu.
		try {
			if (commandText == null || commandText.length() < 2)
				return;
			// Commands shorter than two characters or without ':' as the second character are
			// ignored.
			char commandType = commandText.charAt(0);
			char separator = commandText.charAt(1);
			if (separator != ':')
				return;
			switch (commandType) {
			case 70: // 'F'
				// "F:0" takes the index from the `extra` of the player row at `scrollOffset`;
				// other F commands parse the text from index 3 on.
				int index = commandText.equals("F:0") ? Integer.parseInt(((ItemInfo) nearbyPlayers
						.elementAt(scrollOffset)).extra)
						: Integer.parseInt(commandText.substring(3, commandText
								.length()));
				(new StringBuffer()).append("本地跳: ").append(index).toString();
				GameScreen.resetView();
				// Only an index within the parent's cells changes `UiPainter.state`.
				if (index >= 0 && index < parentScreen.cells.size())
					UiPainter.state = (byte) index;
				break;
			case 76: // 'L'
				// L commands pick a local action by number, and numbers with no case of their own
				// go to `runAction`.
				index = Integer.parseInt(commandText.substring(2,
						commandText.length()));
				switch (index) {
				case 24:
					if (GameScreen.sessionActive)
						parentScreen.state.closeMenu();
					else
						GameScreen.openScreen(24);
					break;
				case 260:
					parentScreen
							.state.openMessage("", true);
					break;
				case 119:
					parentScreen.state.openPanel(
							(byte) 0);
					break;
				case 36:
					// Only the two list titles tested pass the label of the row at `scrollOffset`
					// as the message target; other screens open an empty target.
					String targetName = "";
					if (name.trim().startsWith("Bạn")
							|| name.trim().startsWith("Danh sách đen")) {
						if (nearbyPlayers.size() > scrollOffset)
							targetName = extractLabel(((ItemInfo) nearbyPlayers
									.elementAt(scrollOffset)).description);
						parentScreen.state.openMessage(targetName,
								true);
					} else
						parentScreen.state.openMessage(targetName,
								false);
					break;
				case 27:
					if (focusedItem == null)
						break;
					parentScreen.state.popups.open(
							(byte) 1, focusedItem.extra, true);
					break;
				case 71:
					if (scrollOffset < nearbyPlayers.size()) {
						focusedItem = (ItemInfo) nearbyPlayers
								.elementAt(scrollOffset);
						GameScreen screen = GameScreen.instance;
						String itemCommand = focusedItem.extra;
						GameMIDlet.selectItem();
					}
					break;
				case 52:
					parentScreen.state.openPanel(
							(byte) 20);
					break;
				case 150:
					focusedItem = (ItemInfo) nearbyPlayers.elementAt(scrollOffset);
					parentScreen.state.showDetails(focusedItem.description);
					break;
				case 34:
					parentScreen.state.openPanel(
							(byte) 2);
					break;
				case 33:
					parentScreen.state.openPanel(
							(byte) 1);
					break;
				case 120:
					parentScreen.state.openDialog(
							(byte) 11);
					break;
				case 70:
					if (scrollOffset < nearbyPlayers.size()) {
						focusedItem = (ItemInfo) nearbyPlayers
								.elementAt(scrollOffset);
						GameScreen screen = GameScreen.instance;
						String itemCommand = focusedItem.extra;
						int itemPrice = focusedItem.price;
						GameMIDlet.purchaseItem();
					}
					break;
				case 4:
					GameScreen.menuVisible = false;
					parentScreen.state.closeMenu();
					break;
				case 123:
					ItemInfo selectedItem = (ItemInfo) nearbyPlayers
							.elementAt(scrollOffset);
					parentScreen.state.useCommand(selectedItem.extra);
					break;
				default:
					// Action 1 on the server-selection screen resets to the server before running.
					if (name.startsWith("Chọn máy chủ") && index == 1)
						parentScreen.state.resetToServer();
					parentScreen.state.runAction(index);
					break;
				}
				break;
			// Re-runs the focused row's command, sending S commands and re-parsing the others,
			// while R commands are skipped so this case cannot call itself again.
			case 82:
				if (focusedItem != null && !focusedItem.extra.startsWith("R:"))
					if (focusedItem.extra.startsWith("S:"))
						GameScreen.session.send(connection, focusedItem.extra);
					else
						executeCommand(connection, focusedItem.extra);
				break;
			// B opens the text after "B:" as a URL and ignores any failure.
			case 66:
				try {
					GameScreen.midlet.openUrl(commandText.substring(2,
							commandText.length()));
				} catch (Exception exception) {
				}
				break;
			case 83:
				int choice = 0;
				// A third character of '0' sends the command unchanged; otherwise the command is
				// rebuilt from the selection.
				if ((choice = commandText.charAt(2)) == '0') {
					GameScreen.session.send(connection, commandText);
				} else
					switch (quality) {
					case 3:
					case 10:
					case 16:
					case 19:
						ItemInfo selectedItem = null;
						if (selectedIndex >= 0) {
							// With no submenu built, the index is read against `items` instead.
							selectedItem = (selectedIndex >= visibleItems.size()) ? (ItemInfo) items.elementAt(selectedIndex)
									: (ItemInfo) visibleItems.elementAt(selectedIndex);
							if (focusedItem == null && nearbyPlayers.size() > 0)
								focusedItem = (ItemInfo) nearbyPlayers
										.elementAt(scrollOffset < nearbyPlayers
												.size() ? scrollOffset : 0);
							commandText = selectedItem.extra;
							if (focusedItem != null) {
								// The focused row's `extra` is appended unless it is empty or
								// exactly "DYREQ&".
								if (!(focusedItem.extra.equals("") || focusedItem.extra
										.equals("DYREQ&")))
									commandText = (new StringBuffer())
											.append(commandText).append("&")
											.append(focusedItem.extra)
											.toString();
								if (focusedItem.options != null && selectedIndex >= 0 && selectedIndex < visibleItems
										.size()) {
									// The option is chosen by the item's position in the full
									// `items` list, so `options` lines up with `items`, not with
									// `visibleItems`.
									for (int i = 0; i < items.size(); i++)
										if (items.elementAt(i).equals(
												visibleItems
														.elementAt(selectedIndex))) {
											commandText = (new StringBuffer())
													.append(commandText)
													.append("&")
													.append(focusedItem.options[i])
													.toString();
											break;
										}

								}
							}
						}
						if (quality == 10) {
							// The number runs from two characters after the colon up to the first
							// '&': "S:12706&x" gives 2706, which gets `UiPainter.state` appended.
							int colon = commandText.indexOf(":") + 2;
							int command = commandText.indexOf("&");
							try {
								if (Integer.parseInt(commandText.substring(
										colon, command)) == 2706)
									commandText = (new StringBuffer())
											.append(commandText).append("&")
											.append(UiPainter.state).toString();
							} catch (Exception exception) {
							}
						}
					// Every quality, including the cases above through fall-through, ends by
					// sending the command.
					default:
						GameScreen.session.send(connection, commandText);
						break;
					}
				break;
			}
		} catch (Exception exception) {
			exception.printStackTrace();
			parentScreen.state.closeMenu();
		}
	}

	/**
	 * Clears selection and scrolling, plus the static focused row; the submenu flag is cleared
	 * only when `isActive` is true.
	 */
	public final void reset(boolean isActive) {
		focusedItem = null;
		pickIndex = 0;
		selectedIndex = 0;
		columnCount = 0;
		if (isActive)
			inSubmenu = false;
		visibleItems.removeAllElements();
		Menu current = parentScreen;
		listOffset = 0;
		scrollOffset = 0;
	}

	public static void cinitclone() {
		int[] values = { 20, 24, 17 };
	}

	/**
	 * Clears the shared static state without touching any instance.
	 */
	public static void clears() {
		focusedItem = null;
		inSubmenu = false;
	}
}
