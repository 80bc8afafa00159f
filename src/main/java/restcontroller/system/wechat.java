/*
 * Exposes one API that reads the client named in the request's systemclient field, asks
 * WechatMiniProgram for its JS-API ticket and returns it in the success response.
 */
package restcontroller.system;

import com.alibaba.fastjson.JSONObject;

import common.Controller;
import common.YosException;
import common.annotation.API;

import restcontroller.R;

import utility.wechat.miniprogram.WechatMiniProgram;

public class wechat extends Controller {
    public wechat(JSONObject content) throws YosException {
        super(content);
    }

    @API(title = "获取拉取小程序页面的tocket", apiversion = R.ID2024092509142601.v1.class)
    public String getJsApi_Ticket() throws YosException {
        // If the request lacks systemclient, fastjson's getString yields null, which is passed on
        // unchanged.
        String systemclient = this.content.getString("systemclient");
        WechatMiniProgram wechatMiniProgram_SYS = new WechatMiniProgram(systemclient);
        String ticket = wechatMiniProgram_SYS.getJsApi_Ticket();

        JSONObject object_data = new JSONObject();
        object_data.put("jsapiticket", ticket);
        // The ticket is returned under the key "jsapiticket".
        return getSucReturnObject().setData(object_data).toString();
    }
}
