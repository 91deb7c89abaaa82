/*
 * Stand-in for the cloud services the SDKs talk to, which can't be had here: Tencent COS, Aliyun
 * OSS, Tencent image auditing (CI) and Tencent machine translation (TMT), over HTTPS on this machine.
 *
 * The object store does the real work, in memory: it stores an object under its bucket and key,
 * returns it, deletes it, lists the buckets it holds and says whether a bucket exists. Image
 * auditing and machine translation can't be rebuilt: there it is a plain stand-in whose answer is
 * derived from the request. An audit of a stored object gives result 0 (label Normal, score 0), of
 * a missing one error 404 NoSuchKey; a translation is the source text marked with the target
 * language, "[en] text".
 *
 * The request's host name chooses the service: tmt.tencentcloudapi.com, a service domain (list
 * buckets) or <bucket>.<service domain>; an audit is a GET of an object with ci-process. The SDKs
 * reach it through the hosts file stubs/hosts (-Djdk.net.hosts.file) and trust its certificate
 * through stubs/trust.p12 (-Djavax.net.ssl.trustStore). It listens on 127.0.0.1:443 with the key
 * and certificate in stubs/cloud.p12.
 *
 * It is built on Netty's HTTP codec rather than the JDK's HTTP server, which changes the case of
 * header names: the COS SDK reads "Content-Length" by its exact case.
 *
 * Start, from the project's folder: CloudServer <service domains> <buckets>, both comma separated.
 */
package stubs;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import io.netty.bootstrap.ServerBootstrap;
import io.netty.buffer.ByteBufUtil;
import io.netty.buffer.Unpooled;
import io.netty.channel.Channel;
import io.netty.channel.ChannelFutureListener;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioServerSocketChannel;
import io.netty.handler.codec.http.DefaultFullHttpResponse;
import io.netty.handler.codec.http.FullHttpRequest;
import io.netty.handler.codec.http.FullHttpResponse;
import io.netty.handler.codec.http.HttpMethod;
import io.netty.handler.codec.http.HttpObjectAggregator;
import io.netty.handler.codec.http.HttpResponseStatus;
import io.netty.handler.codec.http.HttpServerCodec;
import io.netty.handler.codec.http.HttpUtil;
import io.netty.handler.codec.http.HttpVersion;
import io.netty.handler.codec.http.QueryStringDecoder;
import io.netty.handler.ssl.SslContext;
import io.netty.handler.ssl.SslContextBuilder;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.KeyManagerFactory;

import org.apache.commons.codec.binary.Hex;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CloudServer {
    private static Logger logger = LoggerFactory.getLogger(CloudServer.class);

    private static final String TRANSLATE_HOST = "tmt.tencentcloudapi.com";
    private static final char[] PASSWORD = "changeit".toCharArray();

    private final List<String> domains;
    /** bucket -> key -> object */
    private final Map<String, Map<String, byte[]>> buckets = new ConcurrentHashMap<>();
    private final String creationDate;
    private final EventLoopGroup group = new NioEventLoopGroup(2);
    private Channel channel;

    public CloudServer(List<String> domains, List<String> bucketNames) {
        this.domains = domains;
        bucketNames.forEach(name -> buckets.put(name, new ConcurrentHashMap<>()));
        SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        iso.setTimeZone(TimeZone.getTimeZone("UTC"));
        creationDate = iso.format(new Date());
    }

    public void start() throws Exception {
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(Paths.get("stubs", "cloud.p12"))) {
            keyStore.load(in, PASSWORD);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, PASSWORD);
        SslContext sslContext = SslContextBuilder.forServer(kmf).build();
        channel = new ServerBootstrap().group(group).channel(NioServerSocketChannel.class)
                .childHandler(new ChannelInitializer<SocketChannel>() {
                    @Override
                    protected void initChannel(SocketChannel ch) {
                        ch.pipeline().addLast(sslContext.newHandler(ch.alloc()), new HttpServerCodec(),
                                new HttpObjectAggregator(64 * 1024 * 1024), new Handler());
                    }
                }).bind("127.0.0.1", 443).sync().channel();
    }

    public void stop() {
        channel.close();
        group.shutdownGracefully(0, 1, TimeUnit.SECONDS);
    }

    /** One exchange: the request, and the response headers and body it gets. */
    private static class Exchange {
        final FullHttpRequest request;
        final Map<String, String> headers = new LinkedHashMap<>();
        HttpResponseStatus status = HttpResponseStatus.OK;
        byte[] body = new byte[0];

        Exchange(FullHttpRequest request) {
            this.request = request;
        }

        boolean is(HttpMethod method) {
            return method.equals(request.method());
        }
    }

    private class Handler extends SimpleChannelInboundHandler<FullHttpRequest> {
        @Override
        protected void channelRead0(ChannelHandlerContext ctx, FullHttpRequest request) {
            Exchange exchange = new Exchange(request);
            handle(exchange);
            FullHttpResponse response = new DefaultFullHttpResponse(HttpVersion.HTTP_1_1, exchange.status,
                    exchange.is(HttpMethod.HEAD) ? Unpooled.EMPTY_BUFFER : Unpooled.wrappedBuffer(exchange.body));
            exchange.headers.forEach(response.headers()::set);
            response.headers().set("Content-Length", exchange.body.length);
            if (HttpUtil.isKeepAlive(request)) {
                ctx.writeAndFlush(response);
            } else {
                ctx.writeAndFlush(response).addListener(ChannelFutureListener.CLOSE);
            }
        }
    }

    private void handle(Exchange exchange) {
        String host = exchange.request.headers().get("Host", "").replaceFirst(":\\d+$", "");
        logger.info(exchange.request.method() + " " + host + exchange.request.uri());
        if (TRANSLATE_HOST.equals(host)) {
            translate(exchange);
        } else if (domains.contains(host)) {
            listBuckets(exchange);
        } else {
            String bucket = domains.stream().filter(d -> host.endsWith("." + d))
                    .map(d -> host.substring(0, host.length() - d.length() - 1)).findFirst().orElse(null);
            if (bucket == null) {
                error(exchange, HttpResponseStatus.NOT_FOUND, "NoSuchHost", "no service at " + host);
            } else {
                bucketRequest(exchange, bucket);
            }
        }
    }

    private static String key(Exchange exchange) {
        return new QueryStringDecoder(exchange.request.uri()).path().substring(1);
    }

    private void bucketRequest(Exchange exchange, String bucket) {
        Map<String, byte[]> objects = buckets.get(bucket);
        if (objects == null) {
            error(exchange, HttpResponseStatus.NOT_FOUND, "NoSuchBucket", "The specified bucket does not exist.");
            return;
        }
        String key = key(exchange);
        if (key.isEmpty()) {
            // the bucket itself: it exists, and its ACL is private
            xml(exchange, "<AccessControlPolicy>" + owner()
                    + "<AccessControlList><Grant>private</Grant></AccessControlList></AccessControlPolicy>");
        } else if (exchange.is(HttpMethod.PUT)) {
            byte[] data = ByteBufUtil.getBytes(exchange.request.content());
            objects.put(key, data);
            exchange.headers.put("ETag", "\"" + md5(data) + "\"");
        } else if (exchange.is(HttpMethod.DELETE)) {
            objects.remove(key);
            exchange.status = HttpResponseStatus.NO_CONTENT;
        } else if (!objects.containsKey(key)) {
            error(exchange, HttpResponseStatus.NOT_FOUND, "NoSuchKey", "The specified key does not exist.");
        } else if (exchange.request.uri().contains("ci-process=sensitive-content-recognition")) {
            audit(exchange, key);
        } else {
            exchange.body = objects.get(key);
            exchange.headers.put("ETag", "\"" + md5(exchange.body) + "\"");
            exchange.headers.put("Content-Type", "application/octet-stream");
        }
    }

    private void listBuckets(Exchange exchange) {
        StringBuilder xml = new StringBuilder("<ListAllMyBucketsResult>").append(owner()).append("<Buckets>");
        buckets.keySet().forEach(name -> xml.append("<Bucket><Name>").append(name)
                .append("</Name><Location>local</Location><CreationDate>").append(creationDate)
                .append("</CreationDate></Bucket>"));
        xml(exchange, xml.append("</Buckets></ListAllMyBucketsResult>").toString());
    }

    /** The audit of a stored object: result 0. */
    private void audit(Exchange exchange, String key) {
        xml(exchange, "<RecognitionResult><JobId>" + UUID.randomUUID() + "</JobId><State>Success</State>"
                + "<Object>" + escape(key) + "</Object><Result>0</Result><Label>Normal</Label>"
                + "<SubLabel></SubLabel><Score>0</Score>"
                + "<PornInfo><HitFlag>0</HitFlag><Score>0</Score><Label></Label></PornInfo></RecognitionResult>");
    }

    private void translate(Exchange exchange) {
        JsonObject response = new JsonObject();
        try {
            JsonObject request = JsonParser.parseString(exchange.request.content().toString(StandardCharsets.UTF_8))
                    .getAsJsonObject();
            String target = request.get("Target").getAsString();
            response.addProperty("TargetText", "[" + target + "] " + request.get("SourceText").getAsString());
            response.addProperty("Source", request.get("Source").getAsString());
            response.addProperty("Target", target);
        } catch (RuntimeException e) {
            JsonObject error = new JsonObject();
            error.addProperty("Code", "InvalidParameter");
            error.addProperty("Message", "bad request: " + e.getMessage());
            response.add("Error", error);
        }
        response.addProperty("RequestId", UUID.randomUUID().toString());
        JsonObject root = new JsonObject();
        root.add("Response", response);
        exchange.headers.put("Content-Type", "application/json");
        exchange.body = root.toString().getBytes(StandardCharsets.UTF_8);
    }

    private static String owner() {
        return "<Owner><ID>stub</ID><DisplayName>stub</DisplayName></Owner>";
    }

    private static void xml(Exchange exchange, String xml) {
        exchange.headers.put("Content-Type", "application/xml");
        exchange.body = xml.getBytes(StandardCharsets.UTF_8);
    }

    private static void error(Exchange exchange, HttpResponseStatus status, String code, String message) {
        String requestId = UUID.randomUUID().toString();
        exchange.status = status;
        exchange.headers.put("x-cos-request-id", requestId);
        exchange.headers.put("x-oss-request-id", requestId);
        xml(exchange, "<?xml version=\"1.0\" encoding=\"UTF-8\"?><Error><Code>" + code + "</Code><Message>"
                + escape(message) + "</Message><RequestId>" + requestId + "</RequestId><HostId>stub</HostId></Error>");
    }

    private static String md5(byte[] data) {
        try {
            return Hex.encodeHexString(MessageDigest.getInstance("MD5").digest(data));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    public static void main(String[] args) throws Exception {
        new CloudServer(Arrays.asList(args[0].split(",")), Arrays.asList(args[1].split(","))).start();
        logger.info("cloud stand-in on 127.0.0.1:443, domains " + args[0] + ", buckets " + args[1]);
    }
}
