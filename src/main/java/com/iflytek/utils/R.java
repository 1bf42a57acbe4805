package com.iflytek.utils;

public final class R {
	public static final class drawable {
		public static final int ic_launcher = 0x7f0200e4;
		/** 提示文本背景 */
		public static final int toast_bg = 0x7f020231;
	}

	public static final class style {
		/**
		 * application 样式
		 */
		public static final int AppBaseTheme = 0x7f070000;
		/**
		 * application 样式
		 */
		public static final int AppTheme = 0x7f070001;
	}

	public static final class string {
		/**
		 * app应用名称
		 */
		public static final int app_name = 0x7f060000;
	}
}
