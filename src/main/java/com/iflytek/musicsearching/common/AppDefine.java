/*
 * Collects the shared string keys and codes used to pass data between screens: intent extra names,
 * activity request codes, intent action names, broadcast names and push message fields. Fields
 * declared in interfaces are implicitly public static final. Sender and receiver must use the same
 * constant, because matching is by string value, so editing a value cuts off any code that still
 * uses the old string.
 */
package com.iflytek.musicsearching.common;

public class AppDefine {

	/**
	 * Keys for Intent extras. The string value, not the field name, is what gets matched:
	 * SELECT_RESULT_ENTITY_INTO carries a value spelled SELECT_SONG_ENTITY_INTO.
	 */
	public interface IntentExtra {
		String ANCHOR = "AppDefine.IntentExtra.ANCHOR";
		String UPDATE_INFO = "AppDefine.IntentExtra.UPDATE_INFO";
		String INTENT_ACTION = "AppDefine.IntentExtra.INTENT_ACTION";
		String WEB_ENTITY = "AppDefine.IntentExtra.WEB_ENTITY";
		String WEB_TITLE = "AppDefine.IntentExtra.WEB_TITLE";
		String WEB_URL = "AppDefine.IntentExtra.WEB_URL";
		String WEB_SUPPORT_SHARE = "AppDefine.IntentExtra.WEB_SUPPORT_SHARE";
		String WEB_CONTENT = "AppDefine.IntentExtra.WEB_CONTENT";
		// 是否支持用户信息查询
		String WEB_SUPPORT_USERINFO = "AppDefine.IntentExtra.WEB_SUPPORT_USERINFO";
		String SEARCH_TEXT_INFO = "AppDefine.IntentExtra.SEARCH_TEXT_INFO";
		String SEARCH_TEXT_INFO_GREETING_NAME = "AppDefine.IntentExtra.SEARCH_TEXT_INFO_GREETING_NAME";
		String SELECT_RESULT_ENTITY_INTO = "AppDefine.IntentExtra.SELECT_SONG_ENTITY_INTO";
		String COLUMN_ENTITY_INFO = "AppDefine.IntentExtra.COLUMN_ENTITY_INFO";
		String COLLECT_COLUMN_INFO = "AppDefine.IntentExtra.COLLECT_COLUMN_INFO";
		String MVINFO_FROM_MAKE = "AppDefine.IntentExtra.MVINFO_FROM_MAKE";
		// ContactBirthInfoEntity type
		String CONTACT_BIRTH_ENEITY = "AppDefine.IntentExtra.ContactBirthInfoEntity";
		// DianGeBirthColumnInfo type
		String DIANGE_ENTITY_BIRTH_COLUMN = "AppDefine.IntentExtra.DIANGE_ENTITY_BIRTH_COLUMN";
		// 点歌返回信息
		String DIANGE_ENTITY_RETURN = "AppDefine.IntentExtra.DIANGE_ENTITY_RETURN";

		String COLLECT_INFO_SEND_SONGINFO = "AppDefine.IntentExtra.COLLECT_INFO_SEND_SONGINFO";
	}

	/**
	 * Key under which a bundle of collect data is passed.
	 */
	public interface DataExtra {
		String dataExtraCollection = "AppDefine.DataExtra.CollectInfoBundle";
	}

	/**
	 * Integer codes that tell returning requests apart; each must stay distinct from the others.
	 */
	public interface RequestCode {
		int request_contact = 1001;
		int request_login = 1002;
		int request_select = 1004;
		int request_anchor = 1005;
		int request_relogin = 1006;
	}

	/**
	 * Action strings, mostly under the com.iflytek.item.action prefix. Each must stay distinct,
	 * because an action resolves to whatever is registered for that exact string.
	 */
	public interface ACTIVITY_ACTION {
		// 添加被照祝人
		String ContactsActivityAction = "com.iflytek.item.action.ContactChooser";
		// 首页
		String HomePageAction = "com.iflytek.item.action.HomeActivityAction";
		// 生日提醒
		String BirthColumnAction = "com.iflytek.item.action.BirthColumnAction";
		// 生日状态点击
		String BirthAlarmStatusAction = "com.iflytek.item.action.BirthAlarmStatusClick";
		// 我的
		String HomeMyPageAction = "com.iflytek.item.action.HomeMyPageAction";
		// 点歌列表
		String SongColumnsAction = "com.iflytek.item.action.SongColumnsAction";
		// 搜索
		String SearchAction = "com.iflytek.item.action.SearchActivity";
		// 心情点歌专栏
		String ColumnDetailAction = "com.iflytek.item.action.ColumnDetailActivity";
		/**
		 * Differs from ColumnDetailAction only by the extra returnback segment, so the two actions
		 * can be told apart.
		 */
		String ColumnDetailReturnBackAction = "com.iflytek.item.action.returnback.ColumnDetailActivity";
		// 心情点歌列表
		String BirthListAction = "com.iflytek.item.action.BirthList";
		// 点歌主播
		String AnchorDetailIdAction = "com.iflytek.item.action.AnchorDetailNewActivity";
		// 点歌主播列表
		String AnchorListAction = "com.iflytek.item.action.AnchorListAction";
		// 编辑点歌内容
		String BirthEditAction = "com.iflytek.item.action.BirthEdit";
		// 编辑收藏页
		String CollectInfoAction = "com.iflytek.item.action.CollectInfoActivity";
		// 发现更多
		String BigDiscoverAction = "com.iflytek.item.action.BigDiscoverAction";
		// 制作mv
		String MakeMVAction = "com.iflytek.item.action.MakeMV";
		// 选择背景template
		String MVTemplateAction = "com.iflytek.item.action.MVTemplate";
		// 我的mv作品
		String MyMVWorkAction = "com.iflytek.item.action.MyMvWork";
		// 完成制作mv后我的mv作品
		String MyMVWorkFromMakeAction = "com.iflytek.item.action.MyMvWorkFromMake";
		/**
		 * Settings screen action.
		 */
		String SettingAction = "com.iflytek.item.action.SettingActivity";
		// web
		String WebAction = "com.iflytek.item.action.Web";
		// 强制更新
		String Upgrade = "com.iflytek.item.action.Upgrade";
		// 换号
		String ChangeTelAction = "com.iflytek.item.action.ChangeTelAction";
		// 退出程序
		String ExitAction = "com.iflytek.item.action.ExitAction";
		// 点歌，发送短信
		String DiangeSend = "com.iflytek.item.action.DiangeSend";
		// 我的页面中的登录页面
		String LoginAction = "com.iflytek.item.action.LoginAction";
		// push推送
		String PushOpenAction = "com.iflytek.item.action.HomeMyPageAction.Push";
		// 可预览点歌也
		String DiangePreivew = "com.iflytek.item.action.DiangePreivew";
		// 带预览的搜索页
		String searchPreviewAction = "com.iflytek.item.action.preview.SearchActivity";
		// 带预览的心情点歌专辑
		String ColumnDetailPreviewAction = "com.iflytek.item.action.preview.ColumnDetailActivity";

		// 我的信息
		String mineInfoAction = "com.iflytek.item.action.MineInfoActivity";
	}

	/**
	 * Keys for the chosen contact and the broadcast name used once contacts are read.
	 */
	public interface Contact {
		String ChosenContact = "AppDefine.Contact.ChosenContact";
		// 读取完通讯录之后发的广播
		String FETCHER_CONTACTS_COMPLETE = "AppDefine.Contact.fetchercontactscomplete";
	}

	/**
	 * Name used when returning from an anchor screen.
	 */
	public interface Anchor {
		String AnchorBack = "AppDefine.Anchor.Back";
	}

	public interface PushMessage {
		/** 透传消息ID */
		String MSGID = "AppDefine.PushMessage.MSGID";
		/** 透传消息数据 */
		String Data = "AppDefine.PushMessage.Data";
		/** 透传消息动作 */
		String Action = "AppDefine.PushMessage.Action";
		/** 透传消息类型 */
		String Type = "AppDefine.PushMessage.Type";

		/**
		 * Broadcast name for a push click, separate from the data-field keys above.
		 */
		String OnClick = "AppDefine.PushMessage.BroadCast.OnClick";
	}

	/**
	 * login_na_mymv and login_next_action are data keys; broad_logout and broad_login are
	 * broadcast names sent on sign-out and sign-in.
	 */
	public interface Login {
		String login_na_mymv = "AppDefine.Login.na_mymv";
		String broad_logout = "AppDefine.Login.logout";
		String broad_login = "AppDefine.Login.login";
		
		String login_next_action = "AppDefine.Login.NextAction";
	}

	/**
	 * Keys for the song-request result and the task passed along with it.
	 */
	public interface Diange {
		String DiangeResult = "AppDefine.Diange.DiangeResult";
		String DiangeTaskExtra = "AppDefine.Diange.DiangeTaskExtra";
	}

	/**
	 * Key for the MV-making task passed along with an intent.
	 */
	public interface MVMake {
		String MVMakeTaskExtra = "AppDefine.MVMake.MVMakeTaskExtra";
	}

	/**
	 * Birthday alarm actions use the com.iflytek.zxdg.receiver.action prefix rather than the
	 * item.action one used above.
	 */
	public interface BirthAlarm {
		// 设置生日提醒
		String birthAlarmReceiverAction = "com.iflytek.zxdg.receiver.action.BIRTH_ALARM";
		// 取消生日提醒
		String birthAlarmReceiverNoRepeat = "com.iflytek.zxdg.receiver.action.BIRTH_ALARM_NOREPEAT";
	}

}
