/*
 * Starts the service: creates missing registered tables, then answers HTTP requests on every path
 * at the configured port. Each body names a class under restcontroller, a public method and a
 * content object. The class is built with that content, the method must carry @API, and its String
 * result is the reply. Failures become a code 0 reply, so every reply is JSON with status 200 and
 * callers must read code to spot errors.
 */
package common;

import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import common.annotation.API;
import common.data.db.initialization.DBInitialization;
import common.parameter.properties;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

/**
 * 启动：初始化数据库表，然后以HTTP提供restcontroller中的接口
 */
public class YosServer implements YosLogger {
    public static void main(String[] args) throws Exception {
        DBInitialization.createTables();
        // A missing or non-numeric system.server.port makes parseInt throw, after the tables are
        // already made.
        int port = Integer.parseInt(properties.getYosProperties().getProperty("system.server.port"));
        HttpServer server = HttpServer.create(new InetSocketAddress(port), 0);
        // With no executor set, requests are handled one at a time on the server's own thread.
        server.createContext("/", YosServer::handle);
        server.start();
        logger.info("服务已启动，端口 " + port);
    }

    /**
     * 请求体 {"classname":"system.wechat","method":"getJsApi_Ticket","content":{...}}
     */
    private static void handle(HttpExchange exchange) throws IOException {
        String answer;
        try {
            JSONObject request = JSONObject.parseObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            answer = call(request.getString("classname"), request.getString("method"), request.getJSONObject("content"));
        } catch (Exception e) {
            // 接口自身的异常在InvocationTargetException中
            Throwable cause = e instanceof InvocationTargetException ? e.getCause() : e;
            // E.g. an unknown class gives msg "java.lang.ClassNotFoundException:
            // restcontroller.system.x", while a YosException gives its bare message.
            answer = new Controller.ReturnObject(0, cause instanceof YosException ? cause.getMessage() : cause.toString()).toString();
        }
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream outputStream = exchange.getResponseBody()) {
            outputStream.write(bytes);
        }
    }

    /**
     * 仅调用带@API的方法
     */
    private static String call(String classname, String methodname, JSONObject content) throws Exception {
        Class<?> cls = Class.forName("restcontroller." + classname);
        // getMethod only finds public, parameterless methods, inherited ones such as
        // getSucReturnObject included, which is why the @API check follows.
        Method method = cls.getMethod(methodname);
        if (!method.isAnnotationPresent(API.class)) {
            throw new YosException("接口不存在：" + classname + "." + methodname);
        }
        return (String) method.invoke(cls.getConstructor(JSONObject.class).newInstance(content));
    }
}
