/*
 * Base for request handlers: keeps the request content and builds the code/msg/data answer that
 * handlers turn into JSON text.
 */
package common;

import com.alibaba.fastjson.JSONObject;

/**
 * 接口控制器基类，content为请求内容
 */
public class Controller {
    protected JSONObject content;

    public Controller(JSONObject content) {
        this.content = content;
    }

    public ReturnObject getSucReturnObject() {
        return new ReturnObject(1, "成功");
    }

    /**
     * 接口返回结果 {"code":..,"msg":..,"data":{..}}
     */
    public static class ReturnObject {
        /**
         * The true flag keeps keys in insertion order, so code and msg print before data.
         */
        private final JSONObject object = new JSONObject(true);

        public ReturnObject(int code, String msg) {
            object.put("code", code);
            object.put("msg", msg);
        }

        public ReturnObject setData(JSONObject data) {
            object.put("data", data);
            // Returning this allows getSucReturnObject().setData(d).toString() in one expression.
            return this;
        }

        public String toString() {
            return object.toJSONString();
        }
    }
}
