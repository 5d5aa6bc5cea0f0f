/*
 * Holds a client id, an APPLICATION or GRAPH_API selector defaulting to APPLICATION, 60000
 * connection and socket timeouts, and a version string.
 */
package jp.oblato.android.sdk;

/**
 * idと接続設定を管理するクラス
 */
public class Config {

    /**
     * ネィティブアプリ用
     */
    public static final int APPLICATION = 1;

    /**
     * WEBアプリ用
     */
    public static final int GRAPH_API = 2;

    public String clientId;

    public int selector = Config.APPLICATION;

    public int connectionTimeout = 60000;

    public int socketTimeout = 60000;

    public String version = "1.7";
}
