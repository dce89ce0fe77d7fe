package cn.ralvitor.ecalendar.tools.almanac;

/**
 * Traditional almanac items worked out from the cyclical month and day numbers that
 * CnNongLiManager.calGongliToNongli gives at index 4 and 5 (stem = n % 10, branch = n % 12, as in
 * cyclicalm). The day number counts days, so it also gives the 28-mansion cycle.
 */
public class LunarInfoProvider {
	private static LunarInfoProvider instance;

	private static final String[] GAN = { "甲", "乙", "丙", "丁", "戊", "己", "庚", "辛", "壬", "癸" };
	private static final String[] ZHI = { "子", "丑", "寅", "卯", "辰", "巳", "午", "未", "申", "酉", "戌", "亥" };
	private static final String[] ANIMAL = { "鼠", "牛", "虎", "兔", "龙", "蛇", "马", "羊", "猴", "鸡", "狗", "猪" };
	/** 煞方 by day branch: 申子辰煞南, 寅午戌煞北, 巳酉丑煞东, 亥卯未煞西. */
	private static final String[] SHA = { "南", "东", "北", "西", "南", "东", "北", "西", "南", "东", "北", "西" };
	/** 纳音, one for each pair of the sixty days. */
	private static final String[] NAYIN = { "海中金", "炉中火", "大林木", "路旁土", "剑锋金", "山头火", "涧下水", "城头土",
			"白蜡金", "杨柳木", "泉中水", "屋上土", "霹雳火", "松柏木", "长流水", "砂中金", "山下火", "平地木", "壁上土", "金箔金",
			"覆灯火", "天河水", "大驿土", "钗钏金", "桑柘木", "大溪水", "沙中土", "天上火", "石榴木", "大海水" };
	private static final String[] PENGZU_GAN = { "甲不开仓财物耗散", "乙不栽植千株不长", "丙不修灶必见灾殃", "丁不剃头头必生疮",
			"戊不受田田主不祥", "己不破券二比并亡", "庚不经络织机虚张", "辛不合酱主人不尝", "壬不泱水更难提防", "癸不词讼理弱敌强" };
	private static final String[] PENGZU_ZHI = { "子不问卜自惹祸殃", "丑不冠带主不还乡", "寅不祭祀神鬼不尝", "卯不穿井水泉不香",
			"辰不哭泣必主重丧", "巳不远行财物伏藏", "午不苫盖屋主更张", "未不服药毒气入肠", "申不安床鬼祟入房", "酉不宴客醉坐颠狂",
			"戌不吃犬作怪上床", "亥不嫁娶不利新郎" };
	/** 胎神 of the sixty days, 甲子 first. */
	private static final String[] TAISHEN = { "占门碓外东南", "碓磨厕外东南", "厨灶炉外正南", "仓库门外正南", "房床栖外正南",
			"占门床外正南", "占碓磨外正南", "厨灶厕外西南", "仓库炉外西南", "房床门外西南", "门鸡栖外西南", "碓磨床外西南",
			"厨灶碓外西南", "仓库厕外正西", "房床炉外正西", "占大门外正西", "碓磨栖外正西", "厨灶床外正西", "仓库碓外西北",
			"房床厕外西北", "占门炉外西北", "碓磨门外西北", "厨灶栖外西北", "仓库床外西北", "房床碓外正北", "占门厕外正北",
			"碓磨炉外正北", "厨灶门外正北", "仓库栖外正北", "占房床房内北", "占门碓房内北", "碓磨厕房内北", "厨灶炉房内北",
			"仓库门房内北", "房床栖房内中", "占门床房内中", "占碓磨房内南", "厨灶厕房内南", "仓库炉房内南", "房床门房内西",
			"门鸡栖房内东", "碓磨床房内东", "厨灶碓房内东", "仓库厕房内东", "房床炉房内东", "占大门外东北", "碓磨栖外东北",
			"厨灶床外东北", "仓库碓外东北", "房床厕外东北", "占门炉外东北", "碓磨门外正东", "厨灶栖外正东", "仓库床外正东",
			"房床碓外正东", "占门厕外正东", "碓磨炉外东南", "厨灶门外东南", "仓库栖外东南", "占房床外东南" };
	private static final String[] ZHISHEN = { "青龙", "明堂", "天刑", "朱雀", "金匮", "天德", "白虎", "玉堂", "天牢", "玄武", "司命", "勾陈" };
	private static final String[] JIANCHU = { "建", "除", "满", "平", "定", "执", "破", "危", "成", "收", "开", "闭" };
	/** 二十八宿, 角 first; each falls on a fixed weekday (角 on Thursday). */
	private static final String[] XINGXIU = { "角木蛟", "亢金龙", "氐土貉", "房日兔", "心月狐", "尾火虎", "箕水豹", "斗木獬", "牛金牛",
			"女土蝠", "虚日鼠", "危月燕", "室火猪", "壁水貐", "奎木狼", "娄金狗", "胃土雉", "昴日鸡", "毕月乌", "觜火猴", "参水猿",
			"井木犴", "鬼金羊", "柳土獐", "星日马", "张月鹿", "翼火蛇", "轸水蚓" };
	/** Directions by day stem, 甲 first: 财神, 喜神, 福神, 阳贵, 阴贵, 五鬼, 生门. */
	private static final String[][] SHEN_FANG = {
			{ "东北", "东北", "东南", "西南", "东北", "西北", "正东" },
			{ "东北", "西北", "东北", "西南", "正北", "西南", "东南" },
			{ "西南", "西南", "正东", "正西", "西北", "正南", "正南" },
			{ "西南", "正南", "东南", "西北", "正西", "正北", "西南" },
			{ "正北", "东南", "正北", "东北", "西南", "正东", "正西" },
			{ "正北", "东北", "正南", "正北", "西南", "东南", "西北" },
			{ "正东", "西北", "西南", "东北", "东南", "正西", "正北" },
			{ "正东", "西南", "西北", "东北", "东南", "正南", "东北" },
			{ "正南", "正南", "西北", "正东", "东南", "东北", "正东" },
			{ "正南", "东南", "正西", "东南", "正东", "西北", "东南" } };
	private static final String[] SHEN_NAMES = { "财神", "喜神", "福神", "阳贵", "阴贵", "五鬼", "生门" };
	/**
	 * The day number is taken as days since 1900-01-31 plus 40, as calGongliToNongli counts it;
	 * 1900-01-31 was a Wednesday, so it falls on 箕 (index 6) of the cycle.
	 */
	private static final int XINGXIU_OFFSET = 6 - 40;

	public static synchronized LunarInfoProvider getInstance() {
		if (instance == null) {
			instance = new LunarInfoProvider();
		}
		return instance;
	}

	private static int mod(int a, int m) {
		return ((a % m) + m) % m;
	}

	/** 冲煞 in full, eight characters: 冲马(戊午)煞南. */
	public String getClash(int day) {
		int zhi = mod(day + 6, 12);
		return "冲" + ANIMAL[zhi] + "(" + GAN[mod(day + 4, 10)] + ZHI[zhi] + ")煞" + SHA[mod(day, 12)];
	}

	/** The day's 纳音 element, e.g. 海中金. */
	public String getDayWuXing(int day) {
		return NAYIN[mod(day, 60) / 2];
	}

	/** 五行: the day's 纳音 and then the day pillar, space separated. */
	public String getFiveElements(int month, int day) {
		return getDayWuXing(day) + " " + GAN[mod(day, 10)] + ZHI[mod(day, 12)] + "日";
	}

	/** 彭祖百忌: the stem line and the branch line, space separated. */
	public String getPengZuBaiJi(int day) {
		return PENGZU_GAN[mod(day, 10)] + " " + PENGZU_ZHI[mod(day, 12)];
	}

	/** 每日胎神 */
	public String getDailyAuspicious(int day) {
		return TAISHEN[mod(day, 60)];
	}

	/** 二十八星宿 of the day. */
	public String getStarLuck(int day) {
		return XINGXIU[mod(day + XINGXIU_OFFSET, 28)];
	}

	/** 诸神方位: "name—direction" entries joined by "&", in the order of SHEN_NAMES. */
	public String getDirectionOfGod(int day) {
		String[] dirs = SHEN_FANG[mod(day, 10)];
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < SHEN_NAMES.length; i++) {
			if (i > 0) sb.append("&");
			sb.append(SHEN_NAMES[i]).append("—").append(dirs[i]);
		}
		return sb.toString();
	}

	/** 值神: 青龙 falls on 申 in 子/午 months, on 戌 in 丑/未 months, and so on two branches a month. */
	public String getSolarTerm(int month, int day) {
		int start = mod(mod(month, 12) * 2 + 8, 12);
		return ZHISHEN[mod(mod(day, 12) - start, 12)];
	}

	/** 建除十二神: 建 is the day whose branch is the month's branch. */
	public String getExtra(int month, int day) {
		return JIANCHU[mod(mod(day, 12) - mod(month, 12), 12)];
	}
}
