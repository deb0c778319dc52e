/*
 * Forwards each refreshed Firebase messaging token to the game through the OceanBonjour
 * singleton's notify channel, under the key "firebasenewtoken".
 */
package com.calravik.figurestorygp;

import com.google.firebase.messaging.FirebaseMessagingService;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    //生成FirebaseToken会回调这个方法
    @Override
    public void onNewToken(String firebasetoken){
        OceanBonjour.Instance().notify.getCommonMsg("firebasenewtoken",firebasetoken);
    }

}
