/*
 * Static lookup table from a medal key to its display data: a title, small and large drawable
 * resources and an ARGB color int. The table is filled once when the class loads, and getMedal
 * only reads it.
 */
package com.tornero.base;

import com.tornero.pai.R;

import java.util.HashMap;

public class MedalRegistry {
	private static HashMap<String, MedalInfo> medals = new HashMap<String, MedalRegistry.MedalInfo>();

	static {
		// Constructor arguments are title, key, small icon, large icon, color, so each 12 drawable
		// becomes smallIcon and each 24 drawable becomes largeIcon.
		medals.put("renqi", new MedalInfo("最佳人气奖", "renqi",
				R.drawable.genfeng_medal_fire12,
				R.drawable.genfeng_medal_fire24, 0xFFCD362E));
		medals.put("tuijian", new MedalInfo("编辑推荐奖", "tuijian",
				R.drawable.genfeng_medal_recommand12,
				R.drawable.genfeng_medal_recommand24, 0xFF31AFE9));
		medals.put("shensi", new MedalInfo("最神似", "shensi",
				R.drawable.genfeng_medal_similiar12,
				R.drawable.genfeng_medal_similiar24, 0xFF79CD2E));
		medals.put("leiren", new MedalInfo("最雷人", "leiren",
				R.drawable.genfeng_medal_thunder12,
				R.drawable.genfeng_medal_thunder24, 0xFF3E3E3E));
	}

	/**
	 * Returns null for a null, empty or unknown key; a hit is the shared instance held in the map.
	 */
	public static MedalInfo getMedal(String medal) {
		MedalInfo medalInfo = null;
		if (medal != null && !medal.equals("")) {
			medalInfo = medals.get(medal);
		}
		return medalInfo;
	}

	/**
	 * getMedal hands out the registry's own instances, so a setter call changes what every later
	 * caller sees for that medal.
	 */
	public static class MedalInfo {
		private int largeIcon = 0;
		private int smallIcon = 0;
		private int color = 0;
		private String title = "";
		private String key = "";

		public MedalInfo(String title, String key, int smallIcon,
				int largeIcon, int color) {
			this.largeIcon = largeIcon;
			this.smallIcon = smallIcon;
			this.key = key;
			this.title = title;
			this.color = color;
		}

		public int getLargeIcon() {
			return largeIcon;
		}

		public void setLargeIcon(int largeIcon) {
			this.largeIcon = largeIcon;
		}

		public int getSmallIcon() {
			return smallIcon;
		}

		public void setSmallIcon(int smallIcon) {
			this.smallIcon = smallIcon;
		}

		public int getColor() {
			return color;
		}

		public void setColor(int color) {
			this.color = color;
		}

		public String getTitle() {
			return title;
		}

		public void setTitle(String title) {
			this.title = title;
		}

		public String getKey() {
			return key;
		}

		public void setKey(String key) {
			this.key = key;
		}
	}
}
