/*
 * Keeps the most recent login accounts, newest first, as a JSON string array in SimpleDataModel.
 */
package com.gs.android.base.utils;

import android.content.Context;

import com.google.gson.Gson;
import com.gs.android.base.model.SimpleDataModel;

import java.util.ArrayList;
import java.util.List;

public class SpUtils {
    /**
     * 保存最近四个登录账号
     */
    public static void saveAccount(Context context, String account) {
        SimpleDataModel simpleDataModel = new SimpleDataModel(context);
        String history_account = simpleDataModel.getHistory_account();
        List<String> list = new Gson().fromJson(history_account, List.class);
        if (list == null) {
            list = new ArrayList<>();
        } else {
            // An account already in the list returns early and keeps its position.
            for (String item : list) {
                if (item.equals(account)) {
                    return;
                }
            }
        }

        list.add(0, account);
        // After the insert at index 0, a fifth entry, the oldest, is dropped, leaving four.
        if (list.size() >= 5) {
            list.remove(4);
        }
        simpleDataModel.saveHistoryAccounts(new Gson().toJson(list));
    }
}
