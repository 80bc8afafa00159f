/*
 * Client for the WeChat server API of one mini program. getJsApi_Ticket first trades the appid and
 * secret for an access token, then trades the token for a JS API ticket. Nothing is cached, so
 * each call makes two HTTP GETs. Both go through get, which turns a nonzero errcode into a
 * YosException with errmsg and wraps network failures the same way.
 */
package utility.wechat.miniprogram;

import com.alibaba.fastjson.JSONObject;

import common.YosException;
import common.parameter.properties;

import java.io.IOException;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

/**
 * 微信小程序接口，appid和secret取自yos.properties的wechat.miniprogram.<systemclient>.appid/.secret
 */
public class WechatMiniProgram {
    private static final HttpClient client = HttpClient.newHttpClient();
    private final String appid;
    private final String secret;
    private final String apiurl;

    public WechatMiniProgram(String systemclient) {
        Properties p = properties.getYosProperties();
        // Absent keys fall back to an empty value rather than null, so encode always gets a
        // string.
        this.appid = p.getProperty("wechat.miniprogram." + systemclient + ".appid", "");
        this.secret = p.getProperty("wechat.miniprogram." + systemclient + ".secret", "");
        // wechat.api.url lets tests send these calls to a local server.
        this.apiurl = p.getProperty("wechat.api.url", "https://api.weixin.qq.com");
    }

    /**
     * 获取接口调用凭证
     */
    private String getAccess_Token() throws YosException {
        return get("/cgi-bin/token?grant_type=client_credential&appid=" + encode(appid) + "&secret=" + encode(secret)).getString("access_token");
    }

    public String getJsApi_Ticket() throws YosException {
        return get("/cgi-bin/ticket/getticket?access_token=" + encode(getAccess_Token()) + "&type=jsapi").getString("ticket");
    }

    private static String encode(String value) {
        return URLEncoder.encode(value, StandardCharsets.UTF_8);
    }

    /**
     * errcode不为0时以errmsg报错
     */
    private JSONObject get(String path) throws YosException {
        try {
            HttpResponse<String> response = client.send(HttpRequest.newBuilder(URI.create(apiurl + path)).build(), HttpResponse.BodyHandlers.ofString());
            JSONObject result = JSONObject.parseObject(response.body());
            // getIntValue reads a missing errcode as 0, so the token answer, which has none,
            // counts as success.
            if (result.getIntValue("errcode") != 0) {
                throw new YosException(result.getString("errmsg"));
            }
            return result;
        } catch (IOException | InterruptedException e) {
            throw new YosException("微信接口请求失败：" + e.getMessage());
        }
    }
}
