/*
 * Builds implicit intents from custom action strings and starts the matching screens, passing
 * entities as extras under literal string keys that the receiving screen must read with the same
 * text. Fragment methods that pass a request code use startActivityForResult, so the answer
 * reaches that fragment's onActivityResult; the other methods simply start the screen. Diange
 * tasks are built by DiangeEntity.Builder from whatever record the caller holds and sent to either
 * the send screen or the preview screen under one shared extra key. Every boolean method returns
 * true unconditionally, so the return value carries no success signal.
 */
package com.iflytek.musicsearching.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.iflytek.musicsearching.common.AppDefine;
import com.iflytek.musicsearching.common.CommonConfig;
import com.iflytek.musicsearching.componet.birth.ContactBirthInfoEntity;
import com.iflytek.musicsearching.componet.model.AnchorEntity;
import com.iflytek.musicsearching.componet.model.AnchorRecordEntity;
import com.iflytek.musicsearching.componet.model.ContactEntity;
import com.iflytek.musicsearching.componet.model.DiangeEntity;
import com.iflytek.musicsearching.componet.model.MVInfo;
import com.iflytek.musicsearching.componet.model.MVTemplate;
import com.iflytek.musicsearching.componet.model.ReceiveRecordEntity;
import com.iflytek.musicsearching.componet.model.SceneEnity;
import com.iflytek.musicsearching.componet.model.SendRecordEntity;
import com.iflytek.musicsearching.componet.model.SongColumnEntity;
import com.iflytek.musicsearching.componet.model.SongEntity;
import com.iflytek.musicsearching.componet.model.res.SongInfoEntity;
import com.iflytek.musicsearching.componet.newhome.BigDiscoverEntity;
import com.iflytek.musicsearching.componet.web.WebEntity;
import com.iflytek.musicsearching.upgrade.UpdateInfo;
import com.iflytek.musicsearching.util.EventLogUtil;
import com.iflytek.utils.common.DateUtil;
import com.iflytek.utils.string.StringUtil;

import java.util.ArrayList;
import java.util.Collection;

/**
 * activity跳转统一代码
 */
public class ActivityJumper {
	/**
	 * Preselected contacts travel inside a nested Bundle stored under its own extra key, not as a
	 * direct extra. With null input the intent carries no preselection. The picked contacts come
	 * back to the fragment under request_contact.
	 */
	public static boolean startContact(Fragment context, Collection<ContactEntity> chosen) {
		Intent intent = new Intent("com.iflytek.item.action.ContactChooser");
		if (null != chosen) {
			// Copying into an ArrayList gives a Serializable list for putSerializable whatever
			// Collection type the caller passed.
			ArrayList<ContactEntity> list = new ArrayList<ContactEntity>();
			list.addAll(chosen);
			Bundle b = new Bundle();
			b.putSerializable("AppDefine.Contact.ChosenContact", list);
			intent.putExtra("AppDefine.DataExtra.CollectInfoBundle", b);
		}
		context.startActivityForResult(intent, AppDefine.RequestCode.request_contact);
		return true;
	}

	/**
	 * Opens the send screen with a task built from an anchor and one of that anchor's records.
	 */
	public static boolean startDiange(Context context, AnchorEntity anchorEntity, AnchorRecordEntity item) {
		Intent intent = new Intent("com.iflytek.item.action.DiangeSend");
		intent.putExtra("AppDefine.Diange.DiangeTaskExtra", DiangeEntity.Builder.create(anchorEntity, item));
		context.startActivity(intent);
		return true;
	}

	/**
	 * Opens the send screen with a task rebuilt from an earlier send record.
	 */
	public static boolean startDiange(Context context, SendRecordEntity item) {
		Intent intent = new Intent("com.iflytek.item.action.DiangeSend");
		intent.putExtra("AppDefine.Diange.DiangeTaskExtra", DiangeEntity.Builder.create(item));
		context.startActivity(intent);
		return true;
	}

	/**
	 * Received records go to the preview screen, not the send screen; the action string must match
	 * the registered one exactly as written.
	 */
	public static boolean startDiange(Context context, ReceiveRecordEntity receiveItem) {
		Intent intent = new Intent("com.iflytek.item.action.DiangePreivew");
		intent.putExtra("AppDefine.Diange.DiangeTaskExtra", DiangeEntity.Builder.create(receiveItem));
		context.startActivity(intent);
		return true;
	}

	/**
	 * This changes the caller's entity in place: its resinfo song info is replaced by one built
	 * from the song before sending. entity.resinfo must be non-null or this throws
	 * NullPointerException.
	 */
	public static boolean startDiange(Context context, DiangeEntity entity, SongEntity song) {
		entity.resinfo.songinfo = new SongInfoEntity(song);
		Intent intent = new Intent("com.iflytek.item.action.DiangePreivew");
		intent.putExtra("AppDefine.Diange.DiangeTaskExtra", entity);
		context.startActivity(intent);
		return true;
	}

	/**
	 * Performs the same steps as the entity-and-song startDiange: it overwrites the song info on
	 * the caller's entity and opens the preview screen.
	 */
	public static boolean startBirthDiange(Context context, DiangeEntity entity, SongEntity song) {
		entity.resinfo.songinfo = new SongInfoEntity(song);
		Intent intent = new Intent("com.iflytek.item.action.DiangePreivew");
		intent.putExtra("AppDefine.Diange.DiangeTaskExtra", entity);
		context.startActivity(intent);
		return true;
	}


	/**
	 * Sends two extras at once: the column to show, and a diange task built from the received
	 * record.
	 */
	public static boolean startReturnColumn(Context context, SongColumnEntity entity, ReceiveRecordEntity mReceiveRecordEntity) {
		Intent intent = new Intent("com.iflytek.item.action.returnback.ColumnDetailActivity");
		intent.putExtra("AppDefine.IntentExtra.COLUMN_ENTITY_INFO", entity);
		intent.putExtra("AppDefine.IntentExtra.DIANGE_ENTITY_RETURN", DiangeEntity.Builder.create(mReceiveRecordEntity));
		context.startActivity(intent);
		return true;
	}


	/**
	 * Opens the preview screen with a task built from the scene alone.
	 */
	public static boolean startDiange(Context context, SceneEnity sceneEnity) {
		Intent intent = new Intent("com.iflytek.item.action.DiangePreivew");
		intent.putExtra("AppDefine.Diange.DiangeTaskExtra", DiangeEntity.Builder.create(sceneEnity));
		context.startActivity(intent);
		return true;
	}

	/**
	 * scene为空时使用NoneScene
	 */
	public static boolean startDiange(Context context, SongEntity song, String scene) {
		// Unlike the song-only overload below, this one opens the preview screen rather than the
		// send screen.
		Intent intent = new Intent("com.iflytek.item.action.DiangePreivew");
		intent.putExtra("AppDefine.Diange.DiangeTaskExtra",
				DiangeEntity.Builder.create(song, StringUtil.isEmpty(scene) ? SceneEnity.NoneScene.progNo : scene));
		context.startActivity(intent);
		return true;
	}

	/**
	 * Goes straight to the send screen with a task built from the song alone.
	 */
	public static boolean startDiange(Context context, SongEntity song) {
		Intent intent = new Intent("com.iflytek.item.action.DiangeSend");
		intent.putExtra("AppDefine.Diange.DiangeTaskExtra", DiangeEntity.Builder.create(song));
		context.startActivity(intent);
		return true;
	}

	public static boolean startSetting(Fragment context) {
		// The click event is logged before the start attempt, so it is recorded even if no
		// activity handles the action.
		EventLogUtil.onEvent("click_setting");
		Intent intent = new Intent("com.iflytek.item.action.SettingActivity");
		context.startActivity(intent);
		return true;
	}

	/**
	 * The caller supplies the action, so one extra layout can open different column screens. The
	 * selection returns under request_select.
	 */
	public static boolean startColumnDetail(Fragment context, SongColumnEntity mSongColumnEntity, String action) {
		Intent intent = new Intent(action);
		intent.putExtra("AppDefine.IntentExtra.COLUMN_ENTITY_INFO", mSongColumnEntity);
		context.startActivityForResult(intent, AppDefine.RequestCode.request_select);
		return true;
	}

	public static boolean startBirthDiange(Fragment context, ContactBirthInfoEntity mBirthEntity) {
		SongColumnEntity cEntity = new SongColumnEntity();
		// The birthday program number is read from config into cEntity, which is not passed into
		// the intent below.
		cEntity.progNo = CommonConfig.getConfig("BIRTH_PROGNO");
		// Formats the next solar birthday as a zero-padded yyyyMMdd string; for example, month 3
		// and day 7 become 03 and 07. getBirthWapperEntity() and its nextBirthSolar must be
		// non-null or this throws.
		String timeStr = String.format("%04d%02d%02d", mBirthEntity.getBirthWapperEntity().nextBirthSolar.solarYear,
				mBirthEntity.getBirthWapperEntity().nextBirthSolar.solarMonth, mBirthEntity.getBirthWapperEntity().nextBirthSolar.solarDay);
		Intent intent = new Intent("com.iflytek.item.action.DiangePreivew");
		// The task is built from the contact and the converted time only; no song is attached at
		// this point.
		intent.putExtra("AppDefine.Diange.DiangeTaskExtra",
				DiangeEntity.Builder.create(mBirthEntity.getContactEntity(), DateUtil.convertBirthTimeToYuyueTime(timeStr, 12)));
		context.startActivity(intent);
		return true;
	}

	/**
	 * Search text and greeting name travel as separate string extras. This shares request_select
	 * with startColumnDetail, so the request code alone does not show which of the two returned.
	 */
	public static boolean startSearch(Fragment context, String text, String mGreetingName, String action) {
		Intent intent = new Intent(action);
		intent.putExtra("AppDefine.IntentExtra.SEARCH_TEXT_INFO", text);
		intent.putExtra("AppDefine.IntentExtra.SEARCH_TEXT_INFO_GREETING_NAME", mGreetingName);
		context.startActivityForResult(intent, AppDefine.RequestCode.request_select);
		return true;
	}
	
    /**
     * The login outcome returns to the fragment under request_login.
     */
    public static boolean startLoginActivity(Fragment context) {
		Intent intent = new Intent("com.iflytek.item.action.LoginAction");
		context.startActivityForResult(intent, AppDefine.RequestCode.request_login);
		return true;
    }

	/**
	 * Uses its own request_relogin code, so the fragment can tell a phone-change result apart from
	 * a first login.
	 */
	public static boolean startChangeTelActivity(Fragment context) {
		Intent intent = new Intent("com.iflytek.item.action.ChangeTelAction");
		context.startActivityForResult(intent, AppDefine.RequestCode.request_relogin);
		return true;
	}
    
    public static boolean startMineInfoActivity(Fragment context) {
		Intent intent = new Intent("com.iflytek.item.action.MineInfoActivity");
		context.startActivity(intent);
		return true;
    }
    /**
     * The detail screen's result returns under request_anchor; unlike the earlier starters, this
     * method returns nothing.
     */
    public static void startAnchorDetail(Fragment context, AnchorEntity anchor) {
		Intent intent = new Intent("com.iflytek.item.action.AnchorDetailNewActivity");
		intent.putExtra("AppDefine.IntentExtra.ANCHOR", anchor);
		context.startActivityForResult(intent, AppDefine.RequestCode.request_anchor);
	}
	public static void startUpgrade(Context context, UpdateInfo mUpdateInfo) {
		Intent i = new Intent("com.iflytek.item.action.Upgrade");
		// FLAG_ACTIVITY_NEW_TASK lets startActivity succeed from a non-Activity Context. Only this
		// method sets it, so the other Context-based starters rely on an Activity context.
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		i.putExtra("AppDefine.IntentExtra.UPDATE_INFO", mUpdateInfo);
		context.startActivity(i);
	}
	/**
	 * 跳 MV模板
	 * 
	 * @param context
	 */
	public static void startMvTemplate(Fragment context) {
		// Fragment version of the template starter below; both open the same action with no
		// extras.
		Intent i = new Intent("com.iflytek.item.action.MVTemplate");
		context.startActivity(i);
	}
	public static void startMvTemplate(Activity context) {
		Intent i = new Intent("com.iflytek.item.action.MVTemplate");
		context.startActivity(i);
	}
	/**
	 * Opens the MV work list with no extras.
	 */
	public static void startMyMvWork(Fragment context) {
		Intent i = new Intent("com.iflytek.item.action.MyMvWork");
		context.startActivity(i);
	}
    public static void startMyMvWork(Fragment context, MVInfo mvInfo) {
        Intent i = new Intent("com.iflytek.item.action.MyMvWorkFromMake");
        Bundle b = new Bundle();
        // putExtras copies the Bundle entries straight into the intent, so the receiver reads
        // MVINFO_FROM_MAKE as a top-level extra. startContact, by contrast, nests its Bundle under
        // a key.
        b.putSerializable("AppDefine.IntentExtra.MVINFO_FROM_MAKE", mvInfo);
        i.putExtras(b);
        context.startActivity(i);
    }
    public static void startWebActivity(Context context, String actTitle, String actContent, String actUrl, boolean mNeedShareFlag, boolean mNeedLoginUserFlag) {
		Intent i = new Intent("com.iflytek.item.action.Web");
		Bundle b = new Bundle();
		// createEntity takes the URL, then the login flag, then the share flag, then title and
		// content. This differs from this method's parameter order, where share comes before
		// login, so keep the two orders in step when editing.
		b.putSerializable("AppDefine.IntentExtra.WEB_ENTITY", WebEntity.Builder.createEntity(actUrl, mNeedLoginUserFlag, mNeedShareFlag, actTitle, actContent));
		i.putExtras(b);
		context.startActivity(i);
	}
    public static void startWebActivity(Fragment context, String actTitle, String actContent, String actUrl, boolean mNeedShareFlag, boolean mNeedLoginUserFlag) {
		Intent i = new Intent("com.iflytek.item.action.Web");
		Bundle b = new Bundle();
		// Same argument reordering as the Context version: the login flag goes before the share
		// flag, and the URL comes first.
		b.putSerializable("AppDefine.IntentExtra.WEB_ENTITY", WebEntity.Builder.createEntity(actUrl, mNeedLoginUserFlag, mNeedShareFlag, actTitle, actContent));
		i.putExtras(b);
		context.startActivity(i);
	}
    public static void startDiscoverWeb(Fragment context, BigDiscoverEntity mDiscoverEntity) {
    	Intent i = new Intent("com.iflytek.item.action.Web");
    	Bundle b = new Bundle();
    	// Reuses the general web screen, with the web entity built entirely from the discover
    	// item.
    	b.putSerializable("AppDefine.IntentExtra.WEB_ENTITY", WebEntity.Builder.createEntity(mDiscoverEntity));
    	i.putExtras(b);
    	context.startActivity(i);
    }
    
    public static void startDiscoverWeb(Context context, BigDiscoverEntity mDiscoverEntity) {
    	Intent i = new Intent("com.iflytek.item.action.Web");
    	Bundle b = new Bundle();
    	// Context twin of the fragment discover starter; it builds the same extra under the same
    	// key.
    	b.putSerializable("AppDefine.IntentExtra.WEB_ENTITY", WebEntity.Builder.createEntity(mDiscoverEntity));
    	i.putExtras(b);
    	context.startActivity(i);
    }
    /**
     * Opens the full song column list with no extras.
     */
    public static void startSongColumnsMoreActivity(Fragment context) {
		Intent intent = new Intent("com.iflytek.item.action.SongColumnsAction");
		context.startActivity(intent);
    }
    public static void startHomePage(Context context) {
		// Home and my-page starters use plain startActivity from the given Context and set no task
		// flags.
		Intent intent = new Intent("com.iflytek.item.action.HomeActivityAction");
		context.startActivity(intent);
    }
    public static void startHomeMyPage(Context context) {
    	Intent intent = new Intent("com.iflytek.item.action.HomeMyPageAction");
		context.startActivity(intent);
    	
    }
	/**
	 * 跳 MV 制作页面
	 *
	 * @param context
	 */
	public static void startMakeMV(Fragment context, MVTemplate mvTemplate) {
		Intent intent = new Intent("com.iflytek.item.action.MakeMV");
		// The MV template is passed under the MV make task key for the make screen.
		intent.putExtra("AppDefine.MVMake.MVMakeTaskExtra", mvTemplate);
		context.startActivity(intent);
	}

	public static void startBirthListActivity(Context context) {
		// Opens the birthday list with no extras.
		Intent intent = new Intent("com.iflytek.item.action.BirthList");

		context.startActivity(intent);
	}

	public static void startBirthEditActivity(Fragment context, int intExtra) {
		Intent intent = new Intent("com.iflytek.item.action.BirthEdit");
		// An int, not an entity, is stored under a key named after the entity, so the receiver
		// must read it as an int extra.
		intent.putExtra("AppDefine.IntentExtra.ContactBirthInfoEntity", intExtra);
		context.startActivity(intent);
	}
	public static void startAnchorList(Context context) {
		// Opens the anchor list with no extras.
		Intent intent = new Intent("com.iflytek.item.action.AnchorListAction");
		context.startActivity(intent);
	}
	public static void exitAppAction(Context context) {
		// Exiting happens by starting whatever activity handles ExitAction; nothing is finished
		// here directly.
		Intent intent = new Intent("com.iflytek.item.action.ExitAction");
		context.startActivity(intent);
	}
}
