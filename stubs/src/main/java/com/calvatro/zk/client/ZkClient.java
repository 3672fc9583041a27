/*
 * Stand-in for the maker's ZooKeeper client com.calvatro.zk.client.ZkClient, which can't be had.
 * It adds only the constructor ZkUtil calls; org.I0Itec.zkclient.ZkClient does the real work
 * against a real ZooKeeper server.
 */
package com.calvatro.zk.client;

public class ZkClient extends org.I0Itec.zkclient.ZkClient {

    public ZkClient(String serverList, int sessionTimeout, int connectionTimeout) {
        super(serverList, sessionTimeout, connectionTimeout);
    }
}
