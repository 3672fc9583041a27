/*
 * Starts an embedded ZooKeeper in a temporary directory, then uses ZkUtil's cluster and root
 * clients to create a node and list children. Next it round-trips a map holding a BigInteger
 * through Hessian2 with SoaJsonExtSerializerFactory on both ends and prints the classes it reads
 * back.
 */
package com.calvatro.soa.common;

import com.calvatro.soa.common.hessian.io.SoaJsonExtSerializerFactory;
import com.calvatro.soa.common.util.ZkUtil;
import com.calvatro.zk.client.ZkClient;
import com.caucho.hessian.io.Hessian2Input;
import com.caucho.hessian.io.Hessian2Output;
import org.I0Itec.zkclient.ZkServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.TreeMap;

/**
 * 示例：内嵌ZooKeeper（127.0.0.1:2181），ZkUtil的客户端地址取自配置cluster1.serverList
 */
public class Example {
    public static void main(String[] args) throws Exception {
        Path dir = Files.createTempDirectory("zk");
        // The lambda is a no-op default-namespace callback; port 2181 is fixed, so the run fails
        // if that port is taken.
        ZkServer server = new ZkServer(dir.resolve("data").toString(), dir.resolve("log").toString(), zk -> { }, 2181);
        server.start();
        try {
            ZkClient client = ZkUtil.getZkClientInstance();
            // Passing true also creates the missing parent /example.
            client.createPersistent("/example/node", true);
            System.out.println("client sees /example: " + client.getChildren("/example"));
            ZkClient root = ZkUtil.getRootZkClient();
            System.out.println("root client sees /: " + root.getChildren("/"));
            // ZkUtilTest expects ZkUtil to register the cluster client's namespace under
            // /Namespace, which this listing shows.
            System.out.println("root client sees /Namespace: " + root.getChildren("/Namespace"));

            Map<String, Object> map = new TreeMap<>();
            map.put("amount", new BigInteger("123456789012345678901234567890"));
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            Hessian2Output out = new Hessian2Output(bytes);
            // Both ends must use the same factory so each type's writer has a matching reader.
            out.setSerializerFactory(SoaJsonExtSerializerFactory.createFactory());
            out.writeObject(map);
            out.close();
            Hessian2Input in = new Hessian2Input(new ByteArrayInputStream(bytes.toByteArray()));
            in.setSerializerFactory(SoaJsonExtSerializerFactory.createFactory());
            Map<?, ?> back = (Map<?, ?>) in.readObject();
            Object amount = back.get("amount");
            // The printed classes show what the factory turns the map and the amount into on read.
            System.out.println("read back " + back.getClass().getName() + " " + back
                    + ", amount is " + amount.getClass().getName());
            // Clients close inside the try, so their sessions end while the server is still up.
            root.close();
            client.close();
        } finally {
            server.shutdown();
        }
    }
}
