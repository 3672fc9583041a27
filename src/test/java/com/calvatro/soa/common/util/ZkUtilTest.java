/*
 * Runs ZkUtil against an embedded ZooKeeper on a free port, steering it through the shared
 * ProperitesContainer properties. Each test sets keys such as cluster1.serverList, namespace or
 * the digest credentials, then checks client caching, chroot handling, namespace registration
 * under /Namespace, ACL enforcement and path helpers. ZkUtil keeps clients and the namespace in
 * static fields, so resetState wipes them and the test keys before every test.
 */
package com.calvatro.soa.common.util;

import com.calvatro.soa.common.config.ProperitesContainer;
import com.calvatro.soa.common.exception.SoaException;
import com.calvatro.zk.client.ZkClient;
import org.I0Itec.zkclient.ZkServer;
import org.I0Itec.zkclient.exception.ZkException;
import org.apache.zookeeper.ZooDefs;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

import static org.junit.jupiter.api.Assertions.*;

class ZkUtilTest {
    static ZkServer server;
    static String connect;
    /**
     * The instance handed to every caller, so setProperty here reaches any code reading it.
     */
    static Properties props = ProperitesContainer.provider();

    @BeforeAll
    static void startServer() throws Exception {
        int port;
        // Binding port 0 makes the system pick a free port, which is released before ZooKeeper
        // binds it.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        Path dir = Files.createTempDirectory("zk");
        server = new ZkServer(dir.resolve("data").toString(), dir.resolve("log").toString(), zk -> { }, port);
        server.start();
        connect = "127.0.0.1:" + port;
    }

    @AfterAll
    static void stopServer() {
        server.shutdown();
    }

    @BeforeEach
    void resetState() {
        // These static caches outlive a test, so without this a client or namespace from one test
        // would serve the next.
        ZkUtil._zkClient = null;
        ZkUtil._rootZkClient = null;
        ZkUtil.namespace = null;
        ZkUtil.zkClientMap.clear();
        // Removing the keys lets each test start from the fallback values.
        for (String key : new String[]{"cluster1.serverList", "namespace", "default.namespace",
                "default.cluster1.serverList", "osoa.discovery.zookeeper.username", "osoa.discovery.zookeeper.password"})
            props.remove(key);
    }

    @Test
    void clusterClientRegistersNamespaceOnRoot() {
        // A blank server list must throw and leave no root client behind.
        props.setProperty("cluster1.serverList", " ");
        assertThrows(IllegalStateException.class, ZkUtil::getZkClientInstance);
        assertNull(ZkUtil.getRootZkClient());

        // The /ns_env suffix is a chroot: the cluster client's /node is /ns_env/node to the root
        // client.
        props.setProperty("cluster1.serverList", connect + "/ns_env");
        ZkClient client = ZkUtil.getZkClientInstance();
        // Later calls return the cached client.
        assertSame(client, ZkUtil.getZkClientInstance());
        client.createPersistent("/node");
        ZkClient root = ZkUtil.getRootZkClient();
        assertNotSame(client, root);
        assertTrue(root.exists("/ns_env/node"));
        // The chroot name, ns_env, is registered under /Namespace.
        assertTrue(root.exists("/Namespace/ns_env"));
    }

    @Test
    void rootClientIsReadyWhileAnotherThreadStartsTheClusterClient() throws Exception {
        props.setProperty("cluster1.serverList", connect + "/ns_env");
        Thread starter = new Thread(ZkUtil::getZkClientInstance);
        starter.start();
        // Spins until the starter thread has put a client in zkClientMap or died, so the root
        // lookup overlaps its start-up.
        while (ZkUtil.zkClientMap.isEmpty() && starter.isAlive())
            Thread.yield();
        assertNotNull(ZkUtil.getRootZkClient());
        starter.join();
    }

    @Test
    void clusterClientWithoutChrootIsRootAndRegistersNamespaceSetting() {
        // Without a chroot the cluster client is itself the root client; the setting Shop is
        // registered and created keeping its case.
        props.setProperty("cluster1.serverList", connect);
        props.setProperty("namespace", "Shop");
        ZkClient client = ZkUtil.getZkClientInstance();
        assertSame(client, ZkUtil.getRootZkClient());
        assertTrue(client.exists("/Namespace/Shop"));
        assertTrue(client.exists("/Shop"));
    }

    @Test
    void digestAuthGuardsCreatorNodes() throws SoaException {
        // The node gets CREATOR_ALL_ACL, so only the same digest identity may read it.
        props.setProperty("osoa.discovery.zookeeper.username", "user");
        props.setProperty("osoa.discovery.zookeeper.password", "secret");
        ZkClient authed = ZkUtil.getZkClientInstanceByConnStr(connect);
        authed.createPersistent("/guarded", "data", ZooDefs.Ids.CREATOR_ALL_ACL);
        assertEquals("data", authed.readData("/guarded"));

        // Dropping the password and evicting the cached client forces a new connection without the
        // digest, whose read must be refused.
        props.remove("osoa.discovery.zookeeper.password");
        ZkUtil.removeZkClientByConnStr(connect);
        ZkClient anonymous = ZkUtil.getZkClientInstanceByConnStr(connect);
        assertThrows(ZkException.class, () -> anonymous.readData("/guarded"));
    }

    @Test
    void clientBySettingsKey() {
        // The key names a property holding the connect string; the client is cached per key.
        props.setProperty("mq.serverList", connect);
        ZkClient client = ZkUtil.getZkClientInstance("mq.serverList");
        assertSame(client, ZkUtil.getZkClientInstance("mq.serverList"));
        client.createPersistent("/bykey");
        assertTrue(client.exists("/bykey"));
        // An unset key throws IllegalStateException.
        assertThrows(IllegalStateException.class, () -> ZkUtil.getZkClientInstance("no.such.key"));
    }

    @Test
    void clientByConnStrIsCachedUntilRemoved() throws SoaException {
        ZkClient client = ZkUtil.getZkClientInstanceByConnStr(connect);
        assertSame(client, ZkUtil.getZkClientInstanceByConnStr(connect));
        assertTrue(client.exists("/zookeeper"));
        // A blank connect string throws IllegalArgumentException, while removing by an empty one
        // throws the checked SoaException.
        assertThrows(IllegalArgumentException.class, () -> ZkUtil.getZkClientInstanceByConnStr(" "));

        // Removal evicts the cache, so the next lookup builds a fresh client.
        ZkUtil.removeZkClientByConnStr(connect);
        assertNotSame(client, ZkUtil.getZkClientInstanceByConnStr(connect));
        assertThrows(SoaException.class, () -> ZkUtil.removeZkClientByConnStr(""));
    }

    @Test
    void namespacesAndRootAddresses() {
        // The namespace is lowercased, Shop_Dev to shop_dev, and cached, so the field is nulled
        // before the fallback calvatro can appear.
        props.setProperty("namespace", "Shop_Dev");
        assertEquals("shop_dev", ZkUtil.getZkNamespace());
        ZkUtil.namespace = null;
        props.remove("namespace");
        assertEquals("calvatro", ZkUtil.getZkNamespace());

        // Falls back to default until default.namespace is set.
        assertEquals("default", ZkUtil.getDefaultZkNamespace());
        props.setProperty("default.namespace", "base");
        assertEquals("base", ZkUtil.getDefaultZkNamespace());

        // The root address drops the chroot, h1:2181,h2:2181/ns_env giving h1:2181,h2:2181;
        // default.cluster1.serverList overrides it.
        props.setProperty("cluster1.serverList", "h1:2181,h2:2181/ns_env");
        assertEquals("h1:2181,h2:2181", ZkUtil.getRootZkConnectStr("cluster1.serverList"));
        assertEquals("h1:2181,h2:2181", ZkUtil.getDefaultRootZkConnectStr());
        props.setProperty("default.cluster1.serverList", "h3:2181");
        assertEquals("h3:2181", ZkUtil.getDefaultRootZkConnectStr());
    }

    @Test
    void nodePaths() {
        // Joins with exactly one slash whatever either side carries; a null child leaves a
        // trailing slash.
        assertEquals("/a/b", ZkUtil.contactPath("/a/", "b"));
        assertEquals("/a/b", ZkUtil.contactPath("/a", "/b"));
        assertEquals("/a/b", ZkUtil.contactPath("/a/", "/b"));
        assertEquals("/a/b", ZkUtil.contactPath("/a", "b"));
        assertEquals("/a/", ZkUtil.contactPath("/a", null));
        // The short path is the last segment and the parent node the one before it.
        assertEquals("/a/b/c", ZkUtil.getChildFullPath("/a/b", "c"));
        assertEquals("c", ZkUtil.getChildShortPath("/a/b/c"));
        assertEquals("b", ZkUtil.getChildParentNode("/a/b/c"));

        // Cloud paths prefix the namespace with no leading slash: shop and /orders give
        // shop/orders, the default child being cloud.
        props.setProperty("namespace", "shop");
        assertEquals("shop/orders", ZkUtil.getCloudRootPath("/orders"));
        assertEquals("shop/cloud", ZkUtil.getDefaultCloudRootPath());
    }
}
