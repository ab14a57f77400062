/*
 * Runs one push poll as an Android AsyncTask. doInBackground builds a request from the receiver
 * and its context and sends it on a worker thread. onPostExecute runs on the main thread: it drops
 * items whose ids are already stored, saves the new ids and hands the rest to the receiver. A
 * failed send becomes an empty response with code "0" instead of an exception.
 */
package com.ixrilia.push.core;

import android.os.AsyncTask;
import android.util.Log;

import java.util.ArrayList;

import unnamed.PushException;
import unnamed.PushItem;
import unnamed.PushPrefs;
import unnamed.PushRequest;
import unnamed.PushResponse;
import unnamed.RequestSender;
import unnamed.Sender;

/**
 * Fetches push messages in the background and passes the ones not seen
 * before to the receiver.
 */
class PushFetchTask extends AsyncTask<Void, Void, PushResponse> {

    final BasePushReceiver receiver;

    PushFetchTask(BasePushReceiver receiver) {
        this.receiver = receiver;
    }


    protected PushResponse fetchMessages(Void... voids) {
        Sender requesender = new RequestSender();
        PushRequest pushRequest = BasePushReceiver.buildRequest(receiver, receiver.context);
        PushResponse pushXml;
        try {
            pushXml = (PushResponse) requesender.send(pushRequest, receiver.context);

        } catch (PushException e) {
            pushXml = new PushResponse();
            pushXml.setCode("0");
        }
        return pushXml;
    }

    protected void handleMessages(PushResponse pushXml) {
        if (null != pushXml && pushXml.getItems().size() > 0) {


            String pushIds = PushPrefs.getId(receiver.context);
            ArrayList<PushItem> items = new ArrayList<>();
            // Example: with stored ids "5,7", the padded string ",5,7," contains ",7," so item 7
            // is dropped, but it does not contain ",17," so item 17 is kept; the added commas stop
            // partial matches.
            for (PushItem item : (ArrayList<PushItem>) pushXml.getItems()) {
                // Only items whose id is not one of the stored comma-separated ids are kept.
                if (!("," + pushIds + ",").contains("," + item.getId() + ",")) {
                    items.add(item);
                }
            }
            if (items.size() > 0) {
                // Ids are saved before the receiver is called, so these same items are filtered
                // out on the next poll.
                PushPrefs.setIds(receiver.context, items);

                receiver.a(items);
            } else {
                Log.d("BasePushReceiver", "push-------------收到重复数据，不提示！！！！");
            }
        } else {
            Log.d("BasePushReceiver", "push-------------推送没收到数据！！！！");
        }
        super.onPostExecute(pushXml);
    }

    @Override
    protected PushResponse doInBackground(Void... voids) {
        return fetchMessages(voids);
    }


    @Override
    protected void onPostExecute(PushResponse pushXml) {

        handleMessages(pushXml);
    }
}
