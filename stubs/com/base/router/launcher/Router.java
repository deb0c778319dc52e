// Stand-in for the maker's router: opens the app's activity whose @Route has the path, with the
// given extras. The routes are read from the activities in the app's manifest.
package com.base.router.launcher;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import com.base.annotation.annotation.Route;

import java.util.HashMap;
import java.util.Map;

public class Router {
    private static final String TAG = "Router";
    private static final Router instance = new Router();
    private static Context context;
    private static final Map<String, Class<?>> routes = new HashMap<>();

    public static void init(Context appContext) {
        context = appContext;
        try {
            ActivityInfo[] activities = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES).activities;
            for (ActivityInfo activity : activities) {
                Class<?> clazz = Class.forName(activity.name);
                Route route = clazz.getAnnotation(Route.class);
                if (route != null) routes.put(route.path(), clazz);
            }
        } catch (Exception e) {
            Log.e(TAG, "routes: " + e);
        }
    }

    public static Router getInstance() {
        return instance;
    }

    public Postcard build(String path) {
        return new Postcard(path);
    }

    public static class Postcard {
        private final String path;
        private final Bundle extras = new Bundle();

        Postcard(String path) {
            this.path = path;
        }

        public Postcard withString(String key, String value) {
            extras.putString(key, value);
            return this;
        }

        public void navigation() {
            Class<?> target = routes.get(path);
            if (target == null) {
                Log.e(TAG, "no route: " + path);
                return;
            }
            context.startActivity(new Intent(context, target).putExtras(extras).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }
}
