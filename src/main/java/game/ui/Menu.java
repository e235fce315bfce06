/*
 * Holds one menu's MenuScreen pages and rebuilds them from a stream in load. The selected page
 * index lives in the shared static UiPainter.state, which getCurrentCell wraps into range and
 * handleKey reads on the root menu reached through parent links. navigate runs the selected page's
 * action here, then with false on each parent in turn.
 */
package game.ui;

import game.motion.MotionHelper;

import java.io.DataInputStream;
import java.util.Vector;

public final class Menu
{

	/**
	 * Writes the wrapped index back: any negative value becomes the last page and any value past
	 * the end 0; with three pages, -1 becomes 2 and 3 becomes 0.
	 */
	public final MenuScreen getCurrentCell()
	{
		if (cells == null)
			return null;
		if (cells.size() <= 0)
			return null;
		if (UiPainter.state < 0)
			UiPainter.state = (byte)(cells.size()-1);
		else if (UiPainter.state >= cells.size())
			UiPainter.state = 0;
			return (MenuScreen)cells.elementAt(UiPainter.state);
	}
	
	public Menu()
	{
		cells = new Vector();
		type = 0;
		state = GameScreen.instance;
	}

	/**
	 * Out-of-range indexes are ignored, not wrapped. In type 1 a key equal to
	 * GameScreen.menuKeys[i] selects page i and is consumed, so menuKeys needs an entry per page;
	 * key 524288 first resets the page with reset(false).
	 */
	public final void handleKey(GameConnection connection, int keyCode)
	{
		Menu menu = this;
		while (menu.parent != null)
			menu = menu.parent;
		if (menu.cells.isEmpty() || UiPainter.state < 0 || UiPainter.state >= menu.cells.size())
			return;
		MenuScreen cell = null;
		if (UiPainter.state < menu.cells.size())
			cell = (MenuScreen)menu.cells.elementAt(UiPainter.state);
		if (menu.type == 1)
		{
			for (byte index = 0; index < menu.cells.size(); index++)
			{
				if (keyCode == GameScreen.menuKeys[index])
				{
					UiPainter.state = index;
					return;
				}
			}

			if (keyCode == 524288)
			{
				cell = (MenuScreen)menu.cells.elementAt(UiPainter.state);
				cell.reset(false);
				cell.handleKey(connection, keyCode);
			} else
			{
				cell.handleKey(connection, keyCode);
			}
		} else
		{
			cell.handleKey(connection, keyCode);
		}
	}

	/**
	 * The result comes from this menu only; parents run with false and their results are dropped.
	 */
	public final boolean navigate(boolean active)
	{
		final boolean result = executeAction(active);
		if (parent != null)
			parent.navigate(false);
		return result;
	}

	/**
	 * Page type 27 enters the state held in scrollLimit regardless of the flag. applyView runs
	 * only when extra equals isInteractive, returning true only when both are true. Exceptions
	 * give false.
	 */
	private boolean executeAction(boolean extra)
	{
		try
		{
			MenuScreen cell;
			if ((cell = getCurrentCell()) == null)
			{
				if (GameScreen.debug)
					this.state.exitToMenu();
				return false;
			}
			if (cell.pageType == 27)
				this.state.enterState(cell.scrollLimit);
			if (extra && cell.isInteractive())
			{
				cell.applyView();
				return true;
			}
			if (!extra && !cell.isInteractive())
			{
				cell.applyView();
				return false;
			}
			return false;
		}
		catch (Exception e)
		{
			return false;
		}
	}

	/**
	 * Clears old pages, their lists and the player's level data before reading, so a failed read
	 * leaves the menu empty. Header: byte type, byte page count, byte selected index (negative
	 * becomes 0).
	 */
	public final void load(GameScreen state, DataInputStream dis)
	{
		try
		{
			Menu menu = this;
			type = 0;
			UiPainter.state = 0;
			MotionHelper.reset();
			for (int index = 0; index < menu.cells.size(); index++)
			{
				MenuScreen cell = (MenuScreen) menu.cells.elementAt(index);
				cell.items.removeAllElements();
				cell.nearbyPlayers.removeAllElements();
			}
			menu.cells.removeAllElements();
			GameScreen.flushLog();
			if (GameScreen.player != null)
				GameScreen.player.cleanupLevel();
			String[] bindParam = null;
			type = dis.readByte();
			byte cellSize = dis.readByte();
			byte selectedIndex = dis.readByte();
			UiPainter.state = selectedIndex;
			if (UiPainter.state < 0)
				UiPainter.state = 0;
			if (type != 0)
				bindParam = new String[cellSize];
			for (int cellIndex = 0; cellIndex < cellSize; cellIndex++)
			{
				byte pageType = dis.readByte();
				byte defaultIndex = dis.readByte();
				String title = dis.readUTF();
				byte titleFlag = 0;
				// Each Markers.codes entry the title starts with strips one character and sets the
				// flag to index + 1; later matches win.
				for (int codeIndex = 0; codeIndex < Markers.codes.length; codeIndex++)
				{
					if (title.startsWith(Markers.codes[codeIndex]))
					{
						title = title.substring(1);
						titleFlag = (byte)(codeIndex + 1);
					}
				}
				new StringBuffer("title: ").append(title).toString();
				GameScreen.flushLog();
				if (type != 0)
					bindParam[cellIndex] = title;
				String subtitle = dis.readUTF();
				String helpText = dis.readUTF();
				MenuScreen cell = new MenuScreen(pageType, subtitle, helpText);
				cell.title = title;
				cell.parentScreen = this;
				cells.addElement(cell);
				cell.mode = titleFlag;
				cell.scrollOffset = defaultIndex;
				cell.scrollLimit = dis.readInt();
				new StringBuffer().append(type).append(", 页面类型: ").append(pageType).append(
								    ",  ").append(title).append(",  ").append(
													 subtitle).append(",  ").append
									     (cells.size()).append(
											       ", bindParam=").append(
													 cell.scrollLimit).toString();
				GameScreen.flushLog();
				cell.leftCommand = dis.readUTF();
				cell.rightCommand = dis.readUTF();
				// Type 10 pages carry a UTF label and a byte per column; only labels reach
				// setSubLines.
				if (pageType == 10)
				{
					byte columnCount = dis.readByte();
					String[] strs = new String[columnCount];
					byte[] bs = new byte[columnCount];
					for (int column = 0; column < columnCount; column++)
					{
						strs[column] = dis.readUTF();
						new StringBuffer("columns[j]: ").append(strs[column]).toString();
						GameScreen.flushLog();
						bs[column] = dis.readByte();
					}
					cell.setSubLines(strs);
				}
				byte buttonCount = dis.readByte();
				for (int button = 0; button < buttonCount; button++)
				{
					String itemText = dis.readUTF();
					String itemDesc = dis.readUTF();
					// A "*" button sets the chat prefix from its description instead of adding a
					// button.
					if (itemText.equals("*"))
						cell.chatPrefix = itemDesc;
					else
					{
						ItemInfo item = new ItemInfo(5, null, itemText, itemDesc, 0, 0, 0, 0);
						cell.items.addElement(item);
						new StringBuffer("按钮: ").append
							(button).append(" : ").append(
								itemText
								).append(", ").append(
									itemDesc
									).toString();
						GameScreen.flushLog();
					}
				}
				byte entryCount = dis.readByte();
				for (int entry = 0; entry < entryCount; entry++)
				{
					String textStr = dis.readUTF();
					String cellTitle = dis.readUTF();
					// Under a title beginning with a fixed text, an entry starting with the guild
					// string gets a fixed suffix after it.
					if (title.startsWith("Ch\u1ecdn m\u00e1y ch\u1ee7") && PlayerProfile.guild != null && PlayerProfile.guild.length() > 0 &&  (textStr.startsWith(PlayerProfile.guild)))
						textStr = TextUtil.replaceAll(textStr, PlayerProfile.guild,PlayerProfile.guild+"[L\u1ea7n tr\u01b0\u1edbc]");
					new StringBuffer("textStr: ").append
						(textStr).toString();
					GameScreen.flushLog();
					new StringBuffer("cellTitle: ").append
						(cellTitle).toString();
					GameScreen.flushLog();
					long menuHave = dis.readLong();
					// Bits 0-2 icon type, 3-11 icon index, 12-29 menuHave1, 30-40 icon value;
					// 5<<30 | 1<<12 | 1<<3 | 3 unpacks to 3, 1, 1, 5.
					int iconType = (int)(menuHave & 0x7);
					int iconIndex = (int)(menuHave >> 3 & 0x1ff);
					int menuHave1 = (int)(menuHave >> 12 & 0x3ffff);
					int iconValue = (int)(menuHave >> 30 & 0x7ff);
					String command = dis.readUTF();
					new StringBuffer("第").append
						(entry).append("项: ").append
							(textStr).append(", ").append
								(command).append(",  ").append
									(cellTitle).append(", iconType=").append
										(iconType).append(", iconIndex=").append
											(iconIndex).append(", iconValue=").append
												(iconValue).append(", 按钮开关menuHave=").append
													(menuHave1).toString();
					GameScreen.flushLog();
					// "DYREQ&n" is followed by n extra UTF strings, so "DYREQ&2" reads two more
					// values.
					if (command.startsWith("DYREQ&"))
					{
						int valueCount = Integer.parseInt(command.substring(command.indexOf("DYREQ&")+6,command.length()));
						Vector values = new Vector();
						for (int k = 0; k < valueCount; k++)
							values.addElement(dis.readUTF());
						String[] strs = new String[values.size()];
						values.copyInto(strs);
						ItemInfo item = new ItemInfo(6, cellTitle, textStr, strs, iconType, iconIndex, iconValue, menuHave1);
						item.extra = "DYREQ&";
						cell.nearbyPlayers.addElement(item);
					} else
					{
						ItemInfo item = new ItemInfo(6, cellTitle, textStr, command, iconType, iconIndex, iconValue, menuHave1);
						cell.nearbyPlayers.addElement(item);
					}
				}
				cell.show(this);
				cell.rowCount = defaultIndex;
				new StringBuffer().append(cell.title).append("-defaultCellIdx=").append(cell.scrollOffset).toString();
				GameScreen.flushLog();
			}
			// Non-zero types give every page all page titles as body lines.
			if (type != 0)
			{
				for (int index = 0; index < cellSize; index++)
				{
					MenuScreen cell = (MenuScreen)cells.elementAt(index);
					cell.setBodyLines(bindParam);
				}
			}
		}
		catch (Exception e)
		{
			state.loadFailed = false;
			if (GameScreen.debug)
				state.exitToMenu();
		}
	}

	/**
	 * Read from the stream; 1 lets menuKeys pick pages, any non-zero value binds titles.
	 */
	private byte type = 0;
	Menu parent;
	Vector cells;
	public GameScreen state;
}
