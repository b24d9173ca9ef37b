/*
 * Holds the app's custom permission name string for JPush messages.
 */
package com.torsadex.frame;

/**
 * @Description:全局配置类 定义APP全局的应用权限
 */
public final class Manifest {

    public static final class permission {

        public static final String JPUSH_MESSAGE = "com.torsadex.frame.permission.JPUSH_MESSAGE";
    }
}
