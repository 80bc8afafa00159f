/*
 * Starts YosServer once for the class and posts JSON requests to it over HTTP. It needs the
 * database and a server at wechat.api.url that registers the mall client but not nosuchclient.
 */
package common;

import com.alibaba.fastjson.JSONObject;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;

import static org.junit.jupiter.api.Assertions.*;

/**
 * Needs the WeChat stand-in of yos.properties running, as .ci/run starts it.
 */
class YosServerTest {
    @BeforeAll
    static void start() throws Exception {
        // main returns once the server is listening; it is not stopped afterwards.
        YosServer.main(new String[0]);
    }

    static JSONObject post(String classname, String method, String systemclient) throws Exception {
        JSONObject content = new JSONObject();
        content.put("systemclient", systemclient);
        JSONObject body = new JSONObject();
        body.put("classname", classname);
        body.put("method", method);
        body.put("content", content);
        // The port here must equal system.server.port.
        HttpRequest request = HttpRequest.newBuilder(URI.create("http://localhost:8080/")).POST(HttpRequest.BodyPublishers.ofString(body.toJSONString())).build();
        return JSONObject.parseObject(HttpClient.newHttpClient().send(request, HttpResponse.BodyHandlers.ofString()).body());
    }

    @Test
    void getsJsApiTicketOfRegisteredClientOnly() throws Exception {
        JSONObject answer = post("system.wechat", "getJsApi_Ticket", "mall");
        assertEquals(1, answer.getIntValue("code"));
        assertTrue(answer.getJSONObject("data").getString("jsapiticket").matches("[0-9a-f]{32}"));
        answer = post("system.wechat", "getJsApi_Ticket", "nosuchclient");
        assertEquals(0, answer.getIntValue("code"));
        // The WeChat side rejects the unknown appid, and its errmsg comes back as msg because get
        // throws it as a YosException.
        assertEquals("invalid appid", answer.getString("msg"));
    }

    @Test
    void servesOnlyApiMethodsOfExistingControllers() throws Exception {
        // getSucReturnObject is public and parameterless, so getMethod finds it, but it lacks
        // @API, so the reply is an error naming it.
        JSONObject answer = post("system.wechat", "getSucReturnObject", "mall");
        assertEquals(0, answer.getIntValue("code"));
        assertTrue(answer.getString("msg").contains("getSucReturnObject"));
        assertEquals(0, post("system.nosuchcontroller", "getJsApi_Ticket", "mall").getIntValue("code"));
    }
}
