/*
 * Polls the server for new messages and stores them in MessageStore. Each message in the reply
 * becomes one row. Messages of type 2 are decoded further, and those with form type 71 also get an
 * expiry time and supply the notification text. After all rows are saved, the notification text,
 * if any, is shown in the app while it is in the foreground and is also sent as a system
 * notification.
 */
package com.miletra.cimobile.tasks;

import android.content.ContentValues;

import com.zalteno.cps.AppService;
import com.zalteno.cps.AppServiceLifeTask;
import com.zalteno.database.MessageStore;
import com.zalteno.service.MemberService;
import com.zalteno.util.DataUtil;
import com.zalteno.util.DateTimeUtil;
import com.zalteno.util.DebugLogger;

import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PollingTask implements AppServiceLifeTask {
    public final String TAG = "PollingTask";

    @Override
    public void execute(AppService aService) {
        DebugLogger.println(TAG, "execute polling");
        JSONObject response = MemberService.polling(aService);
        ArrayList<ContentValues> list = new ArrayList<ContentValues>();
        String notification_alert_message = null;

        try {
            // A null reply or a false result ends the task with nothing saved.
            if (response != null && response.getBoolean("result")) {
                DebugLogger.println(TAG, "polling successful");
                JSONArray message_result = response.getJSONArray("message_result");
                int size = message_result.length();
                DebugLogger.println(TAG, "message_result size: " + size);
                if (size > 0) {
                    for (int i = 0; i < size; i++) {
                        JSONObject message = message_result.getJSONObject(i);
                        ContentValues values = new ContentValues();

                        // Each message has its own try, so one bad message is logged and skipped
                        // while the rest are still stored.
                        try {
                            values.put("message_uuid", message.getString("message_uuid"));
                            values.put("message_data_id", message.getString("message_data_id"));
                            values.put("message_id", message.getString("message_id"));
                            values.put("message_title", message.getString("message_title"));
                            values.put("message_content", message.getString("message_content"));
                            // sent_date fills both the created date and the start time.
                            values.put("message_created_date", message.getString("sent_date"));
                            values.put("message_start_time", message.getString("sent_date"));
                            values.put("message_status", message.getString("message_status"));

                            // Only type 2 has extra handling; other types are stored with just the
                            // fields above.
                            switch (message.getInt("message_type")) {
                                case 2:{
                                    // message_content is decoded with DataUtil.dataDecode and
                                    // parsed as JSON, but the encoded text is still what gets
                                    // stored as message_content.
                                    JSONObject message_content = new JSONObject(DataUtil.dataDecode(message.getString("message_content")));
                                    int message_form_type = message_content.getInt("message_form_type");
                                    values.put("message_form_type", message_content.getString("message_form_type"));

                                    if (71 == message_form_type) {
                                        DebugLogger.println(TAG, "process form_type 71");
                                        JSONObject form_data = message_content.getJSONObject("form_data");
                                        // expire one day after arrival
                                        Calendar c = Calendar.getInstance();
                                        DebugLogger.println(TAG, form_data.toString());
                                        c.setTime(DateTimeUtil.parseDateString(form_data.getString("arrival_datetime")));
                                        // Adding a calendar day rolls over months and years, so an
                                        // arrival on the last day of a month expires on the first
                                        // day of the next.
                                        c.add(Calendar.DATE, 1);
                                        String message_expire_time = DateTimeUtil.formatDateWithoutZone(c.getTime());
                                        values.put("message_expire_time", message_expire_time);
                                        // Overwritten for each form 71 message, so only the last
                                        // one's title is announced.
                                        notification_alert_message = message.getString("message_title");
                                    }

                                    break;
                                }
                            }
                            list.add(values);
                        } catch (Throwable aThrowable) {
                            //in case of bad message
                            DebugLogger.println(TAG, aThrowable);
                        }
                    }
                    // saveAll runs even when every message was skipped and the list is empty.
                    MessageStore table = new MessageStore(aService);
                    boolean result = table.saveAll(list);
                    table.close();
                    if (result) {

                        // send push notification
                        if (notification_alert_message != null) {
                            // The in-app message appears only while the app is in the foreground;
                            // the notification is sent either way.
                            if (!aService.isApplicationSentToBackground()) {
                                aService.showMessage(notification_alert_message);
                            }
                            aService.sendNotification(notification_alert_message, 1,null);
                        }

                        DebugLogger.println(TAG, "save successful");
                    } else {
                        DebugLogger.println(TAG, "save failed");
                    }
                }
            }
        } catch (JSONException e) {
            // Only JSON errors outside the per-message block reach here, such as a missing result
            // or message_result key.
            DebugLogger.println(TAG, e);
        }
    }
}
