/*
 * Creates and caches ZooKeeper clients keyed by server list, property key or connection string,
 * and builds slash-separated node paths. getZkClientInstance reads cluster1.serverList and builds
 * the default client. On first setup it also builds a root client that connects without any chroot
 * suffix and creates the namespace nodes. All lazy creation shares one ReentrantLock with double
 * checks, while the ConcurrentHashMap lets cache hits skip the lock. The path helpers join paths,
 * take their last segment and find parent names.
 */
package com.calvatro.soa.common.util;

import com.calvatro.soa.common.config.ProperitesContainer;
import com.calvatro.soa.common.exception.SoaException;
import com.calvatro.zk.client.ZkClient;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.commons.lang.StringUtils;

/**
 * ZK节点管理
 *
 */
public class ZkUtil {
    /**
     * Volatile so that the unlocked null checks see a fully published client. _rootZkClient is the
     * same object as _zkClient when the server list has no '/'.
     */
    static volatile ZkClient _rootZkClient = null;
    static volatile ZkClient _zkClient = null;
    /**
     * Holds the client most recently created by getZkClientInstance(String).
     */
    static ZkClient _zkMqClient = null;
    static String namespace = null;
    static String zkServerList = null;
    static String env = null;
    //缓存
    static Map<String, ZkClient> zkClientMap = new ConcurrentHashMap<String, ZkClient>();

    /**
     * One lock is shared by every lazy initializer, so building any one client blocks the building
     * of all the others.
     */
    static Lock lock = new ReentrantLock();

    private static ZkClient getZkClient(String serverList) {
        ZkClient result = new ZkClient(serverList, 15000, 60000);
        String username = ProperitesContainer.provider().getProperty("osoa.discovery.zookeeper.username");
        String password = ProperitesContainer.provider().getProperty("osoa.discovery.zookeeper.password");
        // Digest auth is added only when both username and password are non-blank; the credential
        // is username:password, encoded with the platform default charset.
        if (StringUtils.isNotBlank(username) && StringUtils.isNotBlank(password)) {
            result.addAuthInfo("digest", (username + ":" + password).getBytes());
        }


        return result;
    }

    public static ZkClient getZkClientInstance() {

        // The lock is taken when either client is missing, but inside it only _zkClient is checked
        // again; the root client is built here only together with _zkClient.
        if (_zkClient == null || _rootZkClient == null) {
            lock.lock();
            try {
                //双重检测，防止多次实例化
                if (_zkClient == null) {
                    String serverList = ProperitesContainer.provider().getProperty("cluster1.serverList");

                    // A blank or missing property throws IllegalStateException and leaves
                    // _zkClient null, so a later call tries again.
                    if (!StringUtils.isNotBlank(serverList)) {
                        throw new IllegalStateException("ZK client initial error, serverList:" + serverList);
                    }


                    zkServerList = serverList;
                    _zkClient = getZkClient(serverList);

                    // Cached under the raw server list, so getZkClientInstanceByConnStr with the
                    // same string returns this same client.
                    zkClientMap.put(serverList, _zkClient);

                    // Skipped if getZkClientInstance(String) has already built a root client.
                    if (_rootZkClient == null)
                        initRootZkClient(serverList);

                }
            } finally {
                lock.unlock();
            }

        }

        return _zkClient;
    }

    /**
     * Lowercases the namespace property once and caches it, or uses calvatro when the property is
     * blank; later changes to the property are not seen.
     */
    public static String getZkNamespace() {
        if (namespace == null) {
            lock.lock();
            try {
                if (namespace == null) {
                    String configNamespace = ProperitesContainer.provider().getProperty("namespace");
                    if (StringUtils.isNotBlank(configNamespace))
                        namespace = configNamespace.toLowerCase();
                    else
                        namespace = "calvatro";
                }
            } finally {
                lock.unlock();
            }
        }
        return namespace;
    }

    /**
     * Builds the default clients if needed and swallows any failure, so it returns null when, for
     * example, cluster1.serverList is blank.
     */
    public static ZkClient getRootZkClient() {
        if (_rootZkClient != null)
            return _rootZkClient;

        try {
            //这里保证在root ZkClient初始化完之后返回
            getZkClientInstance();
        } catch (Throwable e) {
            // do nothing
        }
        return _rootZkClient;
    }

    /**
     * Splits at the first '/': for localhost:2181/ns_env, chrootPath becomes ns_env and the root
     * client connects to localhost:2181.
     */
    private static void initRootZkClient(String serverList) {
        //在多namespace的情况必使用chroot的方式
        //例如：localhost:2181/namespace_env，而根node是通过“/”访问（localhost:2181/）
        int off = serverList.indexOf('/');
        String chrootPath = null;
        if (off >= 0) {
            //当前的zookeeper cluster:localhost:2181/namespace_env是根据root path进行chroot的
            chrootPath = serverList.substring(off + 1);
            serverList = serverList.substring(0, off);
            _rootZkClient = getZkClient(serverList);
        } else {
            _rootZkClient = _zkClient;
        }


        //对根zookeeper进行注册namespace
        String namespace = ProperitesContainer.provider().getProperty("namespace");
        if (StringUtils.isBlank(namespace) && chrootPath != null)
            namespace = chrootPath;
        if (!StringUtils.isBlank(namespace) && _rootZkClient != null) {
            // Another process may create the node between exists and create, so create errors are
            // swallowed and a concurrent creation does not abort setup.
            if (!_rootZkClient.exists("/Namespace")) {
                try {
                    _rootZkClient.createPersistent("/Namespace");
                } catch (Throwable e) { /*handle someone initial data related conflict*/ }
            }
            if (!_rootZkClient.exists(contactPath("/Namespace", namespace))) {
                try {
                    _rootZkClient.createPersistent(contactPath("/Namespace", namespace), true);
                } catch (Throwable e) { /*handle someone initial data related conflict*/ }
            }
            // For namespace ns_env, the three nodes are /Namespace, /Namespace/ns_env and /ns_env.
            if (!_rootZkClient.exists(contactPath("/", namespace))) {
                try {
                    _rootZkClient.createPersistent(contactPath("/", namespace));
                } catch (Throwable e) { /*handle someone initial data related conflict*/ }
            }
        }
    }

    /**
     * The argument is a property key: the server list is read from that property, but the client
     * is cached under the key itself, not under the address.
     */
    public static ZkClient getZkClientInstance(String zkServerList) {
        // Cache hits return without taking the lock.
        if (zkClientMap.containsKey(zkServerList))
            return zkClientMap.get(zkServerList);
        lock.lock();
        try {
            if (!zkClientMap.containsKey(zkServerList)) {
                String serverList = ProperitesContainer.provider().getProperty(zkServerList);

                if (StringUtils.isBlank(serverList)) {
                    throw new IllegalStateException("ZK client initial error, serverList:" + serverList);
                }

                _zkMqClient = getZkClient(serverList);

                zkClientMap.put(zkServerList, _zkMqClient);

                // When no root client exists yet, it is derived from this cluster's server list,
                // so whichever cluster is initialized first decides the root.
                if (_rootZkClient == null)
                    initRootZkClient(serverList);

            }
        } finally {
            lock.unlock();
        }
        return zkClientMap.get(zkServerList);
    }

    /**
     * 根据传入的zookeeper地址，生成zookeeper客户端
     * 不是使用默认的cluster1
     *
     * @param connStr 指定的zookeeper cluster地址，可以包括namespace限制，如：host:port,host:port/namespace
     */
    public static ZkClient getZkClientInstanceByConnStr(String connStr) {
        // Here connStr is the address itself and also the cache key; no root client or namespace
        // nodes are set up.
        if (StringUtils.isBlank(connStr))
            throw new IllegalArgumentException("connStr is blank,can't initial ZK client");
        if (zkClientMap.containsKey(connStr))
            return zkClientMap.get(connStr);
        lock.lock();
        try {
            if (!zkClientMap.containsKey(connStr)) {
                ZkClient client = getZkClient(connStr);
                zkClientMap.put(connStr, client);
            }
        } finally {
            lock.unlock();
        }
        return zkClientMap.get(connStr);
    }

    public static String getRootZkConnectStr() {
        return getRootZkConnectStr("cluster1.serverList");
    }

    /**
     * Strips any chroot suffix: zk1:2181,zk2:2181/ns_env gives zk1:2181,zk2:2181. A blank value
     * comes back unchanged, which may be null.
     */
    public static String getRootZkConnectStr(String key) {
        String curNamespaceZKServerList = ProperitesContainer.provider().getProperty(key);
        if (StringUtils.isNotBlank(curNamespaceZKServerList)) {
            //在多namespace的情况必使用chroot的方式
            //例如：localhost:2181/namespace_env
            int off = curNamespaceZKServerList.indexOf('/');
            if (off >= 0) {
                return curNamespaceZKServerList.substring(0, off);
            }
        }
        return curNamespaceZKServerList;
    }

    /**
     * Only removes the cache entry, so the next lookup by that string builds a new client; blank
     * input throws SoaException.
     */
    public static void removeZkClientByConnStr(String connStr) throws SoaException {
        if (StringUtils.isBlank(connStr))
            throw new SoaException("connStr is blank,can't initial ZK client");
        if (zkClientMap.containsKey(connStr)) {
            zkClientMap.remove(connStr);
        }
    }


    /**
     * 拼接path，兼容两边有无‘/‘
     */
    public static String contactPath(String path1, String path2) {
        // Null parts count as empty, so contactPath(null, "a") goes to the last case and gives
        // "/a".
        path1 = path1 == null ? "" : path1;
        path2 = path2 == null ? "" : path2;

        StringBuilder sb = new StringBuilder(path1);
        // 情况1，情况2 不需处理
        // path1, /endpoit/  path2, services
        // path1, /endpoit   path2, /services
        if ((path1.endsWith("/") && !path2.startsWith("/"))
                || (!path1.endsWith("/") && path2.startsWith("/"))) {
            sb.append(path2);
        }

        // 情况3，删除path2的 /
        // path1, /endpoit/  path2, /services
        else if (path1.endsWith("/") && path2.startsWith("/")) {
            // Only one leading slash is removed, so /a/ plus //b gives /a//b.
            sb.append(path2.substring(1));
        }

        // 情况4，补充 /
        // path1, /endpoit   path2, services
        else {
            // /endpoit plus services gives /endpoit/services.
            sb.append("/").append(path2);
        }

        return sb.toString();
    }

    public static String getChildFullPath(String parentPath, String shortChildPath) {
        // Always inserts a slash, without contactPath's handling of slashes already present.
        return parentPath + "/" + shortChildPath;
    }

    public static String getChildShortPath(String fullPath) {
        // Text after the last '/', or the whole string when there is none.
        return fullPath.substring(fullPath.lastIndexOf("/") + 1);
    }

    /**
     * 获取当前节点父节点名称
     *
     * @param fullPath 当前节点的全路径
     */
    public static String getChildParentNode(String fullPath) {

        // For /a/b/c: childNode is c, startIndex is 5, parentPath is /a/b, and the result is b. A
        // path with no '/' makes startIndex 0, and substring throws.
        String childNode = fullPath.substring(fullPath.lastIndexOf("/") + 1);
        int startIndex = fullPath.length() - childNode.length();
        String parentPath = fullPath.substring(0, startIndex - 1);

        return parentPath.substring(parentPath.lastIndexOf("/") + 1);
    }

    public static String getCloudRootPath(String path) {
        // The namespace has no leading slash, so namespace calvatro with /cloud gives
        // calvatro/cloud.
        return contactPath(getZkNamespace(), path);
    }

    public static String getDefaultCloudRootPath() {
        return getCloudRootPath("/cloud");
    }

    public static String getDefaultRootZkConnectStr() {
        // default.cluster1.serverList takes precedence; when it is blank, cluster1.serverList is
        // used instead, and both have any chroot suffix stripped.
        String rootZkConnectStr = ZkUtil.getRootZkConnectStr("default.cluster1.serverList");
        if (StringUtils.isBlank(rootZkConnectStr)) {
            rootZkConnectStr = ZkUtil.getRootZkConnectStr();

        }
        return rootZkConnectStr;
    }

    public static String getDefaultZkNamespace() {
        // Read on every call, not cached and not lowercased, unlike getZkNamespace; a blank value
        // gives default.
        String namespace = ProperitesContainer.provider().getProperty("default.namespace");
        if (StringUtils.isBlank(namespace)) {
            namespace = "default";
        }
        return namespace;
    }
}
