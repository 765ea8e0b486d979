/*
 * Holds the user data returned by SDK init and answers typed questions about it. initUser stores
 * the user, task, extra and bind maps and marks the manager ready. The getters read fixed keys and
 * return a default when data is missing or a value has another type. applyPropertyChange is the
 * local half of a property update sent by SdkManager, which addReward uses for the reward amount.
 */
package com.solritor.inland.manager;

import android.app.Activity;
import android.util.Log;

import com.solritor.core.ModuleRegistry;
import com.solritor.core.utils.DebugLog;
import com.solritor.core.utils.LocaleTimeUtils;
import com.solritor.inland.config.Constants;
import com.solritor.inland.model.PropertyProgress;
import com.solritor.inland.model.TaskGroup;
import com.solritor.inland.view.WithdrawDepositActivity;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

public class UserManager {
    public static final  String TAG = "UserManager";
    private boolean ready = false;
    private Map<String, Object> userInfo;
    /**
     * Each getTimeFields call fills and returns this same map, so a caller holding it sees the
     * next call's values.
     */
    private Map<String, Long> timeFields = new HashMap<>();
    private List<TaskGroup> taskGroups;
    private Map<String,Object> extraInfo;
    private Map<String,Object> bindInfo;

    private UserManager() {}

    public static UserManager getInstance() {
        return UserManagerHolder.instance;
    }




    public Map<String, Object> getUserInfo(){
        return userInfo;
    }

    public List<TaskGroup> getTaskGroups(){
        return taskGroups;
    }

    /**
     * This getter, getRewardAmount and the isNew readers require ready, while getCoin, getDiamond
     * and getTimeZone only need userInfo to be set.
     */
    public String getUserId() {
        if (!ready) {
            return "";
        }
        Object userId = userInfo.get("userId");
        if (userId != null) {
            return String.valueOf(userId);
        }
        return "";
    }

    public long getRewardAmount() {
        if (!ready) {
            return 0L;
        }
        Object rewardAmount = userInfo.get(UserKeys.KEY_REWARD_AMOUNT);

        // Only a Long counts; a number stored as another type reads as 0.
        if (rewardAmount instanceof Long) {
            return (long) rewardAmount;
        }
        return 0L;
    }

    public boolean isNewUser() {
        if(!ready){
            return false;
        }
        Object isNew = userInfo.get("isNew");
        if(isNew instanceof Long){
            // True only when isNew holds the Long 0; getNewUserFlag returns the raw value, or -1
            // when it is missing, not a Long, or the manager is not ready.
            return (long) isNew == 0;
        }

        return  false;
    }

    public long getNewUserFlag(){
        if(!ready){
            return -1;
        }
        Object isNew = userInfo.get("isNew");
        if(isNew instanceof Long){
            return (long) isNew;
        }

        return  -1;
    }

    public Object getExtra(String key){
        if (extraInfo == null){
            return null;
        }

        return extraInfo.get(key);
    }


    public long getCoin(){
        if(userInfo == null){
            return 0;
        }
        Object coin = getUserInfo().get("coin");

        if(coin instanceof Long){
            return (long) coin;
        }
        return 0;
    }

    public boolean isBindWechat(){
        if(bindInfo == null){
            return false;
        }

        Object isBindWx = bindInfo.get("isBindWechat");
        if(isBindWx instanceof Boolean ){
            return (boolean) isBindWx;
        }

        return false;
    }

    public void setBindWechat(boolean bound){
        // Without bind data from init, the flag is not stored and isBindWechat stays false.
        if(bindInfo == null){
            return;
        }
        bindInfo.put("isBindWechat",bound);
    }

    public String getTimeZone() {
        String gmtOffset = LocaleTimeUtils.getGmtOffsetString();
        if(userInfo == null){
            return gmtOffset;
        }

        Object timezoneString = userInfo.get("timeZone");
        if(timezoneString instanceof String){
            return (String)timezoneString;
        }
        return gmtOffset;
    }

    public long getDiamond() {
        if(userInfo == null){
            return 0;
        }
        Object dia= this.userInfo.get("diamond");
        if (dia instanceof  Long) {
            return (long) dia;
        }
        return 0;
    }


    public boolean canWithdraw() {
        if(getMinWithdraw() <=0){
            return  false;
        }
        return getRewardAmount() >= getMinWithdraw();
    }

    public long getMinWithdraw() {
        return 0;
    }

    public Map<String,Object> getExtraInfo() {
        return extraInfo;
    }

    public boolean isReady(){
        return ready;
    }

    public void initUser( Map<String, Object> userInfo,List<TaskGroup> taskGroups,Map<String,Object> extraInfo, Map<String,Object> bindInfo) {
        // Without a userId the call only logs; the previous data and the ready flag stay as they
        // were.
        if (userInfo == null || userInfo.get("userId") == null) {
            DebugLog.error(TAG, "init userinfo error");
            return;
        }

        this.userInfo = userInfo;
        this.taskGroups = taskGroups;
        this.extraInfo = extraInfo;
        this.bindInfo = bindInfo;

        ready = true;
    }

    /**
     * Copies the current Long value into progress.currentValue and, when needUpdate is set, stores
     * current plus delta. For example, current 500 with propertyValue 20 gives currentValue 500
     * and a stored 520. A missing map or a non-Long value throws before anything changes.
     */
    public void applyPropertyChange(PropertyProgress progress, boolean needUpdate) {
        if (userInfo == null) {
            throw new RuntimeException("no userInfo");
        }
        Object value = getUserInfo().get(progress.propertyKey);
        if (!(value instanceof Long)) {
            throw new RuntimeException("no propertyKey: " + progress.propertyKey);
        }
        Long currentPropertyValue = (Long) value;
        progress.currentValue = currentPropertyValue;

        if (needUpdate) {
            userInfo.put(progress.propertyKey, progress.propertyValue + currentPropertyValue);
        }
    }

    public void openWithdraw(Activity activity, final WithdrawDepositActivity.WithdrawCallback callback) {
        // The given callback is wrapped so each withdraw result is logged before being passed on;
        // the click event with the reward amount is sent right after the activity starts.
        WithdrawDepositActivity.start(activity, new WithdrawDepositActivity.WithdrawCallback() {
            @Override
            public void onWithdraw(int result, int otherPartyAmount, int amount) {
                DebugLog.debug(TAG,"onWithDraw "+result + "  "+ otherPartyAmount + " " + amount);
                callback.onWithdraw(result, otherPartyAmount, amount);
            }
        });

        ModuleRegistry.getEventModule().newEvent(Constants.EventNames.clickWithdraw).put("balance",UserManager.getInstance().getRewardAmount()).send();
    }

    public void addReward(final long amount, String event) {

        final PropertyProgress progress = new PropertyProgress();

        progress.propertyKey =  UserKeys.KEY_REWARD_AMOUNT;
        progress.event = event != null ? event : "";
        // submitRequest overwrites currentValue with the value it reads from the map, so the
        // events below report the value from before this change.
        progress.currentValue = UserManager.getInstance().getRewardAmount();
        progress.propertyValue = amount;

        // syncUserInfo is true, so the map changes at once and is taken back by submitRequest on a
        // server-reported error.
        SdkManager.getInstance().submitRequest(progress, true, new SdkManager.RequestCallback() {
            @Override
            public void onSuccess() {
                DebugLog.debug(Constants.LogTags.tagInland, "rewardAmount update success :" + (progress.currentValue + progress.propertyValue) );


                ModuleRegistry.getEventModule().newEvent(Constants.EventNames.updateMoneySucceed).put("oldValue",progress.currentValue).put("currentValue",progress.currentValue + progress.propertyValue).put("propertyValue",amount).send();
            }

            @Override
            public void onError(Throwable e) {
                DebugLog.debug(Constants.LogTags.tagInland, "rewardAmount update failed :" + (progress.currentValue + progress.propertyValue) );

                // The currentValue sent here is what the amount would have been with the change,
                // not what the map holds after the failure.
                ModuleRegistry.getEventModule().newEvent(Constants.EventNames.updateMoneyFailed).put("oldValue",progress.currentValue).put("currentValue",progress.currentValue + progress.propertyValue).put("propertyValue",amount).send();
            }
        });


    }

    public static final class UserKeys {
        public static final String KEY_ONLINE_DAY_NUM = "onlineDayNum";
        public static final String KEY_REWARD_AMOUNT = "rewardAmount";
    }

    public long getBalance(){
        return UserManager.getInstance().getRewardAmount();
    }


    public  Map<String, Long> getTimeFields(){
        long time = ApiClient.getInstance().getServerTime();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // The timeZone entry is cast directly, so it must be a String; an ID that TimeZone does
        // not recognise yields GMT.
        simpleDateFormat.setTimeZone(TimeZone.getTimeZone((String) getUserInfo().get("timeZone")));
        String timeLocalZone = simpleDateFormat.format(time);
        // Splitting on "-" gives year, month and "day time". The third piece splits on the space
        // into day and clock, and the clock splits on ":" into hours, minutes and seconds.
        String[] localFields = timeLocalZone.split("-");
        String[] stamp = localFields[2].split(" ");
        String[] clock = stamp[1].split(":");

        timeFields.put("year", Long.valueOf(localFields[0]));
        timeFields.put("month", Long.valueOf(localFields[1]));
        timeFields.put("day", Long.valueOf(stamp[0]));
        timeFields.put("hours", Long.valueOf(clock[0]));
        timeFields.put("minutes", Long.valueOf(clock[1]));
        timeFields.put("seconds", Long.valueOf(clock[2]));
        // unixtime keeps the millisecond value from getServerTime.
        timeFields.put("unixtime", time);

        Log.e("Log", "" + timeFields);


        return timeFields;
    }


    static class UserManagerHolder {
        static final UserManager instance = new UserManager();
    }
}
