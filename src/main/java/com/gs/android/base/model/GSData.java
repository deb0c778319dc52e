package com.gs.android.base.model;

/**
 * The SDK's state: its config and the signed-in account (null when signed out).
 */
public class GSData {
    public static SdkConfig sdkConfig = new SdkConfig();
    public static User user;

    public static class SdkConfig {
        // also keep the guest access key in a file under Downloads
        private boolean config_tourist_save_switch;

        public boolean getConfig_tourist_save_switch() {
            return config_tourist_save_switch;
        }

        public void setConfig_tourist_save_switch(boolean config_tourist_save_switch) {
            this.config_tourist_save_switch = config_tourist_save_switch;
        }
    }
}
