/*
 * Holds the game's UI text tables as fields of an interface, so every field is implicitly public,
 * static and final and is read as GameTexts.name. The fields are set once, in textual order, when
 * the interface is first initialized. currencyLabel is picked first from CompatGlobals.pointsMode
 * and then spliced into spendingLabel, currencyNames, rewardTypes and tradePrompt. The initialized
 * field runs init() last. Several tables come in pairs whose sizes agree, such as settingOptions
 * with pkRuleDescriptions and channelNames with channelActions, and final fixes only the array
 * references, so any caller can still overwrite array elements.
 */
package game.ui;

import app.compat.state.CompatGlobals;

/**
 * No field here is a compile-time constant, because each is an array or is computed at run time.
 * Reading any field therefore triggers initialization of the whole interface, including the read
 * of CompatGlobals.pointsMode and the call to init().
 */
public interface GameTexts {
	/**
	 * Chosen once, while the interface initializes, so a later change to CompatGlobals.pointsMode
	 * does not update this field or the four fields built from it. It must stay above those users,
	 * because an interface initializer may not read a field declared further down by its simple
	 * name.
	 */
	String currencyLabel = CompatGlobals.pointsMode ? "\u0110i\u1ec3m s\u1ed1" : "Thu\u1ef7 tinh t\u00edm";

	/**
	 * Five labels whose first and last entries are the same string, so indexes 0 and 4 cannot be
	 * told apart by comparing text.
	 */
	String[] mailButtons = new String[] { "Vi\u1ebft", "Nh\u1eadp v\u1eadt ph\u1ea9m", "Nh\u1eadp v\u00e0ng", "G\u1eedi",
			"Vi\u1ebft" };

	/**
	 * Five labels; the entries at indexes 1 and 2 are equal strings.
	 */
	String[] mailActions = new String[] { "Tr\u1ea3 l\u1eddi", "L\u1ea5y ph\u1ee5 ki\u1ec7n", "L\u1ea5y ph\u1ee5 ki\u1ec7n",
			"Th\u01b0 tr\u00ean", "Th\u01b0 d\u01b0\u1edbi" };

	String[] classNames = new String[] { "Chi\u1ebfn binh", "Du hi\u1ec7p", "H\u1ecdc gi\u1ea3" };

	/**
	 * Joins the fixed prefix, currencyLabel and a colon with nothing between the prefix and the
	 * label, so any spacing has to come from the strings themselves. The concatenation happens
	 * once, at initialization.
	 */
	String spendingLabel = new StringBuffer("Chi ti\u00eau").append(currencyLabel).append(":").toString();

	String[] gemNames = new String[] { "B\u1ea3o th\u1ea1ch nhi\u1ec1u m\u00e0u", "B\u1ea3o th\u1ea1ch \u0111\u1ecf",
			"B\u1ea3o th\u1ea1ch l\u1ee5c", "B\u1ea3o th\u1ea1ch lam", "B\u1ea3o th\u1ea1ch t\u00edm",
			"B\u1ea3o th\u1ea1ch v\u00e0ng", "B\u1ea3o th\u1ea1ch \u0111en" };

	String[] statLabels = new String[] { "S\u1ee9c m\u1ea1nh:", "Linh ho\u1ea1t:", "Tr\u00ed l\u1ef1c:", "\u0110\u1ed9 b\u1ec1n:" };

	String[] combatStats = new String[] { "T\u1ea5n c\u00f4ng", "Ma c\u00f4ng", "Ch\u00ednh x\u00e1c", "B\u1ea1o k\u00edch",
			"Ph\u00f2ng ng\u1ef1", "Ma ph\u00f2ng", "N\u00e9 tr\u00e1nh", "Nh\u1eabn t\u00ednh" };

	String[] enhanceOptions = new String[] { "C\u01b0\u1eddng ho\u00e1", "Kh\u1ea3m n\u1ea1m", "Tinh luy\u1ec7n",
			"Gi\u00e1m \u0111\u1ecbnh", "Di h\u1ed3n" };

	String[] monsterTypes = new String[] { "Nh\u00e2n h\u00ecnh", "C\u00f4n tr\u00f9ng", "T\u1ef1 nhi\u00ean", "Phi h\u00e0nh",
			"D\u00e3 th\u00fa", "C\u01a1 gi\u1edbi", "B\u1ea5t t\u1eed" };

	String[] tierNames = new String[] { "S\u01a1 c\u1ea5p", "Trung c\u1ea5p", "Cao c\u1ea5p" };

	/**
	 * Index 1 is the very String object held by currencyLabel, so it changes with pointsMode at
	 * initialization, while index 0 is fixed.
	 */
	String[] currencyNames = new String[] { "V\u00e0ng", currencyLabel };

	String[] codeIds = new String[] { "\u03ba010", "\u03ba009" };

	String[] buySellOptions = new String[] { "Mua", "B\u00e1n" };

	/**
	 * Index 1 again refers to currencyLabel; the other four entries are fixed strings.
	 */
	String[] rewardTypes = new String[] { "V\u00e0ng", currencyLabel, "Lam thu\u1ef7 tinh", "Danh v\u1ecdng", "\u0110i\u1ec3m" };

	String[] settingActions = new String[] { "Thi\u1ebfp l\u1eadp", "Xo\u00e1" };

	/**
	 * The entries at indexes 0 and 2 are equal, so only index 1 is distinguishable by text.
	 */
	String[] itemCategories = new String[] { "K\u0129 n\u0103ng", "\u0110\u1ea1o c\u1ee5", "K\u0129 n\u0103ng" };

	String[] storageNames = new String[] { "Kho", "H\u00e0nh trang" };

	String[] petTraits = new String[] { "Thu\u1ed9c t\u00ednh", "T\u01b0 ch\u1ea5t", "Nu\u00f4i d\u01b0\u1ee1ng" };

	/**
	 * Each of the five hints marks breaks with the two characters slash and n, not the \n escape,
	 * so the strings reach callers with those characters as plain text. The spacing around the
	 * markers is not the same in every entry.
	 */
	String[] attributeTips = new String[] { "C\u00f3 t\u1ec9 l\u1ec7 t\u1ea9y ra thu\u1ed9c t\u00ednh cao,/nkhi nh\u1eadn \u0111\u01b0\u1ee3c thu\u1ed9c t\u00ednh v\u1eeba \u00fd/n \u0111\u1eebng qu\u00ean l\u01b0u l\u1ea1i!",
			"T\u01b0\u01a1ng \u0111\u1ed1i d\u1ec5 t\u1ea9y ra thu\u1ed9c t\u00ednh cao,/nkhi nh\u1eadn \u0111\u01b0\u1ee3c thu\u1ed9c t\u00ednh v\u1eeba \u00fd/n\u0111\u1eebng qu\u00ean l\u01b0u l\u1ea1i!",
			"D\u1ec5 d\u00e0ngt\u1ea9y ra thu\u1ed9c t\u00ednh cao,/nkhi nh\u1eadn \u0111\u01b0\u1ee3c thu\u1ed9c t\u00ednh v\u1eeba \u00fd/n\u0111\u1eebng qu\u00ean l\u01b0u l\u1ea1i!",
			"T\u1ec9 l\u1ec7 cao t\u1ea9y ra thu\u1ed9c t\u00ednh cao,/nkhi nh\u1eadn \u0111\u01b0\u1ee3c thu\u1ed9c t\u00ednh v\u1eeba \u00fd/n\u0111\u1eebng qu\u00ean l\u01b0u l\u1ea1i!",
			"R\u1ea5t d\u1ec5 d\u00e0ng t\u1ea9y ra thu\u1ed9c t\u00ednh cao, /nkhi nh\u1eadn \u0111\u01b0\u1ee3c thu\u1ed9c t\u00ednh v\u1eeba \u00fd /n\u0111\u1eebng qu\u00ean l\u01b0u l\u1ea1i!" };

	String[] loginMenu = new String[] { "V\u00e0o nhanh", "\u0110\u0103ng nh\u1eadp", "\u0110\u0103ng k\u00fd", "Th\u00eam tr\u00f2 ch\u01a1i", "Tho\u00e1t" };

	String[] footerLinks = new String[] { "Thêm trò chơi", "tại trang", "portal.example" };

	String[] networkTypes = new String[] { "cmwap", "Kh\u00e1c" };

	/**
	 * Eleven entries; only the last two use literal non-ASCII letters rather than escapes.
	 */
	String[] mailTexts = new String[] { "Vi\u1ebft th\u01b0", "Nh\u1eadn th\u01b0", "Nh\u1eadp ho\u1eb7c th\u00eam b\u1ea1n",
			"Ng\u01b0\u1eddi nh\u1eadn", "Ng\u01b0\u1eddi g\u1eedi",
			"N\u1ed9i dung ch\u1ec9 \u0111\u01b0\u1ee3c tron 60 t\u1eeb.", "Ph\u1ee5 ki\u1ec7n:", "V\u00e0ng", "V\u1eadt ph\u1ea9m",
			"Thêm bạn", "Nhập nội dung:" };

	/**
	 * The first three entries are equal strings; only index 3 differs.
	 */
	String[] columnHeaders = new String[] { "T\u00ean", "T\u00ean", "T\u00ean", "Nhi\u1ec7m v\u1ee5" };

	/**
	 * Holds the same three strings as classNames but is a separate array object, so writing into
	 * one leaves the other unchanged.
	 */
	String[] classNamesShort = new String[] { "Chi\u1ebfn binh", "Du hi\u1ec7p", "H\u1ecdc gi\u1ea3" };

	String[] chatScopes = new String[] { "Th\u1ebf gi\u1edbi", "\u0110\u1ed9i ng\u0169", "C\u00f4ng h\u1ed9i" };

	byte[] sizes = new byte[] { 3, 6, 5 };

	/**
	 * Nine prefixes. Indexes 0, 4 and 7 are empty strings, so printing the prefix for those
	 * indexes adds no text, and index 8 is the plain ASCII text GM.
	 */
	String[] channelPrefixes = new String[] { "", "Ri\u00eang", "H\u1ec7", "Th\u1ebf", "", "C\u00f4ng", "\u0110\u1ed9i", "", "GM" };

	String[] channelNames = new String[] { "T\u1ed5ng h\u1ee3p", "H\u1ec7 th\u1ed1ng", "Th\u1ebf gi\u1edbi", "Ri\u00eang",
			"\u0110\u1ed9i ng\u0169", "C\u00f4ng h\u1ed9i" };

	/**
	 * Six rows, the same count as channelNames, with row lengths 6, 1, 7, 6, 6 and 7. Rows 2 and 5
	 * are row 0 with one entry added in front, so each shared action sits one index higher there.
	 * Row 4 also has that leading entry but lacks one of row 0's entries, and row 3 swaps row 0's
	 * first two entries.
	 */
	String[][] channelActions = new String[][] {
			{ "Ki\u1ec3m tra t\u01b0 li\u1ec7u", "Ri\u00eang", "Ki\u1ec3m tra ng\u01b0\u1eddi n\u00e0y",
					"M\u1eddi t\u1ed5 \u0111\u1ed9i", "Th\u00eam bạn", "Thêm danh sách đen" },
			{ "Ki\u1ec3m tra t\u01b0 li\u1ec7u" },
			{ "K\u00eanh ph\u00e1t ng\u00f4n", "Ki\u1ec3m tra t\u01b0 li\u1ec7u", "Ri\u00eang",
					"Ki\u1ec3m tra ng\u01b0\u1eddi n\u00e0y", "M\u1eddi t\u1ed5 \u0111\u1ed9i", "Thêm bạn",
					"Thêm danh sách đen" },
			{ "Ri\u00eang", "Ki\u1ec3m tra t\u01b0 li\u1ec7u", "Ki\u1ec3m tra ng\u01b0\u1eddi n\u00e0y", "M\u1eddi t\u1ed5 \u0111\u1ed9i",
					"Thêm bạn", "Thêm danh sách đen" },
			{ "K\u00eanh ph\u00e1t ng\u00f4n", "Ki\u1ec3m tra t\u01b0 li\u1ec7u", "Ri\u00eang", "Ki\u1ec3m tra ng\u01b0\u1eddi n\u00e0y",
					"Thêm bạn", "Thêm danh sách đen" },
			{ "K\u00eanh ph\u00e1t ng\u00f4n", "Ki\u1ec3m tra t\u01b0 li\u1ec7u", "Ri\u00eang", "Ki\u1ec3m tra ng\u01b0\u1eddi n\u00e0y",
					"M\u1eddi t\u1ed5 \u0111\u1ed9i", "Thêm bạn", "Thêm danh sách đen" }
	};

	/**
	 * Thirteen rows whose lengths run 6, 4, 3, 3, 3, 3, 6, 3, 4, 4, 4, 3, 4. Entry 0 of each row
	 * has no counterpart in pkRuleDescriptions, while in ten rows the remaining entries match
	 * descriptions one for one. Row 6 lists 5, 10, 20, >20 and 0, and row 10 lists 3, 2, 1, so
	 * choice order is not ascending there.
	 */
	String[][] settingOptions = new String[][] {
			{ "Gi\u1edbi h\u1ea1n PK", "Ho\u00e1 b\u00ecnh", "To\u00e0n th\u1ec3", "\u0110\u1ed9i ng\u0169", "C\u00f4ng h\u1ed9i", "H\u00e0nh hung" },
			{ "Thi\u1ebft l\u1eadp t\u00e0i nguy\u00ean", "Cao", "Trung", "Th\u1ea5p" }, { "B\u1ea3n \u0111\u1ed3", "M\u1edf", "\u0110\u00f3ng" },
			{ "T\u1ef1 hi\u1ec3n th\u1ecb", "To\u00e0n b\u1ed9", "Kh\u00f4ng" }, { "Ng\u01b0\u1eddi ch\u01a1i kh\u00e1c", "Hi\u1ec3n th\u1ecb", "Kh\u00f4ng" }, { "T\u00ean qu\u00e1i", "Hi\u1ec3n th\u1ecb", "Kh\u00f4ng" },
			{ "S\u1ed1 l\u01b0\u1ee3ng ng\u01b0\u1eddi ch\u01a1i", "5", "10", "20", ">20", "0" }, { "\u00c2m thanh", "M\u1edf", "\u0110\u00f3ng" },
			{ "M\u1eddi t\u1ed5 \u0111\u1ed9i", "H\u1ecfi th\u0103m", "Nh\u1eadn", "C\u1ef1 tuy\u1ec7t" }, { "M\u1eddi giao d\u1ecbch", "H\u1ecfi th\u0103m", "Nh\u1eadn", "C\u1ef1 tuy\u1ec7t" },
			{ "S\u1ed1 h\u00e0ng chat", "3", "2", "1" }, { "Chat th\u1ebf gi\u1edbi", "Ti\u1ebfp nh\u1eadn", "Ch\u1eb7n" },
			{ "Hi\u1ec3n th\u1ecb ch\u1eef", "Si\u00eau r\u00f5", "R\u00f5", "Ti\u00eau chu\u1ea9n" }
	};

	/**
	 * Four rows with lengths 8, 7, 3 and 10; after its first two entries, row 0 lists level steps
	 * from 10 to 60 in tens.
	 */
	String[][] filterOptions = new String[][] {
			{ "C\u1ea5p", "To\u00e0n b\u1ed9", "\u0110o\u1ea1n c\u1ea5p 10", "\u0110o\u1ea1n c\u1ea5p 20", "\u0110o\u1ea1n c\u1ea5p 30",
					"\u0110o\u1ea1n c\u1ea5p 40", "\u0110o\u1ea1n c\u1ea5p 50", "\u0110o\u1ea1n c\u1ea5p 60" },
			{ "Ph\u1ea9m ch\u1ea5t", "To\u00e0n b\u1ed9", "Tr\u1eafng", "L\u1ee5c", "Lam", "T\u00edm", "Cam" }, { "V\u1ecb tr\u00ed", "Theo gi\u00e1", "Theo c\u1ea5p" },
			{ "Th\u1ee9 t\u1ef1", "To\u00e0n b\u1ed9", "V\u0169 kh\u00ed", "M\u0169", "\u00c1o", "Qu\u1ea7n", "G\u0103ng tay", "Gi\u1ea7y", "V\u00f2ng", "Nh\u1eabn" }
	};

	byte[] countLimits = new byte[] { 5, 10, 15, 50, 0 };
	byte[] percentLevels = new byte[] { 40, 60, 80 };

	/**
	 * Row r goes with row r of settingOptions. For ten rows, the description count equals that
	 * settingOptions row's length minus one; for example, row 0 has 6 entries there and 5 here, so
	 * the choice at settingOptions index i lines up with description i-1. Rows 6, 10 and 12 hold a
	 * single description for several choices, so indexing them past 0 throws
	 * ArrayIndexOutOfBoundsException.
	 */
	String[][] pkRuleDescriptions = new String[][] {
			{ "Kh\u00f4ng th\u1ec3 t\u1ea5n c\u00f4ng ai, c\u0169ng kh\u00f4ng th\u1ec3 nh\u1eadn t\u1ea5n c\u00f4ng c\u1ee7a ng\u01b0\u1eddi ch\u01a1i kh\u00e1c, trang th\u00e0nh tuy\u1ec7t \u0111\u1ed1i an to\u00e0n, \u1edf b\u00ean ngo\u00e0i m\u1edf th\u1ebb ph\u1ee5c th\u00f9 c\u00f3 th\u1ec3 t\u1ea5n c\u00f4ng ng\u01b0\u1eddi ch\u01a1i c\u00f3 tr\u1ea1ng th\u00e1i ho\u00e0 b\u00ecnh.",
					"C\u00f3 th\u1ec3 t\u1ea5n c\u00f4ng t\u1ea5t c\u1ea3 ng\u01b0\u1eddi ch\u01a1i tr\u1eeb tr\u1ea1ng th\u00e1i ho\u00e0 binh.",
					"C\u00f3 th\u1ec3 t\u1ea5n c\u00f4ng t\u1ea5t c\u1ea3 ng\u01b0\u1eddi ch\u01a1i \u0111\u1ed9i ng\u0169 tr\u1eeb tr\u1ea1ng th\u00e1i ho\u00e0 b\u00ecnh.",
					"C\u00f3 th\u1ec3 t\u1ea5n c\u00f4ng c\u00f4ng h\u1ed9i t\u01b0\u01a1ng \u0111\u1ed3ng tr\u1eeb ng\u01b0\u1eddi ch\u01a1i c\u00f3 tr\u1ea1ng th\u00e1i ho\u00e0 b\u00ecnh.",
					"C\u00f3 th\u1ec3 t\u1ea5n c\u00f4ng t\u1ea5t c\u1ea3 tr\u1eeb ng\u01b0\u1eddi ch\u01a1i tuy\u1ec7t \u0111\u1ed1i an to\u00e0n, m\u1edf tr\u1ea1ng th\u00e1i h\u00e0nh hung c\u1ea7n th\u1ebb ph\u1ee5c th\u00f9." },
			{ "H\u00ecnh \u1ea3nh \u0111\u1eb9p nh\u1ea5t.",
					"V\u1edbi ti\u1ec1n \u0111\u1ec1 kh\u00f4ng \u1ea3nh h\u01b0\u1edfng \u0111\u1ebfn tr\u00f2 ch\u01a1i, t\u1ed1i \u01b0u ho\u00e1 h\u00ecnh \u1ea3nh.",
					"C\u00f3 th\u1ec3 \u0111\u1ea3m b\u1ea3o b\u1ea1n ch\u01a1i b\u00ecnh th\u01b0\u1eddng." },
			{ "M\u1edf b\u1ea3n \u0111\u1ed3 y\u00eau th\u00edch c\u1ee7a b\u1ea1n.", "\u0110\u00f3ng b\u1ea3n \u0111\u1ed3 y\u00eau th\u00edch c\u1ee7a b\u1ea1n." },
			{ "C\u00f3 th\u1ec3 quan s\u00e1t to\u00e0n b\u1ed9 th\u00f4ng tin b\u1ea3n th\u00e2n.",
					"Ch\u1ec9 hi\u1ec3n th\u1ecb lo\u1ea1i h\u00ecnh c\u00e1 nh\u00e2n, \u1ea9n t\u1ea5t c\u1ea3 th\u00f4ng tin c\u00f2n l\u1ea1i." },
			{ "C\u00f3 th\u1ec3 quan s\u00e1t to\u00e0n b\u1ed9 th\u00f4ng tin ng\u01b0\u1eddi ch\u01a1i kh\u00e1c.",
					"Ch\u1ec9 hi\u1ec3n th\u1ecb lo\u1ea1i h\u00ecnh ng\u01b0\u1eddi ch\u01a1i kh\u00e1c, \u1ea9n t\u1ea5t c\u1ea3 th\u00f4ng tin c\u00f2n l\u1ea1i." },
			{ "Hi\u1ec3n th\u1ecb t\u00ean qu\u00e1i", "\u1ea8n t\u00ean qu\u00e1i." },
			{ "Hi\u1ec7n th\u1ecb s\u1ed1 l\u01b0\u1ee3ng ng\u01b0\u1eddi ch\u01a1i c\u00f3 th\u1ec3 ki\u1ec3m tra \u1edf xung quanh nhi\u1ec1u nh\u1ea5t." },
			{ "M\u1edf \u00e2m thanh.", "\u0110\u00f3ng \u00e2m thanh." },
			{ "Khi \u0111\u1ed1i ph\u01b0\u01a1ng m\u1eddi t\u1ed5 \u0111\u1ed9i \u0111\u01b0a ra nh\u1eafc nh\u1edf.",
					"Ti\u1ebfp nh\u1eadn m\u1eddi t\u1ed5 \u0111\u1ed9i t\u1ea5t c\u1ea3 ng\u01b0\u1eddi ch\u01a1i, kh\u00f4ng c\u1ea7n h\u1ecfi.",
					"C\u1ef1 tuy\u1ec7t m\u1eddi t\u1ed5 \u0111\u1ed9i t\u1ea5t c\u1ea3 ng\u01b0\u1eddi ch\u01a1i, kh\u00f4ng c\u1ea7n h\u1ecfi." },
			{ "Khi \u0111\u1ed1i ph\u01b0\u01a1ng m\u1eddi giao d\u1ecbch \u0111\u01b0a ra nh\u1eafc nh\u1edf.",
					"Ti\u1ebfp nh\u1eadn m\u1eddi giao d\u1ecbch t\u1ea5t c\u1ea3 ng\u01b0\u1eddi ch\u01a1i, kh\u00f4ng c\u1ea7n h\u1ecfi.",
					"C\u1ef1 tuy\u1ec7t m\u1eddi giao d\u1ecbch t\u1ea5t c\u1ea3 ng\u01b0\u1eddi ch\u01a1i, kh\u00f4ng c\u1ea7n h\u1ecfi." },
			{ "Hi\u1ec3n th\u1ecb s\u1ed1 h\u00e0ng chat c\u00f3 th\u1ec3 nh\u00ecn." },
			{ "Nh\u1eadn t\u1ea5t c\u1ea3 th\u00f4ng tin th\u1ebf gi\u1edbi.", "C\u1ef1 tuy\u1ec7t t\u1ea5t c\u1ea3 th\u00f4ng tin th\u1ebf gi\u1edbi." },
			{ "\u0110\u1ed9 r\u00f5 hi\u1ec3n th\u1ecb ch\u1eef." }
	};

	String[] chatTabs = new String[] { "Quan s\u00e1t", "B\u1ea1n b\u00e8", "T\u1ed5 \u0111\u1ed9i", "Giao d\u1ecbch", "Chat ri\u00eang" };

	/**
	 * chatTabs with its fourth entry removed, so indexes 0 to 2 agree between the two arrays, but
	 * index 3 holds different text.
	 */
	String[] chatTabsShort = new String[] { "Quan s\u00e1t", "B\u1ea1n b\u00e8", "T\u1ed5 \u0111\u1ed9i", "Chat ri\u00eang" };

	/**
	 * Sixteen rows of exactly two strings each, so [r][0] and [r][1] are in range for every r from
	 * 0 to 15.
	 */
	String[][] keyBindingTips = new String[][] { { "Ph\u00edm l\u00ean", "\u0110i\u1ec1u khi\u1ec3n di chuy\u1ec3n l\u00ean tr\u00ean." },
			{ "Ph\u00edm xu\u1ed1ng", "\u0110i\u1ec1u khi\u1ec3n di chuy\u1ec3n xu\u1ed1ng d\u01b0\u1edbi." }, { "Ph\u00edm tr\u00e1i", "\u0110i\u1ec1u khi\u1ec3n di chuy\u1ec3n sang tr\u00e1i." },
			{ "Ph\u00edm ph\u1ea3i", "\u0110i\u1ec1u khi\u1ec3n di chuy\u1ec3n sang ph\u1ea3i." },
			{ "Ph\u00edm x\u00e1c nh\u1eadn", "\u1ea4n \u0111\u1ec3 x\u00e1c nh\u1eadn, c\u00f3 th\u1ec3 d\u00f9ng b\u1eb1ng ph\u00edm 5." },
			{ "Ph\u00edm h\u00e0nh trang", "V\u00e0o giao di\u1ec7n th\u00e0nh trang." },
			{ "Ph\u00edm nh\u00e2n v\u1eadt", "V\u00e0o giao di\u1ec7n thu\u1ed9c t\u00ednh nh\u00e2n v\u1eadt." },
			{ "Ph\u00edm x\u00e3 h\u1ed9i", "V\u00e0o danh s\u00e1ch b\u1ea1n." },
			{ "Ph\u00edm ng\u01b0\u1eddi ch\u01a1i xung quanh", "V\u00e0o giao di\u1ec7n ng\u01b0\u1eddi ch\u01a1i xung quanh." },
			{ "Ph\u00edm nhi\u1ec7m v\u1ee5", "V\u00e0o giao di\u1ec7n danh s\u00e1ch nhi\u1ec7m v\u1ee5." },
			{ "Ph\u00edm t\u00ecm \u0111\u01b0\u1eddng", "V\u00e0o giao di\u1ec7n t\u00ecm \u0111\u01b0\u1eddng." },
			{ "Ph\u00edm b\u1ea3n \u0111\u1ed3", "V\u00e0o giao di\u1ec7n b\u1ea3n \u0111\u1ed3." },
			{ "Ph\u00edm \u0111\u1eb7c quy\u1ec1n Vip", "V\u00e0o giao di\u1ec7n \u0111\u1eb7c quy\u1ec1n VIP." },
			{ "Ph\u00edm thi\u1ebft l\u1eadp tr\u00f2 ch\u01a1i", "V\u00e0o giao di\u1ec7n thi\u1ebft l\u1eadp tr\u00f2 ch\u01a1i" },
			{ "Ph\u00edm auto", "V\u00e0o giao di\u1ec7n thi\u1ebft l\u1eadp auto ho\u1eb7c k\u1ebft th\u00fac l\u1ea7n auto n\u00e0y." },
			{ "Auto nhanh", "Auto ngay, n\u1ebfu l\u00e0 nhi\u1ec7m v\u1ee5 th\u00ec \u01b0u ti\u00ean \u0111\u00e1nh qu\u00e1i nhi\u1ec7m v\u1ee5 tr\u01b0\u1edbc, n\u1ebfu th\u00f4ng th\u00ec gi\u1ebft qu\u00e1i b\u1ea5t k\u1ef3." }
	};

	/**
	 * Seventeen byte values, one more than the rows of keyBindingTips, with 33 at both of the last
	 * two positions.
	 */
	byte[] keyCodes = new byte[] { 0, 27, 28, 30, 29, 34, 25, 35, 31, 38, 36, 37, 26, 24, 32, 33, 33 };

	String[] tabNames = new String[] { "Thu\u1ed9c t\u00ednh", "Th\u00f4ng tin", "Tr\u1ea1ng th\u00e1i", "Danh hi\u1ec7u" };

	String[] pointActions = new String[] { "L\u01b0u t\u0103ng \u0111i\u1ec3m", "T\u0103ng l\u1ea1i \u0111i\u1ec3m s\u1ed1" };

	String[] reviveActions = new String[] { "H\u1ed3i huy\u1ebft", "H\u1ed3i kh\u00ed", "T\u1ed5 \u0111\u1ed9i", "Nh\u1eadn", "S\u1eeda ch\u1eefa", "H\u1ed3i sinh" };

	/**
	 * Six rows. Rows 0 and 1 hold the same ten labels, 10% up to 100% in steps of 10, so index i
	 * shows (i+1)*10 percent; for example, index 3 shows 40%. Rows 2, 4 and 5 are identical
	 * two-entry rows, and row 3 has four entries.
	 */
	String[][] percentOptions = new String[][] {
			{ "Th\u1ea5p h\u01a1n 10%", "Th\u1ea5p h\u01a1n 20%", "Th\u1ea5p h\u01a1n 30%", "Th\u1ea5p h\u01a1n 40%", "Th\u1ea5p h\u01a1n 50%", "Th\u1ea5p h\u01a1n 60%", "Th\u1ea5p h\u01a1n 70%",
					"Th\u1ea5p h\u01a1n 80%", "Th\u1ea5p h\u01a1n 90%", "Th\u1ea5p h\u01a1n 100%" },
			{ "Th\u1ea5p h\u01a1n 10%", "Th\u1ea5p h\u01a1n 20%", "Th\u1ea5p h\u01a1n 30%", "Th\u1ea5p h\u01a1n 40%", "Th\u1ea5p h\u01a1n 50%", "Th\u1ea5p h\u01a1n 60%", "Th\u1ea5p h\u01a1n 70%",
					"Th\u1ea5p h\u01a1n 80%", "Th\u1ea5p h\u01a1n 90%", "Th\u1ea5p h\u01a1n 100%" },
			{ "T\u1ef1 \u0111\u1ed9ng", "Th\u1ee7 c\u00f4ng" },
			{ "T\u1ea5t c\u1ea3", "M\u00e0u l\u1ee5c tr\u1edf l\u00ean", "M\u00e0u lam tr\u1edf l\u00ean", "M\u00e0u t\u00edm tr\u1edf l\u00ean" },
			{ "T\u1ef1 \u0111\u1ed9ng", "Th\u1ee7 c\u00f4ng" },
			{ "T\u1ef1 \u0111\u1ed9ng", "Th\u1ee7 c\u00f4ng" }
	};

	/**
	 * Three rows of two names each, the same count as classNames and classNamesShort.
	 */
	String[][] classTree = new String[][] {
			{ "K\u1ef5 s\u0129", "Hi\u1ec7p s\u0129" }, { "V\u00f5 \u0111\u1ea1o gia", "Th\u00edch kh\u00e1ch" },
			{ "Ph\u00e1p s\u01b0", "Y\u00eau thu\u1eadt s\u01b0" }
	};

	/**
	 * Built the same way as spendingLabel: fixed prefix, then currencyLabel with no separator,
	 * then a colon. It likewise reflects pointsMode only as read at initialization.
	 */
	String tradePrompt = new StringBuffer("H\u00e3y nh\u1eadp giao d\u1ecbch c\u1ea7n").append(currencyLabel).append(":").toString();

	String[] passwordTexts = new String[] { "S\u1eeda m\u1eadt kh\u1ea9u", "T\u00e0i kho\u1ea3n:", "M\u1eadt kh\u1ea9u c\u0169:", "M\u1eadt kh\u1ea9u m\u1edbi:",
			"X\u00e1c nh\u1eadn m\u1eadt kh\u1ea9u m\u1edbi:" };

	/**
	 * Repeats networkTypes' two entries in the same order and appends a third, so an index valid
	 * in networkTypes selects the same text here.
	 */
	String[] networkOptions = new String[] { "cmwap", "Kh\u00e1c", "T\u1ef1 \u0111\u1ed9ng ki\u1ec3m tra" };

	String[] registerTexts = new String[] { "\u0110\u0103ng k\u00fd",
			"H\u00e3y x\u00e1c nh\u1eadn t\u00e0i kho\u1ea3n v\u00e0 m\u1eadt kh\u1ea9u c\u1ee7a b\u1ea1n ch\u1ec9 do 6-16 s\u1ed1 ho\u1eb7c ch\u1eef t\u1ea1o th\u00e0nh.",
			"Nh\u1eadp t\u00e0i kho\u1ea3n:", "Nh\u1eadp m\u1eadt kh\u1ea9u:", "X\u00e1c nh\u1eadn m\u1eadt kh\u1ea9u:" };

	String[] renameTexts = new String[] { "\u0110\u1ed5i t\u00ean nh\u00e2n v\u1eadt:", "S\u1eeda t\u00ean nh\u00e2n v\u1eadt m\u1edbi c\u1ee7a b\u1ea1n:",
			"Nh\u1eadp t\u00ean nh\u00e2n v\u1eadt m\u1edbi l\u1ea7n n\u1eefa:",
			"T\u00ean nh\u00e2n v\u1eadt ch\u1ec9 do s\u1ed1, ti\u1ebfng anh, ti\u1ebfng trung, k\u00fd t\u1ef1 t\u1ea1o th\u00e0nh, \u0111\u1ed9 d\u00e0i 1-5. H\u00e3y x\u00e1c nh\u1eadn t\u00ean nh\u00e2n v\u1eadt b\u1ea1n mu\u1ed1n s\u1eeda." };

	String[] expTexts = new String[] { "Kinh nghi\u1ec7m r\u00e8n luy\u1ec7n", "Th\u1eddi gian c\u00f3 th\u1ec3 nh\u1eadn: ", "T\u1ec9 l\u1ec7 \u0111\u1ed5i: ",
			" Kinh nghi\u1ec7m/ gi\u1edd", "Nh\u1eadn kinh nghi\u1ec7m", "Nh\u1eadn chi ph\u00ed", "C\u00e1ch th\u1ee9c nh\u1eadn: ", "B\u1ed9i s\u1ed1 nh\u1eadn: ",
			"Ti\u1ebfng nh\u1eadn: " };

	String[] cardNames = new String[] { "Th\u1ebb c\u01b0\u1eddng ho\u00e1(T\u1ef1 \u0111\u1ed9ng)", "Th\u00eam th\u1ebb h\u1ea1nh v\u1eadn" };

	String[] refineTexts = new String[] { "Th\u1ebb tinh luy\u1ec7n(T\u1ef1 \u0111\u1ed9ng)", "Ch\u01b0a tinh luy\u1ec7n",
			"Nh\u1eadn thu\u1ed9c t\u00ednh:" };

	String[] autoTexts = new String[] { "Thi\u1ebft l\u1eadp auto", "H\u00e3y ch\u1ecdn qu\u00e1i m\u1ee5c ti\u00eau:" };

	String[] productTexts = new String[] { "Th\u00f4ng tin s\u1ea3n ph\u1ea9m", "Th\u00f4ng tin ph\u1ed1i ph\u01b0\u01a1ng" };

	/**
	 * Declared last, so every table above already holds its value when init starts. The stored
	 * value is always true because init has a single return.
	 */
	boolean initialized = init();

	// Builds unused help texts and always reports true.
	static boolean init() {
		// Ten headings that match the ten entries of howToDetails by count. Both arrays are
		// locals, so they become unreachable once init returns and only the boolean result
		// survives.
		String[] howToMove = new String[] {
				"\u5982\u4f55\u884c\u8d70", "\u5982\u4f55\u9009\u62e9\u76ee\u6807", "\u5982\u4f55\u5347\u7ea7",
				"\u5982\u4f55\u505a\u4efb\u52a1", "\u5982\u4f55\u4f7f\u7528\u7269\u54c1", "\u5982\u4f55\u6218\u6597",
				"\u5982\u4f55\u804a\u5929", "\u6536\u53d1\u90ae\u4ef6", "\u8bbe\u7f6e\u5feb\u6377\u952e", "\u6dfb\u52a0\u597d\u53cb"
		};
		String[] howToDetails = new String[] {
				"\u89e6\u5c4f\u624b\u673a\u53ef\u4ee5\u6309\u4f4f\u865a\u62df\u65b9\u5411\u952e\u6765\u5b9e\u73b0\u8d70\u8def\uff0c\u53f3\u4e0b\u89d2\u7684\u5feb\u6377\u6280\u80fd\u680f\uff0c\u7269\u54c1\u680f\u53ef\u4ee5\u70b9\u89e6\uff0c\u4e5f\u53ef\u4ee5\u8ddf\u5feb\u6377\u4efb\u52a1\uff0c\u5feb\u6377\u7ec4\u961f\u4e00\u6837\u9690\u85cf\u3002",
				"\u89e6\u5c4f\u673a\u53ef\u4ee5\u901a\u8fc7\u76f4\u63a5\u70b9\u9009\u6765\u9009\u62e9\uff0c\u6309\u5c4f\u5e55\u4e0b\u65b9\u7684\u4eba\u5934\u5feb\u6377\u56fe\u6807\u4e5f\u53ef\u4ee5\u5b9e\u73b0\u5207\u6362\u3002",
				"\u5f53\u4eba\u7269\u7d2f\u79ef\u7ecf\u9a8c\u8fbe\u5230\u5347\u7ea7\u6240\u9700\u8981\u7684\u7ecf\u9a8c\u65f6\uff0c\u4eba\u7269\u5c06\u81ea\u52a8\u5347\u7ea7\u3002\u7ecf\u9a8c\u4e00\u822c\u901a\u8fc7\u6253\u602a\uff0c\u505a\u4efb\u52a1\u6765\u83b7\u5f97\u3002",
				"NPC\u5934\u4e0a\u6709\u7b26\u53f7\u8bf4\u660e\u3002NPC\u6709\u4e8b\u627e\u4f60\u3002\u9ec4\u8272\u611f\u53f9\u53f7\u4ee3\u8868\u4ed6\u8eab\u4e0a\u6709\u4efb\u52a1\u53ef\u4ee5\u63a5\uff0c\u9ec4\u8272\u95ee\u53f7\u4ee3\u8868\u4ed6\u4ea4\u4ed8\u4f60\u7684\u4efb\u52a1\u4f60\u5df2\u7ecf\u5b8c\u6210\u53ef\u4ee5\u627e\u4ed6\u63d0\u4ea4\uff0c\u7070\u8272\u95ee\u53f7\u4ee3\u8868\u4efb\u52a1\u5df2\u7ecf\u88ab\u4f60\u63a5\u53d6\uff0c\u8fd8\u6ca1\u5b8c\u6210\u3002",
				"\u8fdb\u5165\u4f60\u7684\u4f60\u7684\u80cc\u5305\u754c\u9762\uff0c\u79fb\u52a8\u5149\u6807\u9009\u5b9a\u7269\u54c1\uff0c\u518d\u70b9\u51fb\u5de6\u8f6f\u952e\u6309\u7167\u5f39\u51fa\u7684\u83dc\u5355\u6307\u793a\u8fdb\u884c\u88c5\u5907\u3001\u4f7f\u7528\u3001\u67e5\u770b\u3001\u5bf9\u6bd4\u3001\u4e22\u5f03\u3001\u6574\u7406\u7b49\u64cd\u4f5c\u3002",
				"\u9009\u5b9a\u8981\u653b\u51fb\u7684\u76ee\u6807\uff0c\u4f7f\u7528\u6280\u80fd\u8fdb\u884c\u6280\u80fd\u653b\u51fb\uff0c\u4f7f\u7528\u786e\u5b9a\u952e\u8fdb\u884c\u666e\u901a\u653b\u51fb\u3002",
				"\u89e6\u5c4f\u673a\u53ef\u4ee5\u70b9\u51fb\u754c\u9762\u4e0a\u65b9\u7684\u201c\u804a\u201d\u6765\u5feb\u901f\u8fdb\u5165\u3002",
				"\u5f53\u5c4f\u5e55\u53f3\u4e0a\u89d2\u6709\u5c0f\u4fe1\u5c01\u5728\u95ea\u70c1\u65f6\uff0c\u8868\u660e\u4f60\u6709\u90ae\u4ef6\u4e86\u3002\u53bb\u7f57\u6797\u57ce\u5317\u90ae\u4ef6NPC\uff0c\u9009\u62e9\u5bf9\u5e94\u529f\u80fd\u5c31\u53ef\u4ee5\u8fdb\u5165\u79c1\u4eba\u90ae\u7bb1\uff0c\u4e0d\u8fc7\u9700\u8981\u4f60\u7684\u7b49\u7ea7\u8fbe\u523010\u7ea7\u54e6\u3002",
				"\u89e6\u5c4f\u673a\u7684\u5feb\u6377\u680f\u5207\u6362\u662f\u70b9\u51fb\u5feb\u6377\u680f\u65c1\u8fb9\u7684A\u6216B\u3002",
				"\u9009\u4e2d\u4e00\u540d\u73a9\u5bb6\uff0c\u5728\u83dc\u5355\u4e2d\u9009\u62e9<\u52a0\u4e3a\u597d\u53cb>\uff0c\u4e5f\u53ef\u4ee5\u4ece\u793e\u4ea4\u7cfb\u7edf\u4e2d\u7684\u597d\u53cb\u754c\u9762\u6dfb\u52a0"
		};
		// The only exit, so initialized is true whenever interface initialization completes. An
		// exception thrown earlier would instead fail initialization with
		// ExceptionInInitializerError.
		return true;
	}
}
