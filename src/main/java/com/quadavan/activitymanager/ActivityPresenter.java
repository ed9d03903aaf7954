/*
 * Picks an engagement activity from stored rows or from an inbox message, builds a parsed
 * controller from its JSON and any extracted data file, and then shows it as a screen or a banner.
 * Requests by label or type go through ActivityRecorder to activityListener, which starts
 * ActivityLoadTask. Its background step runs selectActivity and pickNextActivity, and the result
 * code decides whether buildActivityData and showActivity run. The inbox constructor skips
 * selection and calls buildActivityData and then showActivity directly. Shared state lives in
 * AppState: presentingActivities blocks a second non-banner activity, pendingBadges queues blocked
 * badges, and activityCallback receives error codes.
 */
package com.quadavan.activitymanager;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;

import com.quadavan.AppState;
import com.quadavan.BKProperties;
import com.quadavan.activity.ActivityRecordMapper;
import com.quadavan.activity.ads.BKBannerPagerView;
import com.quadavan.activity.ads.BKInterstitialAdActivity;
import com.quadavan.activity.customactivity.BKCustomWebActivity;
import com.quadavan.activity.minigames.BKMiniGamesWebActivity;
import com.quadavan.activity.opinionpoll.charting.ChartMath;
import com.quadavan.activitymanager.pojo.ActivityRecord;
import com.quadavan.core.util.CoreUtils;
import com.quadavan.core.util.JsonUtils;
import com.quadavan.core.util.StreamUtils;
import com.quadavan.database.SchemaDefinitions;
import com.quadavan.inbox.InboxListener;
import com.quadavan.inbox.InboxManager;
import com.quadavan.inbox.pojos.InboxMessage;
import com.quadavan.utils.ActivityKeys;
import com.quadavan.utils.BKUtilLogger;
import com.quadavan.utils.PreferenceHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityPresenter implements SchemaDefinitions {

	private final Context context;

	/**
	 * Set by buildActivityData and left null when the data could not be built; showActivity treats
	 * null as a failure and reports an error instead of starting a screen.
	 */
	private ActivityController currentActivity;

	/**
	 * Either the record chosen by selectActivity or the partial record built from an inbox
	 * message; showActivity reads its type, id, campaign id and tag.
	 */
	private ActivityRecord selectedActivity;

	/**
	 * Set only by the inbox constructor; it is notified just before a non-banner screen is
	 * started.
	 */
	private InboxListener inboxCallback;

	/**
	 * Nothing is selected or shown until presentActivity or presentActivityOfType is called.
	 */
	public ActivityPresenter(Context context) {
		this.context = context;
	}

	/**
	 * Builds and shows the inbox activity right away on the calling thread, including the
	 * lock-file wait of up to two seconds for some types.
	 */
	public ActivityPresenter(Context context, InboxMessage inboxActivity, InboxListener inboxCallback) {
		this.context = context;
		this.inboxCallback = inboxCallback;
		buildActivityData(inboxActivity);
		showActivity();
	}

	/**
	 * The type's numeric value is passed as a string together with the label; the result arrives
	 * later in activityListener. Each call creates its own recorder.
	 */
	public void presentActivityOfType(BKActivityTypes activityType, String activityLabel) {
		ActivityRecorder activityRecorder = new ActivityRecorder(context, activityListener);
		activityRecorder.fetchActivityByType(String.valueOf(activityType.getValue()), activityLabel);
	}

	public void presentActivity(String activityLabel) {
		ActivityRecorder activityRecorder = new ActivityRecorder(context, activityListener);
		activityRecorder.fetchActivity(activityLabel);
	}

	/**
	 * On success the rows go to a background selection task. On failure error -1 (not found) is
	 * sent only when the app has registered an activity callback; otherwise the failure is only
	 * logged.
	 */
	private final ActivityCallback activityListener = new ActivityCallback() {
		@Override
		public void onActivityReceived(boolean success, ArrayList<ContentValues> activities) {
			BKUtilLogger.showInfoLog("bk_test", "onActivityReceived:" + success);
			if (success) {
				new ActivityLoadTask(activities).execute();
			} else {
				if (AppState.getInstance().activityCallback != null) {
					BKUtilLogger.showErrorLog("bk_test", "Activity Not Found");
					AppState.getInstance().activityCallback.onActivityError(-1);
				}
			}
		}
	};

	/**
	 * Only the id, campaign id and type are copied into selectedActivity; the JSON, message id,
	 * all-users flag and jid go straight into the JSON build. The type is turned into a decimal
	 * string because the other overload parses it back with Integer.parseInt.
	 */
	private void buildActivityData(InboxMessage inboxActivity) {
		String activityJson = inboxActivity.getActivityJson();
		String messageId = inboxActivity.getMessageId();
		String activityId = inboxActivity.getActivityId();
		String activityType = "" + inboxActivity.getActivityType();
		String campaignId = inboxActivity.getCampaignId();
		int allUsersFlag = inboxActivity.getAllUsersFlag();
		String jid = inboxActivity.getJid();
		// showActivity reads the type and key of the inbox activity from selectedActivity.
		selectedActivity = new ActivityRecord();
		selectedActivity.setActivityId(activityId);
		selectedActivity.setCampaignId(campaignId);
		selectedActivity.setActivityType(BKActivityTypes.parse(inboxActivity.getActivityType()));
		buildActivityData(activityJson, activityId, activityType, campaignId, messageId, allUsersFlag, jid);
	}

	/**
	 * Produces currentActivity by passing {"activityType": "<id>", "data": {...}} to
	 * ActivityParser.parse. Setting it to null first means any early return or caught exception
	 * leaves it null, which is how showActivity learns of the failure. For in-app message,
	 * tutorial, badge, ad and trivia types the data comes from a text file in the extracted
	 * directory, with chosen activity fields merged in. Every other type uses the activity JSON
	 * itself.
	 */
	private void buildActivityData(String activityJSONString, String activityId, String activityType, String campaignID, String messageId, int allUsersFlag,String jid) {
		currentActivity=null;
		try {
			JSONObject activityNode = new JSONObject();
			JSONObject activity = new JSONObject(activityJSONString);
			// These ids are added to the activity JSON, but only the final else branch passes this
			// object on as data; the file-based branches copy selected values instead.
			activity.put("id", activityId);
			activity.put("campaignId", campaignID);
			activity.put("messageId", messageId);
			activity.put("allUsersFlag", allUsersFlag);
			activity.put("jid", jid);
			activityNode.put("activityType", activityType);
			// A non-numeric type string makes Integer.parseInt throw NumberFormatException, which
			// the catch clauses below do not handle.
			int typeId = Integer.parseInt(activityType);
			if (typeId == BKActivityTypes.ACTIVITY_IN_APP_MESSAGE.getValue()) {
				String fileName = InboxManager.trimDashSuffix(activity.getString("filename"));
				String lockFilePath = InboxManager.getInboxFilePath(context, fileName) + ".zip.lock";
				File lockFile = new File(lockFilePath);
				long startTime = System.currentTimeMillis();
				// Wait up to two seconds while the archive is still locked
				while (lockFile.exists()) {
					BKUtilLogger.showDebugLog("bk_test", "zip file is downloading or extracting... :" + lockFile.getAbsolutePath());
					SystemClock.sleep(200);
					// The lock file is polled every 200 ms. Once 2000 ms have passed the wait
					// stops, after about ten sleeps, and the code goes on to read whatever has
					// been extracted so far.
					if((System.currentTimeMillis() - startTime)>= 2000){
						BKUtilLogger.showErrorLog("bk_test", "zip file not downloaded or not extracted yet:" + lockFile.getAbsolutePath());
						break;
					}
				}
				String dirPath = InboxManager.getInboxFilePath(context, fileName);
				String filePath = dirPath + File.separator + "inAppMessages.txt";
				File cachedActivityFile = new File(filePath);
				BKUtilLogger.showDebugLog("bk_test", "IAM activity data filepath:" + cachedActivityFile.getAbsolutePath());
				// A missing or unparsable file returns early and leaves currentActivity null.
				if (!cachedActivityFile.exists()) {
					BKUtilLogger.showErrorLog("bk_test", "IAM File doesn't exists");
					return;
				}
				InputStream is = new FileInputStream(cachedActivityFile);
				String jsonBuff = StreamUtils.readString(is);
				JSONObject fileJson = JsonUtils.toJsonObject(jsonBuff);
				if (fileJson == null) {
					BKUtilLogger.showDebugLog("bk_test", "IAM activity data from file:" + fileJson);
					return;
				}
				BKUtilLogger.showDebugLog("bk_test", "IAM activity data from file:" + fileJson);
				// getString throws JSONException when inboxVariables is absent, so the activity is
				// not built. localizedVariables uses optString, so an absent value becomes an
				// empty string.
				fileJson.put("inboxVariables", activity.getString("inboxVariables"));
				fileJson.put("localizedVariables", activity.optString("localizedVariables"));
				fileJson.put("campaignId", campaignID);
				// Gives the parsed activity the directory its file was read from.
				fileJson.put("actDirPath", dirPath);
				activityNode.put("data", fileJson);
			} else if (typeId == BKActivityTypes.ACTIVITY_TUTORIAL.getValue()) {
				String fileName = InboxManager.trimDashSuffix(activity.getString("filename"));
				String lockFilePath = InboxManager.getInboxFilePath(context, fileName) + ".zip.lock";
				File lockFile = new File(lockFilePath);
				long startTime = System.currentTimeMillis();
				// Wait up to two seconds while the archive is still locked
				while (lockFile.exists()) {
					BKUtilLogger.showDebugLog("bk_test", "zip file is downloading or extracting... :" + lockFile.getAbsolutePath());
					SystemClock.sleep(200);
					if((System.currentTimeMillis() - startTime)>= 2000){
						BKUtilLogger.showErrorLog("bk_test", "zip file not downloaded or not extracted yet:" + lockFile.getAbsolutePath());
						break;
					}
				}
				String dirPath = InboxManager.getInboxFilePath(context, fileName);
				String filename = dirPath + File.separator + "tutorials.txt";
				BKUtilLogger.showDebugLog("bk_test", "Tutorial filename:" + filename);
				File cachedActivityFile = new File(filename);
				if (!cachedActivityFile.exists()) {
					BKUtilLogger.showErrorLog("bk_test", "Tutorial File doesn't exists");
					return;
				}
				InputStream is = new FileInputStream(cachedActivityFile);
				String jsonBuff = StreamUtils.readString(is);
				JSONObject json = JsonUtils.toJsonObject(jsonBuff);
				if (json == null) {
					BKUtilLogger.showDebugLog("bk_test", "Tuorial activity data from file:" + json);
					return;
				}
				BKUtilLogger.showDebugLog("bk_test", "Tutorial activity data from file:" + json);
				json.put("campaignId", campaignID);
				json.put("id",activityId);
				json.put("actDirPath", dirPath);
				activityNode.put("data", json);
			} else if (typeId == BKActivityTypes.ACTIVITY_BADGES.getValue()) {
				String fileName = InboxManager.trimDashSuffix(activity.getString("filename"));
				// Badge files come from the badge directory instead of the inbox path, and no lock
				// file is waited on.
				String dirPath = InboxManager.getBadgeDir(context) + File.separator + fileName;
				String filename = dirPath + File.separator + "badges.txt";
				BKUtilLogger.showDebugLog("bk_test", "Badge filename:" + filename);
				File cachedActivityFile = new File(filename);
				if (!cachedActivityFile.exists()) {
					BKUtilLogger.showErrorLog("bk_test", "Badges File doesn't exists");
					return;
				}
				InputStream is = new FileInputStream(cachedActivityFile);
				String jsonBuff = StreamUtils.readString(is);
				JSONObject json = JsonUtils.toJsonObject(jsonBuff);
				// The metadata string is required here and is parsed into an object. It is
				// attached after the file JSON is checked for null.
				JSONObject metadata = JsonUtils.toJsonObject(activity.getString("metadata"));
				if (json == null) {
					BKUtilLogger.showDebugLog("bk_test", "Badges activity data from file:" + json);
					return;
				}
				BKUtilLogger.showDebugLog("bk_test", "Badges activity data from file:" + json);
				json.put("inboxVariables", activity.getString("inboxVariables"));
				json.put("localizedVariables", activity.optString("localizedVariables"));
				json.put("campaignId", campaignID);
				json.put("actDirPath", dirPath);
				json.put("metadata", metadata);
				json.put("localeCode",activity.optString("localeCode"));
				activityNode.put("data", json);
			} else if ((typeId == BKActivityTypes.ACTIVITY_BANNER_AD.getValue()) || (typeId == BKActivityTypes.ACTIVITY_CUSTOM_AD.getValue())
					|| (typeId == BKActivityTypes.ACTIVITY_FULLSCREEN_AD.getValue())) {
				String fileName = InboxManager.trimDashSuffix(activity.getString("filename"));
				String dirPath = InboxManager.getInboxFilePath(context, fileName);
				String filename = dirPath + File.separator + "ads.txt";
				BKUtilLogger.showDebugLog("bk_test", "Ads filename:" + filename);
				File cachedActivityFile = new File(filename);
				if (!cachedActivityFile.exists()) {
					BKUtilLogger.showErrorLog("bk_test", "ads File doesn't exists");
					return;
				}
				InputStream is = new FileInputStream(cachedActivityFile);
				String jsonBuff = StreamUtils.readString(is);
				JSONObject adJson = JsonUtils.toJsonObject(jsonBuff);
				if (adJson == null) {
					BKUtilLogger.showDebugLog("bk_test", "ads activity data from file:" + adJson);
					return;
				}
				BKUtilLogger.showDebugLog("bk_test", "ads activity data from file:" + adJson);
				adJson.put("inboxVariables", activity.optString("inboxVariables"));
				adJson.put("localizedVariables", activity.optString("localizedVariables"));
				adJson.put("activityId", activityId);
				adJson.put("allUsersFlag", allUsersFlag);
				adJson.put("jid", jid);
				adJson.put("campaignId", campaignID);
				adJson.put("actDirPath", dirPath);
				activityNode.put("data", adJson);
			} else if (typeId == BKActivityTypes.ACTIVITY_TRIVIA.getValue()) {
				String fileName = InboxManager.trimDashSuffix(activity.getString("filename"));
				String lockFilePath = InboxManager.getInboxFilePath(context, fileName) + ".zip.lock";
				File lockFile = new File(lockFilePath);
				long startTime = System.currentTimeMillis();
				// Wait up to two seconds while the archive is still locked
				while (lockFile.exists()) {
					BKUtilLogger.showDebugLog("bk_test", "zip file is downloading or extracting... :" + lockFile.getAbsolutePath());
					SystemClock.sleep(200);
					if((System.currentTimeMillis() - startTime)>= 2000){
						BKUtilLogger.showErrorLog("bk_test", "zip file not downloaded or not extracted yet:" + lockFile.getAbsolutePath());
						break;
					}
				}
				String dirPath = InboxManager.getInboxFilePath(context, fileName);
				String filePath = dirPath + File.separator + "trivia.txt";
				File cachedTriviaFile = new File(filePath);
				BKUtilLogger.showDebugLog("bk_test", "trivia activity data filepath:" + cachedTriviaFile.getAbsolutePath());
				if (!cachedTriviaFile.exists()) {
					BKUtilLogger.showErrorLog("bk_test", "Trivia File doesn't exists");
					return;
				}
				InputStream is = new FileInputStream(cachedTriviaFile);
				String jsonBuff = StreamUtils.readString(is);
				JSONObject triviaJson = JsonUtils.toJsonObject(jsonBuff);
				if (triviaJson == null) {
					BKUtilLogger.showDebugLog("bk_test", "Trivia activity data from file:" + triviaJson);
					return;
				}
				BKUtilLogger.showDebugLog("bk_test", "Trivia activity data from file:" + triviaJson);
				// getJSONObject throws JSONException when grades is missing, which leaves
				// currentActivity null. Putting the same object back does not change the data.
				JSONObject grades = triviaJson.getJSONObject("grades");
				triviaJson.put("grades", grades);
				triviaJson.put("campaignId", campaignID);
				triviaJson.put("actDirPath", dirPath);
				triviaJson.put("messageId", messageId);
				triviaJson.put("allUsersFlag", allUsersFlag);
				triviaJson.put("jid", jid);
				activityNode.put("data", triviaJson);
			} else {
				activityNode.put("data", activity);
			}
			BKUtilLogger.showDebugLog("bk_test", "parseActivityByType:" + activityNode.toString());
			this.currentActivity = ActivityParser.parse(activityNode.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns a status code. 0 means every matching row was already read, or none is free. 1 means
	 * a record was stored in selectedActivity. 2 means no rows came back. 3 means a non-banner
	 * activity is already being presented. A row counts as available when ActStatus is "0" and
	 * appuid equals the current app uid. For example, two rows with ActStatus "1" and one row for
	 * another appuid give 0.
	 */
	private int selectActivity(ArrayList<ContentValues> activities) {
		ArrayList<ContentValues> availableActivities = new ArrayList<ContentValues>();
		ContentValues pickedActivity = null;
		if (activities.size() > 0) {
			for (ContentValues acCV : activities) {
				String actStatus = acCV.get("ActStatus").toString();
				String appUid = acCV.get("appuid").toString();
				if (actStatus.equals("0") && appUid.equals(AppState.getInstance().appUid)) {
					availableActivities.add(acCV);
				}
			}
			// Non-empty input with no available rows counts as already read (0), not as not found
			// (2).
			if (activities.size() > 0 && availableActivities.size() == 0) {
				BKUtilLogger.devD("BK Badges Test getSelectedActivity return : 0 : Activity Already read 111");
				return 0;
			} else if (!(availableActivities.size() > 0)) {
				BKUtilLogger.devD("BK Badges Test getSelectedActivity return : 2 : 111 Activity not found");
				return 2;
			}
			pickedActivity = pickNextActivity(availableActivities);
		} else {
			BKUtilLogger.devD("BK Badges Test getSelectedActivity return : 2 : 222 Activity not found");
			return 2;
		}
		// A null pick, meaning every available row was already seen, is pending, or is being
		// presented, is also reported as already read.
		if (pickedActivity == null) {
			BKUtilLogger.devD("BK Badges Test getSelectedActivity return : 0 : Activity Already read");
			return 0;
		}
		int noOfActivitiesInPresentationMode = AppState.getInstance().presentingActivities.size();
		ActivityRecord record = ActivityRecordMapper.fromContentValues(pickedActivity);
		BKActivityTypes activityType = record.getActivityType();
		// Badges log both the requested and the taken event at selection time. This happens before
		// the presentation check below, so the events are logged even when the badge is only
		// queued.
		if (activityType == BKActivityTypes.ACTIVITY_BADGES) {
			HashMap<String, Object> attrDic = new HashMap<String, Object>();
			attrDic.put("campaignId", record.getCampaignId());
			attrDic.put("activityId", record.getActivityId());
			attrDic.put("activityType", activityType.getValue());
			attrDic.put("allUsers", record.getAllUsersFlag());
			attrDic.put("jid", record.getJid());
			String localeCode = ActivityRecord.getLocaleCode(record);
			if (!TextUtils.isEmpty(localeCode)) {
				attrDic.put("localeCode", localeCode);
			}
			ActivityEventLogger.logEvent(BKProperties.BKEventSubType.BK_SEVENT_ACTIVITY_REQUESTED.getValue(), attrDic, false);
			ActivityEventLogger.logEvent(BKProperties.BKEventSubType.BK_SEVENT_ACTIVITY_TAKEN.getValue(), attrDic, false);
		}
		// Banners are never blocked by, nor added to, presentingActivities. When another activity
		// is showing, a badge's key goes into pendingBadges and the whole set is saved under
		// "PendingBadges", while other types are dropped. Both cases return 3, which onPostExecute
		// ignores.
		if (!ActivityKeys.isBannerType(activityType) && noOfActivitiesInPresentationMode > 0) {
			if (activityType == BKActivityTypes.ACTIVITY_BADGES) {
				String badgeKey = ActivityKeys.buildKey(record.getActivityId(), record.getCampaignId());
				AppState.getInstance().pendingBadges.add(badgeKey);
				// putStringSet takes a Set, so the pending badge keys are copied into a HashSet
				// first.
				HashSet<String> pendingBadgesSet = new HashSet<String>(AppState.getInstance().pendingBadges);
				PreferenceHelper.getInstance(context).putStringSet("PendingBadges", pendingBadgesSet);
			} else {
				BKUtilLogger.showDebugLog("bk_test", "One activity is in presentation mode, and this requested activity is not a Badge to queue."
						+ BKActivityTypes.toString(activityType.getValue()));
			}
			return 3;
		}
		selectedActivity = record;
		// The key added here is removed again by showActivity when the app is in the background or
		// the data fails to build.
		if (!ActivityKeys.isBannerType(activityType))
			AppState.getInstance().presentingActivities.add(ActivityKeys.buildKey(selectedActivity.getActivityId(), selectedActivity.getCampaignId()));
		return 1;
	}

	/**
	 * A row is eligible when CurrentSession is 1 or its key is not in seenActivityKeys. Eligible
	 * rows are then drawn at random, and each draw that is pending or presenting is removed. The
	 * loop therefore ends after at most one draw per eligible row. For example, with three
	 * eligible rows of which two are presenting, at most three draws return the free one.
	 */
	private ContentValues pickNextActivity(ArrayList<ContentValues> activities) {
		ArrayList<ContentValues> eligibleActivities = new ArrayList<ContentValues>();
		for (ContentValues activity : activities) {
			boolean inCurrSession = activity.getAsInteger("CurrentSession") == 1;
			String key = ActivityKeys.buildKey(activity.getAsString("ActID"), activity.getAsString("CampaignID"));
			if (inCurrSession) {
				eligibleActivities.add(activity);
			} else if (!AppState.getInstance().seenActivityKeys.contains(key)) {
				eligibleActivities.add(activity);
			}
		}
		if (eligibleActivities.size() == 0) {
			return null;
		}
		// Pick random candidates until one is neither pending nor being presented
		List<ContentValues> candidates = new ArrayList<>();
		candidates.addAll(eligibleActivities);
		while (candidates.size() > 0) {
			BKUtilLogger.devD("BK Badges Looping for next badge >>>>>>>>>>");
			int randomIndex = ChartMath.randomInt(0, candidates.size());
			ContentValues actCV = candidates.get(randomIndex);
			String actID = actCV.getAsString("ActID");
			String campaignID = actCV.getAsString("CampaignID");
			int activityType = actCV.getAsInteger("ActType");
			String actIDCampaignID = ActivityKeys.buildKey(actID, campaignID);
			boolean isFreeToShow = false;
			// The flag is true only when the key is in neither pendingBadges nor
			// presentingActivities, so a true value means the activity is free to show.
			isFreeToShow = !AppState.getInstance().pendingBadges.contains(actIDCampaignID) && !AppState.getInstance().presentingActivities.contains(actIDCampaignID);
			if (isFreeToShow) {
				return candidates.get(randomIndex);
			} else {
				candidates.remove(randomIndex);
			}
		}
		return null;
	}

	/**
	 * Presents only while the app is in the foreground. Otherwise it just releases the key, so
	 * later requests are not blocked with code 3, and no callback fires. A banner is shown through
	 * a pager view in AppState's banner container, and a failed build sends -4 to the banner
	 * callback.
	 */
	private void showActivity() {
		boolean isAvailable = CoreUtils.isAppInForeground(context);
		BKUtilLogger.showInfoLog("bk_test", "showActivity :: activity ======= " + isAvailable);
		if (isAvailable) {
			if (ActivityKeys.isBannerType(selectedActivity.getActivityType())) {
				if (currentActivity == null) {
					AppState.getInstance().bannerAdCallback.onErrorOccurred(-4);
					return;
				}
				BKBannerPagerView bannerPager = new BKBannerPagerView(context, currentActivity);
				bannerPager.show(AppState.getInstance().bannerAdCallback, AppState.getInstance().bannerContainer);
			} else {
				// Any other activity whose data failed to build is reported as not found, and its key
				// is released.
				if (currentActivity == null) {
					AppState.getInstance().presentingActivities.remove(ActivityKeys.buildKey(selectedActivity.getActivityId(), selectedActivity.getCampaignId()));
					if (AppState.getInstance().activityCallback != null) {
						AppState.getInstance().activityCallback.onActivityError(-1);
					}
					return;
				}
				// The inbox callback fires only for a non-banner activity whose data was built,
				// just before its screen is started.
				if (inboxCallback != null) {
					inboxCallback.onActivityShown();
				}
				Intent i;
				BKUtilLogger.showDebugLog("bk_test", " activity ======= " + currentActivity);
				// The started screen receives the type value and the parsed activity, which is
				// stored with putSerializable.
				Bundle bundle = new Bundle();
				bundle.putInt("ActivityType", selectedActivity.getActivityType().getValue());
				bundle.putSerializable("activity", currentActivity);

				// Fullscreen ads, screen tips, web components and mini games each have their own
				// screen class; every other type opens BKActivity.
				if (selectedActivity.getActivityType() == BKActivityTypes.ACTIVITY_FULLSCREEN_AD) {
					i = new Intent(context, BKInterstitialAdActivity.class);
				} else if (selectedActivity.getActivityType() == BKActivityTypes.ACTIVITY_SCREEN_TIPS) {
					i = new Intent(context, BkScreenTipActivity.class);
				} else if (selectedActivity.getActivityType() == BKActivityTypes.ACTIVITY_WEB_COMPONENT) {
					i = new Intent(context, BKCustomWebActivity.class);
				} else if (selectedActivity.getActivityType() == BKActivityTypes.ACTIVITY_MINI_GAMES) {
					i = new Intent(context, BKMiniGamesWebActivity.class);
				} else {
					BKUtilLogger.showDebugLog("bk_test", "orientation potrait ======= " + context.getResources().getConfiguration().orientation);
					i = new Intent(context, BKActivity.class);
				}
				// Android requires FLAG_ACTIVITY_NEW_TASK when startActivity is called from a
				// context that is not an Activity.
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				i.putExtra("bundle", bundle);
				i.putExtra("actTag", selectedActivity.getActTag());
				context.startActivity(i);
			}
		} else {
			AppState.getInstance().presentingActivities.remove(ActivityKeys.buildKey(selectedActivity.getActivityId(), selectedActivity.getCampaignId()));
		}
	}

	/**
	 * Runs selection in doInBackground, away from the main thread; onPostExecute, on the main
	 * thread, then builds the data and shows the activity. Result 3 produces no callback.
	 */
	public class ActivityLoadTask extends AsyncTask<Void, Void, Integer> {

		private final ArrayList<ContentValues> activities;

		public ActivityLoadTask(ArrayList<ContentValues> activities) {
			this.activities = activities;
		}

		@Override
		protected Integer doInBackground(Void... params) {
			return selectActivity(activities);
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			// Result 0 is reported as -2 (already read) and result 2 as -1 (not found), but only
			// when an activity callback is registered.
			if (result == 0) {
				if (AppState.getInstance().activityCallback != null) {
					BKUtilLogger.showDebugLog("bk_test", "Activity already read");
					AppState.getInstance().activityCallback.onActivityError(-2);
				}
			} else if (result == 1) {
				int activityTypeID = selectedActivity.getActivityType().getValue();

				String activityTypeName = String.valueOf(activityTypeID);
				// When external storage is enabled and the type needs it, a missing permission
				// clears every key in presentingActivities, not only this one. It then returns
				// with only a log message and no callback.
				if (ActivityKeys.isExternalStorageEnabled(context) && ActivityKeys.requiresStorage(activityTypeID)) {
					if (!CoreUtils.hasStoragePermission(context)) {
						AppState.getInstance().presentingActivities.clear();
						BKUtilLogger.showErrorLog("bk_test", "Permission denied: please provide sdcard permissions to get the activity: "
								+ BKActivityTypes.parse(activityTypeID));
						return;
					}
				}
				// Every argument comes from the selectedActivity that selectActivity stored during
				// the background step.
				buildActivityData(selectedActivity.getActivityJson(), selectedActivity.getActivityId(), activityTypeName, selectedActivity.getCampaignId(), selectedActivity.getMessageId(), selectedActivity.getAllUsersFlag(), selectedActivity.getJid());
				showActivity();
			} else if (result == 2) {
				if (AppState.getInstance().activityCallback != null) {
					BKUtilLogger.showDebugLog("bk_test", "Activity Not Found");
					AppState.getInstance().activityCallback.onActivityError(-1);
				}
			}
		}
	}

}
