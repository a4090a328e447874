/*
 * Acknowledges received messages to the server and records the acknowledgement locally. Rows in
 * MessageStore with message_status 2 are sent to MemberService.ack, keyed by message_uuid with
 * status "3". If the server reports success, each row is set to status 3 with the server's
 * message_updated_date and saved. Only then are the flight subscriber rows linked to form type 71
 * messages stamped with the same date. Any failure is logged, and the message store is closed at
 * the end.
 */
package com.miletra.cimobile.tasks;

import android.content.ContentValues;

import com.zalteno.cps.AppService;
import com.zalteno.cps.AppServiceLifeTask;
import com.zalteno.database.FlightSubscriberTable;
import com.zalteno.database.MessageStore;
import com.zalteno.service.MemberService;
import com.zalteno.util.DebugLogger;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class AckTask implements AppServiceLifeTask {
    public final String TAG = "AckTask";

    @Override
    public void execute(AppService aService) {
        DebugLogger.println(TAG, "execute ack");
        MessageStore message_store_table = new MessageStore(aService);
        ArrayList<ContentValues> message_list = message_store_table.loadAll(" WHERE message_status = 2");
        int size = 0;
        // Keyed by message_uuid, so rows that share a uuid become one ack entry.
        HashMap<String, String> ack_message = new HashMap<String, String>();
        ArrayList<String> flight_subscriber = new ArrayList<String>();
        try {
            size = message_list.size();
            DebugLogger.println(TAG, "message_list size: " + size);
            if (size > 0) {
                for (int i = 0; i < size; i++) {
                    ack_message.put(message_list.get(i).getAsString("message_uuid"), "3");
                }
                // A missing "result" or "message_updated_date" key throws JSONException, which is
                // caught below, so nothing is saved.
                JSONObject response = MemberService.ack(aService, null, ack_message);
                if (response.getBoolean("result")) {
                    DebugLogger.println(TAG, "ack successful");
                    size = message_list.size();
                    for (int i = 0; i < size; i++) {
                        message_list.get(i).put("message_status", 3);
                        // Every row gets the same server timestamp.
                        message_list.get(i).put("message_updated_date", response.getString("message_updated_date"));
                        // Compares message_form_type without unboxing. A row without it is not
                        // treated as form 71 and is still saved.
                        if (Integer.valueOf(71).equals(message_list.get(i).getAsInteger("message_form_type"))) {
                            //add message id to save updated date of cimobile_flight_subscriber
                            flight_subscriber.add(message_list.get(i).getAsString("message_id"));
                        }
                    }
                    // Subscribers are updated only after the message rows are saved, so a failed
                    // save skips the subscriber update.
                    boolean result = message_store_table.saveAll(message_list);
                    if (result) {
                        DebugLogger.println(TAG, "save cps_Message_Store successful");
                        size = flight_subscriber.size();
                        ArrayList<ContentValues> message_list1 = new ArrayList<ContentValues>(size);
                        FlightSubscriberTable table = new FlightSubscriberTable(aService);
                        for (int i = 0; i < size; i++) {
                            // Loads the subscriber row by message_id and overwrites its
                            // received_date with the ack timestamp.
                            ContentValues values = table.load(flight_subscriber.get(i));
                            values.put("received_date", response.getString("message_updated_date"));
                            message_list1.add(values);
                            DebugLogger.println(TAG, "data: " + values);
                        }
                        result = table.saveAll(aService, message_list1);
                        table.close();
                        if (result) {
                            DebugLogger.println(TAG, "save cimobile_flight_subscriber successful");
                        } else {
                            DebugLogger.println(TAG, "update cimobile_flight_subscriber failed");
                        }
                    } else {
                        DebugLogger.println(TAG, "update cps_Message_Store failed");
                    }
                }
            }
        } catch (Throwable e) {
            DebugLogger.println(TAG, e);
        }

        // Reached on every path, because the catch above takes every exception.
        message_store_table.close();
    }
}
