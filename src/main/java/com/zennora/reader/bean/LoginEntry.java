package com.zennora.reader.bean;

import android.app.Activity;
import com.zennora.reader.activity.UserLevelActivity;

public class LoginEntry {
    public void wifiLogin(UserLevelActivity arg0) {
        // TODO
    }

    public static class Builder {
        public FromTypeBean fromType(int arg0) {
            // TODO
            return null;
        }

        public Builder pageCode(String arg0) {
            // TODO
            return null;
        }

        public LoginEntry build() {
            // TODO
            return null;
        }

        public static class FromTypeBean {
            public BuildBean build() {
                // TODO
                return null;
            }

            public static class BuildBean {
                public void wifiLogin(Activity arg0) {
                    // TODO
                }
            }
        }
    }

    public static class LoginParams {
        public int fromType;
        public String mPageCode;
    }
}
