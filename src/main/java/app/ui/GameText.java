/*
 * Holds the Vietnamese display strings and small lookup tables of the game's user interface as
 * interface fields, which are implicitly public, static and final, so any class can read them by
 * name or by implementing the interface. Every field is set once, in textual order, when the
 * interface is first initialized. That step reads Globals.ready to choose the currency word and
 * calls the nested Init helpers for the arrays and the flag they supply. Several arrays are tables
 * read by index, some with a title in the first slot and the choices after it.
 */
package app.ui;

import app.state.Globals;

public interface GameText {
	/**
	 * Not a compile-time constant, because Globals.ready is read at run time, so reading any field
	 * here triggers initialization of this interface. The choice is made once, at that moment, and
	 * a later change to Globals.ready leaves this string and the four fields built from it
	 * unchanged.
	 */
	String currencyLabel = Globals.ready ? "Điểm số" : "Thuỷ tinh tím";
	/**
	 * Read by position, not by text: the same word sits at indexes 0 and 4, so a search by value
	 * would always find index 0.
	 */
	String[] mailActions = { "Viết", "Nhập vật phẩm", "Nhập vàng", "Gửi", "Viết" };
	String[] mailMenuItems = { "Trả lời", "Lấy phụ kiện", "Lấy phụ kiện", "Thư trên", "Thư dưới" };
	String[] classNames = { "Chiến binh", "Du hiệp", "Học giả" };
	/**
	 * Must stay below currencyLabel, since interface fields are set in textual order. The parts
	 * are joined with no spaces, so with Globals.ready false the result is "Chi tiêuThuỷ tinh
	 * tím:".
	 */
	String spendingLabel = new StringBuffer("Chi tiêu").append(currencyLabel).append(":").toString();
	String[] gemNames = { "Bảo thạch nhiều màu", "Bảo thạch đỏ", "Bảo thạch lục", "Bảo thạch lam", "Bảo thạch tím", "Bảo thạch vàng", "Bảo thạch đen" };
	String[] statNames = { "Sức mạnh:", "Linh hoạt:", "Trí lực:", "Độ bền:" };
	String[] combatStatNames = { "Tấn công", "Ma công", "Chính xác", "Bạo kích", "Phòng ngự", "Ma phòng", "Né tránh", "Nhẫn tính" };
	String[] enhanceNames = { "Cường hoá", "Khảm nạm", "Tinh luyện", "Giám định", "Di hồn" };
	String[] monsterTypes = { "Nhân hình", "Côn trùng", "Tự nhiên", "Phi hành", "Dã thú", "Cơ giới", "Bất tử" };
	String[] tierNames = { "Sơ cấp", "Trung cấp", "Cao cấp" };
	/**
	 * Index 1 is currencyLabel itself, so it follows the same one-time choice made from
	 * Globals.ready.
	 */
	String[] goldCurrencyNames = { "Vàng", currencyLabel };
	String[] codeNames = { "κ010", "κ009" };
	/**
	 * Filled by a helper call while the interface initializes; the helper returns a new
	 * two-element array that this field then keeps.
	 */
	String[] tradeOptions = Init.createTradeOptions();
	String[] rewardTypes = { "Vàng", currencyLabel, "Lam thuỷ tinh", "Danh vọng", "Điểm" };
	String[] setupActions = { "Thiếp lập", "Xoá" };
	String[] itemCategories = { "Kĩ năng", "Đạo cụ", "Kĩ năng" };
	String[] storageNames = { "Kho", "Hành trang" };
	String[] petStatTabs = { "Thuộc tính", "Tư chất", "Nuôi dưỡng" };
	/**
	 * The texts contain the two characters "/n", not a newline escape, so any line splitting is
	 * left to the code that draws them.
	 */
	String[] dropRateTips = { "Có tỉ lệ tẩy ra thuộc tính cao,/nkhi nhận được thuộc tính vừa ý/n đừng quên lưu lại!", "Tương đối dễ tẩy ra thuộc tính cao,/nkhi nhận được thuộc tính vừa ý/nđừng quên lưu lại!", "Dễ dàngtẩy ra thuộc tính cao,/nkhi nhận được thuộc tính vừa ý/nđừng quên lưu lại!", "Tỉ lệ cao tẩy ra thuộc tính cao,/nkhi nhận được thuộc tính vừa ý/nđừng quên lưu lại!", "Rất dễ dàng tẩy ra thuộc tính cao, /nkhi nhận được thuộc tính vừa ý /nđừng quên lưu lại!" };
	String[] mainMenuItems = { "Vào nhanh", "Đăng nhập", "Đăng ký", "Thêm trò chơi", "Thoát" };
	String[] websiteLinks = Init.createPortalLinks();
	String[] carrierNames = { "cmwap", "Khác" };
	String[] mailLabels = { "Viết thư", "Nhận thư", "Nhập hoặc thêm bạn", "Người nhận", "Người gửi", "Nội dung chỉ được tron 60 từ.", "Phụ kiện:", "Vàng", "Vật phẩm", "Thêm bạn", "Nhập nội dung:" };
	String[] columnHeaders = { "Tên", "Tên", "Tên", "Nhiệm vụ" };
	String[] classLabels = { "Chiến binh", "Du hiệp", "Học giả" };
	String[] scopeNames = Init.createScopeNames();
	byte[] sizeCodes = { 3, 6, 5 };
	/**
	 * Nine entries, with empty strings at indexes 0, 4 and 7. It is longer than the six-entry
	 * chatChannelNames, so an index valid here can overflow that array.
	 */
	String[] channelPrefixes = { "", "Riêng", "Hệ", "Thế", "", "Công", "Đội", "", "GM" };
	String[] chatChannelNames = { "Tổng hợp", "Hệ thống", "Thế giới", "Riêng", "Đội ngũ", "Công hội" };
	/**
	 * Six rows, as many as chatChannelNames. Row lengths run from one to seven actions, so a
	 * cursor must be bounded by the length of the row in use, not by a fixed count.
	 */
	String[][] chatContextMenus = {
		{ "Kiểm tra tư liệu", "Riêng", "Kiểm tra người này", "Mời tổ đội", "Thêm bạn", "Thêm danh sách đen" },
		{ "Kiểm tra tư liệu" },
		{ "Kênh phát ngôn", "Kiểm tra tư liệu", "Riêng", "Kiểm tra người này", "Mời tổ đội", "Thêm bạn", "Thêm danh sách đen" },
		{ "Riêng", "Kiểm tra tư liệu", "Kiểm tra người này", "Mời tổ đội", "Thêm bạn", "Thêm danh sách đen" },
		{ "Kênh phát ngôn", "Kiểm tra tư liệu", "Riêng", "Kiểm tra người này", "Thêm bạn", "Thêm danh sách đen" },
		{ "Kênh phát ngôn", "Kiểm tra tư liệu", "Riêng", "Kiểm tra người này", "Mời tổ đội", "Thêm bạn", "Thêm danh sách đen" }
	};
	/**
	 * Each row puts its title at index 0 and its choices after it, so choice k sits at index k+1.
	 * Row 6, for example, lists five player counts, from "5" to "0".
	 */
	String[][] settingOptions = {
		{ "Giới hạn PK", "Hoá bình", "Toàn thể", "Đội ngũ", "Công hội", "Hành hung" },
		{ "Thiết lập tài nguyên", "Cao", "Trung", "Thấp" },
		{ "Bản đồ", "Mở", "Đóng" },
		{ "Tự hiển thị", "Toàn bộ", "Không" },
		{ "Người chơi khác", "Hiển thị", "Không" },
		{ "Tên quái", "Hiển thị", "Không" },
		{ "Số lượng người chơi", "5", "10", "20", ">20", "0" },
		{ "Âm thanh", "Mở", "Đóng" },
		{ "Mời tổ đội", "Hỏi thăm", "Nhận", "Cự tuyệt" },
		{ "Mời giao dịch", "Hỏi thăm", "Nhận", "Cự tuyệt" },
		{ "Số hàng chat", "3", "2", "1" },
		{ "Chat thế giới", "Tiếp nhận", "Chặn" },
		{ "Hiển thị chữ", "Siêu rõ", "Rõ", "Tiêu chuẩn" }
	};
	/**
	 * Same layout as settingOptions: the title comes first, so row 0 holds seven level choices
	 * after its title.
	 */
	String[][] filterOptions = {
		{ "Cấp", "Toàn bộ", "Đoạn cấp 10", "Đoạn cấp 20", "Đoạn cấp 30", "Đoạn cấp 40", "Đoạn cấp 50", "Đoạn cấp 60" },
		{ "Phẩm chất", "Toàn bộ", "Trắng", "Lục", "Lam", "Tím", "Cam" },
		{ "Vị trí", "Theo giá", "Theo cấp" },
		{ "Thứ tự", "Toàn bộ", "Vũ khí", "Mũ", "Áo", "Quần", "Găng tay", "Giầy", "Vòng", "Nhẫn" }
	};
	byte[] percentSteps = { 5, 10, 15, 50, 0 };
	byte[] thresholds = { 40, 60, 80 };
	/**
	 * Thirteen rows, as many as settingOptions. Most rows hold one text per choice; row 0, for
	 * instance, has five texts for its five PK choices. Rows 6, 10 and 12 hold a single text, so
	 * any choice index above 0 is out of bounds there.
	 */
	String[][] pkRuleDescriptions = {
		{ "Không thể tấn công ai, cũng không thể nhận tấn công của người chơi khác, trang thành tuyệt đối an toàn, ở bên ngoài mở thẻ phục thù có thể tấn công người chơi có trạng thái hoà bình.", "Có thể tấn công tất cả người chơi trừ trạng thái hoà binh.", "Có thể tấn công tất cả người chơi đội ngũ trừ trạng thái hoà bình.", "Có thể tấn công công hội tương đồng trừ người chơi có trạng thái hoà bình.", "Có thể tấn công tất cả trừ người chơi tuyệt đối an toàn, mở trạng thái hành hung cần thẻ phục thù." },
		{ "Hình ảnh đẹp nhất.", "Với tiền đề không ảnh hưởng đến trò chơi, tối ưu hoá hình ảnh.", "Có thể đảm bảo bạn chơi bình thường." },
		{ "Mở bản đồ yêu thích của bạn.", "Đóng bản đồ yêu thích của bạn." },
		{ "Có thể quan sát toàn bộ thông tin bản thân.", "Chỉ hiển thị loại hình cá nhân, ẩn tất cả thông tin còn lại." },
		{ "Có thể quan sát toàn bộ thông tin người chơi khác.", "Chỉ hiển thị loại hình người chơi khác, ẩn tất cả thông tin còn lại." },
		{ "Hiển thị tên quái", "Ẩn tên quái." },
		{ "Hiện thị số lượng người chơi có thể kiểm tra ở xung quanh nhiều nhất." },
		{ "Mở âm thanh.", "Đóng âm thanh." },
		{ "Khi đối phương mời tổ đội đưa ra nhắc nhở.", "Tiếp nhận mời tổ đội tất cả người chơi, không cần hỏi.", "Cự tuyệt mời tổ đội tất cả người chơi, không cần hỏi." },
		{ "Khi đối phương mời giao dịch đưa ra nhắc nhở.", "Tiếp nhận mời giao dịch tất cả người chơi, không cần hỏi.", "Cự tuyệt mời giao dịch tất cả người chơi, không cần hỏi." },
		{ "Hiển thị số hàng chat có thể nhìn." },
		{ "Nhận tất cả thông tin thế giới.", "Cự tuyệt tất cả thông tin thế giới." },
		{ "Độ rõ hiển thị chữ." }
	};
	String[] socialTabs = { "Quan sát", "Bạn bè", "Tổ đội", "Giao dịch", "Chat riêng" };
	/**
	 * Equals socialTabs without "Giao dịch", so from index 3 on the same index names a different
	 * tab in each array.
	 */
	String[] shortSocialTabs = { "Quan sát", "Bạn bè", "Tổ đội", "Chat riêng" };
	/**
	 * Sixteen pairs, each with the key name at index 0 and its action text at index 1.
	 */
	String[][] keyBindingHelp = {
		{ "Phím lên", "Điều khiển di chuyển lên trên." },
		{ "Phím xuống", "Điều khiển di chuyển xuống dưới." },
		{ "Phím trái", "Điều khiển di chuyển sang trái." },
		{ "Phím phải", "Điều khiển di chuyển sang phải." },
		{ "Phím xác nhận", "Ấn để xác nhận, có thể dùng bằng phím 5." },
		{ "Phím hành trang", "Vào giao diện thành trang." },
		{ "Phím nhân vật", "Vào giao diện thuộc tính nhân vật." },
		{ "Phím xã hội", "Vào danh sách bạn." },
		{ "Phím người chơi xung quanh", "Vào giao diện người chơi xung quanh." },
		{ "Phím nhiệm vụ", "Vào giao diện danh sách nhiệm vụ." },
		{ "Phím tìm đường", "Vào giao diện tìm đường." },
		{ "Phím bản đồ", "Vào giao diện bản đồ." },
		{ "Phím đặc quyền Vip", "Vào giao diện đặc quyền VIP." },
		{ "Phím thiết lập trò chơi", "Vào giao diện thiết lập trò chơi" },
		{ "Phím auto", "Vào giao diện thiết lập auto hoặc kết thúc lần auto này." },
		{ "Auto nhanh", "Auto ngay, nếu là nhiệm vụ thì ưu tiên đánh quái nhiệm vụ trước, nếu thông thì giết quái bất kỳ." }
	};
	/**
	 * Seventeen codes, and the last two are both 33, so mapping a code back to a position is not
	 * one to one.
	 */
	byte[] itemIdCodes = { 0, 27, 28, 30, 29, 34, 25, 35, 31, 38, 36, 37, 26, 24, 32, 33, 33 };
	String[] infoTabNames = Init.createInfoTabNames();
	String[] pointActions = { "Lưu tăng điểm", "Tăng lại điểm số" };
	String[] recoverActions = { "Hồi huyết", "Hồi khí", "Tổ đội", "Nhận", "Sửa chữa", "Hồi sinh" };
	/**
	 * Six rows, matching the six recoverActions entries in count. Rows 0 and 1 hold ten thresholds
	 * each, where option k reads as below (k+1)*10 percent; k = 2, for example, gives "Thấp hơn
	 * 30%".
	 */
	String[][] hpThresholdOptions = {
		{ "Thấp hơn 10%", "Thấp hơn 20%", "Thấp hơn 30%", "Thấp hơn 40%", "Thấp hơn 50%", "Thấp hơn 60%", "Thấp hơn 70%", "Thấp hơn 80%", "Thấp hơn 90%", "Thấp hơn 100%" },
		{ "Thấp hơn 10%", "Thấp hơn 20%", "Thấp hơn 30%", "Thấp hơn 40%", "Thấp hơn 50%", "Thấp hơn 60%", "Thấp hơn 70%", "Thấp hơn 80%", "Thấp hơn 90%", "Thấp hơn 100%" },
		{ "Tự động", "Thủ công" },
		{ "Tất cả", "Màu lục trở lên", "Màu lam trở lên", "Màu tím trở lên" },
		{ "Tự động", "Thủ công" },
		{ "Tự động", "Thủ công" }
	};
	/**
	 * Three rows of two subclass names, listed in the same class order as classNames and
	 * classLabels.
	 */
	String[][] classSubclasses = Init.createClassSubclasses();
	/**
	 * Built like spendingLabel, so it too must stay below currencyLabel and joins its parts
	 * without spaces.
	 */
	String tradePrompt = new StringBuffer("Hãy nhập giao dịch cần").append(currencyLabel).append(":").toString();
	String[] passwordFormLabels = Init.createPasswordFormLabels();
	String[] autoCheckOptions = { "cmwap", "Khác", "Tự động kiểm tra" };
	String[] registerTexts = { "Đăng ký",
			"Hãy xác nhận tài khoản và mật khẩu của bạn chỉ do 6-16 số hoặc chữ tạo thành.",
			"Nhập tài khoản:", "Nhập mật khẩu:", "Xác nhận mật khẩu:" };
	String[] renameTexts = { "Đổi tên nhân vật:", "Sửa tên nhân vật mới của bạn:",
			"Nhập tên nhân vật mới lần nữa:",
			"Tên nhân vật chỉ do số, tiếng anh, tiếng trung, ký tự tạo thành, độ dài 1-5. Hãy xác nhận tên nhân vật bạn muốn sửa." };
	String[] expLabels = { "Kinh nghiệm rèn luyện", "Thời gian có thể nhận: ", "Tỉ lệ đổi: ",
			" Kinh nghiệm/ giờ", "Nhận kinh nghiệm", "Nhận chi phí", "Cách thức nhận: ",
			"Bội số nhận: ", "Tiếng nhận: " };
	String[] cardOptions = { "Thẻ cường hoá(Tự động)", "Thêm thẻ hạnh vận" };
	String[] refineCardOptions = { "Thẻ tinh luyện(Tự động)", "Chưa tinh luyện", "Nhận thuộc tính:" };
	String[] autoSetupTexts = { "Thiết lập auto", "Hãy chọn quái mục tiêu:" };
	String[] infoTabTexts = { "Thông tin sản phẩm", "Thông tin phối phương" };
	/**
	 * Holds the return of createHelpTexts, which is true, so it reads true once interface
	 * initialization has completed.
	 */
	boolean helpLoaded = Init.createHelpTexts();

    /** Builds the constants above; a nested class, since the MIDP host's class loader takes no static interface methods. */
    final class Init {
        /**
         * Returns a new two-element array, and tradeOptions keeps that array.
         */
        static String[] createTradeOptions() {
            String[] tradeDurations = { "12h", "24h", "48h" };
            String[] tradeModes = { "Mua", "Bán" };
            return tradeModes;
        }

        /**
         * Returns a new three-element array of fixed strings, and websiteLinks keeps that array.
         */
        static String[] createPortalLinks() {
            String[] portalNamesVi = { "Đăng nhập", "Giúp đỡ", "Chúng tôi", "Nạp thẻ", "Thêm trò chơi", "Thoát" };
            String[] portalNamesZh = { "登陆游戏", "游戏帮助", "关于我们", "更多游戏", "退出游戏", "游戏设置" };
            return new String[] { "Thêm trò chơi", "tại trang", "portal.example" };
        }

        /**
         * Returns the three-element array that becomes scopeNames; a new array is built on each
         * call.
         */
        static String[] createScopeNames() {
            String[] genderNames = { "Nam", "Nữ" };
            String[] scopeNames = { "Thế giới", "Đội ngũ", "Công hội" };
            return scopeNames;
        }

        /**
         * Returns a new four-element array of tab titles, and infoTabNames keeps that array.
         */
        static String[] createInfoTabNames() {
            String[] guildOptionsA = { "Nhận lần lượt", "Đội trưởng chia" };
            String[] guildOptionsB = { "Liên kết lại", "Thoát" };
            return new String[] { "Thuộc tính", "Thông tin", "Trạng thái", "Danh hiệu" };
        }

        /**
         * Returns new nested arrays, three rows of two names each. The field's rows therefore
         * belong to classSubclasses alone.
         */
        static String[][] createClassSubclasses() {
            String[] classDescriptions = { "Chiến binh: Phái sức mạnh. Có thể chuyển thành hiệp sĩ và kỵ sĩ.", "Du hiệp: phái linh hoạt. Có thể chuyển thành võ đạo gia và thích khách.", "Học giả: phái trí lực. Có thể chuyển thành yêu thuật sư và pháp sư." };
            return new String[][] { { "Kỵ sĩ", "Hiệp sĩ" }, { "Võ đạo gia", "Thích khách" }, { "Pháp sư", "Yêu thuật sư" } };
        }

        /**
         * Returns a new five-element array in which the form title comes first, followed by four
         * field labels.
         */
        static String[] createPasswordFormLabels() {
            String[] mailHints = { "Chỉ hỗ trợ số nguyên!", "Vật phẩm ký gửi", "Giá ký gửi:", "Loại tiền ký gửi:", "Thời gian ký gửi:" };
            return new String[] { "Sửa mật khẩu", "Tài khoản:", "Mật khẩu cũ:", "Mật khẩu mới:", "Xác nhận mật khẩu mới:" };
        }

        /**
         * Builds only local arrays and returns true, which is the value stored in helpLoaded.
         */
        static boolean createHelpTexts() {
            String[] helpTitles = { "如何行走", "如何选择目标", "如何升级", "如何做任务", "如何使用物品", "如何战斗", "如何聊天", "收发邮件", "设置快捷键", "添加好友" };
            String[] helpBodies = { "触屏手机可以按住虚拟方向键来实现走路，右下角的快捷技能栏，物品栏可以点触，也可以跟快捷任务，快捷组队一样隐藏。", "触屏机可以通过直接点选来选择，按屏幕下方的人头快捷图标也可以实现切换。", "当人物累积经验达到升级所需要的经验时，人物将自动升级。经验一般通过打怪，做任务来获得。", "NPC头上有符号说明。NPC有事找你。黄色感叹号代表他身上有任务可以接，黄色问号代表他交付你的任务你已经完成可以找他提交，灰色问号代表任务已经被你接取，还没完成。", "进入你的你的背包界面，移动光标选定物品，再点击左软键按照弹出的菜单指示进行装备、使用、查看、对比、丢弃、整理等操作。", "选定要攻击的目标，使用技能进行技能攻击，使用确定键进行普通攻击。", "触屏机可以点击界面上方的“聊”来快速进入。", "当屏幕右上角有小信封在闪烁时，表明你有邮件了。去罗林城北邮件NPC，选择对应功能就可以进入私人邮箱，不过需要你的等级达到10级哦。", "触屏机的快捷栏切换是点击快捷栏旁边的A或B。", "选中一名玩家，在菜单中选择<加为好友>，也可以从社交系统中的好友界面添加" };
            return true;
        }
    }
}
